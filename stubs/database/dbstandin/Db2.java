/*
 * Stand-in for a DB2 9.7 for Linux database (one per host, port and database name) and its JDBC
 * drivers. Schemas are H2 schemas; the catalog is in SYSIBM and SYSCAT (db2.sql). DB2 takes its
 * users from the operating system: here the admin login and the accounts dbstandin.db2.users lists.
 */
package dbstandin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Db2 extends Vendor {
    static final Db2 INSTANCE = new Db2();

    /** jdbc:db2: or a vendor-prefixed jdbc:&lt;vendor&gt;:db2: */
    private static final Pattern URL = Pattern.compile("jdbc:(?:[a-z]+:)?db2:(.*)", Pattern.CASE_INSENSITIVE);

    private Db2() {
        super("db2", "MODE=DB2;DEFAULT_NULL_ORDERING=HIGH", "DB2/LINUX", "SQL09070", 9, 7,
                "IBM DB2 JDBC Universal Driver Architecture", "db2admin/db2admin");
    }

    private final List<Rule> rules = List.of(
            rule("^\\s*CREATE\\s+(?:REGULAR\\s+|LARGE\\s+|(?:USER|SYSTEM)\\s+TEMPORARY\\s+)?TABLESPACE\\s+(\\w+)\\b.*$",
                    m -> "INSERT INTO SYSIBM.SYSTABLESPACES(TBSPACE) VALUES (" + lit(ident(m.group(1))) + ")"),
            // every user is an H2 admin, so authorities and privileges change nothing
            rule("^\\s*GRANT\\s.*$", NOOP),
            // an authorization name need not be a user who can log in
            rule("^\\s*CREATE\\s+SCHEMA\\s+(\\w+)\\s+AUTHORIZATION\\s+(\\w+)\\s*$", m ->
                    "CREATE USER IF NOT EXISTS " + m.group(2) + " PASSWORD " + lit(UUID.randomUUID().toString())
                    + " ADMIN; CREATE SCHEMA " + m.group(1) + " AUTHORIZATION " + m.group(2)),
            // a schema in use exists at once (DB2 makes it with its first object)
            rule("^\\s*SET\\s+(?:CURRENT\\s+)?SCHEMA\\s*=?\\s*'?(\\w+)'?\\s*$",
                    "CREATE SCHEMA IF NOT EXISTS $1; SET SCHEMA $1"),
            rule("^\\s*SET\\s+CURRENT\\s+(?:SQLID|FUNCTION\\s+PATH|PATH)\\b.*$", NOOP),
            // tablespace clauses of tables
            rule("^\\s*CREATE\\s+TABLE\\s.*$", m -> m.group().replaceAll(
                    "(?i)(\\))\\s*IN\\s+\\w+(\\s+INDEX\\s+IN\\s+\\w+)?(\\s+LONG\\s+IN\\s+\\w+)?\\s*$", "$1")));

    @Override
    List<Rule> rules() {
        return rules;
    }

    @Override
    Target parse(String url) {
        Matcher m = URL.matcher(url);
        Map<String, String> p = m.matches() ? hostForm(m.group(1), "50000") : null;
        String db = p == null ? null : p.getOrDefault("databasename", p.get("path"));
        if (db == null) {
            return null;
        }
        String schema = p.getOrDefault("alternateid", p.getOrDefault("currentschema", ""));
        return new Target(key(p.get("host"), p.get("port"), db.toUpperCase()), db, Map.of("schema", schema));
    }

    /** Logins other than the admin are the operating system accounts "user/password,..." of the setting. */
    @Override
    void checkLogin(StandinDriver driver, String h2Url, String user, String password) throws SQLException {
        if (user.equalsIgnoreCase(adminLogin()[0])) {
            return;
        }
        for (String account : setting("users", "").split(",")) {
            String[] up = account.trim().split("/", 2);
            if (up.length == 2 && up[0].equalsIgnoreCase(user) && up[1].equals(password)) {
                String h2User = "\"" + user.toUpperCase().replace("\"", "\"\"") + "\"";
                try (Connection admin = driver.connectAdmin(h2Url); Statement st = admin.createStatement()) {
                    st.execute("CREATE USER IF NOT EXISTS " + h2User + " PASSWORD " + lit(password) + " ADMIN; ALTER USER "
                            + h2User + " SET PASSWORD " + lit(password));
                }
                return;
            }
        }
        throw loginFailed(user);
    }

    @Override
    void startSession(Statement st, Target target, String user) throws SQLException {
        String schema = target.props().get("schema");
        st.execute(rewrite("SET SCHEMA " + (schema.isEmpty() ? user : schema)));
    }

    @Override
    SQLException loginFailed(String user) {
        return new SQLException("SQL30082N Security processing failed with reason \"24\" "
                + "(\"USERNAME AND/OR PASSWORD INVALID\").", "08001", -30082);
    }
}
