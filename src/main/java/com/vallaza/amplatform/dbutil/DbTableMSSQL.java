/*
 * Adapts DbTable to SQL Server, where the name given as schema is treated as the catalog and every
 * table lives in the dbo schema. Statements are built as catalog.dbo.table without mapName or a
 * tablespace clause, and each group from assembleDDL is bracketed by BEGIN TRAN and COMMIT. Types
 * are normalized through inpMap when read and rewritten through outMap when written.
 */
package com.vallaza.amplatform.dbutil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to provide formatting mapping for Microsoft SQL Server.
 * It used in conjunction with DbTable ancestor class.
 *
 */
public class DbTableMSSQL extends DbTable {

    private static HashMap outMap = new HashMap();
    private static HashMap inpMap;

    static {

        outMap.put("TIMESTAMP", "DATETIME");
        // DATE is written as SMALLDATETIME, the reverse of inpMap, so a type read and written
        // again keeps its form.
        outMap.put("DATE", "SMALLDATETIME");
        outMap.put("NUMBER", "NUMERIC");
        outMap.put("VARCHAR2", "VARCHAR");
        outMap.put("LONG VARCHAR", "VARCHAR(MAX)");
        outMap.put("REAL", "FLOAT");
        outMap.put("LONG RAW", "IMAGE");

        inpMap = new HashMap();
        inpMap.put("SMALLDATETIME", "DATE");
        inpMap.put("MONEY", "NUMERIC");
        inpMap.put("NUMER() IDENTITY", "NUMERIC");
    }

    public String mapInpDataType(String type) {
        return DbTable.map(type, inpMap);
    }

    public String mapOutDataType(String type) {
        return DbTable.map(type, outMap);
    }

    /**
     * Replaces the base class's null handling and upper-casing: schema is always dbo, and the
     * argument, possibly null, becomes the catalog used in metadata lookups.
     */
    public void setSchema(String schema) {
        this.schema = "dbo";
        this.tblCat = schema;
    }

    public String formatCreateDDL(String schema, String table, ArrayList cols) throws Exception {
        String sql = "CREATE TABLE " + schema + ".dbo." + table + formatColumns(cols);
        createList.add(sql);
        return sql;
    }

    public String formatDropDDL(String schema, String table) throws Exception {
        String sql = "DROP TABLE " + schema + ".dbo." + table;
        dropList.add(sql);
        return sql;
    }

    public String formatAlterDDL(String schema, String table, PKBean pk) throws Exception {
        if (pk == null) {
            return null;
        }
        String sql = "ALTER TABLE " + schema + ".dbo." + table + " "
                + "ADD CONSTRAINT  " + pk.getPK_NAME() + " "
                + "PRIMARY KEY (" + pk.getCOLUMN_NAME() + ")";
        alterList.add(sql);
        return sql;
    }

    public void beg_tran(ArrayList ddlList) {
        ddlList.add("BEGIN TRAN");
    }

    public String mapName(String name) {
        if (name.toUpperCase().equals("ROWCOUNT")) {
            name = "_ROWCOUNT";
        }
        return super.mapName(name);
    }
}
