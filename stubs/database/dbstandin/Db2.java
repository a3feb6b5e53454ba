/*
 * Stand-in for a DB2 9.7 for Linux database (one per host, port and database name) and its JDBC
 * drivers. Schemas are H2 schemas; the catalog is in SYSIBM and SYSCAT (db2.sql). DB2 takes its
 * users from the operating system: here the admin login and the accounts dbstandin.db2.users lists.
 */
package dbstandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Db2 extends Vendor {
    static final Db2 INSTANCE = new Db2();

    /** jdbc:db2: or a vendor-prefixed jdbc:&lt;vendor&gt;:db2: */
    private static final Pattern URL = Pattern.compile("jdbc:(?:[a-z]+:)?db2:(.*)", Pattern.CASE_INSENSITIVE);

    private Db2() {
        super("db2", "MODE=DB2;DEFAULT_NULL_ORDERING=HIGH", "DB2/LINUX", "SQL09070", 9, 7,
                "IBM DB2 JDBC Universal Driver Architecture", "db2admin/db2admin");
    }

    private final List<Rule> rules = List.of(
            ddl("^\\s*CREATE\\s+(?:REGULAR\\s+|LARGE\\s+|(?:USER|SYSTEM)\\s+TEMPORARY\\s+)?TABLESPACE\\s+(\\w+)\\b.*$",
                    m -> "INSERT INTO SYSIBM.SYSTABLESPACES(TBSPACE, EXTENTSIZE, PREFETCHSIZE) VALUES (" + lit(ident(m.group(1)))
                    + ", " + find(m.group(), "EXTENTSIZE\\s+(\\d+)", "32") + ", " + find(m.group(), "PREFETCHSIZE\\s+(\\d+)", "32") + ")"),
            // DEFAULT is a column of syscat.columns, which DB2 takes unquoted
            rule("^(?=.*\\bSYSCAT\\s*\\.\\s*COLUMNS\\b).*$", m -> m.group().replaceAll("(?i)(?<![\\w\"])DEFAULT(?![\\w\"])", "\"DEFAULT\"")),
            ddl("^\\s*CREATE\\s+BUFFERPOOL\\s+(\\w+)\\b.*$",
                    m -> "INSERT INTO SYSIBM.SYSBUFFERPOOLS(BPNAME) VALUES (" + lit(ident(m.group(1))) + ")"),
            // database authorities are kept for syscat.dbauth (CONNECT lets an account log in, see checkLogin)
            rule("^\\s*GRANT\\s+(.*?)\\s+ON\\s+DATABASE\\s+TO\\s+(?:USER\\s+)?(\\w+)\\s*$", m -> {
                StringBuilder sql = new StringBuilder(NOOP);
                for (String auth : m.group(1).split("\\s*,\\s*")) {
                    String column = AUTHORITIES.get(auth.trim().toUpperCase());
                    if (column != null) {
                        sql.append("; MERGE INTO SYSIBM.SYSDBAUTH(GRANTEE, ").append(column).append(") KEY(GRANTEE) VALUES (")
                                .append(lit(ident(m.group(2)))).append(", 'Y')");
                    }
                }
                return sql.toString();
            }),
            // every user is an H2 admin, so other grants change nothing
            rule("^\\s*GRANT\\s.*$", NOOP),
            // an authorization name need not be a user who can log in
            rule("^\\s*CREATE\\s+SCHEMA\\s+(\\w+)\\s+AUTHORIZATION\\s+(\\w+)\\s*$", m ->
                    "CREATE USER IF NOT EXISTS " + m.group(2) + " PASSWORD " + lit(UUID.randomUUID().toString())
                    + " ADMIN; CREATE SCHEMA " + m.group(1) + " AUTHORIZATION " + m.group(2)),
            // a schema in use exists at once in H2; DB2 makes it with its first object, so the catalog
            // lists a schema made here only from then on
            ddl("^\\s*SET\\s+(?:CURRENT\\s+)?SCHEMA\\s*=?\\s*'?(\\w+)'?\\s*$", m ->
                    "INSERT INTO SYSIBM.STANDIN_IMPLICIT_SCHEMAS SELECT " + lit(ident(m.group(1)))
                    + " WHERE NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = "
                    + lit(ident(m.group(1))) + "); CREATE SCHEMA IF NOT EXISTS " + m.group(1) + "; SET SCHEMA " + m.group(1)),
            rule("^\\s*SET\\s+CURRENT\\s+(?:SQLID|FUNCTION\\s+PATH|PATH)\\b.*$", NOOP),
            // H2's constraint names are per schema, DB2's per table: see renameTable
            rule("^\\s*RENAME\\s+(?:TABLE\\s+)?(\\w+)\\s+TO\\s+(\\w+)\\s*$", "CALL SYSIBM.STANDIN_RENAME_TABLE('$1', '$2')"),
            // H2 switches the foreign keys of a whole table; syscat.tabconst shows each one's state
            ddl("^\\s*ALTER\\s+TABLE\\s+(?:(\"?\\w+\"?)\\.)?(\"?\\w+\"?)\\s+ALTER\\s+FOREIGN\\s+KEY\\s+(\"?\\w+\"?)\\s+(NOT\\s+)?ENFORCED\\s*$", m -> {
                String schema = m.group(1) == null ? "CURRENT_SCHEMA" : lit(ident(m.group(1)));
                String key = schema + ", " + lit(ident(m.group(2))) + ", " + lit(ident(m.group(3)));
                String table = (m.group(1) == null ? "" : m.group(1) + ".") + m.group(2);
                return m.group(4) != null
                        ? "ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY FALSE; MERGE INTO SYSIBM.STANDIN_NOT_ENFORCED KEY(TABSCHEMA, TABNAME, CONSTNAME) VALUES (" + key + ")"
                        : "DELETE FROM SYSIBM.STANDIN_NOT_ENFORCED WHERE (TABSCHEMA, TABNAME, CONSTNAME) = (" + key + "); ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY TRUE";
            }),
            // DB2 drops the foreign keys that name a dropped table
            rule("^\\s*DROP\\s+TABLE\\s+(\\S+)\\s*$", "DROP TABLE $1 CASCADE"),
            // the tablespaces of a table, kept for sysibm.systables
            ddl("^\\s*CREATE\\s+TABLE\\s+(?:(\\w+)\\.)?(\"?\\w+\"?)(.*)$", m -> {
                Matcher in = Pattern.compile("(?i)(\\))\\s*IN\\s+(\\w+)(?:\\s+INDEX\\s+IN\\s+(\\w+))?(?:\\s+LONG\\s+IN\\s+\\w+)?\\s*$").matcher(m.group());
                boolean found = in.find();
                return (found ? m.group().substring(0, in.start()) + ")" : m.group())
                        + "; MERGE INTO SYSIBM.STANDIN_TABLESPACES KEY(CREATOR, NAME) VALUES ("
                        + (m.group(1) == null ? "CURRENT_SCHEMA" : lit(ident(m.group(1)))) + ", " + lit(ident(m.group(2))) + ", "
                        + (found ? lit(ident(in.group(2))) : "'USERSPACE1'") + ", "
                        + (found && in.group(3) != null ? lit(ident(in.group(3))) : "NULL") + ")";
            }));

    /** The syscat.dbauth column of each database authority. */
    private static final Map<String, String> AUTHORITIES = Map.of("CONNECT", "CONNECTAUTH", "CREATETAB", "CREATETABAUTH",
            "BINDADD", "BINDADDAUTH", "IMPLICIT_SCHEMA", "IMPLSCHEMAAUTH", "DBADM", "DBADMAUTH", "LOAD", "LOADAUTH");

    /** RENAME TABLE; the table's constraints get "_&lt;new name&gt;" appended so that their names can be used again. */
    public static void renameTable(Connection conn, String from, String to) throws SQLException {
        List<String> constraints = new ArrayList<>();
        try (Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
                    + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = " + lit(ident(from)))) {
                while (rs.next()) {
                    constraints.add(rs.getString(1));
                }
            }
            st.execute("ALTER TABLE " + from + " RENAME TO " + to);
            for (String c : constraints) {
                st.execute("ALTER TABLE " + to + " RENAME CONSTRAINT \"" + c + "\" TO \"" + c + "_" + ident(to) + "\"");
            }
        }
    }

    @Override
    List<Rule> rules() {
        return rules;
    }

    private static final Map<String, String> TYPE_NAMES = Map.of("CHARACTER VARYING", "VARCHAR", "CHARACTER", "CHAR",
            "NUMERIC", "DECIMAL", "DOUBLE PRECISION", "DOUBLE", "CHARACTER LARGE OBJECT", "CLOB", "BINARY LARGE OBJECT", "BLOB");

    /** DB2's type names. */
    @Override
    String typeName(ResultSet columns) throws SQLException {
        String h2 = columns.getString("TYPE_NAME");
        return TYPE_NAMES.getOrDefault(h2, h2);
    }

    @Override
    Target parse(String url) {
        Matcher m = URL.matcher(url);
        // IBM's form //host:port/db:name=value;...: the first property follows a colon after the database
        Map<String, String> p = m.matches() ? hostForm(m.group(1).replaceFirst("^(/*[^/]+/[^:;]+):", "$1;"), "50000") : null;
        String db = p == null ? null : p.getOrDefault("databasename", p.get("path"));
        if (db == null) {
            return null;
        }
        String schema = p.getOrDefault("alternateid", p.getOrDefault("currentschema", ""));
        return new Target(key(p.get("host"), p.get("port"), db.toUpperCase()), db, Map.of("schema", schema));
    }

    /**
     * DB2 checks passwords against the operating system. Its accounts here: the admin login, the accounts
     * "user/password,..." of dbstandin.db2.users, and each user granted CONNECT, whose first login sets its password.
     */
    @Override
    void checkLogin(StandinDriver driver, String h2Url, String user, String password) throws SQLException {
        if (user.equalsIgnoreCase(adminLogin()[0])) {
            return;
        }
        boolean listed = false;
        for (String account : setting("users", "").split(",")) {
            String[] up = account.trim().split("/", 2);
            if (up.length == 2 && up[0].equalsIgnoreCase(user)) {
                if (!up[1].equals(password)) {
                    throw loginFailed(user);
                }
                listed = true;
            }
        }
        String h2User = "\"" + user.toUpperCase().replace("\"", "\"\"") + "\"";
        try (Connection admin = driver.connectAdmin(h2Url);
                PreparedStatement granted = admin.prepareStatement("SELECT COUNT(*) FROM SYSIBM.SYSDBAUTH WHERE GRANTEE = ?"
                        + " AND CONNECTAUTH = 'Y' AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.USERS"
                        + " WHERE USER_NAME = GRANTEE AND REMARKS = 'operating system account')")) {
            granted.setString(1, user.toUpperCase());
            try (ResultSet rs = granted.executeQuery()) {
                rs.next();
                if (!listed && rs.getInt(1) == 0) {
                    return;
                }
            }
            admin.createStatement().execute("CREATE USER IF NOT EXISTS " + h2User + " PASSWORD " + lit(password)
                    + " ADMIN; ALTER USER " + h2User + " SET PASSWORD " + lit(password) + "; COMMENT ON USER " + h2User
                    + " IS 'operating system account'");
        }
    }

    @Override
    void startSession(Statement st, Target target, String user) throws SQLException {
        String schema = target.props().get("schema");
        st.execute(rewrite("SET SCHEMA " + (schema.isEmpty() ? user : schema)));
    }

    @Override
    String uncheckedTables() {
        return "SELECT DISTINCT TABSCHEMA, TABNAME FROM SYSCAT.TABCONST WHERE TYPE = 'F' AND ENFORCED = 'N'";
    }

    @Override
    SQLException loginFailed(String user) {
        return new SQLException("SQL30082N Security processing failed with reason \"24\" "
                + "(\"USERNAME AND/OR PASSWORD INVALID\").", "08001", -30082);
    }
}
