/*
 * Handles the schema and storage step for Microsoft SQL Server, where a "tablespace" is a file
 * group inside a named database. createSchema creates the database, a login and a database user.
 * It then makes that user's default schema and grants it the owner role, running the statements
 * with autocommit on. Run copies installer arguments into static fields and an instance map, and
 * maps any DB type containing "SQLSERVER" to one name; none of the interface methods read those
 * fields. The existence checks substitute names into a query template and compare the first column
 * of the first row with the name sought.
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

public class CreateSchemaAndTablespaceForMicrosoftSqlServer implements CreateSchemaAndTablespace
{
	
	/**
	 * Set only by Run; nothing else reads it.
	 */
	private String gdbType = null;

    /**
     * These static fields are shared by every instance and overwritten by each Run call and by
     * main.
     */
    static String dbType = null;
    
    static String host = null;
    
    static String port = null;
    
    static String uid = null;
    
    static String sid = null;
    
    static String pwd= null;
    
	static String dTspace = null;
	
	static String iTspace = null;
	
	static String homeUid = null;
	
	static String homePwd = null;
	
	/**
	 * Holds the same map object passed to Run, not a copy.
	 */
	Map<String, String> dbArgs = null;
	
	private static Logger log = Logger.getLogger(CreateSchemaAndTablespaceForMicrosoftSqlServer.class);


	
	/**
	 * Always returns 0. DBTYPE must be present in args, because its value is upper-cased without a
	 * null check.
	 */
	public int Run(Map<String, String> args)
	{
		dbArgs = args;
	     
		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
    	port = args.get(InstallerConstants.PORT);
    	uid = args.get(InstallerConstants.UID);
	    sid = args.get(InstallerConstants.SID);
	    pwd = args.get(InstallerConstants.PWD);
	    dTspace = args.get(InstallerConstants.DTSPACE);
	    iTspace = args.get(InstallerConstants.ITSPACE);
	    homeUid = args.get(InstallerConstants.AM_UID);
	    homePwd = args.get(InstallerConstants.AM_PWD);
		log.debug(this.getClass() + " creating db");
	    gdbType = args.get(InstallerConstants.DBTYPE);

		// The match is a case-insensitive substring test: "MsSqlServer" becomes
		// MICROSOFT_SQL_SERVER, but "SQL_SERVER" does not match because of the underscore.
		if (gdbType.toUpperCase().contains("SQLSERVER"))
	    {
	    	gdbType = "MICROSOFT_SQL_SERVER";
	    	dbType = "MICROSOFT_SQL_SERVER";
	     }
	    
	    	return 0;
	}

	/**
	 * Manual run: it opens an admin connection from hard-coded settings and prints the results of
	 * the file group and schema checks.
	 */
	public static void main(String argv[]) throws Exception
	{ 
		
		dbType = "ORACLE";
		uid = "system";
		
		pwd = "<password>";
		
		sid = "pl9205";
		port = "1521";
		host = "10.74.40.34";
		Map<String,String> map = new HashMap<String, String>();
		map.put(InstallerConstants.DBTYPE, dbType);
		map.put(InstallerConstants.UID,"kd1_53_amhome");
		map.put(InstallerConstants.PWD,"<password>");
		map.put(InstallerConstants.DTSPACE,"KD1_53_AM_DATA");
		map.put(InstallerConstants.ITSPACE,iTspace);
		
		System.setProperty(InstallerConstants.ILM_LAUNCH_DIR, "c:/temp");
		
		Map<String,String> mapArgs = new HashMap<String, String>();
		mapArgs.put(InstallerConstants.DBTYPE,dbType);
		mapArgs.put(InstallerConstants.HOST,host);
		mapArgs.put(InstallerConstants.PORT,port);
		mapArgs.put(InstallerConstants.UID,uid);
		mapArgs.put(InstallerConstants.PWD,pwd);
		mapArgs.put(InstallerConstants.SID,sid);
		mapArgs.put(InstallerConstants.DTSPACE,dTspace);
		mapArgs.put(InstallerConstants.ITSPACE,iTspace);
		mapArgs.put(InstallerConstants.OBJECT_DDL_LOC, "c:/temp/testInstaller");
		
		Connection conn = CreateJDBCConnection.getAdminConnection(mapArgs);
			CreateSchemaAndTablespaceForMicrosoftSqlServer createSchema = new CreateSchemaAndTablespaceForMicrosoftSqlServer();
			System.out.println(createSchema.doesTablespaceExists(conn, "KD1_53_AM_DATA", null));
			System.out.println(createSchema.doesTablespaceExists(conn, "KD1_53_AM_DATA", null));
			System.out.println(createSchema.doesTablespaceExists(conn, "KD1_53_AM_INDEX", null));
			System.out.println(createSchema.doesTablespaceExists(conn, "KD1_53_AM_INDEX", null));
			
			System.out.println(createSchema.doesSchemaExists(conn, "kd1_53_amhome", null));
			System.out.println(createSchema.doesSchemaExists(conn, "kd1_53_amhome", null));
	
	}
	
	public String getClassName()
    {
           return this.getClass().getName();
    }
    
    public static String getVersion() throws Exception
    {
    	return "19";
    }
    
	/**
	 * schemaName is not used; the query is built from dbName alone and is true when the first
	 * column of the first row equals dbName, ignoring case and the column's surrounding spaces.
	 * There is no catch here, so SQL errors reach the caller without being printed first.
	 */
	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName, String dbName) throws SQLException
	{
		String sqlStmt = Statements.DOES_DBSCHEMA_EXISTS_MICROSOFT_SQL_SERVER.replace("&dbName", dbName);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			
			rs = pstmt.executeQuery();
			
			if (rs.next())
			{
				if(rs.getString(1).trim().toUpperCase().equals(dbName.toUpperCase()))
						return true;
				else
					return false;
			}
			else
			{ 
				return false;
			}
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
	public boolean createSchema(Map<String, String> map, Connection conn) throws SQLException
	{
		// Autocommit stays on until the final statement succeeds; if any statement throws, the
		// method exits with autocommit still on.
		conn.setAutoCommit(true);
		String sqlStmt = Statements.CREATE_DATABASE_MICROSOFT_SQL_SERVER.replace("&dbName", map.get(InstallerConstants.AM_DATABASE));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		sqlStmt = Statements.SET_CURRENT_DATABASE_MICROSOFT_SQL_SERVER.replace("&dbName", map.get(InstallerConstants.AM_DATABASE));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);	
		sqlStmt = Statements.CREATE_USER_LOGIN_MICROSOFT_SQL_SERVER.replace("&userName", map.get(InstallerConstants.AM_UID));
		sqlStmt = sqlStmt.replace("&dbPwd", map.get(InstallerConstants.AM_PWD));
		// The login template's &dbName takes the SID value, not AM_DATABASE.
		sqlStmt = sqlStmt.replace("&dbName", map.get(InstallerConstants.SID));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		// The current database is selected again so the user, default schema and role statements
		// all run in AM_DATABASE.
		sqlStmt = Statements.SET_CURRENT_DATABASE_MICROSOFT_SQL_SERVER.replace("&dbName", map.get(InstallerConstants.AM_DATABASE));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		sqlStmt = Statements.ADD_USER_TO_DATABASE_MICROSOFT_SQL_SERVER.replace("&userName", map.get(InstallerConstants.AM_UID));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		sqlStmt = Statements.SET_DEFAULT_SCHEMA_MICROSOFT_SQL_SERVER.replace("&userName", map.get(InstallerConstants.AM_UID));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		sqlStmt = Statements.GRANT_ROLE_DBOWNER_TO_USER_MICROSOFT_SQL_SERVER.replace("&userName", map.get(InstallerConstants.AM_UID));
		ProcessSQL.executeUpdate(conn, sqlStmt, false);
		conn.setAutoCommit(false);
		return true;
	}

	@Override
	public boolean doesTablespaceExistsInDBATablespaces(Connection conn, String tableSpaceName, String homeDbName) throws SQLException {
		return doesTablespaceExists(conn, tableSpaceName, homeDbName);
	}

	@Override
	public boolean doesTablespaceExistsInUserTablespaces(Connection conn, String tableSpaceName, String homeDbName) throws SQLException {
		return doesTablespaceExists(conn, tableSpaceName, homeDbName);
	}

	/**
	 * Does nothing and reports success; storage comes from createFileGroup.
	 */
	@Override
	public boolean createTablespace(Connection conn, String tspaceName, String tspaceSize, String dFileLoc) throws Exception {
		// SQL Server uses file groups instead; see createFileGroup.
		return true;
	}
	
	/**
	 * Returns true without querying, so callers of the two-argument form always see the schema as
	 * existing.
	 */
	@Override
	public boolean doesSchemaExists(Connection conn, String schemaName) throws SQLException{
		return true;
		
	}
	
	/**
	 * Both the file group name and the database name go into the template as given. An
	 * SQLException is printed and swallowed, so a failed query looks the same as a missing file
	 * group.
	 */
	public boolean doesTablespaceExists(Connection conn, String tableSpaceName, String homeDbName) throws SQLException{
		String sqlStmt = Statements.DOES_FILEGROUP_EXISTS_MICROSOFT_SQL_SERVER.replace("&fileGroupName", tableSpaceName);
		sqlStmt = sqlStmt.replace("&dbName", homeDbName);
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
    	
		// Reached only after an SQLException has been caught and printed.
		return false;
	}
	
	/**
	 * The database is selected first, then the file group is created and then a data file is added
	 * to it. The file must come after the group, because SQL Server adds a file to an existing
	 * file group. Unlike the DB2 version, the size is inserted without trimming.
	 */
	@Override
	public boolean createFileGroup(Connection conn, String fileGroupName, String fileSize, String dFileLoc, String dbName) throws Exception {
		String sqlStmt = Statements.SET_CURRENT_DATABASE_MICROSOFT_SQL_SERVER.replace("&dbName", dbName);
		ProcessSQL.executeUpdate(conn, sqlStmt, true);
		sqlStmt =	Statements.CREATE_FILEGROUP_MICROSOFT_SQL_SERVER.replace("&dbName", dbName);
		sqlStmt = sqlStmt.replace("&fileGroupName", fileGroupName);
		ProcessSQL.executeUpdate(conn, sqlStmt, true);
		sqlStmt =	Statements.CREATE_DATAFILE_MICROSOFT_SQL_SERVER.replace("&dbName", dbName);
		sqlStmt = sqlStmt.replace("&fileGroupName", fileGroupName);
		sqlStmt = sqlStmt.replace("&fileLocation", dFileLoc);
		sqlStmt = sqlStmt.replace("&fileSize", fileSize);
		ProcessSQL.executeUpdate(conn, sqlStmt, true);
		return true;
	}
	
}
