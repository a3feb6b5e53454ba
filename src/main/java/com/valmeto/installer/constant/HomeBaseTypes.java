/*
 * Follows the DBBaseTypes pattern with a BASEHOME prefix on each value, covering URL through
 * release but with no release number, driver type or schema entries; each value matches its field
 * name.
 */
package com.valmeto.installer.constant;

public final class HomeBaseTypes
{
    //Basic types used in the database.
    public static final String BASEHOMEURL="BASEHOMEURL";
    public static final String BASEHOMEDBHost="BASEHOMEDBHost";
    public static final String BASEHOMEDBPort="BASEHOMEDBPort";
    public static final String BASEHOMEDBName="BASEHOMEDBName";
    public static final String BASEHOMEDBUserid="BASEHOMEDBUserid";
    public static final String BASEHOMEDBPswd="BASEHOMEDBPswd";
    public static final String BASEHOMEDBType="BASEHOMEDBType";
    public static final String BASEHOMEDBDriver="BASEHOMEDBDriver";
    public static final String BASEHOMEDBRelease="BASEHOMEDBRelease";

    private String getClassName(){
        return getClass().getName();
    }

    /**
     * Returns the fixed text 1 and never throws despite the declared Exception.
     */
    public static String getVersion() throws Exception{
        return "1";
    }
}
