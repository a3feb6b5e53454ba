/*
 * Stand-in for the Oracle, Microsoft SQL Server and DB2 JDBC drivers: the connection, statement and
 * metadata objects they hand out, wrapped around H2's. Every SQL text is rewritten by the vendor's
 * rules on its way to H2, and the metadata reports the vendor's product and release.
 */
package dbstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Each JDBC call on a wrapped object comes to invoke, which rewrites SQL text through the vendor,
 * answers product and version questions from the vendor, and passes the rest to the H2 object. Any
 * statement, metadata or result set that comes back is wrapped in a new Wrap that shares the same
 * vendor, URL and connection proxy.
 */
final class Wrap implements InvocationHandler {
    /** Methods whose first String argument is SQL text. */
    private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate",
            "executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");
    /** Interfaces whose objects are wrapped in turn. */
    private static final List<Class<?>> WRAPPED = List.of(CallableStatement.class, PreparedStatement.class,
            Statement.class, DatabaseMetaData.class, ResultSet.class);

    /** Column types that have a scale (DECIMAL_DIGITS); the drivers report none for the others. */
    private static final Set<Integer> SCALED = Set.of(Types.NUMERIC, Types.DECIMAL, Types.INTEGER, Types.SMALLINT,
            Types.TINYINT, Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE, Types.DATE, Types.TIME, Types.TIMESTAMP,
            Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP_WITH_TIMEZONE);
    private static final Pattern FOR_UPDATE = Pattern.compile(
            "\\s*SELECT\\s.+?\\sFROM\\s+(\\S+)\\s+WHERE\\s+(.+?)\\s+FOR\\s+UPDATE\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Object target;
    private final Vendor vendor;
    private final String url;
    private Connection connection;
    /** The SQL of a prepared statement, or of the query a result set comes from. */
    private String sql;

    private Wrap(Object target, Vendor vendor, String url) {
        this.target = target;
        this.vendor = vendor;
        this.url = url;
    }

    static Connection connection(Connection h2, Vendor vendor, String url) {
        Wrap w = new Wrap(h2, vendor, url);
        w.connection = (Connection) proxy(Connection.class, w);
        return w.connection;
    }

    private static Object proxy(Class<?> type, Wrap handler) {
        // the Oracle driver's result sets are OracleResultSets
        Class<?>[] types = type == ResultSet.class && handler.vendor == Oracle.INSTANCE
                ? new Class<?>[] {type, OracleResultSet.class} : new Class<?>[] {type};
        // Each proxy implements only the JDBC interface it stands for, plus OracleResultSet for
        // Oracle result sets, so casts to a driver's own interfaces such as
        // oracle.jdbc.OracleConnection fail here, though the real drivers' objects allow them.
        return Proxy.newProxyInstance(Wrap.class.getClassLoader(), types, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("getConnection")) {
            return connection;
        }
        if (target instanceof DatabaseMetaData) {
            Object value = metadata().get(name);
            if (value != null) {
                return value;
            }
        }
        String text = null;
        if (SQL_METHODS.contains(name) && args != null && args[0] instanceof String) {
            args[0] = text = vendor.rewrite((String) args[0]);
        }
        if (name.equals("getBLOB") && target instanceof ResultSet rs) {
            return blob(rs, (String) args[0]);
        }
        if (name.equals("setCatalog") && target instanceof Connection) {
            vendor.setCatalog((Connection) target, (String) args[0]);
            return null;
        }
        if (target instanceof Connection c && args == null) {
            vendor.transaction(c, name);
        }
        if (target instanceof DatabaseMetaData && args != null && args.length > 2 && name.startsWith("get")) {
            vendor.metadataArgs(args);
        }
        if (args != null && args.length == 2 && args[0] instanceof Integer i && args[1] instanceof CLOB clob
                && target instanceof PreparedStatement ps) {
            ps.setClob(i, clob.getCharacterStream());
            return null;
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof SQLException s ? vendor.error(s) : e.getCause();
        }
        if (name.equals("getObject") && target instanceof ResultSet) {
            return vendor.value(result);
        }
        if (name.equals("getColumns") && result instanceof ResultSet rs) {
            return Proxy.newProxyInstance(Wrap.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (p, m, a) -> {
                if (m.getName().equals("getString") && ("TYPE_NAME".equals(a[0]) || Integer.valueOf(6).equals(a[0]))) {
                    return vendor.typeName(rs);
                }
                if (m.getName().equals("getString") && ("TABLE_CAT".equals(a[0]) || Integer.valueOf(1).equals(a[0]))) {
                    return vendor.catalog(rs);
                }
                if ((m.getName().equals("getString") || m.getName().equals("getObject")) && a.length == 1
                        && ("DECIMAL_DIGITS".equals(a[0]) || Integer.valueOf(9).equals(a[0])) && !SCALED.contains(rs.getInt("DATA_TYPE"))) {
                    return null;
                }
                try {
                    return m.invoke(rs, a);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        }
        if (name.equals("getIndexInfo") && result instanceof ResultSet rs && vendor != Db2.INSTANCE) {
            Connection h2 = ((DatabaseMetaData) target).getConnection();
            return Proxy.newProxyInstance(Wrap.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (p, m, a) -> {
                if (m.getName().equals("getString") && ("INDEX_NAME".equals(a[0]) || Integer.valueOf(6).equals(a[0]))) {
                    return indexName(h2, rs.getString("TABLE_SCHEM"), rs.getString("INDEX_NAME"));
                }
                try {
                    return m.invoke(rs, a);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        }
        for (Class<?> type : WRAPPED) {
            if (type.isInstance(result) && method.getReturnType().isAssignableFrom(type)) {
                Wrap w = new Wrap(result, vendor, url);
                w.connection = connection;
                w.sql = text != null ? text : sql;
                return proxy(type, w);
            }
        }
        return result;
    }

    /** Oracle and SQL Server name the index of a primary key or unique constraint after the constraint. */
    private static String indexName(Connection h2, String schema, String index) throws SQLException {
        if (index == null) {
            return null;
        }
        try (PreparedStatement ps = h2.prepareStatement("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
                + " WHERE INDEX_SCHEMA = ? AND INDEX_NAME = ? AND CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')")) {
            ps.setString(1, schema);
            ps.setString(2, index);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : index;
            }
        }
    }

    /** A BLOB column of an Oracle row; read from a row selected FOR UPDATE, what is written to it goes to that row. */
    private BLOB blob(ResultSet rs, String column) throws SQLException {
        Blob value = rs.getBlob(column);
        // A NULL column gives an empty BLOB here, where the Oracle driver returns null, and all
        // bytes are copied into memory instead of being kept as a locator.
        byte[] bytes = value == null ? new byte[0] : value.getBytes(1, (int) value.length());
        Matcher m = sql == null ? null : FOR_UPDATE.matcher(sql);
        if (m == null || !m.matches()) {
            // Without a matching FOR UPDATE query, the bytes written to this BLOB stay in memory
            // and never reach the row.
            return new BLOB(bytes, null);
        }
        String update = "UPDATE " + m.group(1) + " SET " + column + " = ? WHERE " + m.group(2);
        return new BLOB(bytes, b -> {
            try (PreparedStatement ps = connection.prepareStatement(update)) {
                ps.setBytes(1, b);
                ps.executeUpdate();
            }
        });
    }

    /** What the vendor's driver reports about the server and itself. */
    private Map<String, Object> metadata() {
        return Map.of("getDatabaseProductName", vendor.productName,
                "getDatabaseProductVersion", vendor.productVersion,
                "getDatabaseMajorVersion", vendor.major,
                "getDatabaseMinorVersion", vendor.minor,
                "getDriverName", vendor.driverName,
                "getDriverVersion", vendor.major + "." + vendor.minor,
                "getDriverMajorVersion", vendor.major,
                "getDriverMinorVersion", vendor.minor,
                "getURL", url);
    }
}
