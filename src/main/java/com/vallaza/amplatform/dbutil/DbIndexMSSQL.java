/*
 * SQL Server index generator that treats the caller's schema as the database, with dbo as owner:
 * CREATE statements are qualified database.dbo.table without mapName or a tablespace clause, drops
 * take the form table.index, and each batch opens with BEGIN TRAN.
 */
package com.vallaza.amplatform.dbutil;

import java.util.ArrayList;

public class DbIndexMSSQL extends DbIndex {
  public DbIndexMSSQL() {
  }
  /**
   * Unlike the base class, a null argument is stored as the catalog, and the schema is always dbo.
   */
  public void setSchema(String schema) {
    this.schema = "dbo";
    this.tblCat = schema;
  }


  public String formatCreateDDL(String index, String schema, String table,
                          boolean notUnique, ArrayList cols) throws Exception {
    String sql  = "CREATE " + (notUnique ? "" : "UNIQUE ") +
                  " INDEX " + index +
                  " ON " + schema + ".dbo" + "." + table +
                  formatColumns(cols);
    createList.add(sql);
    return sql;
  }
  public String formatDropDDL(String index, String schema, String table) throws Exception {
    String sql  = "DROP INDEX " + table + "." + index;
    dropList.add(sql);
    return sql;
  }
  public void beg_tran(ArrayList ddlList) {
   ddlList.add("BEGIN TRAN");
  }


}
