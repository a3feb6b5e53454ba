/*
 * Reads repository connection settings, the home database name, administrator credentials and the
 * database version from installer variables. It then runs two steps on the same argument map:
 * InsertHomeTarget to insert seed data, then CreateHomeUser. The try block fixes this order, and
 * an exception in the first step skips the second. On any Exception it logs, sets
 * INSERT_HOME_PARAMS_FAILED to 1 and calls abortSilentInstallation without rethrowing.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.CreateHomeUser;
import com.valmeto.installer.step.impl.InsertHomeTarget;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class InsertHomeParamsCustomCodeAction extends AbstractInstallerAction {

	static String dbType = null;
	static String host = null;;
	static String port = null;;
	static String schema = null;;
	static String uid = null;;
	static String sid = null;;
	static String pwd = null;;
	static String dTspace = null;;
	static String iTspace = null;;

	/**
	 * These are static like the connection fields above, so every instance shares the values
	 * written by the most recent install call.
	 */
	static String userInstallDir = null;;
	static String adminUID = null;
	static String adminPWD = null;

	public void install(InstallerProxy ip) throws InstallException {

		Logger log = Logger.getLogger(InsertHomeParamsCustomCodeAction.class);
		log.debug("Inserting seed data to amhome");
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String homeDatabase = ip.substitute("$AM_DATABASE$");
		adminUID = ip.substitute("$ADMIN_UID$");
		adminPWD = ip.substitute("$ADMIN_PWD$");
		String dbVersion = ip.substitute("$DB_VERSION$");
		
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
		// The relative path is joined directly to the install directory with no File.separator in
		// between.
		args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir
				+ InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH);
		// The name is trimmed so that surrounding whitespace in the installer variable does not
		// reach the database steps.
		args.put(InstallerConstants.AM_DATABASE, homeDatabase.trim());
		args.put(InstallerConstants.ADMIN_UID, adminUID);
		args.put(InstallerConstants.ADMIN_PWD, adminPWD);
		args.put(InstallerConstants.DB_VERSION, dbVersion);
		
		try {

			InsertHomeTarget insertHomeTarget = new InsertHomeTarget();
			insertHomeTarget.Run(args);

			log.debug("Inserted seed data");
			
			log.debug("Creating user");
			// This runs only if InsertHomeTarget returned without throwing, and it receives the
			// same args map instance.
			CreateHomeUser createHomeUser = new CreateHomeUser();
			createHomeUser.Run(args);
			log.debug("Created user");

		} catch (Exception e) {
			// The message is logged first, then the exception's toString, which also includes its
			// class name.
			log.error(e.getMessage());
			log.error("error inserting home params installation " + e);
			ip.setVariable("INSERT_HOME_PARAMS_FAILED", 1);
			abortSilentInstallation();
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getInstallStatusMessage() {
		return "";

	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}
}
