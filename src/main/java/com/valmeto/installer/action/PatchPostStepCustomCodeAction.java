/*
 * Runs the post-step patch work. It executes SQL scripts shipped beside the installer, then
 * enables a web menu entry in the repository database when the data visualization component is
 * installed. install reads the database settings from installer variables into static fields and
 * into a map keyed by InstallerConstants names. It passes the map to ExecuteSQLScripts only when
 * the sql folder exists, and then calls enableDataVisualization. Any Throwable from either step
 * sets PATCH_POST_STEP_FAILED to 1 and aborts a silent installation.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PatchPostStepCustomCodeAction extends AbstractInstallerAction {
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	static String postSetpRelativaPath = null;
	final String WINDOWS = "Windows";
	static Logger log = Logger.getLogger(PatchPostStepCustomCodeAction.class);
	static int count = 0;

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		log.info(" Begin PatchPostStepCustomCodeAction");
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
		// The xml and sql folders are resolved under the installer launch directory, not the
		// install directory.
		postSetpRelativaPath = ip.substitute("$INSTALLER_LAUNCH_DIR$")
				+ File.separator
				+ InstallerConstants.PATCH_POST_STEP_RELATIVE_PATH;

		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		String homePlatformId=ip.substitute("$HOME_PLATFORM_ID$");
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
		// AM_DATABASE is the only value trimmed before it goes into the map.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE, ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.SQL_DIR_PATH, postSetpRelativaPath + File.separator + "sql");
		args.put(InstallerConstants.HOME_PLATFORM_ID, homePlatformId);

		try {
			File sqlDir = new File(args.get(InstallerConstants.SQL_DIR_PATH));
			// A missing sql folder skips the scripts but not enableDataVisualization.
			if (sqlDir != null && sqlDir.exists()) {
				ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts();
				executeSQLScripts.Run(args);
			}
			
			// Database errors inside this call are logged there and do not set
			// PATCH_POST_STEP_FAILED.
			enableDataVisualization(ip, dbURL, driverClass);
		} catch (Throwable e) {
			log.error("Error during Patch Post Steps", e);
			ip.setVariable("PATCH_POST_STEP_FAILED", 1);
			log.error(e.getMessage());
			abortSilentInstallation();
		}
		log.info(" End PatchPostStepCustomCodeAction");

	}
	
	private void enableDataVisualization(InstallerProxy ip, String dbURL, String driverClass) {
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		// Does nothing unless the data visualization path exists under the install directory.
		if(!new File(userInstallDir + InstallerConstants.dataVisualizationRelativePath).exists()) {
			return;
		}
		
		String dbSchema = ip.substitute("$AM_SCHEMA$");
		String dbUsername = ip.substitute("$AM_UID$");
		String dbPassword = ip.substitute("$AM_PWD$");
		// Tries to decrypt the password; on any failure the substituted value is used unchanged.
		try {
			dbPassword = StringEncryptor.decrypt(dbPassword);
		} catch (Exception e1) {
		}
		Connection conn = null;
		Statement stmt = null;
		try {
			// Uses the static dbType set by install, so this method relies on install having run
			// first.
			conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType, dbSchema, dbUsername, dbPassword);
			stmt = conn.createStatement();
			stmt.executeUpdate("UPDATE AM_WEB_MENUS SET ENABLED_FLAG = 'Y' where MENU_ID = 2141");
		} catch (Exception e) {
			log.error("Exception while updating AM_WEB_MENUS", e);
		} finally {
			try {
		        if (stmt != null) {
		           stmt.close();
		        }
		        // isClosed is checked before close, and an SQLException from closing is logged,
		        // not rethrown.
		        if (conn != null && !conn.isClosed()) {
		        	conn.close();
		        }
			} catch (SQLException e) {
				log.error("Error closing connection", e);
			}
		}
	}


	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {

	}

}
