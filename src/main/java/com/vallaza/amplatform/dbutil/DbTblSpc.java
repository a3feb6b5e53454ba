/*
 * Base tablespace helper, with subclasses chosen per database. createDbTblSpc maps a database type
 * name to a class-name suffix, loads that subclass by reflection, and falls back to this class,
 * whose isExist returns false and whose loadTblSpc and loadDataFiles return null. A caller sets
 * the connection first. loadFromSys then stores the upper-cased tablespace name and calls the
 * overridable loaders, which read that stored name back. The two update methods change status rows
 * in the platform's AM_TARGET tables through the same shared connection, and commit or roll back
 * on it.
 */
package com.vallaza.amplatform.dbutil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbTblSpc {

	private int count = 0;
	protected boolean shorten = false;
	protected String tblSpace = "";
	protected String indexTblSpace = "";
	protected Connection conn = null;
	protected int conn_hc = 0;

	protected String tblCat = null;
	protected String schema = null;

	/**
	 * Keys are upper-case because map upper-cases its lookup. A type with no entry is appended
	 * exactly as given, so ORACLE loads DbTblSpcORACLE but oracle finds no such class and falls
	 * back to the base.
	 */
	protected static HashMap clsMap = new HashMap();
	static {
		// Database type names mapped to class name suffixes
		clsMap.put("MICROSOFT_SQL_SERVER", "MSSQL");
	}

	/**
	 * Looks up the upper-cased type and returns the mapped value, or the original type unchanged
	 * when there is no entry. A null type throws NullPointerException from toUpperCase.
	 */
	public static String map(String type, HashMap map) {
		String otype = (String) map.get(type.toUpperCase());
		return (otype == null) ? type : otype;
	}

	private static String mapDbType(String dbType) {
		return map(dbType, clsMap);
	}

	public String formatTableSpace(String schema) {
		return "";
	}

	public void beg_tran(ArrayList ddlList) {
	};

	/**
	 * Appends the literal COMMIT to the caller's DDL list. beg_tran adds nothing, so a list framed
	 * by both calls gains exactly one statement.
	 */
	public void end_tran(ArrayList ddlList) {
		ddlList.add("COMMIT");
	}

	public void reset() {
		count = 0;
	}

	// ==================================================================
	// Check to see if table space exists
	// ==================================================================
	public boolean isExist(String tblspc) throws Exception {
		return false;
	}

	/**
	 * Returns true only when at least one row was updated. On SQLException it rolls back, prints
	 * the SQL and returns false instead of rethrowing, while a failing rollback or close still
	 * propagates. The status is bound as a parameter but the id is concatenated into the text.
	 */
	public boolean updateTblSpcStatus(int targetTblSpcId, String status)
			throws Exception {
		String sql = "UPDATE AM_TARGET_TABLESPACES ";
		sql += " SET STATUS_CODE = ?";
		sql += " WHERE TARGET_TABLESPACE_ID = " + targetTblSpcId;
		PreparedStatement stmt = null;
		int rc = 0;
		try {
			stmt = this.conn.prepareStatement(sql);
			stmt.setString(1, status);
			rc = stmt.executeUpdate();
			this.conn.commit();
		} catch (SQLException ex) {
			this.conn.rollback();
			System.out.println(sql);
			ex.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return (rc > 0);
	}

	public boolean updateDataFileStatus(int targetTblSpcId, int datafileId,
			String status) throws Exception {
		String sql = "UPDATE AM_TARGET_TABLESPACE_DATAFILES";
		sql += " SET STATUS_CODE = ?";
		sql += " WHERE TARGET_TABLESPACE_ID = " + targetTblSpcId;
		// Because datafileId is an int the cast literal is never null, so coalesce yields it and
		// only the row with that datafile id under the given tablespace is updated.
		sql += " AND TARGET_TABLESPACE_DATAFILE_ID = coalesce(cast("
				+ datafileId + " as integer),";
		sql += " TARGET_TABLESPACE_DATAFILE_ID)";
		PreparedStatement stmt = null;
		int rc = 0;
		try {
			stmt = this.conn.prepareStatement(sql);
			stmt.setString(1, status);
			rc = stmt.executeUpdate();
			this.conn.commit();
		} catch (SQLException ex) {
			this.conn.rollback();
			System.out.println(sql);
			ex.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return (rc > 0);
	}

	/**
	 * setTblSpace trims and upper-cases the name before loadTblSpc runs, because both loaders read
	 * it back with getTblSpace. Datafiles are loaded only when a tablespace row came back, so null
	 * means no such tablespace or a failed query. A null argument throws from trim.
	 */
	public TblSpcBean loadFromSys(String tblspc) throws Exception {
		boolean stat = false;
		setTblSpace(tblspc);
		TblSpcBean tbl = loadTblSpc();
		if (tbl != null) {
			tbl.setDatafiles(loadDataFiles());
		}

		return tbl;
	}

	public TblSpcBean loadTblSpc() throws Exception {
		return null;
	}

	public List loadDataFiles() throws Exception {
		return null;
	}

	// ==================================================================
	// Factory method: loads the database-specific subclass by name,
	// falling back to this class
	// ==================================================================
	public static DbTblSpc createDbTblSpc(String dbType) throws Exception {
		// For example, ORACLE yields com.vallaza.amplatform.dbutil.DbTblSpcORACLE. Any failure to
		// find or instantiate the class, including a missing no-argument constructor, silently
		// gives a base instance.
		String cls = "com.vallaza.amplatform." + "dbutil.DbTblSpc"
				+ mapDbType(dbType);
		DbTblSpc idx = null;
		try {
			idx = (DbTblSpc) Class.forName(cls).newInstance();
		} catch (Exception ex) {
			idx = new DbTblSpc();
		}
		return idx;
	}

	public String getTblSpace() {
		return tblSpace;
	}

	/**
	 * Stored trimmed and upper-cased so the subclass catalog queries, which bind it as is, compare
	 * against an upper-case name.
	 */
	public void setTblSpace(String tblSpace) {
		this.tblSpace = tblSpace.trim().toUpperCase();
	}

	public String getIndexTblSpace() {
		return indexTblSpace;
	}

	public void setIndexTblSpace(String indexTblSpace) {
		this.indexTblSpace = indexTblSpace;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public String getSchema() {
		return schema;
	}

	/**
	 * A null argument is ignored and keeps the previous value; setTblCat does the same.
	 */
	public void setSchema(String schema) {
		if (schema != null)
			this.schema = schema.toUpperCase();
	}

	public String getTblCat() {
		return tblCat;
	}

	public void setTblCat(String tblCat) {
		if (tblCat != null)
			this.tblCat = tblCat.toUpperCase();
	}

	public static void main(String[] argv) throws Exception {

	}
}
