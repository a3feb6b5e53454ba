/*
 * Reads table and column structures through JDBC DatabaseMetaData and turns them into DROP, CREATE
 * and ALTER statements. createDbTable picks a DBMS-specific subclass, which then needs a
 * DatabaseMetaData from setMta before any lookup. loadTable accumulates TableBean objects in
 * tableList and skips tables already recorded in tblSet. getCreateTableDDL formats a drop and a
 * create per loaded table into the instance lists, and assembleDDL orders them into groups
 * bracketed by beg_tran and end_tran. Subclasses change behavior by overriding the type maps, name
 * mapping, transaction markers and formatting hooks, and reset clears the per-run lists so one
 * instance can serve several runs.
 */
package com.vallaza.amplatform.dbutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class reads table structures from database metadata and builds
 * drop/create/alter DDL for them. Subclasses provide DBMS specific
 * mapping and SQL formatting.
 *
 */
public class DbTable {

    /**
     * Counts loadTable calls since the last reset; it is only used to number the log line.
     */
    private int count = 0;
    private static final String[] TABLE_TYPES = {"TABLE"};
    protected Connection conn = null;
    protected Connection homeConn = null;
    protected String tblSpace = "";
    protected String indexTblSpace = "";
    protected DatabaseMetaData mta = null;
    protected boolean shorten = false;
    /**
     * Statement lists filled as a side effect of the format*DDL methods and drained in order by
     * assembleDDL; getCreateTableDDL and reset replace them with fresh lists.
     */
    protected ArrayList dropList = new ArrayList();
    protected ArrayList createList = new ArrayList();
    protected ArrayList alterList = new ArrayList();
    /**
     * Accumulates every TableBean loaded by loadTable across calls until reset or setTableList
     * replaces it.
     */
    protected ArrayList tableList = new ArrayList();
    /**
     * Columns from addExtraColumn, appended to every table's column list by getCreateTableDDL;
     * reset leaves them in place.
     */
    protected ArrayList extraColumnList = new ArrayList();
    /**
     * Maps a database type name to the class-name suffix used by createDbTable; static, so shared
     * by all instances.
     */
    protected static HashMap clsMap = new HashMap();

    /**
     * Keys of tables already loaded, written as schema.table or, for SQL Server, schema.dbo.table;
     * loadTable skips any table whose key is present.
     */
    protected HashSet tblSet = new HashSet();
    /**
     * Type names read from XA_TABLE_TYPES through homeConn; stays null until the first
     * isSpecialDataType call succeeds and is then shared by every instance.
     */
    protected static HashSet userDatTypSet = null;
    /**
     * Types written without a size clause, matched after upper-casing the type name.
     */
    protected static HashSet spcDatTypSet = new HashSet();
    /**
     * Maps the result-set column labels of DatabaseMetaData.getColumns to their 1-based positions.
     */
    private static HashMap colMap;

    /**
     * Returns the position for a label in colMap, or 0 when the label is absent; 0 lies outside
     * JDBC's 1-based column range, so labels passed here must be ones put in colMap.
     */
    public static int colIndex(String name) {
        Integer icol = (Integer) colMap.get(name);
        if (icol != null) {
            return icol.intValue();
        }
        return 0;
    }

    static {
        // Only SQL Server needs a mapping; any other type name is used as its own suffix, so "DB2"
        // resolves to DbTableDB2.
        clsMap.put("MICROSOFT_SQL_SERVER", "MSSQL");

        spcDatTypSet.add("LONG RAW");
        spcDatTypSet.add("DATE");
        spcDatTypSet.add("TIMESTAMP");
        spcDatTypSet.add("TIME");
        spcDatTypSet.add("SMALLINT");
        spcDatTypSet.add("INTEGER");
        spcDatTypSet.add("BLOB");
        spcDatTypSet.add("CLOB");
        spcDatTypSet.add("ROWID");
        spcDatTypSet.add("LONG VARCHAR");
        spcDatTypSet.add("LONG");
        spcDatTypSet.add("DATETIME");
        spcDatTypSet.add("SMALLDATETIME");
        spcDatTypSet.add("INT");
        spcDatTypSet.add("BIGINT");
        spcDatTypSet.add("IMAGE");

        colMap = new HashMap();
        colMap.put("TABLE_CAT", new Integer(1));
        colMap.put("TABLE_SCHEM", new Integer(2));
        colMap.put("TABLE_NAME", new Integer(3));
        colMap.put("COLUMN_NAME", new Integer(4));
        colMap.put("DATA_TYPE", new Integer(5));
        colMap.put("TYPE_NAME", new Integer(6));
        colMap.put("COLUMN_SIZE", new Integer(7));
        colMap.put("BUFFER_LENGTH", new Integer(8));
        colMap.put("DECIMAL_DIGITS", new Integer(9));
        colMap.put("NUM_PREC_RADIX", new Integer(10));
        colMap.put("NULLABLE", new Integer(11));
        colMap.put("REMARKS", new Integer(12));
        colMap.put("COLUMN_DEF", new Integer(13));
        colMap.put("SQL_DATA_TYPE", new Integer(14));
        colMap.put("SQL_DATETIME_SUB", new Integer(15));
        colMap.put("CHAR_OCTET_LENGTH", new Integer(16));
        colMap.put("ORDINAL_POSITION", new Integer(17));
        colMap.put("IS_NULLABLE", new Integer(18));
    }

