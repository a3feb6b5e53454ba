/*
 * Runs the pre-step patch SQL scripts during install. install reads the repository database
 * settings from installer variables into static fields and into a map keyed by InstallerConstants
 * names. The xml and sql folders are resolved under the pre-step path of the installer launch
 * directory. ExecuteSQLScripts runs only when the sql folder exists. Any Throwable sets
 * PATCH_PRE_STEP_FAILED to 1 and aborts a silent installation.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PatchPreStepCustomCodeAction extends AbstractInstallerAction {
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
	static Logger log = Logger.getLogger(PatchPreStepCustomCodeAction.class);
	static int count = 0;

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		log.info(" Begin PatchPreStepCustomCodeAction");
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
		// Base folder for the pre-step xml and sql subfolders, taken under the installer launch
		// directory.
		postSetpRelativaPath = ip.substitute("$INSTALLER_LAUNCH_DIR$")
				+ File.separator
				+ InstallerConstants.PATCH_PRE_STEP_RELATIVE_PATH;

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
		// AM_DATABASE is trimmed before it goes into the map; every other value is passed as
		// substituted.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE, ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.SQL_DIR_PATH, postSetpRelativaPath + File.separator + "sql");
		args.put(InstallerConstants.HOME_PLATFORM_ID, homePlatformId);

		try {
			File sqlDir = new File(args.get(InstallerConstants.SQL_DIR_PATH));
			// Without a sql folder nothing runs and no failure flag is set.
			if (sqlDir != null && sqlDir.exists()) {
				ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts();
				executeSQLScripts.Run(args);
			}
		} catch (Throwable e) {
			log.error("Error during Patch Pre Steps", e);
			ip.setVariable("PATCH_PRE_STEP_FAILED", 1);
			log.error(e.getMessage());
			abortSilentInstallation();
		}
		log.info(" End PatchPreStepCustomCodeAction");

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
