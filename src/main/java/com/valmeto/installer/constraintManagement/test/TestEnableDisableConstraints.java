/*
 * Runs constraint script generation and execution against a live database by hand. getDBUtils
 * picks a DBUtilsDAO implementation from a database type string, and the connection helpers load a
 * JDBC driver and open a connection. main or testDBUtils then have the DAO generate scripts for a
 * list of tables and execute them on that same connection. The table-listing helpers read table
 * names from the Oracle or SQL Server catalog.
 */
package com.valmeto.installer.constraintManagement.test;

import com.valmeto.installer.constraintManagement.dao.DBUtilsDAO;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForDb2DAOImpl;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForMicrosoftSQLServerDAOImpl;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForOracleDAOImpl;
import com.valmeto.installer.constraintManagement.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TestEnableDisableConstraints {

	public static DBUtilsDAO getDBUtils(String dbType) {

		if (dbType == null) {
			throw new RuntimeException(
					"dbType is null. Supported types are (ORACLE, MiscrosoftSQLServer , DB2)");
		}

		DBUtilsDAO dbUtils = null;
		// Matching is by substring of the upper-cased type, checked in this order: "oracle"
		// selects the Oracle implementation, "MicrosoftSQLServer" becomes "MICROSOFTSQLSERVER",
		// which contains SQLSERVER, and a type naming two databases gets the first match.
		if (dbType.toUpperCase().contains("ORACLE")) {
			dbUtils = new DBUtilsForOracleDAOImpl();

		} else if (dbType.toUpperCase().contains("SQLSERVER")) {
			dbUtils = new DBUtilsForMicrosoftSQLServerDAOImpl();

		} else if (dbType.toUpperCase().contains("DB2")) {
			dbUtils = new DBUtilsForDb2DAOImpl();

		} else {
			throw new RuntimeException(
					"dbType not supported. Supported types are (ORACLE, MiscrosoftSQLServer , DB2)");
		}

		return dbUtils;
	}

	public static void testDBUtils(Connection conn, List<String> tables,
			String owner, DBUtilsDAO dbUtils) throws Exception {

		String mode = "";

		// generates the sql script files
		List<String> allFiles = new ArrayList<String>();

		// The generated file list feeds both executions, enable first and then disable; "--;--" is
		// the same string AMFileOutputStream writes after each statement.
		allFiles = dbUtils.generateScripts(owner, tables, conn);

		// execute enable scripts
		dbUtils.readFileAndExecuteEnableScripts(allFiles, conn, mode);

		// execute disable scripts
		dbUtils.readFileAndExecuteDisableScripts(allFiles, conn, "--;--");

	}

	public static void main(String[] args) throws Exception {
		Connection conn = null;
		String owner = null;
		DBUtilsDAO dbUtils = null;
		String dbType = null;

		List<String> tables = new ArrayList<String>();

		/*********************************/
		// Oracle
		conn = getOracleConnection("LOYALTY", "PASSWORD_PLACEHOLDER");
		// The connection is opened before the try, so the finally block runs, and closes it, only
		// once a connection exists.
		try {
		
		owner = "LOYALTY";
		
		tables.add("TICKET");
		tables.add("TICKET_COUPON");
		tables.add("TICKET_SAVE");

		dbType = "oracle";

		dbUtils = getDBUtils(dbType);
		
		dbUtils.setParentFolderName("scripts3");
		
		dbUtils.setPath("c:\\temp");
		
		List<String> allFiles = new ArrayList<String>();

		allFiles = dbUtils.generateScripts(owner, tables, conn);
		
		// The list returned by generateScripts is replaced by what FileUtil lists under the path
		// joined with the parent folder name set above.
		allFiles = FileUtil.getListOfFiles(dbUtils.getPath() + File.separator + dbUtils.getParentFolderName());
		
		dbUtils.readFileAndExecuteDisableScripts(allFiles, conn, "--;--");
		} finally {
			conn.close();
		}

	}

	public static Connection getSQLServerConnection(String userName,
			String password) throws Exception {
		String driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		String url = "jdbc:sqlserver://dbhost.example:1433;databaseName=EP91";
		return getConnection(driver, url, userName, password);
	}

	public static Connection getOracleConnection(String userName,
			String password) throws Exception {
		String driver = "oracle.jdbc.driver.OracleDriver";

		String url = "jdbc:oracle:thin:@10.74.0.213:1521:ORA10G";

		Connection conn = getConnection(driver, url, userName, password);

		System.out.println("connection is  " + conn);

		return conn;
	}

	public static Connection getConnection(String driver, String url,
			String userName, String password) throws Exception {
		// Loading the driver class lets it register with DriverManager before the connection is
		// requested.
		Class.forName(driver);

		return DriverManager.getConnection(url, userName, password);

	}

	public static List<String> getOracleTables(Connection conn, String owner)
			throws Exception {

		// Text after the double dash is an SQL line comment, so only the owner filter applies.
		String sql = "select TABLE_NAME from all_tables where OWNER = ? --and TABLE_NAME LIKE 'PARENT'";

		List<String> tables = new ArrayList<String>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(sql);
			try {
				pstmt.setString(1, owner);

				rs = pstmt.executeQuery();

				while (rs.next()) {

					tables.add(rs.getString("TABLE_NAME"));

				}

			} finally {
				// The result set is closed before the statement, and exceptions from either close
				// are swallowed so they cannot replace the query's own result or exception.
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

		return tables;
	}

	public static List<String> getSQLServerTables(Connection conn, String owner)
			throws Exception {

		// Names come from every table visible in INFORMATION_SCHEMA, capped at 500 rows by TOP,
		// with no schema filter.
		String sql = "SELECT top 500 TABLE_NAME, TABLE_CATALOG FROM INFORMATION_SCHEMA.TABLES";

		List<String> tables = new ArrayList<String>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(sql);
			try {
				rs = pstmt.executeQuery();

				while (rs.next()) {

					tables.add(rs.getString("TABLE_NAME"));

				}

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

		return tables;
	}
}
