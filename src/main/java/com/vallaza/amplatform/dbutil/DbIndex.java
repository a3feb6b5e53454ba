/*
 * Reads the index definitions of tables through JDBC metadata and turns them into batches of DROP
 * INDEX and CREATE INDEX statements. createDbIndex picks a subclass by database type name and
 * falls back to this base class; subclasses override name mapping, the tablespace clause,
 * transaction markers and statement formats. Metadata must be supplied with setMta, or with the
 * Connection overload of loadIndex, before loading. Each loadIndex call appends to indexList, and
 * getCreateIndexDDL later rebuilds the statement lists from everything accumulated there.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DbIndex {
  /**
   * Counts loadIndex calls since construction or reset; it only numbers the progress line printed
   * on each load.
   */
  private int count = 0;
  /**
   * Read through isShorten; DbIndexDB2 uses it to decide whether identifiers are passed through
   * AMUtil.shorten.
   */
  protected boolean shorten = false;
  protected String tblSpace = "";
  /**
   * Read by DbIndexORACLE.formatTableSpace to build its TABLESPACE clause.
   */
  protected String indexTblSpace = "";

  protected DatabaseMetaData mta = null;
  protected Connection conn = null;
  protected int conn_hc = 0;
  /**
   * Filled by the format*DDL methods and combined by assembleDDL; indexList instead accumulates
   * IndexBeans across loadIndex calls until reset or setIndexList.
   */
  protected ArrayList dropList = new ArrayList();
  protected ArrayList createList = new ArrayList();
  protected ArrayList alterList = new ArrayList();
  protected ArrayList indexList = new ArrayList();

  private String dbType = null;
  /**
   * When false, assembleDDL leaves out the drop batch, although formatDropDDL still records drop
   * statements.
   */
  protected boolean doDrop = true;
  protected String tblCat = null;
  protected String schema = null;



  /**
   * Keys are upper-case type names. An unlisted type is used with its original case, so it must
   * match the class suffix exactly: "ORACLE" selects DbIndexORACLE.
   */
  protected static HashMap clsMap = new HashMap();
  static {
    clsMap.put("MICROSOFT_SQL_SERVER","MSSQL");
  }
  // column positions in the DatabaseMetaData.getIndexInfo result set
  private static HashMap colMap;
  static {
    colMap = new HashMap();
    colMap.put("TABLE_CAT",new Integer(1));
    colMap.put("TABLE_SCHEM",new Integer(2));
    colMap.put("TABLE_NAME",new Integer(3));
    colMap.put("NON_UNIQUE",new Integer(4));
    colMap.put("INDEX_QUALIFIER",new Integer(5));
    colMap.put("INDEX_NAME",new Integer(6));
    colMap.put("TYPE",new Integer(7));
    colMap.put("ORDINAL_POSITION",new Integer(8));
    colMap.put("COLUMN_NAME",new Integer(9));
    colMap.put("ASC_OR_DESC",new Integer(10));
    colMap.put("CARDINALITY",new Integer(11));
    colMap.put("PAGES",new Integer(12));
    colMap.put("FILTER_CONDITION",new Integer(13));
  }

  /**
   * Looks up the upper-cased type and returns the mapped value, or the input unchanged when there
   * is none; "microsoft_sql_server" gives "MSSQL". A null type throws NullPointerException.
   */
  public static String map(String type, HashMap map) {
    String otype = (String)map.get(type.toUpperCase());
    if(otype == null) {
      return type;
    } else {
      return otype;
    }
  }
  /**
   * Returns the 1-based column position for a getIndexInfo column name, or 0 when the name is not
   * in colMap.
   */
  public static int colIndex(String name) {
    Integer icol = (Integer)colMap.get(name);
    if(icol!=null) {
      return icol.intValue();
    } else {
      return 0;
    }
  }
  private static String mapDbType(String dbType) {
    return map(dbType, clsMap);
  }


  /**
   * Identity hook applied to every schema, index, table and column name in the base CREATE
   * statement; subclasses override it to change identifiers.
   */
  public String mapName(String name) {
    return name;
  }

  /**
   * Each non-empty list is wrapped by beg_tran and end_tran, in the order drop, create, alter. In
   * the base class beg_tran adds nothing and end_tran adds COMMIT, giving for example [DROP...,
   * COMMIT, CREATE..., COMMIT].
   */
  public ArrayList assembleDDL() {
    ArrayList ddlList = new ArrayList();
    if(!dropList.isEmpty() && isDoDrop()) {
      beg_tran(ddlList);
        ddlList.addAll(dropList);
      end_tran(ddlList);
    }
    if(!createList.isEmpty()) {
      beg_tran(ddlList);
        ddlList.addAll(createList);
      end_tran(ddlList);
    }

    if(!alterList.isEmpty()) {
      beg_tran(ddlList);
        ddlList.addAll(alterList);
      end_tran(ddlList);
    }
    return ddlList;
  }
  public void commit(ArrayList ddlList) {
   ddlList.add("COMMIT");
  }

  /**
   * Records the statement in createList and returns it. Example: index IX1, schema S, table T,
   * non-unique, columns [A, B] gives "CREATE  INDEX S.IX1 ON S.T(A,B)", since the empty uniqueness
   * word leaves two spaces; the tablespace text is appended directly after the closing
   * parenthesis.
   */
  public String formatCreateDDL(String index, String schema, String table,
                                boolean notUnique, ArrayList cols) throws Exception {
    String sql  = "CREATE " + (notUnique ? "" : "UNIQUE ") +
                  " INDEX " + mapName(schema) + "." + mapName(index) +
                  " ON " + mapName(schema) + "." + mapName(table) +
                  formatColumns(cols)  + formatTableSpace(schema);
    createList.add(sql);
    return sql;
  }




  /**
   * Adds nothing to alterList, so in the base class the alter batch of assembleDDL stays empty.
   */
  public String formatAlterDDL(String index, String schema, String table) throws Exception {
    return null;


  }
  /**
   * Qualifies the index with the schema only, never the table, and records the statement in
   * dropList.
   */
  public String formatDropDDL(String index, String schema, String table) throws Exception {
    String sql  = "DROP INDEX " + schema + "." + index ;
    dropList.add(sql);
    return sql;
  }

  public String getSchema() {
    return schema;
  }
  /**
   * A null schema leaves the previous value in place; any other value is stored upper-cased.
   */
  public void setSchema(String schema) {
    if(schema!=null) {
      this.schema = schema.toUpperCase();
    }
  }
  public String getTblCat() {
    return tblCat;
  }
  public void setTblCat(String tblCat) {
    if(tblCat!=null) {
      this.tblCat = tblCat.toUpperCase();
    }
  }
  public String formatTableSpace(String schema) {
    return "";
  }
  /**
   * The base class opens a batch with no marker; DbIndexMSSQL adds BEGIN TRAN.
   */
  public void beg_tran(ArrayList ddlList) {
  }
  public void end_tran(ArrayList ddlList) {
   ddlList.add("COMMIT");
  }

  /**
   * Clears the load counter and all four lists; schema, catalog, metadata and connection are kept.
   */
  public void reset() {
    count = 0;
    dropList = new ArrayList();
    createList = new ArrayList();
    alterList = new ArrayList();
    indexList = new ArrayList();
  }

  /**
   * Builds the class name from the mapped type, e.g. "MICROSOFT_SQL_SERVER" loads DbIndexMSSQL.
   * Any failure to load or instantiate the class yields a plain DbIndex, and the unmapped type
   * string is stored either way.
   */
  public static DbIndex createDbIndex(String dbType) throws Exception {
    String cls = "com.vallaza.amplatform.dbutil.DbIndex" + mapDbType(dbType);
    DbIndex idx = null;
    try {
      idx = (DbIndex)Class.forName(cls).newInstance();
    } catch(Exception ex) {
      idx = new DbIndex();
    }
    idx.setDbType(dbType);
    return idx;
  }

  /**
   * Replaces the metadata with the connection's but does not set the conn field, so DbIndexORACLE
   * still uses JDBC metadata unless setConn was called.
   */
  public synchronized ArrayList loadIndex(Connection conn, String schema, String table) throws Exception {
    setMta(conn.getMetaData());
    return loadIndex(schema, table);
  }

  public ResultSet getIndexInfo(String tblCat, String tblSchema, String table) throws Exception {
   // @param catalog - catalog of the table that this index is for ('' retrieves those without
   // a catalog; null means that the catalog name should not be used to narrow the search)
   // @param schema - schema of the table that this index is for ('' retrieves those without
   // a schema; null means that the schema name should not be used to narrow the search)
   // @param table - name of the table that this index is for
    return mta.getIndexInfo(tblCat , tblSchema, table, false, false);
  }


  /**
   * Groups result rows by INDEX_NAME into one IndexBean per index, in first-seen order, adding one
   * column per row in the order the rows arrive; ORDINAL_POSITION is not read. The table name is
   * upper-cased and the schema passes through setSchema, but TABLE_SCHEM keeps the argument as
   * given. The same index loaded twice ends up as two beans in indexList.
   */
  public synchronized ArrayList loadIndex(String schema, String table) throws Exception {
    count++;
    System.out.println("DbIndex.loadIndex " + schema + "." + table + " #" + count);
    HashMap ixMap = new HashMap();
    ArrayList indexes = new ArrayList();
    setSchema(schema);
    String tblCat = getTblCat();
    String tblSchema = getSchema();
    ResultSet indexResult = null;
    // Called before the try block, so a failure here leaves nothing to close.
    indexResult = getIndexInfo(tblCat, tblSchema, table.toUpperCase());
    try {
    while(indexResult.next()) {
      String indexName = indexResult.getString(colIndex("INDEX_NAME"));
      // JDBC reports table statistics rows with a null INDEX_NAME; they carry no index column.
      if(indexName==null) {
        continue;
      }
      IndexBean inf = (IndexBean)ixMap.get(indexName);
      if(inf==null) {
        inf = new IndexBean();
        inf.setTABLE_CAT(indexResult.getString(colIndex("TABLE_CAT")));
        inf.setTABLE_SCHEM(schema);
        inf.setTABLE_NAME(indexResult.getString(colIndex("TABLE_NAME")));
        inf.setNON_UNIQUE(indexResult.getBoolean(colIndex("NON_UNIQUE")));
        inf.setINDEX_QUALIFIER(indexResult.getString(colIndex("INDEX_QUALIFIER")));
        inf.setINDEX_NAME(indexName);
        inf.setTYPE(indexResult.getInt(colIndex("TYPE")));

        ixMap.put(indexName, inf);
        indexes.add(inf);
      }
      // Runs for every row of an index, including the one that created the bean.
      inf.getColumns().add(indexResult.getString(colIndex("COLUMN_NAME")));
    }
    // Reached only when every row has been read, so a failed read adds none of this table's
    // indexes to indexList.
    indexList.addAll(indexes);
    } finally {
      indexResult.close();
    }
    return indexes;
  }

  /**
   * Each accumulated index yields a drop, a create and an alter request against the schema passed
   * here rather than the index's own TABLE_SCHEM, so the DDL can target another schema.
   */
  public ArrayList getCreateIndexDDL(String schema) throws Exception {
    dropList = new ArrayList();
    createList = new ArrayList();
    alterList = new ArrayList();
    Iterator it =  indexList.iterator();
    while(it.hasNext()) {
      IndexBean inf = (IndexBean)it.next();
      ArrayList cols = inf.getColumns();
      String index = inf.getINDEX_NAME();
      String table = inf.getTABLE_NAME();

      formatDropDDL(index, schema, table);
      formatCreateDDL(index, schema, table, inf.isNON_UNIQUE(), cols);
      formatAlterDDL(index, schema, table);
      }
    return assembleDDL();
  }

  /**
   * Joins the mapped names with commas and skips any name containing '$'; substring(1) drops the
   * leading comma. [A, X$1, B] gives "(A,B)", and a list that is empty or fully skipped gives "(
   * )".
   */
  public String formatColumns(ArrayList cols) {
    StringBuffer sb = new StringBuffer();
    Iterator it = cols.iterator();
    while(it.hasNext()) {
      String colNam = (String)it.next();
      if(colNam.indexOf('$')!= -1) {
        System.out.println("formatColumns ignore " + colNam);
        continue;
      }
      sb.append("," + mapName(colNam));
    }
    if(sb.toString().equals("")) {
      return "( )";
    } else {
      return "(" + sb.toString().substring(1) + ")";
    }
  }

  /**
   * Opens the file in append mode, creating it if needed, writes the text followed by CRLF and
   * closes it even if the write fails.
   */
  public void appendFile(String fn,String txt) throws Exception {
    BufferedWriter wf = null;
    wf = new BufferedWriter(new FileWriter(new File(fn),true));
    try {
      wf.write(txt + "\r\n");
      wf.flush();
    } finally {
      wf.close();
    }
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

  public void setMta(DatabaseMetaData mta) throws Exception {
    this.mta = mta;
  }


  public String getTblSpace() {
    return tblSpace;
  }

  public void setTblSpace(String tblSpace) {
    this.tblSpace = tblSpace;
  }

  public boolean isDoDrop() {
    return doDrop;
  }

  public void setDoDrop(boolean doDrop) {
    this.doDrop = doDrop;
  }


  public ArrayList getIndexList() {
    return indexList;
  }

  /**
   * Later loadIndex calls append into the given list object itself.
   */
  public void setIndexList(ArrayList indexList) {
    this.indexList = indexList;
  }

  public boolean isShorten() {
    return shorten;
  }

  public void setShorten(boolean shorten) {
    this.shorten = shorten;
  }


  public String getIndexTblSpace() {
    return indexTblSpace;
  }

  public void setIndexTblSpace(String indexTblSpace) {
    this.indexTblSpace = indexTblSpace;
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

  /**
   * Demo run: connects to a database, picks the generator for its type, loads indexes for two
   * tables and prints the resulting DDL. Metadata is set directly, so the conn field stays null.
   */
  public static void main(String[] argv) throws Exception {
    DBParamsBean oraSysBean  = new DBParamsBean("Oracle","9i", "system", "PASSWORD", "dbhost.example","1521","sampledb","4","AMAGENTcds");
    Connection conn = new AMConnection(oraSysBean).getConnection();
    ArrayList tableNames = new ArrayList();
    tableNames.add("AM_JOBS");
    tableNames.add("AM_JOB_STEPS");

    DbIndex srcIndx = DbIndex.createDbIndex(oraSysBean.getDBType());
    srcIndx.setMta(conn.getMetaData());
    Iterator it = tableNames.iterator();
    while(it.hasNext()) {
      String tableName = (String)it.next();
      srcIndx.loadIndex(oraSysBean.getDBSchemaName(), tableName);
    }
    ArrayList ddls = srcIndx.getCreateIndexDDL(oraSysBean.getDBSchemaName());
    Iterator it1 = ddls.iterator();
    while(it1.hasNext()) {
      String ddl = (String)it1.next();
      System.out.println(ddl);
    }
  }
}
