/*
 * Stand-in for a Microsoft SQL Server 2008 server (one per host, instance and port) and its JDBC
 * drivers. Each SQL Server database is an H2 schema with its own catalog views
 * (sqlserver-database.sql); master holds the server's (sqlserver.sql). Logins are H2 users.
 */
package dbstandin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlServer extends Vendor {
    static final SqlServer INSTANCE = new SqlServer();

    /** jdbc:sqlserver: or a vendor-prefixed jdbc:&lt;vendor&gt;:sqlserver: */
    private static final Pattern URL = Pattern.compile("jdbc:(?:[a-z]+:)?sqlserver:(.*)", Pattern.CASE_INSENSITIVE);

    private SqlServer() {
        super("sqlserver", "MODE=MSSQLServer;IGNORECASE=TRUE", "Microsoft SQL Server", "10.00.1600", 10, 0,
                "SQL Server JDBC Driver", "sa/sa");
    }

    private final List<Rule> rules = List.of(
            // db.dbo.t, db..t and dbo.t: a database is a schema, dbo is not kept
            rule("\\b(\\w+)\\s*\\.\\s*(?:dbo|\\[dbo\\])?\\s*\\.\\s*(?=[\\w\\[])", "$1."),
            rule("(?<![\\w.\\]])(?:dbo|\\[dbo\\])\\s*\\.\\s*", ""),
            rule("@@IDENTITY\\b", "SCOPE_IDENTITY()"),
            // "USE master ALTER DATABASE ..." sent as one batch
            rule("^\\s*USE\\s+(\\w+)\\s+(\\S.*)$", m -> "USE " + m.group(1) + "; " + rewrite(m.group(2))),
            rule("^\\s*CREATE\\s+DATABASE\\s+(\\w+)\\b.*$",
                    m -> "CREATE SCHEMA " + m.group(1) + "; " + databaseScript(m.group(1))),
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_ADDLOGIN\\s+(.*)$", m -> addLogin(m.group(1))),
            // every login is an H2 admin, so database users and roles change nothing
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_(?:ADDUSER|ADDROLEMEMBER|GRANTDBACCESS)\\b.*$", NOOP),
            rule("^\\s*ALTER\\s+USER\\s+\\S+\\s+WITH\\s+DEFAULT_SCHEMA\\b.*$", NOOP),
            rule("^\\s*GRANT\\s.*$", NOOP),
            rule("^\\s*SET\\s+IDENTITY_INSERT\\s+\\S+\\s+(ON|OFF)\\s*$", NOOP),
            rule("^\\s*ALTER\\s+DATABASE\\s+(\\w+)\\s+ADD\\s+FILEGROUP\\s+(\\w+)\\s*$",
                    "INSERT INTO $1.SYSFILEGROUPS(GROUPNAME) VALUES ('$2')"),
            rule("^\\s*ALTER\\s+DATABASE\\s+(\\w+)\\s+ADD\\s+FILE\\s*\\((.*)\\)\\s*TO\\s+FILEGROUP\\s+(\\w+)\\s*$", m ->
                    "INSERT INTO " + m.group(1) + ".SYSFILES(GROUPID, NAME, FILENAME, SIZE) SELECT GROUPID, "
                    + option(m.group(2), "NAME") + ", " + option(m.group(2), "FILENAME") + ", "
                    + option(m.group(2), "SIZE").replaceAll("(?i)\\s*MB", "") + " * 128 FROM " + m.group(1)
                    + ".SYSFILEGROUPS WHERE UPPER(GROUPNAME) = UPPER('" + m.group(3) + "')"),
            // file group clauses of tables and indexes
            rule("^\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:(?:NON)?CLUSTERED\\s+)?(?:TABLE|INDEX)\\s.*$",
                    m -> m.group().replaceAll("(?i)(\\))(\\s*(?:ON|TEXTIMAGE_ON)\\s+\\[?\\w+\\]?)+\\s*$", "$1")));

    @Override
    List<Rule> rules() {
        return rules;
    }

    /** The catalog of one database, made when it is created. */
    static String databaseScript(String database) {
        return resource("sqlserver-database.sql").replace("${db}", database.toUpperCase());
    }

    @Override
    String catalogScript() {
        return super.catalogScript() + databaseScript("master");
    }

    /** sp_addlogin 'login', 'password'[, 'defdb'] or with @loginame=, @passwd=. */
    private static String addLogin(String args) {
        Matcher v = Pattern.compile("(?:@(\\w+)\\s*=\\s*)?(?:N?'((?:[^']|'')*)'|(\\w+))").matcher(args);
        String login = null, password = "";
        for (int i = 0; v.find(); i++) {
            String key = v.group(1) == null ? (i == 0 ? "loginame" : i == 1 ? "passwd" : "") : v.group(1).toLowerCase();
            String value = v.group(2) != null ? v.group(2).replace("''", "'") : v.group(3);
            if (key.equals("loginame")) {
                login = value;
            } else if (key.equals("passwd")) {
                password = value;
            }
        }
        return "CREATE USER \"" + login.toUpperCase().replace("\"", "\"\"") + "\" PASSWORD " + lit(password) + " ADMIN";
    }

    /** The value of NAME = 'x' or SIZE = 10 MB in a file spec. */
    private static String option(String spec, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*('[^']*'|[^,]+)", Pattern.CASE_INSENSITIVE).matcher(spec);
        return m.find() ? m.group(1).trim() : "NULL";
    }

    @Override
    Target parse(String url) {
        Matcher m = URL.matcher(url);
        Map<String, String> p = m.matches() ? hostForm(m.group(1), "1433") : null;
        if (p == null) {
            return null;
        }
        String db = p.getOrDefault("databasename", p.getOrDefault("database", p.getOrDefault("servicename", p.get("path"))));
        return new Target(key(p.get("host") + p.get("instance"), p.get("port")), db, Map.of());
    }

    @Override
    void startSession(Statement st, Target target, String user) throws SQLException {
        String db = target.database() == null || target.database().isEmpty() ? "MASTER" : ident(target.database());
        try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM MASTER.SYSDATABASES WHERE NAME = " + lit(db))) {
            rs.next();
            if (rs.getInt(1) == 0) {
                throw new SQLException("Cannot open database \"" + target.database()
                        + "\" requested by the login. The login failed.", "S0001", 4060);
            }
        }
        st.execute("USE " + db);
    }

    @Override
    SQLException loginFailed(String user) {
        return new SQLException("Login failed for user '" + user + "'.", "28000", 18456);
    }
}
