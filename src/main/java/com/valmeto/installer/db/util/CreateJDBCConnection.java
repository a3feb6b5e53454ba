package com.valmeto.installer.db.util;

import com.valmeto.installer.InstallerConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 *	Class contains the methods for establishing the database connection
 *  for different database.
 *
 */
public class CreateJDBCConnection {
	/**
	 * Connections shared across calls; each is reopened when it is null or closed, or when it was
	 * opened for another driver, URL, user or schema (the key it was opened with).
	 */
	public static Connection homeConnection = null;
	public static Connection adminConnection = null;
	private static String homeConnectionKey = null;
	private static String[] homeConnectionArgs = null;
	private static String adminConnectionKey = null;
	public static Logger log = Logger.getLogger(CreateJDBCConnection.class);
	/**
	 * loads the jdbc driver, opens the connection and switches to the given schema if any
	 * 
	 * @param driver
	 * @param url
	 * @param dbType
	 * @param schemaName
	 * @param username
	 * @param password
	 * @return
	 */
	private static Connection getConnection(String driver, String url,String dbType, 
			String schemaName, String username, String password) {
		Connection conn = null;
		Statement stmt = null;
		try {
			// loads the jdbc driver
			Class.forName(driver);
			conn = DriverManager.getConnection(url, username, password);
			// A null or empty schema leaves the session in the login's default schema.
			if(null != schemaName && !schemaName.isEmpty()){
				// The schema name is put into the statement text, e.g. Oracle with schema AM gives
				// "ALTER SESSION SET CURRENT_SCHEMA = AM".
				String alterSchemaSQL = getAlterSchemaStmt(dbType).replace("&schemaName", schemaName);
				stmt = conn.createStatement();
				stmt.execute(alterSchemaSQL);
			}
		} catch (Exception e) {
			log.debug("************************************** Test Connection:  ***********************");
			log.error("Unable to connect the database:"+e.getMessage()+e);
			log.error("Stack Trace: ", e);
			log.error("Please retry with valid database information");
			log.error("**********************************************************************************");
			closeConnection(conn);
			
			throw new RuntimeException(e);
		}finally{
			 // Only the statement is closed here; the returned connection stays open and the
			 // caller must close it.
			 try {
					if (stmt != null){
						 stmt.close();
					 }
				 } catch (SQLException e) {
					 log.debug("Error closing statement: ", e);
				 }
		}

		return conn;
	}