    private static String mapDbType(String is) {
        return map(is, clsMap);
    }

    public String mapInpDataType(String type) {
        return type;
    }

    public String mapOutDataType(String type) {
        return type;
    }

    public String mapName(String name) {
        return name;
    }

    /**
     * Looks up the upper-cased type and falls back to the type as given, in its original case;
     * with the DB2 output map, "varchar2" yields "CHARACTER VARYING" while "bit" comes back as
     * "bit". type must not be null.
     */
    public static String map(String type, HashMap map) {
        String otype = (String) map.get(type.toUpperCase());
        return otype == null ? type : otype;
    }

    /**
     * Emits the drop group only when doDrop is set, then the create group, then the alter group,
     * so drops run before creates of the same tables. Empty groups add nothing, not even COMMIT;
     * with one table in the base class the result is DROP TABLE S.T, COMMIT, CREATE TABLE
     * S.T(...), COMMIT.
     */
    public ArrayList assembleDDL() {
        ArrayList ddlList = new ArrayList();
        if (!dropList.isEmpty() && isDoDrop()) {
            beg_tran(ddlList);
            ddlList.addAll(dropList);
            end_tran(ddlList);
        }

        if (!createList.isEmpty()) {
            beg_tran(ddlList);
            ddlList.addAll(createList);
            end_tran(ddlList);
        }

        if (!alterList.isEmpty()) {
            beg_tran(ddlList);
            ddlList.addAll(alterList);
            end_tran(ddlList);
        }

        return ddlList;
    }

    /**
     * Adds nothing in the base class; subclasses may insert an opening statement before each
     * group.
     */
    public void beg_tran(ArrayList ddlList) {

    }

    public void end_tran(ArrayList ddlList) {
        ddlList.add("COMMIT");
    }

    /**
     * Adds the statement to createList as well as returning it, so assembleDDL picks it up; the
     * tablespace suffix is empty unless a subclass overrides formatTableSpace.
     */
    public String formatCreateDDL(String schema, String table, ArrayList cols) throws Exception {
        String sql = "CREATE TABLE " + mapName(schema) + "." + mapName(table) + formatColumns(cols) + formatTableSpace(schema);
        createList.add(sql);
        return sql;
    }

    /**
     * A null key yields null and adds nothing; otherwise the constraint name and column text from
     * the bean are used verbatim and the statement joins alterList.
     */
    public String formatAlterDDL(String schema, String table, PKBean pk) throws Exception {
        if (pk == null) {
            return null;
        }
        String sql = "ALTER TABLE " + mapName(schema) + "." + mapName(table) + " "
                + "ADD CONSTRAINT  " + pk.getPK_NAME() + " "
                + "PRIMARY KEY (" + pk.getCOLUMN_NAME() + ")";
        alterList.add(sql);
        return sql;
    }

    /**
     * Also adds the statement to dropList for assembleDDL.
     */
    public String formatDropDDL(String schema, String table) throws Exception {
        String sql = "DROP TABLE " + mapName(schema) + "." + mapName(table);
        dropList.add(sql);
        return sql;
    }

    private String dbType = null;
    protected boolean doDrop = true;
    protected String tblCat = null;

    public String getSchema() {
        return schema;
    }

    /**
     * A null argument keeps the previous schema; otherwise it is stored upper-cased, the form
     * passed to metadata lookups.
     */
    public void setSchema(String schema) {
        if (schema != null) {
            this.schema = schema.toUpperCase();
        }
    }

    public String getTblCat() {
        return tblCat;
    }

