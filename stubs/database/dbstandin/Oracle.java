/*
 * Stand-in for an Oracle 11g database server (one per host, port and SID or service name) and its
 * thin JDBC driver. Users are schemas; catalog views are in SYS (oracle.sql).
 */
package dbstandin;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private final List<Rule> rules = List.of(
            rule("^\\s*CREATE\\s+TABLESPACE\\s+(\\w+)\\s+DATAFILE\\s+('[^']*')\\s+SIZE\\s+(\\d+)\\s*M\\b.*$",
                    "INSERT INTO SYS.DBA_DATA_FILES(TABLESPACE_NAME, FILE_NAME, BYTES) VALUES (UPPER('$1'), $2, $3 * 1048576)"),
            rule("^\\s*CREATE\\s+USER\\s+(\\w+)\\s+IDENTIFIED\\s+BY\\s+(?:\"([^\"]*)\"|(\\S+)).*$", m ->
                    "CREATE USER " + m.group(1) + " PASSWORD " + lit(m.group(2) != null ? m.group(2) : m.group(3))
                    + " ADMIN; CREATE SCHEMA " + m.group(1) + " AUTHORIZATION " + m.group(1)),
            // every user is an H2 admin, so grants and quotas change nothing
            rule("^\\s*GRANT\\s.*$", NOOP),
            rule("^\\s*ALTER\\s+USER\\s+\\w+\\s+(QUOTA|DEFAULT\\s+ROLE)\\b.*$", NOOP),
            rule("^\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(\\w+)\\s*$", "SET SCHEMA $1"),
            rule("^\\s*BEGIN\\s+DBMS_STATS\\.\\w+\\s*\\(.*\\)\\s*;\\s*END\\s*;?\\s*$", "ANALYZE"),
            // storage clauses of tables and indexes
            rule("^\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s.*$",
                    m -> m.group().replaceAll("(?i)\\s+(USING\\s+INDEX\\s+)?TABLESPACE\\s+\"?\\w+\"?", "")));

    @Override
    List<Rule> rules() {
        return rules;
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
    SQLException loginFailed(String user) {
        return new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    }
}
