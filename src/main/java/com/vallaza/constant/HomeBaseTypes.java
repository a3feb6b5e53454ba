/*
 * Names the settings for a base home database as string constants. It follows a subset of the
 * DBBaseTypes keys with a BASEHOMEDB prefix and reports version "1" through getVersion.
 */
package com.vallaza.constant;

public final class HomeBaseTypes {
    private String getClassName() {
        return getClass().getName();
    }

    public static String getVersion() throws Exception {
        String attribute = "1";
        return attribute;
    }

    /**
     * Values match field names exactly. BASEHOMEURL drops the DB part that the other keys carry.
     */
    public static final String BASEHOMEURL = "BASEHOMEURL";
    public static final String BASEHOMEDBHost = "BASEHOMEDBHost";
    public static final String BASEHOMEDBPort = "BASEHOMEDBPort";
    public static final String BASEHOMEDBName = "BASEHOMEDBName";
    public static final String BASEHOMEDBUserid = "BASEHOMEDBUserid";
    public static final String BASEHOMEDBPswd = "BASEHOMEDBPswd";
    public static final String BASEHOMEDBType = "BASEHOMEDBType";
    public static final String BASEHOMEDBDriver = "BASEHOMEDBDriver";
    public static final String BASEHOMEDBRelease = "BASEHOMEDBRelease";
}