    /**
     * Same null handling and upper-casing as setSchema.
     */
    public void setTblCat(String tblCat) {
        if (tblCat != null) {
            this.tblCat = tblCat.toUpperCase();
        }
    }
    protected String schema = null;

    public String formatTableSpace(String schNam) {
        return "";
    }

    /**
     * Passes the schema through setSchema before building schema.table, so it changes the
     * instance's schema and, on SQL Server, makes the prefix dbo.
     */
    public void trigger(String schema, String tblName, String cond) throws Exception {
        setSchema(schema);
        String schTbl = getSchema() + "." + tblName;
        trigger(schTbl, cond);
    }

    /**
     * Does nothing in the base class.
     */
    public void trigger(String schTbl, String cond) throws Exception {
    }

    /**
     * Extra columns are always nullable; if a table already has a column of the same name,
     * formatColumns keeps the table's own column and drops the extra one.
     */
    public void addExtraColumn(String colName, String typName, String colSiz, String decDig) {
        ColumnBean bean = new ColumnBean();
        bean.setCOLUMN_NAME(colName);
        bean.setCOLUMN_SIZE(colSiz);
        bean.setTYPE_NAME(typName);
        bean.setDECIMAL_DIGITS(decDig);
        bean.setIS_NULLABLE("YES");
        extraColumnList.add(bean);
    }

    /**
     * Clears per-run state so the next loadTable starts fresh; extraColumnList, dbType, schema,
     * metadata and connections are kept.
     */
    public void reset() {
        count = 0;
        tblSet = new HashSet();
        dropList = new ArrayList();
        createList = new ArrayList();
        alterList = new ArrayList();
        tableList = new ArrayList();
    }

    /**
     * Builds the class name from the mapped type, e.g. "MICROSOFT_SQL_SERVER" gives DbTableMSSQL
     * and "DB2" gives DbTableDB2; an unmapped type keeps its case, so "db2" asks for DbTabledb2.
     * Any load or instantiation failure falls back to plain DbTable, and dbType is set either way.
     */
    public static DbTable createDbTable(String dbType) throws Exception {
        String cls = "com.vallaza.amplatform.dbutil.DbTable" + mapDbType(dbType);
        DbTable idx = null;
        try {
            idx = (DbTable) Class.forName(cls).newInstance();
        } catch (Exception ex) {
            idx = new DbTable();
        }
        idx.setDbType(dbType);
        return idx;
    }

    /**
     * Matches table names starting with the given text, e.g. "ORD" becomes the pattern "ORD%", and
     * returns bare names from column 3; mta must be set, and _ in the text also acts as a pattern
     * wildcard.
     */
    public ArrayList getTableNames(String schema, String table) throws Exception {
        setSchema(schema);
        String tblCat = getTblCat();
        String tblSchema = getSchema();

        ArrayList tableList = new ArrayList();
        String prefix = table;
        if (!prefix.endsWith("%")) {
            prefix += "%";
        }
        ResultSet tableResult = mta.getTables(tblCat, tblSchema, prefix, TABLE_TYPES);
        while (tableResult.next()) {
            tableList.add(tableResult.getString(3));
        }
        if (tableResult != null) {
            tableResult.close();
        }

        return tableList;
    }

