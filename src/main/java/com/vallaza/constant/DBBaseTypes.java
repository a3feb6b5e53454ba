/*
 * Supplies fixed string names for database connection settings, plus a version string from
 * getVersion. Nothing here holds state or computes anything, so callers read the constants
 * directly.
 */
package com.vallaza.constant;

public final class DBBaseTypes {
    private String getClassName() {
        return getClass().getName();
    }

    public static String getVersion() throws Exception {
        String attribute = "3";
        return attribute;
    }

    /**
     * Each value is spelled exactly as its field name, so "DBURL" is both the identifier and the
     * string.
     */
    public static final String DBURL = "DBURL";
    public static final String DBHost = "DBHost";
    public static final String DBPort = "DBPort";
    public static final String DBName = "DBName";
    public static final String DBUserid = "DBUserid";
    public static final String DBPswd = "DBPswd";
    public static final String DBType = "DBType";
    public static final String DBDriver = "DBDriver";
    public static final String DBRelease = "DBRelease";
    public static final String DBReleaseNum = "DBReleaseNum";
    public static final String DBDriverType = "DBDriverType";
    public static final String DBSchema = "DBSchema";
}
