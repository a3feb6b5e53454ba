/*
 * Lists database type names as string constants, with a static getVersion returning the literal
 * "10".
 */
package com.vallaza.constant;

public final class DBTYPES {
    private String getClassName() {
        return getClass().getName();
    }

    public static String getVersion() throws Exception {
        String attribute = "10";
        return attribute;
    }

    public static final String ORACLE = "ORACLE";
    /**
     * This value differs from its field name, so compare against the constant rather than the
     * name.
     */
    public static final String SQL_SERVER = "MICROSOFT_SQL_SERVER";
    public static final String MYSQL = "MYSQL";
    public static final String DB2 = "DB2";
    public static final String DB2ZOS = "DB2ZOS";
    /**
     * UDB holds "DB2/NT", not "UDB". Passed to JDBCDBTYPES.getDBTypeMappedValue, it comes back as
     * "DB2".
     */
    public static final String UDB = "DB2/NT";
    public static final String LEGACY_DB = "LEGACY_DB";
    public static final String CUSTOM_JDBC = "CUSTOM_JDBC";
    public static final String AS400_DB = "AS400_DB";
    public static final String TERADATA = "TERADATA";
}
