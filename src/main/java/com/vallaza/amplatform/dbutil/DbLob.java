/*
 * Binds CLOB and BLOB values to insert parameters, with per-database subclasses chosen by
 * createDbLob. In this base class a BLOB no longer than lobMemLimit is bound from memory; a longer
 * one is spooled to a temp file keyed by column name and bound as newBlob(). updateBlob then
 * reselects the row FOR UPDATE using table and the addWhere conditions and streams each file into
 * getBinaryOutputStream. The caller sets conn and table, adds the row's conditions, runs the
 * insert, calls updateBlob, then calls reset before the next row.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.exception.AMException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbLob {
  private List errors = new ArrayList();
  private List result = new ArrayList();
  private Connection conn = null;
  private String table = null;
  /**
   * Each addWhere appends " AND col=val"; getWhere strips the first " AND".
   */
  private StringBuffer whereSb = new StringBuffer();
  /**
   * Column name to spooled temp file, filled by setBlob and consumed by updateBlob.
   */
  private Map blobMap = new HashMap();

  /**
   * Size in bytes; it is both the threshold between in-memory and spooled BLOBs and the copy
   * buffer size, so it must be positive.
   */
  private int lobMemLimit = 4096;
  /**
   * Set by updateBlob just before getBinaryOutputStream is called, so an override can read the
   * selected column from it.
   */
  protected ResultSet rs = null;

  /**
   * Clears only the row conditions and spooled files; conn, table and the limit are kept.
   */
  public void reset() {
    whereSb = new StringBuffer();
    blobMap = new HashMap();
  }

  /**
   * The type is upper-cased before lookup, so "db2" loads DbLobDB2. Any failure to load or
   * instantiate the class yields a plain DbLob.
   */
  public static DbLob createDbLob(String dbType) throws Exception {
    String type = dbType.toUpperCase();
    if(type.equals("MICROSOFT_SQL_SERVER")) {
      type = "MSSQL";
    }
    String cls = "com.vallaza.amplatform.dbutil.DbLob" + type;
    DbLob lob = null;
    try {
      lob = (DbLob)Class.forName(cls).newInstance();
    } catch(Exception ex) {
      lob = new DbLob();
    }
    return lob;
  }


  /**
   * Returns the lower-cased token after "insert into " up to the next space, cut at "(". "INSERT
   * INTO Jobs(A,B) VALUES (1,2)" gives "jobs"; it returns null when the phrase is missing or no
   * space follows the table name.
   */
  public String extractTable(String insertStmt) {
    String tmp = insertStmt.toLowerCase().trim().replaceAll("  "," ");
    String srch = "insert into ";
    int bidx = tmp.indexOf(srch);
    if(bidx != -1) {
      bidx += srch.length();
      int eidx = tmp.indexOf(" ",bidx);
      if(eidx!=-1) {
        String tbl = tmp.substring(bidx, eidx);
        eidx = tbl.indexOf("(");
        if(eidx != -1) {
          tbl = tbl.substring(0,eidx);
        }
        return tbl;
      }
    }
    return null;
  }
  /**
   * The value is inserted verbatim, so the caller must supply it as a SQL literal with any
   * quoting.
   */
  public void addWhere(String colNam,String colVal) {
    whereSb.append(" AND " + colNam + "=" + colVal);
  }
  /**
   * substring(4) removes " AND", leaving a leading space; with no conditions added, substring
   * throws StringIndexOutOfBoundsException.
   */
  public String getWhere() {
    return whereSb.toString().substring(4);
  }

  public Blob newBlob() throws Exception {
    return null;
  }
  /**
   * Streams the CLOB with its length cast to int; a null value binds a typed SQL NULL.
   */
  public void setClob(PreparedStatement pst, int index, String colNam, Clob clob) throws Exception{
    if(clob!=null) {
      pst.setAsciiStream(index,clob.getAsciiStream(),(int)clob.length());
    } else {
      pst.setNull(index, Types.CLOB);
    }
  }

  /**
   * A null value binds a typed SQL NULL. Example with the 4096 limit: a 10000-byte BLOB is written
   * to a file in reads of at most 4096 bytes, while a 100-byte one is read into the buffer and
   * bound as a 100-byte stream.
   */
  public void setBlob(PreparedStatement pst, int index, String colNam, Blob blob) throws Exception{
    if(blob!=null) {
      InputStream inputStream = null;
      System.out.println("blob len:" + blob.length());
      int blobLen = (int)blob.length();
      byte[] bs = new byte[lobMemLimit];
      int offset = 0;
      int numRead = 0;
      int totWrote = 0;
      InputStream blobStream = blob.getBinaryStream();
      if(blobLen > lobMemLimit) {
        // large blobs are spooled to a temp file and written later by updateBlob
        File ioFile = File.createTempFile(colNam,".BLOB");
        OutputStream outputStream = new FileOutputStream(ioFile);
        while (offset < blobLen) {
            int numToRead = blobLen - offset;
            numToRead = (numToRead > lobMemLimit) ? lobMemLimit : numToRead;
            if((numRead=blobStream.read(bs,0,numToRead)) < 0) {
              break;
            }
            offset += numRead;
            outputStream.write(bs,0,numRead);
            totWrote += numRead;
         }
       System.out.println("blob wrote totlen:" + totWrote);
       outputStream.close();
       // One file per column; spooling the same column again replaces the earlier map entry.
       blobMap.put(colNam,ioFile);
       pst.setBlob(index,newBlob());
      } else {
        // Fills the buffer from offset 0 until the BLOB length is reached or the stream ends.
        for (; offset < (int)blob.length() &&
              (numRead=blobStream.read(bs,offset,bs.length-offset)) >= 0;
              offset += numRead) {
        }
        inputStream = new BufferedInputStream(new ByteArrayInputStream(bs));
        pst.setBinaryStream(index, inputStream,blobLen);
      }
    } else {
      pst.setNull(index, Types.BLOB);
    }
  }

  public OutputStream getBinaryOutputStream(String colNam) throws Exception {
    return null;
  }

  /**
   * Does nothing when no file was spooled. Otherwise it turns auto-commit off, copies every
   * spooled file into its row's column in lobMemLimit-sized chunks, and commits once after all
   * columns. A missing row throws, and the original auto-commit mode is restored in every case.
   */
  public void updateBlob() throws Exception {
    if(blobMap.size() == 0) {
      return;
    }
    boolean orig = conn.getAutoCommit();
    String sql = null;
    Statement stmt = null;
    try {
      conn.setAutoCommit(false);
      byte buffer[] = new byte[lobMemLimit];
      stmt = conn.createStatement();
      OutputStream ostream = null;
      Iterator it = blobMap.keySet().iterator();
      while(it.hasNext()) {
        String colNam = (String)it.next();
        File ioFile = (File)blobMap.get(colNam);
        // Example: column doc, table jobs, one condition ID=5 gives "select DOC from JOBS where (
        // ID=5) for update".
        sql = "select " + colNam.toUpperCase() + " from " + table.toUpperCase() +
              " where (" + getWhere() + ") for update";
         System.out.println(sql);
        rs = stmt.executeQuery(sql);
        if(rs.next()) {
          FileInputStream istream = new FileInputStream(ioFile);
          try {
          ostream = getBinaryOutputStream(colNam);
          int length = 0;
          while ((length = istream.read(buffer)) != -1) {
           ostream.write(buffer, 0, length);
          }
           ostream.close();
          } finally {
           istream.close();
           // Each temp file is deleted once its copy ends, but blobMap keeps its entries until reset.
           ioFile.delete();
          }
           rs.close();
         } else {
           System.out.println("DbLob " + colNam + " sql:" + sql + " \r\nfailed to find Blob row to update");
           throw new Exception("DbLob " + colNam + " sql:" + sql + " \r\nfailed to find Blob row to update");
         }
      }
      conn.commit();
    } catch(Exception ex) {
      System.err.println("Error in updateBlob sql:" + sql + "\r\n" + AMException.getStackTrace(ex));
      // When the caller already had auto-commit off, the work is left to the caller's transaction
      // rather than rolled back here.
      if(orig) {
        try {
          conn.rollback();
        } catch(Exception rex) {
          System.err.println("Error in updateBlob rollback:" + AMException.getStackTrace(rex));
        }
      }
      throw ex;
    } finally {
      try {
        if(stmt != null) {
          stmt.close();
        }
      } finally {
        // Runs even if closing the statement throws.
        conn.setAutoCommit(orig);
      }
    }
  }

  public int getLobMemLimit() {
    return lobMemLimit;
  }

  public void setLobMemLimit(int lobMemLimit) {
    this.lobMemLimit = lobMemLimit;
  }

  public Connection getConn() {
    return conn;
  }

  public void setConn(Connection conn) {
    this.conn = conn;
  }

  public List getErrors() {
    return errors;
  }

  public void setErrors(List errors) {
    this.errors = errors;
  }

  public List getResult() {
    return result;
  }

  public void setResult(List result) {
    this.result = result;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }



}
