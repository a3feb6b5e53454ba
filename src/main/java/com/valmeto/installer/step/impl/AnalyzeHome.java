/*
 * Runs the vendor analyze statement against the home database, but only when the database type is
 * ORACLE, compared case-insensitively. `Run` copies the connection settings from the argument map
 * into static fields. For any other type it returns 0 without opening a connection. For Oracle it
 * opens a home connection, executes `Statements.PLATFORM_ANALYZE_HOME_ORACLE` through
 * `ProcessSQL.executeUpdate` and closes the connection in `finally`. A failure is logged and
 * rethrown as a `RuntimeException` instead of being returned as a code.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;

import java.sql.Connection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class analyzes home db by using the vendor specific analyze commands.
 * 
 * 
 */
public class AnalyzeHome {
	/**
	 * These are static, so all instances share them and each call to `Run` overwrites the previous
	 * call's values; in this class only `dbType` is read afterwards.
	 */
	static String dbType = null, host = null, port = null, schema = null, uid = null, sid = null, pwd = null, dTspace = null, iTspace = null;
	String propertiesFileLocation = null, productsToRegister = null;
	static Logger log = Logger.getLogger(AnalyzeHome.class);

	public int Run(Map<String, String> args) {

		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		schema = args.get(InstallerConstants.SCHEMA);
		uid = args.get(InstallerConstants.UID);
		sid = args.get(InstallerConstants.SID);
		pwd = args.get(InstallerConstants.PWD);
		dTspace = args.get(InstallerConstants.DTSPACE);
		iTspace = args.get(InstallerConstants.ITSPACE);

		log.debug(getClass() + "  DbType is '" + dbType + "'");

		Connection conn = null;
		/** Analyze Home DB **/
		if (!dbType.equalsIgnoreCase("ORACLE")) {
			log.debug(dbType + "   is  not equal to "
					+ "ORACLE");

			return 0;
		}
		log.debug("Analyzing Home..");
		try {
			conn = CreateJDBCConnection.getHomeConnection(args);
			String sqlStatement = Statements.PLATFORM_ANALYZE_HOME_ORACLE;
			ProcessSQL.executeUpdate(conn, sqlStatement, false);
			log.debug("Analyzed Home.");

		} catch (Exception e) {
			log.error("Error Analyzing Home  " + e.getMessage(), e);
			// The caller gets only the message text; the full stack trace is logged on the line
			// above.
			throw new RuntimeException("Error Analyzing Home  "+e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error("Error closing connection  " + e.getMessage(), e);
				}
			}
		}
		// The method returns 0 both when it skips a non-Oracle database and when the analyze
		// succeeds.
		return 0;
	}}
