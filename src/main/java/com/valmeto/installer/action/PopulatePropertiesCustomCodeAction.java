/*
 * Reads the repository connection settings and the install directory from installer variables,
 * packs them into a string map and hands that map to ConfigureProperties.Run to populate the
 * amhome and quartz properties. Any exception from that run is logged, the POPULATE_PROPS_FAILED
 * variable is set to 1 and a silent installation is aborted. The exception is not rethrown, so
 * install returns normally. Uninstall does nothing.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ConfigureProperties;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/* this custom code populates amhome and quartz properties
 * based on install variables
 */
public class PopulatePropertiesCustomCodeAction extends AbstractInstallerAction {
	
	/**
	 * These fields are static, so every instance shares them, and each install call overwrites
	 * them before it builds the map.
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
	static String userInstallDir = null;
	static String dbVersion = null;
	
	
	static Logger log = Logger.getLogger(PopulatePropertiesCustomCodeAction.class);

	public void install(InstallerProxy ip) throws InstallException {
		
		
		log.debug("populating amhome and quartz properties");
		// get variables
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host =  ip.substitute("$AM_HOST$");
		port =  ip.substitute("$AM_PORT$");
		schema =  ip.substitute("$AM_SCHEMA$");
		uid =  ip.substitute("$AM_UID$");
		sid =  ip.substitute("$AM_SID$");
		pwd =  ip.substitute("$AM_PWD$");
		dTspace =  ip.substitute("$AM_D_TSPACE$");
		iTspace =  ip.substitute("$AM_I_TSPACE$");
		userInstallDir  = ip.substitute("$USER_INSTALL_DIR$");
		dbVersion = ip.substitute("$DB_VERSION$");
		log.debug("db version is " + dbVersion);
		//populate map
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
		args.put(InstallerConstants.DB_VERSION, dbVersion);
		// The resource bundle location is the install directory with the relative path appended by
		// plain string concatenation, so no separator is inserted between the two.
		args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir + InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH);
		// Only this value is trimmed; the others go into the map exactly as substitute returned
		// them.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		
		// call configuration to populate properties
		
		try {
			ConfigureProperties configureProperties = new ConfigureProperties();
			configureProperties.Run(args);
			log.debug("configured properties ");
		}
		catch (Exception e) {
			log.error(e.getMessage());
			log.error("error configuring properties "   +  e);
			ip.setVariable("POPULATE_PROPS_FAILED", 1);
			abortSilentInstallation();
		}
	}
	

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		//no implementation
	}

	/**
	 * Both status messages are empty strings.
	 */
	public String getInstallStatusMessage() {
		return "";
	}
	@Override
	public String getUninstallStatusMessage() {
		return "";
	}
}
