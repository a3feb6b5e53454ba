/*
 * Stand-in for the Oracle, Microsoft SQL Server and DB2 database servers and their JDBC drivers:
 * every connection goes to an H2 database on this machine, in the vendor's compatibility mode.
 * The host in the URL is only part of the key of the store; nothing connects to it.
 */
package dbstandin;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The driver behind every vendor driver class name. Settings (system properties):
 * dbstandin.dir (store folder, default java.io.tmpdir/dbstandin) and dbstandin.&lt;vendor&gt;.admin
 * (admin login "user/password"); see README.
 */
public class StandinDriver implements Driver {
    private static final Driver H2 = new org.h2.Driver();
    /** H2 databases whose catalog script has run in this JVM. */
    private static final Set<String> prepared = new HashSet<>();

    private final Vendor vendor;

    /** The driver of the vendor "oracle", "sqlserver" ("microsoft": through Microsoft's driver) or "db2". */
    protected StandinDriver(String vendorName) {
        this.vendor = switch (vendorName) {
            case "oracle" -> Oracle.INSTANCE;
            case "sqlserver" -> SqlServer.INSTANCE;
            case "microsoft" -> SqlServer.MICROSOFT;
            default -> Db2.INSTANCE;
        };
    }

    /** Registers a driver class with DriverManager, as a real driver does when it is loaded. */
    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Vendor.Target target = url == null ? null : vendor.parse(url);
        if (target == null) {
            return null;
        }
        String user = info.getProperty("user", "");
        String password = info.getProperty("password", "");
        File file = new File(new File(System.getProperty("dbstandin.dir",
                new File(System.getProperty("java.io.tmpdir"), "dbstandin").getPath()), vendor.name), target.key());
        String h2Url = "jdbc:h2:file:" + file.getAbsolutePath() + ";TRACE_LEVEL_FILE=0;" + vendor.h2Options;
        prepare(h2Url);
        vendor.checkLogin(this, h2Url, user, password);
        Connection h2;
        try {
            h2 = connectH2(h2Url + ";IFEXISTS=TRUE", user, password);
        } catch (SQLException e) {
            if ("28000".equals(e.getSQLState())) {
                throw vendor.loginFailed(user);
            }
            throw e;
        }
        try (Statement st = h2.createStatement()) {
            vendor.startSession(st, target, user);
            uncheck(st);
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
        return Wrap.connection(h2, vendor, url);
    }

    /** Creates the store's H2 database if needed, as the admin login, and runs the vendor's catalog script. */
    private synchronized void prepare(String h2Url) throws SQLException {
        if (prepared.contains(h2Url)) {
            return;
        }
        try (Connection admin = connectAdmin(h2Url); Statement st = admin.createStatement()) {
            st.execute(vendor.catalogScript());
        }
        prepared.add(h2Url);
    }

    /**
     * H2 enforces a table's foreign keys again when it reopens a database: the first session of an opened
     * database switches off again those the vendor's statements had switched off.
     */
    private void uncheck(Statement st) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            if (rs.getInt(1) > 1) {
                return;
            }
        }
        try (ResultSet rs = st.executeQuery(vendor.uncheckedTables())) {
            while (rs.next()) {
                tables.add("\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"");
            }
        }
        for (String table : tables) {
            st.execute("ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY FALSE");
        }
    }

    Connection connectAdmin(String h2Url) throws SQLException {
        String[] login = vendor.adminLogin();
        return connectH2(h2Url, login[0], login[1]);
    }

    private static Connection connectH2(String h2Url, String user, String password) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return H2.connect(h2Url, p);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && vendor.parse(url) != null;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return vendor.major;
    }

    @Override
    public int getMinorVersion() {
        return vendor.minor;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
