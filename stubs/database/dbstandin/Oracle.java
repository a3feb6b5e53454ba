/*
 * Stand-in for an Oracle 11g database server (one per host, port and SID or service name) and its
 * thin JDBC driver. Users are schemas; catalog views are in SYS (oracle.sql).
 */
package dbstandin;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.CLOB;

final class Oracle extends Vendor {
    static final Oracle INSTANCE = new Oracle();

    private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@?(.*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DESCRIPTION_PART = Pattern.compile(
            "\\((HOST|PORT|SERVICE_NAME|SID)\\s*=\\s*([^)]*)\\)", Pattern.CASE_INSENSITIVE);

    private Oracle() {
        super("oracle", "MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", "Oracle",
                "Oracle Database 11g Enterprise Edition Release 11.2.0.1.0 - 64bit Production", 11, 2,
                "Oracle JDBC driver", "system/manager");
    }

    /**
     * The statistics rule runs H2's ANALYZE over every table in the database, not just the named
     * schema as DBMS_STATS.GATHER_SCHEMA_STATS does, though only that schema's tables get
     * LAST_ANALYZED set.
     */
    private final List<Rule> rules = List.of(
            ddl("^\\s*CREATE\\s+TABLESPACE\\s+(\\w+)\\s+DATAFILE\\s+('[^']*')\\s+SIZE\\s+(\\d+)\\s*M\\b(.*)$", m ->
                    "INSERT INTO SYS.DBA_TABLESPACES(TABLESPACE_NAME, INITIAL_EXTENT, NEXT_EXTENT, MIN_EXTENTS, MAX_EXTENTS,"
                    + " PCT_INCREASE) VALUES (" + lit(ident(m.group(1))) + storage(m.group(4)) + "); "
                    + "INSERT INTO SYS.DBA_DATA_FILES(TABLESPACE_NAME, FILE_NAME, BYTES) VALUES ("
                    + lit(ident(m.group(1))) + ", " + m.group(2) + ", " + m.group(3) + " * 1048576)"),
            ddl("^\\s*CREATE\\s+USER\\s+(\\w+)\\s+IDENTIFIED\\s+BY\\s+(?:\"([^\"]*)\"|(\\S+))(.*)$", m ->
                    "CREATE USER " + m.group(1) + " PASSWORD " + lit(m.group(2) != null ? m.group(2) : m.group(3))
                    + " ADMIN; CREATE SCHEMA " + m.group(1) + " AUTHORIZATION " + m.group(1)
                    + "; INSERT INTO SYS.STANDIN_USERS VALUES (" + lit(ident(m.group(1))) + ", "
                    + lit(ident(find(m.group(4), "DEFAULT\\s+TABLESPACE\\s+(\\w+)", "USERS"))) + ")"),
            // every user is an H2 admin, so grants and quotas change nothing
            rule("^\\s*GRANT\\s.*$", NOOP),
            rule("^\\s*ALTER\\s+USER\\s+\\w+\\s+(QUOTA|DEFAULT\\s+ROLE)\\b.*$", NOOP),
            rule("^\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(\\w+)\\s*$", "SET SCHEMA $1"),
            // statistics: H2's ANALYZE, and the time in all_tables.last_analyzed
            ddl("^\\s*BEGIN\\s+DBMS_STATS\\.GATHER_SCHEMA_STATS\\s*\\(\\s*([^,)]+).*$", m -> "ANALYZE; "
                    + "MERGE INTO SYS.STANDIN_SEGMENTS(OWNER, SEGMENT_NAME, LAST_ANALYZED) KEY(OWNER, SEGMENT_NAME) "
                    + "SELECT OWNER, TABLE_NAME, SYSDATE FROM SYS.ALL_TABLES WHERE OWNER = UPPER(" + m.group(1) + ")"),
            // all_constraints / all_triggers show the state; H2 switches the foreign keys of a whole table; as DDL,
            // they commit
            ddl("^\\s*ALTER\\s+TABLE\\s+(?:(\"?\\w+\"?)\\.)?(\"?\\w+\"?)\\s+(ENABLE|DISABLE)\\s+(?:(?:NO)?VALIDATE\\s+)?CONSTRAINT\\s+(\"?\\w+\"?)(?:\\s+CASCADE)?\\s*$", m -> {
                String table = (m.group(1) == null ? "" : m.group(1) + ".") + m.group(2);
                boolean enable = m.group(3).equalsIgnoreCase("ENABLE");
                // ENABLE turns H2 checking back on for the whole table even while another of its
                // foreign keys is still marked disabled. Unlike Oracle's ENABLE, which validates
                // by default, it also does not check rows already present.
                return switchState(m.group(1), m.group(4), enable) + "; ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY " + enable + "; COMMIT";
            }),
            ddl("^\\s*ALTER\\s+TRIGGER\\s+(?:(\"?\\w+\"?)\\.)?(\"?\\w+\"?)\\s+(ENABLE|DISABLE)\\s*$",
                    m -> switchState(m.group(1), m.group(2), m.group(3).equalsIgnoreCase("ENABLE")) + "; COMMIT"),
            // the tablespace of a table or index, kept for all_tables / all_indexes
            ddl("^\\s*CREATE\\s+(?:UNIQUE\\s+|GLOBAL\\s+TEMPORARY\\s+)?(TABLE|INDEX)\\s+(?:(\\w+)\\.)?(\"?\\w+\"?)(.*)$", m -> {
                String ddl = m.group().replaceAll("(?i)\\s+USING\\s+INDEX\\s+TABLESPACE\\s+\"?\\w+\"?", "");
                String space = find(ddl, "\\sTABLESPACE\\s+(\"?\\w+\"?)", null);
                return ddl.replaceAll("(?i)\\s+TABLESPACE\\s+\"?\\w+\"?", "")
                        + "; MERGE INTO SYS.STANDIN_SEGMENTS KEY(OWNER, SEGMENT_NAME) VALUES ("
                        + (m.group(2) == null ? "CURRENT_SCHEMA" : lit(ident(m.group(2)))) + ", " + lit(ident(m.group(3)))
                        + ", " + (space == null ? "NULL" : lit(ident(space))) + ", NULL)";
            }));

    /** Marks a constraint or trigger of a schema (null: the current one) disabled, or enabled again. */
    private static String switchState(String owner, String name, boolean enable) {
        String key = (owner == null ? "CURRENT_SCHEMA" : lit(ident(owner))) + ", " + lit(ident(name));
        // Marking a trigger disabled only records it in this table; nothing here keeps it from
        // firing, whereas a disabled Oracle trigger does not fire.
        return enable ? "DELETE FROM SYS.STANDIN_DISABLED WHERE (OWNER, NAME) = (" + key + ")"
                : "MERGE INTO SYS.STANDIN_DISABLED KEY(OWNER, NAME) VALUES (" + key + ")";
    }

    /** The values of a DEFAULT STORAGE clause (INITIAL, NEXT, MINEXTENTS, MAXEXTENTS, PCTINCREASE). */
    private static String storage(String clause) {
        return ", " + bytes(find(clause, "INITIAL\\s+(\\d+\\s*[KM]?)", "65536")) + ", "
                + bytes(find(clause, "NEXT\\s+(\\d+\\s*[KM]?)", "1048576")) + ", "
                + find(clause, "MINEXTENTS\\s+(\\d+)", "1") + ", "
                + find(clause, "MAXEXTENTS\\s+(\\d+)", "2147483645") + ", "
                + find(clause, "PCTINCREASE\\s+(\\d+)", "NULL");
    }

    private static long bytes(String size) {
        String n = size.replaceAll("\\D", "");
        long unit = size.toUpperCase().endsWith("M") ? 1048576 : size.toUpperCase().endsWith("K") ? 1024 : 1;
        return Long.parseLong(n) * unit;
    }

    @Override
    List<Rule> rules() {
        return rules;
    }

    /** A duplicate key is ORA-00001, whose text the metadata loaders look for. */
    @Override
    SQLException error(SQLException h2) {
        // Any other H2 error passes through with H2's own SQLState, error code and text rather
        // than an ORA- error.
        return "23505".equals(h2.getSQLState()) ? new SQLException("ORA-00001: unique constraint ("
                + find(h2.getMessage(), "\"([^\" ]+)", "") + ") violated", "23000", 1, h2) : h2;
    }

    private static final Map<String, String> TYPE_NAMES = Map.of("NUMERIC", "NUMBER", "DECIMAL", "NUMBER", "INTEGER", "NUMBER",
            "SMALLINT", "NUMBER", "BIGINT", "NUMBER", "CHARACTER VARYING", "VARCHAR2", "CHARACTER", "CHAR",
            "CHARACTER LARGE OBJECT", "CLOB", "BINARY LARGE OBJECT", "BLOB", "DOUBLE PRECISION", "FLOAT");

    /** Oracle's type names; a DATE is a TIMESTAMP without fractions here. */
    @Override
    String typeName(ResultSet columns) throws SQLException {
        String h2 = columns.getString("TYPE_NAME");
        if (h2.equals("TIMESTAMP")) {
            return columns.getInt("DECIMAL_DIGITS") == 0 ? "DATE" : "TIMESTAMP(" + columns.getInt("DECIMAL_DIGITS") + ")";
        }
        return TYPE_NAMES.getOrDefault(h2, h2);
    }

    /** The Oracle driver hands out a CLOB value as an oracle.sql.CLOB. */
    @Override
    Object value(Object h2Value) throws SQLException {
        return h2Value instanceof Clob c ? new CLOB(c.getSubString(1, (int) c.length())) : h2Value;
    }

    /**
     * The Oracle driver (12.1 on) refuses commit and rollback under auto-commit (ORA-17273, ORA-17274), and
     * closing a connection commits its pending work.
     */
    @Override
    void transaction(Connection conn, String method) throws SQLException {
        if ((method.equals("commit") || method.equals("rollback")) && conn.getAutoCommit()) {
            throw new SQLException("Could not " + method + " with auto-commit set on", null,
                    method.equals("commit") ? 17273 : 17274);
        }
        if (method.equals("close") && !conn.isClosed() && !conn.getAutoCommit()) {
            conn.commit();
        }
    }

    @Override
    Target parse(String url) {
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            return null;
        }
        String rest = m.group(1).trim();
        String host, port, sid;
        if (rest.startsWith("(")) {
            Map<String, String> parts = new java.util.HashMap<>();
            Matcher d = DESCRIPTION_PART.matcher(rest);
            while (d.find()) {
                parts.putIfAbsent(d.group(1).toUpperCase(), d.group(2).trim());
            }
            host = parts.get("HOST");
            port = parts.getOrDefault("PORT", "1521");
            sid = parts.containsKey("SERVICE_NAME") ? parts.get("SERVICE_NAME") : parts.get("SID");
        } else {
            Map<String, String> p = hostForm(rest, "1521");
            if (p == null) {
                return null;
            }
            host = p.get("host");
            port = p.get("port");
            sid = p.getOrDefault("path", p.getOrDefault("servicename", p.get("sid")));
        }
        if (host == null || sid == null) {
            return null;
        }
        return new Target(key(host.toLowerCase(), port, sid.toUpperCase()), sid, Map.of());
    }

    @Override
    void startSession(Statement st, Target target, String user) throws SQLException {
        // a user's own schema, where the catalog views in SYS are found like Oracle's public synonyms
        String schema = "\"" + user.toUpperCase().replace("\"", "\"\"") + "\"";
        st.execute("CREATE SCHEMA IF NOT EXISTS " + schema + " AUTHORIZATION " + schema
                + "; SET SCHEMA " + schema + "; SET SCHEMA_SEARCH_PATH SYS");
    }

    @Override
    String uncheckedTables() {
        return "SELECT DISTINCT OWNER, TABLE_NAME FROM SYS.ALL_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'R' AND STATUS = 'DISABLED'";
    }

    @Override
    SQLException loginFailed(String user) {
        return new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    }
}
