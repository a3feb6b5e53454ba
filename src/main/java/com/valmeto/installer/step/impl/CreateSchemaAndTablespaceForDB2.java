/*
 * Sets up DB2 schemas and tablespaces for the installer. It fills placeholders in SQL templates
 * from Statements and runs them through ProcessSQL on a connection the caller supplies. The
 * existence checks read the first row of a query, close the result set and statement in finally,
 * and print any SQL error before rethrowing it. createSchema sends its statements in order:
 * database privileges first, then tablespace usage grants, then the schema itself. The overloads
 * that take a database name ignore it and delegate to the two-argument checks.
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

public class CreateSchemaAndTablespaceForDB2 implements CreateSchemaAndTablespace
{

	/**
	 * The schema name is substituted as given; only the three-argument overload upper-cases it.
	 * The query's first column must equal exactly 1, so no row, a 0 or a 2 all give false.
	 */
	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName) throws SQLException
	{
		
		String sqlStmt = Statements.DOES_DBSCHEMA_EXISTS_DB2.replace("&schemaName", schemaName);
		int result = 0;
		System.out.println(sqlStmt);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if (result == 1)
			{
				System.out.println("true");
				return true;
			}
			System.out.println("false");
			return false;

		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			// The trace is printed and the exception rethrown, so the caller still sees the
			// failure.
			throw sqlex;
		} finally {
			// Close failures are printed but swallowed, so they never replace the result or the
			// exception from the try block.
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

	}

	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName, String dbName) throws SQLException
	{
		// dbName is not needed for db2; DB2 keeps unquoted schema names in upper case.
		return doesSchemaExists(conn, schemaName.toUpperCase());
	}

	/**
	 * DB2 users are operating-system accounts, so the home user is given the database and
	 * tablespace privileges and a schema of its own name that it owns.
	 */
	@Override
	public boolean createSchema(Map<String, String> map, Connection conn)
			throws SQLException {
		String user = map.get(InstallerConstants.AM_UID);
		ProcessSQL.executeUpdate(conn, Statements.GRANT_PRIVILEGES_DB2.replace("&dbUserName", user), true);
		// Both the data and index tablespace keys are tried; a null or blank name is skipped, and
		// if both keys hold the same name the grant is sent twice.
		for (String tspaceName : new String[] { map.get(InstallerConstants.DTSPACE), map.get(InstallerConstants.ITSPACE) }) {
			if (tspaceName != null && tspaceName.trim().length() > 0) {
				String sqlStmt = Statements.GRANT_USE_OF_TABLESPACE_DB2.replace("&tablespaceName", tspaceName);
				ProcessSQL.executeUpdate(conn, sqlStmt.replace("&dbUserName", user), true);
			}
		}
		ProcessSQL.executeUpdate(conn, Statements.CREATE_SCHEMA_DB2.replace("&dbUserName", user), true);
		return true;
	}

	/**
	 * Always false, since DB2 has no file groups to create.
	 */
	@Override
	public boolean createFileGroup(Connection conn, String tspaceName, String tspaceSize, String dFileLoc,
			String dbName) throws Exception {
		// File groups do not apply to DB2.
		return false;
	}

	@Override
	public boolean doesTablespaceExistsInDBATablespaces(Connection conn,
			String tableSpaceName, String homeDbName) throws SQLException {
		//homeDbName is not needed for db2.
		
		return doesTablespaceExists(conn, tableSpaceName);
	}

	@Override
	public boolean doesTablespaceExistsInUserTablespaces(Connection conn,
			String tableSpaceName, String homeDbName) throws SQLException {
		//homeDbName is not needed for db2.
		
		return doesTablespaceExists(conn, tableSpaceName);
	}
	
	/**
	 * The name is upper-cased before substitution. Only the first row is checked, and its first
	 * column is trimmed and compared case-insensitively, so a stored "TBS_16K  " matches
	 * "tbs_16k".
	 */
	public boolean doesTablespaceExists(Connection conn, String tableSpaceName) throws SQLException {
		
		String sqlStmt = Statements.DOES_TABLESPACE_EXIST_DB2.replace("&tablespaceName", tableSpaceName.toUpperCase());

		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			
			rs = pstmt.executeQuery();

			if (rs.next())
			{
				if(rs.getString(1).trim().toUpperCase().equals(tableSpaceName.toUpperCase()))
						return true;
				else
					return false;
			}
			else
			{ 
				return false;
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw sqlex;
    	} 
		finally
		{
	    	try
	    	{
	    		if (rs != null)
	    			rs.close();
	    		if (pstmt != null)
	    			pstmt.close();
	    	}
	    	catch (SQLException sqlex)
	    	{
	    		sqlex.printStackTrace();
	    	}
    	}			
    	
	}
	

	@Override
	public boolean createTablespace(Connection conn, String tspaceName, String tspaceSize, String dFileLoc) throws Exception {

		// The size is trimmed but the location is not, so " 100 " becomes "100" while the path is
		// inserted exactly as passed.
		String sqlStmt = Statements.CREATE_TABLESPACE_DB2.replace("&tablespaceName", tspaceName);
		sqlStmt = sqlStmt.replace("&fileLocation", dFileLoc);
		sqlStmt = sqlStmt.replace("&fileSize", tspaceSize.trim());
		ProcessSQL.executeUpdate(conn, sqlStmt, true);
		return true;
	}
	

	/**
	 * Manual check: it opens an admin connection from a map of connection settings and prints
	 * whether one tablespace exists.
	 */
	public static void main(String[] args)
	{

		String dbType = "DB2";
		String uid = "db2inst1";
		
		String pwd = "<password>";
		 
		String sid = "ARCDEV";
		String port = "50000";
		String host = "10.74.40.68";	
		
		System.setProperty(InstallerConstants.ILM_LAUNCH_DIR, "c:/temp");

	
		Map<String,String> mapArgs = new HashMap<String, String>();
		mapArgs.put(InstallerConstants.DBTYPE,dbType);
		mapArgs.put(InstallerConstants.HOST,host);
		mapArgs.put(InstallerConstants.PORT,port);
		mapArgs.put(InstallerConstants.UID,uid);
		mapArgs.put(InstallerConstants.PWD,pwd);
		mapArgs.put(InstallerConstants.SID,sid);
		mapArgs.put(InstallerConstants.OBJECT_DDL_LOC, "c:/temp/testInstaller");

		
		// Running test
		Connection conn = CreateJDBCConnection.getAdminConnection(mapArgs);
		CreateSchemaAndTablespaceForDB2 createSchema = new CreateSchemaAndTablespaceForDB2();
		try {
			System.out.println(createSchema.doesTablespaceExists(conn, "TBS_16K"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
} 
}
