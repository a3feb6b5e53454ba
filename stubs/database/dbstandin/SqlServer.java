/*
 * Stand-in for a Microsoft SQL Server 2008 server (one per host and port, or host and instance) and its JDBC
 * drivers. Each SQL Server database is an H2 schema with its own catalog views
 * (sqlserver-database.sql); master holds the server's (sqlserver.sql). Logins are H2 users.
 */
package dbstandin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlServer extends Vendor {
    static final SqlServer INSTANCE = new SqlServer(false);
    /** The same server, through Microsoft's driver (com.microsoft.sqlserver.jdbc). */
    static final SqlServer MICROSOFT = new SqlServer(true);

    private final boolean microsoft;

    /** jdbc:sqlserver: or a vendor-prefixed jdbc:&lt;vendor&gt;:sqlserver: */
    private static final Pattern URL = Pattern.compile("jdbc:(?:[a-z]+:)?sqlserver:(.*)", Pattern.CASE_INSENSITIVE);

    private SqlServer(boolean microsoft) {
        super("sqlserver", "MODE=MSSQLServer;IGNORECASE=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "Microsoft SQL Server", "10.00.1600", 10, 0,
                "SQL Server JDBC Driver", "sa/sa");
        this.microsoft = microsoft;
    }

    private final List<Rule> rules = List.of(
            // ALTER TABLE s.t: s is a schema of the current database, and the only one kept is dbo
            rule("^\\s*ALTER\\s+TABLE\\s+(?!dbo\\s*\\.|\\[dbo\\]\\s*\\.)(?:\\w+|\\[\\w+\\])\\s*\\.\\s*(\"[^\"]+\"|\\[\\w+\\]|\\w++)(?!\\s*\\.).*$",
                    m -> "CALL MASTER.STANDIN_NO_OBJECT(" + lit(ident(m.group(1))) + ")"),
            // db.dbo.t, db..t and dbo.t: a database is a schema, dbo is not kept
            rule("(\\b\\w+|\\[\\w+\\])\\s*\\.\\s*(?:dbo|\\[dbo\\])?\\s*\\.\\s*(?=[\\w\\[\"])", "$1."),
            rule("(?<![\\w.\\]])(?:dbo|\\[dbo\\])\\s*\\.\\s*", ""),
            // sys.x catalog views of a database are its SYS_X views
            rule("(?<![\\w.\\]\"])(?:(?:\\[(\\w+)\\]|\"(\\w+)\"|(\\w+))\\s*\\.\\s*)?sys\\s*\\.\\s*(\\w+)",
                    m -> qualifier(m) + "SYS_" + m.group(4)),
            rule("@@IDENTITY\\b", "SCOPE_IDENTITY()"),
            // the select-list form "alias = column"
            rule("^(\\s*SELECT\\s+)(\\w+)\\s*=\\s*([\\w.]+)", "$1$3 $2"),
            rule("\\bOBJECTPROPERTY\\s*\\(\\s*((?:[^,()]|\\([^()]*\\))+?)\\s*,\\s*'(\\w+)'\\s*\\)", m ->
                    m.group(2).equalsIgnoreCase("TableHasIdentity")
                            ? "(SELECT COUNT(*) FROM SYS_ALL_COLUMNS WHERE OBJECT_ID = " + m.group(1) + " AND IS_IDENTITY)"
                            : m.group(2).toUpperCase().startsWith("EXECIS") ? "0" : "NULL"),
            rule("\\bOBJECT_ID\\s*\\(\\s*([^()]+?)\\s*\\)",
                    "(SELECT OBJECT_ID FROM SYS_OBJECTS WHERE NAME = CAST($1 AS VARCHAR))"),
            rule("\\b(IDENT_SEED|IDENT_INCR)\\s*\\(\\s*([^()]+?)\\s*\\)", m ->
                    "(SELECT " + (m.group(1).equalsIgnoreCase("IDENT_SEED") ? "IDENTITY_START" : "IDENTITY_INCREMENT")
                    + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = CAST("
                    + m.group(2) + " AS VARCHAR_IGNORECASE) AND IS_IDENTITY = 'YES')"),
            // "USE master ALTER DATABASE ..." sent as one batch
            rule("^\\s*USE\\s+(\\w+)\\s+(\\S.*)$", m -> "USE " + m.group(1) + "; " + rewrite(m.group(2))),
            rule("^\\s*CREATE\\s+DATABASE\\s+(\\w+)\\b.*$",
                    m -> "CREATE SCHEMA " + m.group(1) + "; " + databaseScript(m.group(1))),
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_ADDLOGIN\\s+(.*)$", m -> addLogin(m.group(1))),
            // every login is an H2 admin, so database users and roles change nothing
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_(?:ADDUSER|ADDROLEMEMBER|GRANTDBACCESS)\\b.*$", NOOP),
            rule("^\\s*ALTER\\s+USER\\s+\\S+\\s+WITH\\s+DEFAULT_SCHEMA\\b.*$", NOOP),
            rule("^\\s*GRANT\\s.*$", NOOP),
            // H2 takes explicit identity values at any time; OFF moves the identity past them
            rule("^\\s*SET\\s+IDENTITY_INSERT\\s+\\S+\\s+ON\\s*$", NOOP),
            rule("^\\s*SET\\s+IDENTITY_INSERT\\s+(\\S+)\\s+OFF\\s*$", m -> "CALL MASTER.STANDIN_RESTART_IDENTITY(" + lit(m.group(1)) + ")"),
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_RENAME\\s+'(\\w+)\\.(\\w+)'\\s*,\\s*'(\\w+)'\\s*,\\s*'COLUMN'\\s*$",
                    "ALTER TABLE $1 ALTER COLUMN $2 RENAME TO $3"),
            rule("^\\s*DROP\\s+INDEX\\s+(\\w+)\\.(\\w+)\\s*$", "DROP INDEX $2"),
            rule("^\\s*(?:EXEC(?:UTE)?\\s+)?SP_HELPINDEX\\s+(\\S+)\\s*$", "SELECT i.NAME INDEX_NAME, CASE i.INDEX_TYPE_NAME"
                    + " WHEN 'PRIMARY KEY' THEN 'clustered, unique, primary key located on PRIMARY' WHEN 'INDEX' THEN"
                    + " 'nonclustered located on PRIMARY' ELSE 'nonclustered, unique located on PRIMARY' END INDEX_DESCRIPTION,"
                    + " (SELECT LISTAGG(c.COLUMN_NAME, ', ') WITHIN GROUP (ORDER BY c.ORDINAL_POSITION) FROM"
                    + " INFORMATION_SCHEMA.INDEX_COLUMNS c WHERE c.INDEX_SCHEMA = CURRENT_SCHEMA AND c.INDEX_NAME = i.H2_NAME) INDEX_KEYS"
                    + " FROM SYS_STANDIN_INDEXES i WHERE i.TABLE_NAME = UPPER(CAST($1 AS VARCHAR))"),
            // H2 switches the constraints of a whole table; triggers are T-SQL, which H2 has none of
            rule("^\\s*ALTER\\s+TABLE\\s+(?:(\"?\\w+\"?)\\.)?(\"?\\w+\"?)\\s+(?:WITH\\s+CHECK\\s+)?(NO)?CHECK\\s+CONSTRAINT\\s+ALL\\s*$",
                    m -> noCheck(m.group(1), m.group(2), m.group(3) != null)),
            rule("^\\s*ALTER\\s+TABLE\\s+\\S+\\s+(?:ENABLE|DISABLE)\\s+TRIGGER\\b.*$", NOOP),
            ddl("^\\s*ALTER\\s+DATABASE\\s+(\\w+)\\s+ADD\\s+FILEGROUP\\s+(\\w+)\\s*$",
                    "INSERT INTO $1.SYSFILEGROUPS(GROUPNAME) VALUES ('$2')"),
            ddl("^\\s*ALTER\\s+DATABASE\\s+(\\w+)\\s+ADD\\s+FILE\\s*\\((.*)\\)\\s*TO\\s+FILEGROUP\\s+(\\w+)\\s*$", m ->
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

    private static String qualifier(MatchResult m) {
        String db = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        return db == null ? "" : db + ".";
    }

    /** SET IDENTITY_INSERT t OFF: the identity of t goes on after the largest value in it, as in SQL Server. */
    public static void restartIdentity(Connection conn, String table) throws SQLException {
        String name = ident(table);
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT COLUMN_NAME, IDENTITY_BASE FROM INFORMATION_SCHEMA.COLUMNS WHERE"
                        + " TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = " + lit(name) + " AND IS_IDENTITY = 'YES'")) {
            if (rs.next()) {
                String column = "\"" + rs.getString(1) + "\"";
                st.execute("ALTER TABLE \"" + name + "\" ALTER COLUMN " + column + " RESTART WITH (SELECT GREATEST("
                        + rs.getLong(2) + ", COALESCE(MAX(" + column + ") + 1, 0)) FROM \"" + name + "\")");
            }
        }
    }

    /** ALTER TABLE [db.]t [NO]CHECK CONSTRAINT ALL, kept in master.standin_nocheck (H2 forgets it on reopening). */
    private static String noCheck(String db, String table, boolean off) {
        String key = (db == null ? "CURRENT_SCHEMA" : lit(ident(db))) + ", " + lit(ident(table));
        return "ALTER TABLE " + (db == null ? "" : db + ".") + table + " SET REFERENTIAL_INTEGRITY " + !off + "; " + (off
                ? "MERGE INTO MASTER.STANDIN_NOCHECK KEY(TABSCHEMA, TABNAME) VALUES (" + key + ")"
                : "DELETE FROM MASTER.STANDIN_NOCHECK WHERE (TABSCHEMA, TABNAME) = (" + key + ")");
    }

    /** An object SQL Server does not find (error 4902). */
    public static void noObject(String name) throws SQLException {
        throw new SQLException("Cannot find the object \"" + name + "\" because it does not exist or you do not have"
                + " permissions.", "S0001", 4902);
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
    void setCatalog(Connection conn, String catalog) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("USE " + catalog);
        }
    }

    /** A database (the catalog of SQL Server's metadata calls) is an H2 schema; dbo is the database itself. */
    @Override
    void metadataArgs(Object[] args) {
        if (args[0] instanceof String catalog && !catalog.isEmpty()) {
            args[1] = ident(catalog);
            args[0] = null;
        } else if ("dbo".equalsIgnoreCase(String.valueOf(args[1]))) {
            args[1] = null;
        }
        if (args[2] instanceof String table) {
            args[2] = table.toUpperCase();
        }
    }

    private static final Map<String, String> TYPE_NAMES = Map.of("TIMESTAMP", "datetime", "INTEGER", "int",
            "CHARACTER VARYING", "varchar", "CHARACTER", "char", "CHARACTER LARGE OBJECT", "text", "BOOLEAN", "bit",
            "DOUBLE PRECISION", "float", "BINARY LARGE OBJECT", "image", "VARCHAR_IGNORECASE", "varchar");

    /** The catalog of a column is its database. */
    @Override
    String catalog(ResultSet columns) throws SQLException {
        return columns.getString("TABLE_SCHEM");
    }

    @Override
    String typeName(ResultSet columns) throws SQLException {
        String h2 = columns.getString("TYPE_NAME");
        String type = TYPE_NAMES.getOrDefault(h2, h2.toLowerCase());
        return "YES".equals(columns.getString("IS_AUTOINCREMENT")) ? type + " identity" : type;
    }

    /** Microsoft's driver refuses rollback under auto-commit (and takes commit); the installer's driver takes both. */
    @Override
    void transaction(Connection conn, String method) throws SQLException {
        if (microsoft && method.equals("rollback") && conn.getAutoCommit()) {
            throw new SQLException("Cannot invoke a rollback operation when the AutoCommit mode is set to \"true\".");
        }
    }

    @Override
    Target parse(String url) {
        Matcher m = URL.matcher(url);
        Map<String, String> p = m.matches() ? hostForm(m.group(1), "") : null;
        if (p == null) {
            return null;
        }
        String db = p.getOrDefault("databasename", p.getOrDefault("database", p.getOrDefault("servicename", p.get("path"))));
        // Microsoft's driver connects to the port when one is given, whatever the instance; else to the instance
        String port = p.get("port");
        return new Target(port.isEmpty() ? key(p.get("host") + p.get("instance"), "1433") : key(p.get("host"), port), db, Map.of());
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
    String uncheckedTables() {
        return "SELECT n.TABSCHEMA, n.TABNAME FROM MASTER.STANDIN_NOCHECK n JOIN INFORMATION_SCHEMA.TABLES t"
                + " ON t.TABLE_SCHEMA = n.TABSCHEMA AND t.TABLE_NAME = n.TABNAME";
    }

    @Override
    SQLException loginFailed(String user) {
        return new SQLException("Login failed for user '" + user + "'.", "28000", 18456);
    }
}
