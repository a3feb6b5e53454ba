/*
 * Adapts DbTable to DB2: source types are normalized through inpMap when columns are read, output
 * types are rewritten through outMap when CREATE statements are built, and names are shortened to
 * 18 characters when shorten is set.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.util.AMUtil;

import java.util.HashMap;

/**
 * This class is used to provide formatting mapping for DB2.
 * It used in conjunction with DbTable ancestor class.
 *
 */
public class DbTableDB2 extends DbTable {

    private static HashMap outMap = new HashMap();
    private static HashMap inpMap;

    static {

        // Keys are matched after upper-casing, so "varchar2" and "VARCHAR2" both become CHARACTER
        // VARYING.
        outMap.put("VARCHAR", "CHARACTER VARYING");
        outMap.put("DECIMAL", "NUMERIC");
        outMap.put("NUMBER", "NUMERIC");
        outMap.put("DATETIME", "TIMESTAMP");
        outMap.put("VARCHAR2", "CHARACTER VARYING");
        outMap.put("LONG", "LONG VARCHAR");
        outMap.put("MONEY", "NUMERIC");

        inpMap = new HashMap();
        inpMap.put("VARGRAPHIC", "CHARACTER VARYING");
        inpMap.put("LONG VARGRAPHIC", "LONG VARCHAR");
    }

    public String mapInpDataType(String type) {
        return DbTable.map(type, inpMap);
    }

    public String mapOutDataType(String type) {
        return DbTable.map(type, outMap);
    }

    public String formatTableSpace(String schNam) {
        return "";
    }

    public String mapName(String name) {
        if (this.isShorten()) {
            name = AMUtil.shorten(name, 18);
        }
        return super.mapName(name);
    }
}
