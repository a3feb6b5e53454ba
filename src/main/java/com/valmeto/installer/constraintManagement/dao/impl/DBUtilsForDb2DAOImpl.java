package com.valmeto.installer.constraintManagement.dao.impl;

import com.valmeto.installer.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * DB2 form of the helpers that list a schema's tables and write the constraint scripts, read
 * from the SYSCAT catalog views.
 */
public class DBUtilsForDb2DAOImpl extends DBUtilsDAOImpl {

	/**
	 * Writes, for the enforced foreign keys of the given tables, one ALTER FOREIGN KEY ... NOT
	 * ENFORCED statement to the disable file and one ... ENFORCED statement to the enable file.
	 */
	@Override
	public List<String> generateScriptForConstraints(List<String> tables, String owner,
			Connection conn, String constraintFileName) throws Exception {
		// Only enforced foreign keys are read, so the scripts switch off and back on just those.
		String sql = "SELECT CONSTNAME FROM SYSCAT.TABCONST WHERE TABSCHEMA = ? AND TABNAME = ? AND TYPE = 'F' AND ENFORCED = 'Y'";

		List<String> fileNames = new ArrayList<String>();
		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;
		FileOutputStream fosEnableCons = null, fosDisableCons = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);

			pstmt = conn.prepareStatement(sql);
			for (String tableName : tables) {
				try {
					// DB2 keeps unquoted schema names in upper case.
					pstmt.setString(1, owner.toUpperCase());
					pstmt.setString(2, tableName);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						// Only the table name is put in double quotes; the owner is inserted as
						// given.
						String alterForeignKey = "ALTER TABLE " + owner + "."
								+ StringUtil.surroundWith(tableName, "\"")
								+ " ALTER FOREIGN KEY " + rs.getString("CONSTNAME");
						fosDisableCons.write((alterForeignKey + " NOT ENFORCED").getBytes());
						fosEnableCons.write((alterForeignKey + " ENFORCED").getBytes());
					}
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception e) {
					}
				}
			}
			fileNames.add(enableConstraintsFile);
			fileNames.add(disableConstraintsFile);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			try {
				fosEnableCons.close();
			} catch (Exception e) {
			}
			try {
				fosDisableCons.close();
			} catch (Exception e) {
			}
		}

		return fileNames;
	}

	@Override
	public List<String> getTableList(String owner, Connection conn) throws Exception {
		ArrayList<String> TableList = new ArrayList<String>();
		// Reads the base tables (TYPE 'T') of the owner's schema.
		String sql = "SELECT TABNAME FROM SYSCAT.TABLES WHERE TABSCHEMA = ? AND TYPE = 'T'";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(sql);
			try {
				pstmt.setString(1, owner.toUpperCase());
				rs = pstmt.executeQuery();
				while (rs.next()) {
					TableList.add(rs.getString("TABNAME"));
				}
			} catch (Exception e) {
				// A failed query is printed and rethrown to the caller.
				System.out.println(e);
				throw e;
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e) {
				}
			}
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return TableList;
	}

}
