/*
 * Stand-in for the Oracle, Microsoft SQL Server and DB2 database servers: what one vendor adds to
 * H2 (its URL form, logins, reported release, statement rewrites and catalog script).
 */
package dbstandin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Vendor {
    /** One H2 database per key (server address and database/SID); database is the one the URL names. */
    record Target(String key, String database, Map<String, String> props) {}

    /** A statement rewrite: every match of the pattern is replaced by what the function returns. */
    record Rule(Pattern pattern, Function<MatchResult, String> to) {}

    static Rule rule(String regex, Function<MatchResult, String> to) {
        return new Rule(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL), to);
    }

    /** A rule whose replacement is a text with $1, $2 ... for the groups. */
    static Rule rule(String regex, String replacement) {
        return rule(regex, m -> GROUP_REF.matcher(replacement).replaceAll(g -> {
            String v = m.group(Integer.parseInt(g.group(1)));
            return Matcher.quoteReplacement(v == null ? "" : v);
        }));
    }

    /**
     * A rule for a DDL statement emulated by other statements: like the server, it answers an update count of 0
     * (H2 answers the count of the first statement).
     */
    static Rule ddl(String regex, Function<MatchResult, String> to) {
        return rule(regex, to.andThen(sql -> NOOP + "; " + sql));
    }

    static Rule ddl(String regex, String replacement) {
        Rule r = rule(regex, replacement);
        return new Rule(r.pattern(), r.to().andThen(sql -> NOOP + "; " + sql));
    }

    private static final Pattern GROUP_REF = Pattern.compile("\\$(\\d)");

    /** What H2 runs for a vendor statement that changes nothing H2 keeps (grants, roles, options). */
    static final String NOOP = "SET @STANDIN_NOOP = 0";

    final String name;
    final String h2Options;
    final String productName;
    final String productVersion;
    final int major;
    final int minor;
    final String driverName;
    private final String adminDefault;

    Vendor(String name, String h2Options, String productName, String productVersion, int major, int minor,
            String driverName, String adminDefault) {
        this.name = name;
        this.h2Options = h2Options;
        this.productName = productName;
        this.productVersion = productVersion;
        this.major = major;
        this.minor = minor;
        this.driverName = driverName;
        this.adminDefault = adminDefault;
    }

    /** The store key and database of a URL of this vendor, or null when the URL is not one. */
    abstract Target parse(String url);

    /** The rewrites, applied in order to every statement text before H2 gets it. */
    abstract List<Rule> rules();

    /** Puts a new session where the vendor puts it after login (its schema or database). */
    abstract void startSession(Statement st, Target target, String user) throws SQLException;

    /** A query of (schema, table) of the tables whose foreign keys the vendor's statements switched off. */
    abstract String uncheckedTables();

    /** The vendor's refusal of a login. */
    abstract SQLException loginFailed(String user);

    /** Checks a login H2 does not know itself; by default H2's own users are the logins. */
    void checkLogin(StandinDriver driver, String h2Url, String user, String password) throws SQLException {
    }

    /** Connection.setCatalog; H2 has one catalog, so by default nothing changes. */
    void setCatalog(Connection conn, String catalog) throws SQLException {
    }

    /** Runs before commit, rollback and close of a connection: what the vendor's driver adds; by default nothing. */
    void transaction(Connection conn, String method) throws SQLException {
    }

    /** Changes the (catalog, schema pattern, ...) arguments of a DatabaseMetaData call where the vendor's differ from H2's. */
    void metadataArgs(Object[] args) {
    }

    /** TYPE_NAME of a getColumns row as the vendor names the type; by default H2's. */
    String typeName(ResultSet columns) throws SQLException {
        return columns.getString("TYPE_NAME");
    }

    /** TABLE_CAT of a getColumns row as the vendor reports it; by default H2's. */
    String catalog(ResultSet columns) throws SQLException {
        return columns.getString("TABLE_CAT");
    }

    /** An error as the vendor's driver reports it; by default H2's. */
    SQLException error(SQLException h2) {
        return h2;
    }

    /** A value of ResultSet.getObject as the vendor's driver gives it; by default H2's. */
    Object value(Object h2Value) throws SQLException {
        return h2Value;
    }

    String rewrite(String sql) {
        for (Rule r : rules()) {
            sql = r.pattern().matcher(sql).replaceAll(m -> Matcher.quoteReplacement(r.to().apply(m)));
        }
        return sql;
    }

    /** The admin login "user/password" that the setting dbstandin.&lt;name&gt;.admin names. */
    String[] adminLogin() {
        return setting("admin", adminDefault).split("/", 2);
    }

    String setting(String key, String dflt) {
        return System.getProperty("dbstandin." + name + "." + key, dflt);
    }

    /** The catalog script dbstandin/&lt;name&gt;.sql, run at the first connection of each JVM. */
    String catalogScript() {
        return resource(name + ".sql");
    }

    static String resource(String file) {
        try (InputStream in = Vendor.class.getResourceAsStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Group 1 of the first match of regex in text (ignoring case), or dflt. */
    static String find(String text, String regex, String dflt) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : dflt;
    }

    /** A SQL string literal. */
    static String lit(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /** Upper-cases an unquoted identifier and strips the quotes of a quoted one, as the vendors do. */
    static String ident(String s) {
        return s.startsWith("\"") || s.startsWith("[") ? s.substring(1, s.length() - 1) : s.toUpperCase(Locale.ROOT);
    }

    private static final Pattern HOST_FORM = Pattern.compile(
            "/*([^:;/\\\\]+)(?:\\\\([^:;/]+))?(?::(\\d+))?(?:[:/]([^;]*))?((?:;.*)?)");

    /**
     * Parses "host[\instance][:port][/db or :db][;key=value]..."; returns host, instance, port, db and
     * the properties (keys lower case), or null.
     */
    static Map<String, String> hostForm(String rest, String defaultPort) {
        Matcher m = HOST_FORM.matcher(rest);
        if (!m.matches()) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        for (String kv : m.group(5).split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq).trim().toLowerCase(Locale.ROOT), kv.substring(eq + 1).trim());
            }
        }
        p.put("host", m.group(1).toLowerCase(Locale.ROOT));
        p.put("instance", m.group(2) == null ? "" : "_" + m.group(2).toUpperCase(Locale.ROOT));
        p.put("port", m.group(3) == null ? defaultPort : m.group(3));
        if (m.group(4) != null && !m.group(4).isEmpty()) {
            p.put("path", m.group(4));
        }
        return p;
    }

    /** A file-name-safe store key. */
    static String key(String... parts) {
        return String.join("_", parts).replaceAll("[^A-Za-z0-9_.-]", "-");
    }
}
