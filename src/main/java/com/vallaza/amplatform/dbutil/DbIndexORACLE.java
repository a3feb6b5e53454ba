/*
 * Oracle index generator that adds a TABLESPACE clause from indexTblSpace and, once a Connection
 * is set with setConn, reads index definitions from DBA_INDEXES and DBA_IND_COLUMNS instead of
 * JDBC metadata. The query yields the same thirteen columns in the same order as getIndexInfo, so
 * loadIndex reads both sources by the same positions.
 */
package com.vallaza.amplatform.dbutil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbIndexORACLE extends DbIndex {
  public DbIndexORACLE() {
  }


  /**
   * Returns an empty string when indexTblSpace is null or empty.
   */
  public String formatTableSpace(String schNam) {
    String tblSpc = getIndexTblSpace();
    if(tblSpc==null || tblSpc.length()==0) {
      return "";
    } else {
      return "TABLESPACE " + tblSpc;
    }
  }
  /**
   * Without a connection this falls back to JDBC metadata, which requires setMta. The catalog
   * argument is unused, and only the schema and table are bound.
   */
  public ResultSet getIndexInfo(String tblCat, String tblSchema, String table) throws Exception{
    if(conn==null) {
      return super.getIndexInfo(tblCat, tblSchema, table);
    }
    // read the index definitions from the DBA dictionary views, shaped like the getIndexInfo result
    StringBuffer sb = new StringBuffer();
    sb.append("select ");
    sb.append("NULL AS TABLE_CAT,");

    sb.append("C.TABLE_OWNER AS TABLE_SCHEM,");
    sb.append("C.TABLE_NAME,");
    // UNIQUE maps to 0, so getBoolean in loadIndex reads false for unique indexes; a NORMAL index
    // type gives TYPE 0 and any other type gives 1.
    sb.append("case I.UNIQUENESS when 'UNIQUE' then 0 else 1 end AS NON_UNIQUE,");
    sb.append("NULL AS INDEX_QUALIFIER,");
    sb.append("C.INDEX_NAME,");
    sb.append("case I.INDEX_TYPE when 'NORMAL' then 0 else 1 end AS TYPE,");
    sb.append("0 AS ORDINAL_POSITION,");
    sb.append("C.COLUMN_NAME, ");
    sb.append("NULL AS ASC_OR_DESC,");
    sb.append("0 AS CARDINALITY,");
    sb.append("0 AS PAGES,");
    sb.append("NULL AS FILTER_CONDITION ");
    sb.append("from DBA_INDEXES I, DBA_IND_COLUMNS C ");
    sb.append("where C.TABLE_NAME = I.TABLE_NAME ");
    sb.append("and C.INDEX_NAME = I.INDEX_NAME\t");
    sb.append("and C.TABLE_OWNER = ? ");
    sb.append("and C.TABLE_NAME = ?");


    String sql = sb.toString();
    PreparedStatement stmt = conn.prepareStatement(sql);
    // The statement closes itself when the returned result set is closed, which loadIndex does in
    // its finally block.
    stmt.closeOnCompletion();
    stmt.setString(1, tblSchema);
    stmt.setString(2, table);
    return stmt.executeQuery();
  }

}
