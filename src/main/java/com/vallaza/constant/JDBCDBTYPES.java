package com.vallaza.constant;

import java.util.HashMap;

public class JDBCDBTYPES {
	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	private static HashMap gobjHm = new HashMap();
    public static final String DB2_NT= "DB2/NT";
    public static final String DB2_LINUX= "DB2/LINUX";
    public static final String UDB= "UDB";
    public static final String DB2_6000= "DB2/6000";
	static {
		gobjHm.put("DB2/NT", "DB2");
		gobjHm.put("DB2/LINUX", "DB2");
		gobjHm.put("UDB", "DB2");
		gobjHm.put("DB2/6000", "DB2");
	}

	/**
	 * Maps the four DB2 variant names, and every other "DB2/<platform>" name a DB2 server reports
	 * (DB2/LINUXX8664, DB2/NT64, DB2/AIX64 …), to "DB2" by case-sensitive match. Any other value,
	 * including null, comes back unchanged.
	 */
	public static String getDBTypeMappedValue(String istrDBType) {
		Object lstr = gobjHm.get(istrDBType);
		if (lstr != null) {
			return (String)lstr;
		}
		if (istrDBType != null && istrDBType.startsWith("DB2/")) {
			return "DB2";
		}
		return istrDBType;
	}

    private String getClassName() {
        return getClass().getName();
    }

    public static String getVersion() throws Exception {
        String attribute = "7";
        return attribute;
    }


}
