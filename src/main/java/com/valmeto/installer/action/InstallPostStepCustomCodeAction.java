/*
 * Runs post-install SQL scripts against the home repository database. install builds an argument
 * map from installer variables, with xml and sql subfolders under the post-step path in the launch
 * directory. It opens a home connection, switches SQL Server connections to the home database, and
 * looks up the platform id for the database type and version. It adds that id to the map and runs
 * ExecuteSQLScripts when the sql folder exists. A failure sets INSTALL_POST_STEP_FAILED and calls
 * abortSilentInstallation, and the finally block closes any opened connection.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class InstallPostStepCustomCodeAction extends AbstractInstallerAction {

	static String dbType = null;
	static String host = null;;
	static String port = null;;
	static String schema = null;;
	static String uid = null;;
	static String sid = null;;
	static String pwd = null;;
	static String dTspace = null;;
	static String iTspace = null;;
	static String postSetpRelativaPath = null;;
	final String WINDOWS = "Windows";
	static Logger log = Logger.getLogger(InstallPostStepCustomCodeAction.class);
	static int count = 0;

	public void install(InstallerProxy ip) throws InstallException {

		log.info(" Begin InstallPostStepCustomCodeAction");
		String dbURL = null;
		String driverClass = null;

		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		// This is the base for both script folders: the launch dir, a separator, then
		// INSTALL_POST_STEP_RELATIVE_PATH.
		postSetpRelativaPath = ip.substitute("$INSTALLER_LAUNCH_DIR$")
				+ File.separator + InstallerConstants.INSTALL_POST_STEP_RELATIVE_PATH;
		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");

		Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SCHEMA, schema);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.XML_FILES_LOC, postSetpRelativaPath
				+ File.separator + "xml");
		args.put(InstallerConstants.JDBC_URL, dbURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE, ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.SQL_DIR_PATH, postSetpRelativaPath
				+ File.separator + "sql");
		String dbVersion = ip.substitute("$DB_VERSION$");
		Connection conn = null;
		try {
			conn = CreateJDBCConnection.getHomeConnection(args);
			// This is a case-insensitive substring test. sqlserver and SQLServer2012 match, but
			// Microsoft SQL Server does not, because of its spaces.
			if (dbType.toUpperCase().contains("SQLSERVER")) {
				// Only the static field changes, so the platform lookup below sees
				// MICROSOFT_SQL_SERVER while args keeps the DBTYPE value put earlier.
				dbType = "MICROSOFT_SQL_SERVER";
				// switch to the home database, falling back to the SID
				String owner = args.get(InstallerConstants.AM_DATABASE);
				// A null or blank home database name, for example one made only of spaces, falls
				// back to the SID value.
				if (owner == null || owner.trim().length() == 0) {
					owner = args.get(InstallerConstants.SID);
				}
				String lstrUseOwnerStmt = "USE " + owner;
				ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
			}
			// This must come after the connection is opened and, for SQL Server, after the USE
			// statement, because the lookup is given this same connection.
			String dbPlatformId = HomeRepoAttributeUtil.getPlatformId(conn, dbType, dbVersion);
			args.put(InstallerConstants.HOME_PLATFORM_ID, dbPlatformId);
			
			File sqlDir = new File(args.get(InstallerConstants.SQL_DIR_PATH));
			
			// If there is no sql folder, nothing runs and no failure flag is set.
			if (sqlDir != null && sqlDir.exists()) {
				ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts();
				executeSQLScripts.Run(args);
			}
		} catch (Throwable e) {
			// Throwable is caught and not rethrown, so once the catch completes, execution
			// continues to the end-of-step log line.
			log.error("Error during Install Post Steps", e);
			ip.setVariable("INSTALL_POST_STEP_FAILED", 1);
			log.error(e.getMessage());
			abortSilentInstallation();
		} finally {
			if (conn != null) {
				// A failure to close is only logged, so it cannot replace an error raised in the
				// try block.
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}
		log.info(" End InstallPostStepCustomCodeAction");
	}

	public String getInstallStatusMessage() {

		return null;
	}

	@Override
	public String getUninstallStatusMessage() {

		return null;
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
