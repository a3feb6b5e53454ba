/*
 * DB2 tablespace helper. isExist and loadTblSpc read at most one row of SYSIBM.SYSTABLESPACES
 * matching the tablespace name, while loadDataFiles builds its result without any query. SQL
 * errors in either query are printed and swallowed, so they come back as false or null, just as if
 * the tablespace were absent.
 */
package com.vallaza.amplatform.dbutil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbTblSpcDB2 extends DbTblSpc {

	public DbTblSpcDB2() {
		super();
	}

	public boolean isExist(String tblspc) throws Exception {
		boolean isExist = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT A.TBSPACE ";
		sql += " FROM SYSIBM.SYSTABLESPACES A ";
		sql += " WHERE A.TBSPACE = ?";
		sql += " FETCH FIRST 1 ROWS ONLY";
		try {
			stmt = this.conn.prepareStatement(sql);
			// The argument is upper-cased and trimmed here because this method, unlike loadTblSpc,
			// does not go through setTblSpace.
			stmt.setString(1, tblspc.toUpperCase().trim());
			rs = stmt.executeQuery();
			isExist = rs.next();
		} catch (SQLException ex) {
			System.out.println(sql);
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return isExist;
	}

	public TblSpcBean loadTblSpc() throws Exception {
		TblSpcBean tbl = null;
		// The six columns are read by position in this order. PREFETCHSIZE fills the initial
		// extent, EXTENTSIZE fills both next extent and max extents, and the constant 1 fills both
		// min extent and pct increase.
		String sql = "  SELECT  A.TBSPACE, A.PREFETCHSIZE, ";
		sql += " A.EXTENTSIZE,   1, A.EXTENTSIZE, 1 ";
		sql += " FROM SYSIBM.SYSTABLESPACES A ";
		sql += " WHERE A.TBSPACE = ? ";
		sql += " FETCH FIRST 1 ROWS ONLY";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.conn.prepareStatement(sql);
			stmt.setString(1, getTblSpace());
			rs = stmt.executeQuery();
			if (rs.next()) {
				tbl = new TblSpcBean();
				tbl.setTablespace_name(rs.getString(1));
				tbl.setInitial_extent_mb(rs.getInt(2));
				tbl.setNext_extent_mb(rs.getInt(3));
				tbl.setMin_extent(rs.getInt(4));
				tbl.setMax_extents(rs.getInt(5));
				tbl.setPct_increase(rs.getInt(6));
			}
		} catch (SQLException ex) {
			System.out.println(sql);
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return tbl;
	}

	/**
	 * Always returns a one-element list holding the fixed file name with size 100, whatever
	 * tablespace is set, and never null.
	 */
	public List loadDataFiles() throws Exception {
		List datafiles = null;
		try {
			// Not Implemented: a single placeholder container is returned

			if (datafiles == null) {
				datafiles = new ArrayList();
			}
			DataFileBean dfb = new DataFileBean();
			dfb.setFile_name("recoveredContainerFileName");
			dfb.setSize_mb(100);

			datafiles.add(dfb);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return datafiles;

	}

}
