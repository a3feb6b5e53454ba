/*
 * Oracle tablespace helper that reads the DBA_TABLESPACES and DBA_DATA_FILES dictionary views.
 * loadTblSpc and loadDataFiles bind the name stored by setTblSpace, so they must run after it, as
 * loadFromSys arranges; isExist normalizes its own argument instead. SQL errors are printed and
 * swallowed, giving false or null.
 */
package com.vallaza.amplatform.dbutil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbTblSpcORACLE extends DbTblSpc {

	public DbTblSpcORACLE() {
		super();
	}

	public boolean isExist(String tblspc) throws Exception {
		boolean isExist = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT A.TABLESPACE_NAME ";
		sql += " FROM DBA_TABLESPACES ";
		sql += " A  WHERE A.TABLESPACE_NAME = ? ";
		// ROWNUM = 1 stops at the first match, since the result only says whether any row exists.
		sql += "  AND ROWNUM = 1";
		try {
			stmt = this.conn.prepareStatement(sql);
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
		String sql = "  SELECT  A.TABLESPACE_NAME,";
		// Byte counts are divided by 1024*1024 and rounded to two places, e.g. 1048576 bytes gives
		// 1.
		sql += " ROUND(A.INITIAL_EXTENT/(1024*1024),2) INITIAL_EXTENT_MB, ";
		sql += " ROUND(A.NEXT_EXTENT/(1024*1024),2) NEXT_EXTENT_MB, ";
		sql += "  A.MIN_EXTENTS, A.MAX_EXTENTS, A.PCT_INCREASE ";
		sql += " FROM DBA_TABLESPACES A ";
		sql += " WHERE A.TABLESPACE_NAME = ?";
		sql += " AND ROWNUM = 1";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.conn.prepareStatement(sql);
			stmt.setString(1, getTblSpace());
			rs = stmt.executeQuery();
			if (rs.next()) {
				tbl = new TblSpcBean();
				tbl.setTablespace_name(rs.getString("TABLESPACE_NAME"));
				// The rounded megabyte value is read as an int, so a fraction such as the 0.06
				// from a 65536-byte extent is not kept in the bean.
				tbl.setInitial_extent_mb(rs.getInt("INITIAL_EXTENT_MB"));
				tbl.setNext_extent_mb(rs.getInt("NEXT_EXTENT_MB"));
				tbl.setMin_extent(rs.getInt("MIN_EXTENTS"));
				tbl.setMax_extents(rs.getInt("MAX_EXTENTS"));
				tbl.setPct_increase(rs.getInt("PCT_INCREASE"));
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

	public List loadDataFiles() throws Exception {
		List datafiles = null;
		String sql = "  SELECT  A.FILE_NAME, ";
		// Uses MAXBYTES for autoextensible files and BYTES otherwise, then rounds up to whole
		// megabytes, so 1572864 bytes, which is 1.5 MB, becomes 2.
		sql += " CEIL(DECODE(A.AUTOEXTENSIBLE,'YES', ";
		sql += "A.MAXBYTES, A.BYTES)/(1024*1024)) SIZE_MB ";
		sql += " FROM DBA_DATA_FILES A ";
		sql += " WHERE A.TABLESPACE_NAME = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.conn.prepareStatement(sql);
			stmt.setString(1, getTblSpace());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The list is created on the first row only, so a tablespace with no datafiles, or
				// a failed query, yields null rather than an empty list.
				if (datafiles == null) {
					datafiles = new ArrayList();
				}
				DataFileBean dfb = new DataFileBean();
				dfb.setFile_name(rs.getString("FILE_NAME"));
				dfb.setSize_mb(rs.getInt("SIZE_MB"));

				datafiles.add(dfb);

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

		return datafiles;

	}

}
