/*
 * SQL Server variant that passes BLOB values straight to setBlob and leaves updateBlob empty, so
 * no temp files or follow-up updates occur.
 */
package com.vallaza.amplatform.dbutil;

import java.sql.Blob;
import java.sql.PreparedStatement;

public class DbLobMSSQL extends DbLob {
  public DbLobMSSQL() {
  }

  public void setBlob(PreparedStatement pst, int index, String colNam, Blob blob) throws Exception{
    pst.setBlob(index,blob);
  }
  public void updateBlob() throws Exception {
  }

}