    /**
     * Each entry is split at its first and last dots, so "SALES.ORD" and "SALES.dbo.ORD" both
     * search schema SALES with prefix ORD; entries without a dot are skipped. Results carry the
     * schema prefix, plus ".dbo" on SQL Server, so dbType must already be set.
     */
    public ArrayList getTableNames(Collection list) throws Exception {
        ArrayList tableList = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            String schTbl = (String) it.next();
            int idx = schTbl.indexOf(".");
            int idx1 = schTbl.lastIndexOf(".");
            if (idx != -1) {
                String schName = schTbl.substring(0, idx);
                String tblName = schTbl.substring(idx1 + 1);
                ArrayList list2 = this.getTableNames(schName, tblName);
                for (Iterator it2 = list2.iterator(); it2.hasNext();) {
                    String tbl = (String) it2.next();
                    // Null or blank names returned by the metadata are skipped.
                    if (tbl == null) {
                        continue;
                    }
                    if (tbl.trim().equals("")) {
                        continue;
                    }
                    if (this.dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                        tableList.add(schName + ".dbo." + tbl);
                    } else {
                        tableList.add(schName + "." + tbl);
                    }
                }
            }
        }
        return tableList;
    }

    /**
     * Lists every table in the schema after trimming it; on SQL Server the catalog set by
     * setSchema becomes the prefix, elsewhere the TABLE_SCHEM value of each row.
     */
    public ArrayList getTableNames(String schema) throws Exception {
        setSchema(schema.trim());
        String tblCat = getTblCat();
        String tblSchema = getSchema();

        ArrayList tableList = new ArrayList();
        String prefix = "%";
        ResultSet tableResult = mta.getTables(tblCat, tblSchema, prefix, TABLE_TYPES);
        while (tableResult.next()) {

            if (this.dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                tableList.add(tblCat + ".dbo." + tableResult.getString(3));
            } else {
                tableList.add(tableResult.getString(2) + "." + tableResult.getString(3));
            }
        }
        if (tableResult != null) {
            tableResult.close();
        }
        return tableList;
    }

    /**
     * Names of the tables loaded so far, in load order.
     */
    public ArrayList getTableNames() throws Exception {
        ArrayList tableList = new ArrayList();
        for (Iterator it = this.getTableList().iterator(); it.hasNext();) {
            TableBean tbn = (TableBean) it.next();
            tableList.add(tbn.getTABLE_NAME());
        }

        return tableList;
    }

    /**
     * Groups the metadata column rows by table name into new TableBeans in first-seen order,
     * returns only those, and also appends them to tableList. computedColumns is keyed
     * "TABLE.COLUMN" and must not be null. synchronized, so count, tblSet and tableList are
     * updated by one call at a time.
     */
    public synchronized ArrayList loadTable(String schema, String table, HashMap computedColumns) throws Exception {
        HashMap ixMap = new HashMap();
        ArrayList tables = new ArrayList();
        setSchema(schema);
        String tblCat = getTblCat();
        String tblSchema = getSchema();

        count++;
        System.out.println("DbTable.loadTable " + schema + "." + table + " #" + count);
        // table is a name pattern here, so % or _ in it can match several tables in one call.
        ResultSet columnResult = mta.getColumns(tblCat, tblSchema, table, "%");
        while (columnResult.next()) {
            String tableName = columnResult.getString(3);
            if (tableName == null) {
                continue;
            }
            String chkKey;
            if (this.dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                chkKey = schema + ".dbo." + tableName;
            } else {
                chkKey = schema + "." + tableName;
            }
            // Tables loaded by an earlier call are skipped entirely, so loading the same table
            // twice adds it once.
            if (tblSet.contains(chkKey)) {
                continue;
            }

            TableBean tblBean = (TableBean) ixMap.get(tableName);
            if (tblBean == null) {
                tblBean = new TableBean();
                tblBean.setTABLE_NAME(tableName);
                tblBean.setTABLE_SCHEMA(schema);
                ixMap.put(tableName, tblBean);
                tables.add(tblBean);
            }
            ColumnBean col = new ColumnBean();
            String table_name = columnResult.getString(DbTable.colIndex("TABLE_NAME"));
            String column_name = columnResult.getString(DbTable.colIndex("COLUMN_NAME"));
            col.setTABLE_NAME(table_name);
            col.setCOLUMN_NAME(column_name);
            // A matching entry turns the column into a computed column, which formatColumns writes
            // as an AS clause.
            String formula = (String) computedColumns.get(table_name + "." + column_name);
            if (formula != null) {
                col.setFORMULA(formula);
            }
            // The input map lets subclasses normalize source type names, e.g. on DB2 VARGRAPHIC
            // becomes CHARACTER VARYING.
            col.setTYPE_NAME(this.mapInpDataType(columnResult.getString(DbTable.colIndex("TYPE_NAME"))));
            col.setORDINAL_POSITION(columnResult.getString(DbTable.colIndex("ORDINAL_POSITION")));
            col.setDATA_TYPE(columnResult.getString(DbTable.colIndex("DATA_TYPE")));
            col.setCOLUMN_SIZE(columnResult.getString(DbTable.colIndex("COLUMN_SIZE")));
            col.setCHAR_OCTET_LENGTH(columnResult.getString(DbTable.colIndex("CHAR_OCTET_LENGTH")));
            col.setDECIMAL_DIGITS(columnResult.getString(DbTable.colIndex("DECIMAL_DIGITS")));
            col.setIS_NULLABLE(columnResult.getString(DbTable.colIndex("IS_NULLABLE")));

            tblBean.addColumn(col);
        }

        // tblSet is filled only after the row loop; adding keys during the loop would make the
        // later rows of the same table skip as already loaded.
        for (Iterator it = ixMap.keySet().iterator(); it.hasNext();) {
            // Keys are recorded in the same form as the check key above.
            String tn = (String) it.next();
            if (this.dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                tblSet.add(schema + ".dbo." + tn);
            } else {
                tblSet.add(schema + "." + tn);
            }
        }
        tableList.addAll(tables);
        columnResult.close();

        return tables;
    }

    /**
     * Rebuilds the three statement lists, which discards any earlier ALTER statements, then
     * formats a drop and a create for each loaded table under the given schema, which may differ
     * from the schema it was read from. Each table's columns are followed by extraColumnList.
     */
    public ArrayList getCreateTableDDL(String schema) throws Exception {
        this.dropList = new ArrayList();
        this.createList = new ArrayList();
        this.alterList = new ArrayList();

        for (Iterator it = this.tableList.iterator(); it.hasNext();) {
            TableBean inf = (TableBean) it.next();
            ArrayList cols = new ArrayList();
            cols.addAll(inf.getColumns());
            cols.addAll(this.extraColumnList);
            String table = inf.getTABLE_NAME();

            formatDropDDL(schema, table);
            formatCreateDDL(schema, table, cols);
        }

        return assembleDDL();
    }

    /**
     * Decides whether a type is written without a size clause. The first call loads the user types
     * through homeConn, which must then be set; on failure the set goes back to null so the next
     * call retries, and the exception propagates. Checks run in order: exact match in the user
     * types, TEXT on SQL Server, SMALLINT on DB2, upper-cased match in spcDatTypSet, then a
     * lower-case "identity" substring, so "int identity" is special but "INT IDENTITY" is not
     * unless listed in XA_TABLE_TYPES.
     */
    public boolean isSpecialDataType(String dataType) throws Exception {
        if (userDatTypSet == null) {
            String sql = "select distinct TYPE_NAME from XA_TABLE_TYPES";
            try {
                Statement stmt = homeConn.createStatement();
                try {
                    ResultSet rs = stmt.executeQuery(sql);
                    userDatTypSet = new HashSet();
                    while (rs.next()) {
                        userDatTypSet.add(rs.getString("TYPE_NAME"));
                    }
                    rs.close();
                } finally {
                    stmt.close();
                }
            } catch (Exception e) {
                userDatTypSet = null;
                throw e;
            }
        }
        if (userDatTypSet.contains(dataType)) {
            return true;
        }
        if (dataType.equalsIgnoreCase("TEXT") && dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) // special type
        {
            return true;
        }
        if (dataType.equalsIgnoreCase("SMALLINT") && dbType.indexOf("DB2") != -1) // special type
        {
            return true;
        }
        boolean fnd = spcDatTypSet.contains(dataType.toUpperCase());
        if (!fnd) {
            fnd = dataType.indexOf("identity") != -1;
        }
        return fnd;
    }

    /**
     * format create column clause
     *
     * @param cols column beans; duplicate column names are skipped
     * @return the parenthesized column clause
     * @throws Exception
     */
    public String formatColumns(ArrayList cols) throws Exception {
        // Builds ",name type" per column and strips the leading comma at the end; cols needs at
        // least one column, since substring(1) on an empty buffer throws. In the base class, NAME
        // of type VARCHAR2, size 30 and no digits gives "NAME VARCHAR2 (30)".
        StringBuffer sb = new StringBuffer();
        HashSet set = new HashSet();
        for (Iterator it = cols.iterator(); it.hasNext();) {
            ColumnBean col = (ColumnBean) it.next();
            String colNam = col.getCOLUMN_NAME();
            if (set.contains(colNam)) {
                continue;
            }
            set.add(colNam);
            String dataType = col.getTYPE_NAME();
            String scale = (col.getDECIMAL_DIGITS() == null) ? ""
                    : "," + col.getDECIMAL_DIGITS();

            sb.append("," + col.getCOLUMN_NAME() + " ");
            String formula = col.getFORMULA();
            // Computed columns get only the AS clause, with no type, size or NOT NULL.
            if (formula != null && formula.length() > 0) {
                sb.append(" AS (" + formula + ")");
            } else {
                if (!isSpecialDataType(dataType)) {
                    // On DB2, CHARACTER wider than 254 becomes VARCHAR, which the DB2 output map
                    // then writes as CHARACTER VARYING, so size 300 gives "CHARACTER VARYING
                    // (300)". COLUMN_SIZE is parsed only in this DB2 case and must then be
                    // numeric.
                    if (this.dbType.indexOf("DB2") != -1 && new Integer(col.getCOLUMN_SIZE()).intValue() > 254
                            && dataType.equals("CHARACTER")) {
                        dataType = "VARCHAR";
                    }
                    // With DECIMAL_DIGITS 2 and size 10, NUMBER on DB2 becomes "NUMERIC (10,2)";
                    // null digits leave only the size.
                    sb.append(mapOutDataType(dataType) + " " + "(" + col.getCOLUMN_SIZE() + scale + ")");
                } else {
                    sb.append(this.mapOutDataType(dataType));
                }
                // IS_NULLABLE must not be null; a value starting with N, such as "NO", adds NOT
                // NULL, while "" or "YES" leaves the column nullable.
                if (col.getIS_NULLABLE().startsWith("N")) {
                    sb.append(" NOT NULL ");
                }
            }
        }

        return "(" + sb.toString().substring(1) + ")";
    }

    /**
     * Appends txt plus CRLF to fn, creating the file when it does not exist.
     */
    public void appendFile(String fn, String txt) throws Exception {
        BufferedWriter wf = null;

        wf = new BufferedWriter(new FileWriter(new File(fn), true));
        wf.write(txt + "\r\n");
        wf.flush();
        wf.close();
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public DatabaseMetaData getMta() {
        return mta;
    }

    public void setMta(DatabaseMetaData mta) {
        this.mta = mta;
    }

    public String getTblSpace() {
        return tblSpace;
    }

    public void setTblSpace(String tblSpace) {
        this.tblSpace = tblSpace;
    }

    /**
     * Runs each statement in list order on one Statement and logs it; the first failing statement
     * ends the run with its exception, and the Statement is closed either way.
     */
    public void test(Connection conn, ArrayList list) throws Exception {
        Statement stmt = conn.createStatement();
        try {
            for (Iterator it = list.iterator(); it.hasNext();) {
                String sql = (String) it.next();
                System.out.println("exec:" + sql);
                stmt.execute(sql);
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * Only controls whether assembleDDL emits the drop group; formatDropDDL still fills dropList.
     */
    public boolean isDoDrop() {
        return this.doDrop;
    }

    public void setDoDrop(boolean doDrop) {
        this.doDrop = doDrop;
    }

    public ArrayList getTableList() {
        return this.tableList;
    }

    public void setTableList(ArrayList tableList) {
        this.tableList = tableList;
    }

    public boolean isShorten() {
        return shorten;
    }

    /**
     * Read by DbTableDB2.mapName to decide whether names are shortened.
     */
    public void setShorten(boolean shorten) {
        this.shorten = shorten;
    }

    public String getIndexTblSpace() {
        return indexTblSpace;
    }

    public void setIndexTblSpace(String indexTblSpace) {
        this.indexTblSpace = indexTblSpace;
    }

    public ArrayList getExtraColumnList() {
        return extraColumnList;
    }

    public void setExtraColumnList(ArrayList extraColumnList) {
        this.extraColumnList = extraColumnList;
    }

    public ArrayList getDropList() {
        return dropList;
    }

    public void setDropList(ArrayList dropList) {
        this.dropList = dropList;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    public void setHomeConn(Connection conn) {
        homeConn = conn;
    }

    public Connection getHomeConn() {
        return homeConn;
    }

    /**
     * Closes homeConn only when it is set and still open, so a second call does nothing.
     */
    public void closeHomeConn() throws SQLException {
        if (homeConn != null && !homeConn.isClosed()) {
            homeConn.close();
        }
    }

    /**
     * format column name list for an insert statement
     *
     * @param cols column beans; duplicate column names are skipped
     * @return comma separated column names
     */
    public String formatColumns4Ins(ArrayList cols) {
        // Uses the same duplicate rule as formatColumns but emits names only, e.g. A, B, A gives
        // "A,B"; an empty list throws on substring(1).
        StringBuffer sb = new StringBuffer();
        HashSet set = new HashSet();
        for (Iterator it = cols.iterator(); it.hasNext();) {
            ColumnBean col = (ColumnBean) it.next();
            String colNam = col.getCOLUMN_NAME();
            if (set.contains(colNam)) {
                continue;
            }
            set.add(colNam);
            String dataType = col.getTYPE_NAME();
            String scale = (col.getDECIMAL_DIGITS() == null) ? ""
                    : "," + col.getDECIMAL_DIGITS();

            sb.append("," + colNam);
        }

        return sb.toString().substring(1);
    }
}
