/*
 * Defines the property names for one database connection: URL, host, port, name, user, password,
 * type, driver, release, release number, driver type and schema. Each value is spelled the same as
 * its field.
 */
package com.valmeto.installer.constant;

public final class DBBaseTypes
{
    //Basic types used in the database.
    public static final String DBURL="DBURL";
    public static final String DBHost="DBHost";
    public static final String DBPort="DBPort";
    public static final String DBName="DBName";
    public static final String DBUserid="DBUserid";
    public static final String DBPswd="DBPswd";
    public static final String DBType="DBType";
    public static final String DBDriver="DBDriver";
    public static final String DBRelease="DBRelease";
    public static final String DBReleaseNum="DBReleaseNum";
    public static final String DBDriverType="DBDriverType";
    public static final String DBSchema="DBSchema";

    private String getClassName(){
        return getClass().getName();
    }

    /**
     * Returns the fixed text 3 and never throws, although callers must still handle the declared
     * Exception.
     */
    public static String getVersion() throws Exception{
        return "3";
    }
}
