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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.sql.CLOB;

final class Wrap implements InvocationHandler {
    /** Methods whose first String argument is SQL text. */
    private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate",
            "executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");
    /** Interfaces whose objects are wrapped in turn. */
    private static final List<Class<?>> WRAPPED = List.of(CallableStatement.class, PreparedStatement.class,
            Statement.class, DatabaseMetaData.class, ResultSet.class);

    private final Object target;
    private final Vendor vendor;
    private final String url;
    private Connection connection;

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
        return Proxy.newProxyInstance(Wrap.class.getClassLoader(), new Class<?>[] {type}, handler);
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
        if (SQL_METHODS.contains(name) && args != null && args[0] instanceof String) {
            args[0] = vendor.rewrite((String) args[0]);
        }
        if (name.equals("setCatalog") && target instanceof Connection) {
            vendor.setCatalog((Connection) target, (String) args[0]);
            return null;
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
                return proxy(type, w);
            }
        }
        return result;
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