	/**
	 * Closes the connection if it is open; a failure to close is only logged.
	 */
	public static void closeConnection(Connection c) {
		try {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (SQLException e) {
			log.debug("Error closing connection: ", e);
		}
	}
	
	/**
	 * gets a new admin Connection
	 * @param props
	 * @return
	 */
	public static Connection testAdminConnection(Map<String, String> props)  {
		// Opens a new connection on every call, with no caching.
		Connection testAdminConnection = null;
		String adminUid = props.get(InstallerConstants.UID);
		String adminPwd = props.get(InstallerConstants.PWD);
		log.debug("in  create admin connection  method ");
		try {
			
			log.debug("driver " + getDriverAndURL(props).get(0));
			log.debug("url " + getDriverAndURL(props).get(1));
			String dbType = props.get(InstallerConstants.DBTYPE);
			testAdminConnection = getConnection(getDriverAndURL(props).get(0),
					getDriverAndURL(props).get(1),dbType,null, adminUid, adminPwd);

		} catch (Exception e) {
			log.error("Could not get connection exception reaised ..", e);
			throw new RuntimeException("Could not get connection exception reaised ..", e);
		}
		return testAdminConnection;
	}
	
	public static Connection getAdminConnection(Map<String, String> props)  {
		String adminUid = props.get(InstallerConstants.UID);
		String adminPwd = props.get(InstallerConstants.PWD);
		log.debug("in  create admin connection  method ");
		try {
			String key = getDriverAndURL(props) + "|" + adminUid;
			if (adminConnection == null || adminConnection.isClosed() || !key.equals(adminConnectionKey)) {
				log.debug("driver " + getDriverAndURL(props).get(0));
				log.debug("url " + getDriverAndURL(props).get(1));
				String dbType = props.get(InstallerConstants.DBTYPE);
				closeConnection(adminConnection);
				adminConnection = getConnection(getDriverAndURL(props).get(0),
						getDriverAndURL(props).get(1),dbType,null, adminUid, adminPwd);
				adminConnectionKey = key;
			}

		} catch (Exception e) {
			log.error("Could not get connection exception reaised ..", e);
			throw new RuntimeException("Could not get connection exception reaised ..", e);
		}
		return adminConnection;
	}


	/**
	 * gets the user Connection to connect to given schema/instance name
	 * @param props
	 * @param log
	 * @return
	 */
	public static Connection testHomeConnection(Map<String, String> props, Logger log)  {
		Connection testHomeConnection = null;
		String schema = props.get(InstallerConstants.SCHEMA);
		String uid = props.get(InstallerConstants.UID);
		String pwd = props.get(InstallerConstants.PWD);
		String dbType = props.get(InstallerConstants.DBTYPE);
		
		//if AM_DATABASE is available for SQL Server, it is used in place of SID
		String amDbName = props.get(InstallerConstants.AM_DATABASE);
		// This writes AM_DATABASE into the caller's map as SID, so getDriverAndURL uses it for
		// $SID and $databaseName. A null DBTYPE throws NullPointerException here, before the try.
		if ((dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER"))
				&& null != amDbName && amDbName.trim().length() > 0) {
			props.put(InstallerConstants.SID, amDbName);
		} 
		try {
			testHomeConnection = getConnection(getDriverAndURL(props).get(0),
					getDriverAndURL(props).get(1),dbType,schema, uid, pwd);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("Could not get connection exception reaised ..", e);
		}
		return testHomeConnection;
	}
	
	
	public static Connection getHomeConnection(Map<String, String> props)  {
		String schema = props.get(InstallerConstants.SCHEMA);
		String uid = props.get(InstallerConstants.UID);
		String pwd = props.get(InstallerConstants.PWD);
		String dbType = props.get(InstallerConstants.DBTYPE);
		String amDbName = props.get(InstallerConstants.AM_DATABASE);

		if ((dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER"))
				&& amDbName != null && amDbName.trim().length() > 0) {
			props.put(InstallerConstants.SID, amDbName);
		}
		try {
			// Properties that name no server (the steps after ValidateOldInstallationFolder, which
			// publishes only the driver class and URL) get the home connection last opened, reopened
			// if an action closed it.
			String host = props.get(InstallerConstants.HOST);
			if ((host == null || host.trim().length() == 0) && homeConnectionArgs != null) {
				String[] a = homeConnectionArgs;
				return getHomeConnection(a[0], a[1], a[2], a[3], a[4], a[5]);
			}
			List<String> driverAndUrl = getDriverAndURL(props);
			homeConnection = getHomeConnection(driverAndUrl.get(0), driverAndUrl.get(1), dbType, schema, uid, pwd);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("Could not get connection exception reaised ..", e);
		}
		return homeConnection;
	}
	
	

	/**
	 * Shares the same homeConnection cache as the props-based overload.
	 */
	public static Connection getHomeConnection(String driver, String url,String dbType, 
			String schemaName, String username, String password) {
		try {
			String key = driver + "|" + url + "|" + username + "|" + schemaName;
			if (homeConnection == null || homeConnection.isClosed() || !key.equals(homeConnectionKey)) {
				closeConnection(homeConnection);
				homeConnection = getConnection(driver, url,dbType,schemaName, username, password);
				homeConnectionKey = key;
				homeConnectionArgs = new String[] { driver, url, dbType, schemaName, username, password };
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("Could not get connection exception reaised ..", e);
		}
		return homeConnection;
	}


	public static List<String> getDriverAndURL(Map<String, String> props) {
		String dbType = props.get(InstallerConstants.DBTYPE);
		String schema = props.get(InstallerConstants.SCHEMA);
		String host = props.get(InstallerConstants.HOST);
		String port = props.get(InstallerConstants.PORT);
		String sid = props.get(InstallerConstants.SID);
		List<String> driverAndUrl = new ArrayList<String>();
		String $HOST = "$HOST";
		String $PORT = "$PORT";
		String $SID = "$SID";
		String $databaseName = "$databaseName";
		log.debug("dbType is "+ dbType);
		// Any type containing SQLSERVER uses the MICROSOFT_SQL_SERVER keys, e.g. "ORACLE" looks up
		// ORACLE_DRIVER and ORACLE_URL.
		if(dbType.toUpperCase().contains("SQLSERVER")){
			dbType = "MICROSOFT_SQL_SERVER";
		}else if(dbType.toUpperCase().contains("DB2")){
			dbType = "DB2";
		}
		String driver = InstallerConstants.dbMap.get(dbType.toUpperCase() + "_DRIVER");
		String url = InstallerConstants.dbMap.get(dbType.toUpperCase() + "_URL");
		if (url.contains($HOST)) {
			url = url.replace($HOST, host);
		}
		if (url.contains($PORT)) {
			url = url.replace($PORT, port);
		}
		if (url.contains($SID)) {
			url = url.replace($SID, sid);
		}
		//replace the $databaseName token if the URL template has one
		if (url.contains($databaseName)) {
			url = url.replace($databaseName, sid);
		}  
		// for db2 we need to append schema as query parameter if available
		if ("DB2".equalsIgnoreCase(dbType) && (null != schema && !schema.isEmpty())) {
			// For example, schema AM appends ";AlternateID=AM".
			url = url + ";AlternateID=" + schema;
		}
		driverAndUrl.add(driver);
		driverAndUrl.add(url);
		return driverAndUrl;
	}
	
	
	/**
	 * Oracle must match exactly, ignoring case. SQL Server matches by substring, ignoring case.
	 * DB2 matches by substring and is case-sensitive. A null dbType throws NullPointerException.
	 */
	public static String getAlterSchemaStmt(String dbType) throws Exception{
		String alterStmt;
		if("ORACLE".equalsIgnoreCase(dbType)){
			alterStmt = "ALTER SESSION SET CURRENT_SCHEMA = &schemaName";
		}else if(dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("SQL_SERVER")){
			alterStmt = "USE &schemaName";
		}else if(dbType.contains("DB2")){
			alterStmt = "SET SCHEMA &schemaName";
		}else{
			throw new Exception("Database Not supported");
		}
		return alterStmt;
		
	}

}
