/*
 * Connects to the home database, looks up the name of the configured home platform, and then runs
 * every readable SQL script found under a directory, descending into subdirectories. Run stores
 * the platform id and name in instance fields, and testPlatform reads them, so Run must have set
 * them before runUpdates or testPlatform is called. A script runs only if its file name passes the
 * bracketed platform filter. Its text is split into statements and handed to ProcessSQL as one
 * list. The first script that fails stops the walk. Run wraps the error in a RuntimeException and
 * closes the connection in every case.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExecuteSQLScripts {
	/**
	 * These static fields are shared by all instances, and each Run call overwrites them.
	 */
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	Map<String, String> dbArgs = null;
	static String acceleratorsLoc = null;
	String[] licensedPFs = null;
	private static Logger log = Logger.getLogger(ExecuteSQLScripts.class);
	String sqlDirPath = null;
	
	/**
	 * Set by Run and read by testPlatform; when a file name holds a bracketed list, a null id
	 * makes the filter throw NullPointerException.
	 */
	String homePlatformId = null;
	String homePlatformName = null;
	boolean destinationFileStatus;
	long time;
	
	
	/**
	 * gets the name of home platform
	 * @return String - homePlatformName
	 */
	public String getHomePlatformName() {
		return homePlatformName;
	}

	/**
	 * executes the SQL scripts that are 
	 * present in the configured SQL directory
	 * @param args
	 */
	public int Run(Map<String, String> args) {
		
		time = System.currentTimeMillis();
		String jdbcDriver = "";
		String url = "";
		dbArgs = args;
		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		schema = args.get(InstallerConstants.SCHEMA);
		uid = args.get(InstallerConstants.UID);
		sid = args.get(InstallerConstants.SID);
		pwd = args.get(InstallerConstants.PWD);
		dTspace = args.get(InstallerConstants.DTSPACE);
		iTspace = args.get(InstallerConstants.ITSPACE);
		jdbcDriver = args.get(InstallerConstants.DRIVER_CLASS);
		url = args.get(InstallerConstants.JDBC_URL);
		sqlDirPath = args.get(InstallerConstants.SQL_DIR_PATH);
		homePlatformId = args.get(InstallerConstants.HOME_PLATFORM_ID);
		
		
		Connection conn = null;

		try {
			log.debug("connection is " + conn);
			log.debug("log is " + log);
			log.debug("jdbc url " + url);
			log.debug("jdbc driver " + jdbcDriver);
			log.debug("uid is   " + uid);
			// A null or blank driver class makes the connection come from the argument map;
			// otherwise the driver, URL, type, schema and credentials are passed explicitly.
			if (jdbcDriver == null || jdbcDriver.trim().length() == 0) {
				log.debug("driver is  " + jdbcDriver);
				conn = CreateJDBCConnection.getHomeConnection(args);
			} else {
				log.debug(getClass() + "  jdbc driver is " + jdbcDriver);
				conn = CreateJDBCConnection.getHomeConnection(jdbcDriver, url, dbType, schema, uid, pwd);
			}
			log.debug("connection is " + conn);
			
			//look up the home platform name by its id
			homePlatformName = getHomePlatformNameFromDatabase(conn,homePlatformId);
			
			// A null SQL_DIR_PATH makes the File constructor throw NullPointerException, which the
			// catch below wraps.
			File sqlDir = new File(sqlDirPath);
			
			// A missing directory runs nothing, and Run still returns 0.
			if(sqlDir.exists()){
				runUpdates(conn, sqlDir);
			}
			
			return 0;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error(e.getMessage());
				}
			}
		}
	}
	
	
	
	public String getHomePlatformId() {
		return homePlatformId;
	}



	/**
	 * Checks whether a script applies to the home platform. A script whose
	 * name holds a bracketed list of platforms applies only to those.
	 * @param path script file
	 * @return true if the script should be run
	 */
	public boolean testPlatform(File path) {
		boolean result = true;
		String pathStr = path.getName();
		
		// The literal "5,6,14" is rewritten to one token, so it is checked as a single entry
		// rather than three.
		pathStr = pathStr.replaceAll("5,6,14", "ORACLE"); 
		
		// Names without "(" always pass. For "10_fix(ORACLE,7).sql", the text between the first
		// "(" and the next ")" is "ORACLE,7", giving entries "ORACLE" and "7".
		if (pathStr.matches(".*\\(.*")) {
			result = false;
			String listOne = pathStr.split("\\(")[1];
			String listTwo = listOne.split("\\)")[0];
			
			String[] platformList = listTwo.split(",");

			for (String platform : platformList) {
				// An entry passes if it equals the platform name ignoring case or equals the
				// platform id. A home id of "1" passes any non-empty list. A null platform name
				// simply fails the first comparison.
				if (platform.equalsIgnoreCase(getHomePlatformName())
						|| homePlatformId.equals(platform)
						|| homePlatformId.equals("1")) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Runs the statements of a single script file, split on lines holding only "/"
	 * @param path script file
	 * @throws SQLException
	 * @throws IOException
	 */
	public void runUpdate(Connection conn, File path) throws SQLException, IOException {
		
		if (testPlatform(path)) {
			// The whole file is read in one call sized by available(), and the bytes are decoded
			// with the platform default charset.
			FileInputStream fis = new FileInputStream(path);
			int x = fis.available();
			byte b[] = new byte[x];
			fis.read(b);
			String content = new String(b);
			fis.close();

			ArrayList<String> statements = new ArrayList<String>();

			// A slash at the very end gets a trailing space, so it also matches the separator,
			// which is a "/" with whitespace on both sides. For example, "A;\n/\nB\n/" yields "A;"
			// and "B", and blank pieces are dropped.
			if (content.contains("/")) {
				String[] statementsArray = content.replaceAll("/$", "/ ").split("\\p{Space}/\\p{Space}");

				for (String statement : statementsArray) {
					if (!statement.trim().equals("")) {
						statements.add(statement.trim());
					}
				}
			} else {
				// A file without any "/" becomes a single untrimmed statement.
				statements.add(content);
			}

			ProcessSQL.executeSQLUpdate(conn, statements);
			log.info("SQL update " + path.getName() + " SUCCESSFUL");
		} else {
			log.debug("Skipping " + path.getName() + " because this Platform_id = " + getHomePlatformId());
		}
	
	}

	/**
	 * Runs the given script file, or all scripts below the given directory
	 * @param path file or directory
	 */
	public void runUpdates(Connection conn, File path) throws Exception {
		
		// Missing or unreadable paths are skipped silently.
		if (!path.exists() || !path.canRead()) {
			return;
		}

		if (path.isDirectory()) {
			// Children run in the order File.list returns them.
			for (String child : path.list()) {
				runUpdates(conn,new File(path.getAbsolutePath() + "/" + child));
			}
		} else if (path.isFile()) {
			log.info("Loading " + path.getName() + "...");
			try {
				runUpdate(conn,path);
				log.info("Loaded " + path.getName() + " Successfully");
			} catch (Exception e) {
				log.error("Failed to load " + path.getName(), e);
				// Rethrowing stops the walk at the first failing script.
				throw e;
			}
		}

	}
	

	
	/**
	 * Get the platform name for the given platform id from database
	 * @param conn
	 * @param dbPlatformId
	 * @return String
	 */
	public String getHomePlatformNameFromDatabase(Connection conn, String dbPlatformId) {
		// The local dbType hides the static field and holds the platform name. A null or
		// non-numeric id fails in Integer.valueOf and is wrapped in a RuntimeException. When no
		// row matches, the method returns null.
		String sqlStmt = Statements.PLATFORM_GET_AM_PLATFORM_NAME_BY_PROVIDING_ID_SELECT;
		String dbType = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			log.debug("db platform id is " + dbPlatformId);
			
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			pstmt.setInt(1, Integer.valueOf(dbPlatformId));
			log.debug("prepared statement is " + pstmt);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				log.debug("get platform name ");

				dbType = rs.getString("PLATFORM_NAME");
				log.debug("platform name is " + dbType);
			}
		} catch (Exception e) {
			log.error(getClass() + " platform entry not found " + e.getMessage());
			throw new RuntimeException("error fetching  database type " + e);
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
			}catch(Exception e){}
			finally {
				// The nested finally still closes the statement when closing the result set
				// throws.
				try {
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception e) {
				}
			}
			
		}
		return dbType;
	}
	
}
