/*
 * Console counterpart of the object-creation action: install reads the same installer variables
 * into the same argument map and calls CreateObjects.Run. Whatever Run throws leaves install
 * unchanged, so $CREATE_OBJECT_FAILED$ and $CREATE_OBJECT_ERR_MSG$ are never set here.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.CreateObjects;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Console variant of CreateObjectsCustomCodeAction. It has no catch around CreateObjects.
 */
public class CreateObjectsCustomCodeConsoleAction extends
		AbstractInstallerAction {

	/**
	 * Static, so they are shared by all instances of this class and kept apart from the
	 * non-console action's fields; each install call overwrites them.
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
	static String objectDDLLoc = null;
	Logger log = null;

	Logger getLogger() {

		log = Logger.getLogger(CreateObjectsCustomCodeConsoleAction.class);
		return log;
	}

	public CreateObjectsCustomCodeConsoleAction() {
		
	}

	public void install(InstallerProxy ip) throws InstallException {
		log = getLogger();
		log.debug("creating objects ");
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		objectDDLLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$");
		Map args = new HashMap();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SCHEMA, schema);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.OBJECT_DDL_LOC, objectDDLLoc);
		// Only the database name is trimmed; the other values go into the map as substituted.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());

		log.debug("user name is " + uid);
		log.debug(" data tablespace is " + dTspace);
		log.debug(" index  tablespace is " + iTspace);
		log.debug(" calling createObjects ................");
		CreateObjects createObjects = new CreateObjects();
		// Anything Run throws propagates out of install, which skips the finishing debug line.
		createObjects.Run(args);
		log.debug(" finished creating objects");

	}

	/**
	 * Uninstall does nothing, so the created objects stay in place.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getInstallStatusMessage() {
		return "";
	}

	public String getUninstallStatusMessage() {
		return "";
	}

}
