/*
 * Prepares an Oracle home database for the installer by creating tablespaces and a schema user,
 * and by checking whether they already exist. Run copies the settings map into fields that are
 * mostly static, so every instance shares them. The create and check methods each build their SQL
 * by textual placeholder replacement in templates from Statements and run it on a Connection the
 * caller supplies. Existence checks run a lookup query and compare the first column of the first
 * row with the requested name, ignoring case. The SQL Server style file group step and the
 * two-argument schema check do no database work and return true.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.CreateSchemaAndTablespace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateSchemaAndTablespaceForOracle implements CreateSchemaAndTablespace {
	private String               gdbType      = null;
	/**
	 * These static fields are shared by every instance and by main; each Run call overwrites them
	 * with whatever the map holds, including null for absent keys.
	 */
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	static String homeUid = null;
	static String homePwd = null;
	/**
	 * Holds the map given to the most recent Run call on this instance.
	 */
	Map<String, String> dbArgs = null;
	private static Logger log = Logger.getLogger(CreateSchemaAndTablespaceForOracle.class);
	
	/**
	 * Reads the database settings from the given arguments
	 * @return 0
	 */
	public int Run(Map<String, String> args ){
		
		dbArgs = args;
		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		uid =  args.get(InstallerConstants.UID);
		sid =  args.get(InstallerConstants.SID);
		pwd =  args.get(InstallerConstants.PWD);
		dTspace= args.get(InstallerConstants.DTSPACE);
		iTspace = args.get(InstallerConstants.ITSPACE);
		homeUid = args.get(InstallerConstants.AM_UID);
		homePwd = args.get(InstallerConstants.AM_PWD);

		log.debug(getClass() + " creating db");
		// The type is read again here; a missing DBTYPE entry makes toUpperCase throw
		// NullPointerException. For example "sqlserver2019" contains "SQLSERVER" once uppercased,
		// so both fields become MICROSOFT_SQL_SERVER, while "ORACLE" is left unchanged.
		gdbType = args.get(InstallerConstants.DBTYPE);
		if (gdbType.toUpperCase().contains("SQLSERVER")) {            
			gdbType = "MICROSOFT_SQL_SERVER";  
			dbType = "MICROSOFT_SQL_SERVER";
		}
		// Run opens no connection and returns 0 on every path that does not throw.
		return 0;
	
	}
	
	/**
	 * Main method having command line arguments
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		// main assigns the static fields directly instead of going through Run; dTspace and
		// iTspace hold whatever an earlier Run left, which is null in a fresh JVM.
		dbType=  "ORACLE";
		uid = "system";
		pwd ="<password>";
		sid = "pl9205";
		port = "1521";
		host = "10.74.40.34";
		
		Map<String,String> map = new HashMap<String,String>();
		
		map.put(InstallerConstants.DBTYPE, dbType);
		map.put(InstallerConstants.UID, "kd1_53_amhome");
		map.put(InstallerConstants.PWD, "<password>");
		map.put(InstallerConstants.DTSPACE, "KD1_53_AM_DATA");
		map.put(InstallerConstants.ITSPACE, iTspace);				
		
		System.setProperty(InstallerConstants.ILM_LAUNCH_DIR, "c:/temp");
		
		Map<String, String> mapArgs = new HashMap<String, String>();
		mapArgs.put(InstallerConstants.DBTYPE, dbType);
		mapArgs.put(InstallerConstants.HOST, host);
		mapArgs.put(InstallerConstants.PORT, port);
		mapArgs.put(InstallerConstants.UID, uid);
		mapArgs.put(InstallerConstants.PWD, pwd);
		mapArgs.put(InstallerConstants.SID, sid);
		mapArgs.put(InstallerConstants.DTSPACE, dTspace);
		mapArgs.put(InstallerConstants.ITSPACE, iTspace);
		mapArgs.put(InstallerConstants.OBJECT_DDL_LOC,"c:/temp/testInstaller");
					
		CreateJDBCConnection.getAdminConnection(mapArgs);
		
		new CreateSchemaAndTablespaceForOracle();

	}
	
	/**
	 * Get Class Name
	 * @return Class Name
	 */
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Get Version
	 * @return Version
	 */
	public static String getVersion() throws Exception {
		// A fixed string, independent of any database.
		return "19";
	}
	
	/**
	 * Create DB Schema
	 * @return boolean
	 */
    @Override
    public boolean createSchema(Map<String, String> map,Connection conn) throws SQLException {

        // String.replace substitutes every occurrence of a placeholder with the raw map value, so
        // names go into the SQL text unescaped, and a missing map entry makes replace throw
        // NullPointerException. The user is created first because every later grant names that
        // user.
        String sqlStmt = com.valmeto.installer.db.Statements.CREATE_DBUSER_ORACLE.replace("&dbUserName", map.get(InstallerConstants.AM_UID));
        sqlStmt = sqlStmt.replace("&dbpwd", map.get(InstallerConstants.AM_PWD));
        sqlStmt = sqlStmt.replace("&defaultTablespace", map.get(InstallerConstants.DTSPACE));
        ProcessSQL.executeUpdate(conn, sqlStmt, true);

        sqlStmt = com.valmeto.installer.db.Statements.GRANT_PRIVILEGES_ORACLE.replace("&dbUserName", map.get(InstallerConstants.AM_UID));
        ProcessSQL.executeUpdate(conn, sqlStmt, true);

		// The same tablespace grant template runs twice, first for the data tablespace and then
		// for the index tablespace.
		sqlStmt = com.valmeto.installer.db.Statements.GRANT_PRIVILEGES_ON_TABLESPACE_ORACLE.replace("&dbUserName", map.get(InstallerConstants.AM_UID));
        sqlStmt = sqlStmt.replace("&tablespaceName", map.get(InstallerConstants.DTSPACE));
        ProcessSQL.executeUpdate(conn, sqlStmt, true);
	
		sqlStmt = com.valmeto.installer.db.Statements.GRANT_PRIVILEGES_ON_TABLESPACE_ORACLE.replace("&dbUserName", map.get(InstallerConstants.AM_UID));
        sqlStmt = sqlStmt.replace("&tablespaceName", map.get(InstallerConstants.ITSPACE));
        ProcessSQL.executeUpdate(conn, sqlStmt, true);

        sqlStmt = com.valmeto.installer.db.Statements.GRANT_DEFAULT_ROLE_PRIVILEGES_ORACLE.replace("&dbUserName", map.get(InstallerConstants.AM_UID));
        ProcessSQL.executeUpdate(conn, sqlStmt, true);
	
        // True on every path that returns normally.
        return true;
    }

	/**
	 * Create TableSpace
	 * @return boolean
	 */
	@Override
	public boolean createTablespace(Connection conn,String tspaceName, String tspaceSize,String dFileLoc) throws Exception {

		// Only the size is trimmed, so " 500M " becomes "500M"; the name and datafile path go in
		// as given, and a null size throws NullPointerException.
		String sqlStmt = com.valmeto.installer.db.Statements.CREATE_TABLESPACE_ORACLE.replace("&tspaceName", tspaceName);
		sqlStmt = sqlStmt.replace("&datafileName", dFileLoc);
		sqlStmt = sqlStmt.replace("&tspaceSize", tspaceSize.trim());
		ProcessSQL.executeUpdate(conn, sqlStmt, true);

		return true;
	}

	/**
	 * Create File Group; nothing to do for Oracle
	 * @return boolean
	 */
	@Override
	public boolean createFileGroup(Connection conn, String tspaceName, String tspaceSize, String dFileLoc,String dbName) throws Exception{
		// Does nothing and returns true; the arguments and connection are not used.
		return true;

	}
	

	/**
	 * Always reports the schema as existing
	 * @return boolean
	 */
	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName) throws SQLException{
		// Ignores its arguments and opens no statement.
		return true;
	}

	/**
	 * Check if schema exists
	 * @return boolean
	 */
	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName,String dbName) throws SQLException{
		
		// dbName is not used; the name is placed into the query text itself, so the prepared
		// statement runs with no bound parameters.
		String sqlStmt = com.valmeto.installer.db.Statements.DOES_DBSCHEMA_EXISTS_ORACLE.replace("&dbUserName",schemaName);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try { 
			pstmt = ProcessSQL.createPreparedStatement(conn,sqlStmt);				
			rs = pstmt.executeQuery();
			// Only the first row is examined. Its first column is trimmed and uppercased before
			// the comparison, so "amhome " matches "AMHOME". No row gives false, and a null column
			// value throws NullPointerException.
			if(rs.next()) {			
				if(rs.getString(1).trim().toUpperCase().equals(schemaName.toUpperCase())) {
						return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}finally {
				// Close failures are swallowed so they cannot replace the return value or an
				// exception already thrown.
				try {if(rs != null) {rs.close();}
				if(pstmt != null) {pstmt.close();}
				}catch (SQLException sqlex) {
				//ignore
				}
				
			}
				
	}

	
	/**
	 * Check if Tablespace exists in DBA_Tablespace
	 * @return boolean
	 */
	@Override
	public boolean doesTablespaceExistsInDBATablespaces(Connection conn, String tableSpaceName,String homeDbName) throws SQLException{
		
		// homeDbName is passed along, but the shared helper does not use it.
		return doesTablespaceExists(conn,tableSpaceName,homeDbName,com.valmeto.installer.db.Statements.DOES_TABLESPACE_EXISTS_IN_DBA_TABLESPACES_ORACLE);
	}
	
	/**
	 * Check if Tablespace exists in User_Tablespace
	 * @return boolean
	 */
	@Override
	public boolean doesTablespaceExistsInUserTablespaces(Connection conn, String tableSpaceName,String homeDbName) throws SQLException{
		return doesTablespaceExists(conn,tableSpaceName,homeDbName,com.valmeto.installer.db.Statements.DOES_TABLESPACE_EXISTS_IN_USER_TABLESPACES_ORACLE);			
	}

	/**
	 * Check if Tablespace exists using the given lookup statement
	 * @return boolean
	 */
	private boolean doesTablespaceExists(Connection conn, String tableSpaceName,String homeDbName,String sqlStmt) throws SQLException{
		// Uses the same first-row, case-insensitive match as the three-argument schema check.
		sqlStmt = sqlStmt.replace("&tablespaceName",tableSpaceName);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	
		try { 
			pstmt = ProcessSQL.createPreparedStatement(conn,sqlStmt);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				
				if(rs.getString(1).trim().toUpperCase().equals(tableSpaceName.toUpperCase())) {
						return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}finally {
				try {if(rs != null) {rs.close();}
				if(pstmt != null) {pstmt.close();}
				}catch (SQLException sqlex) {
				//ignore
				}
				
			}
	}
		
}
