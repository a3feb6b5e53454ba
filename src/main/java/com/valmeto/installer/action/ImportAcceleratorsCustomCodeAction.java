/*
 * Gathers database connection settings, the accelerator and product-family selections and an XSL
 * directory from installer variables into one key/value map, then passes that map to
 * ImportAccelerators.Run. The connection settings go into static fields first, so every instance
 * shares them and each install call overwrites them. A failed import is not rethrown: it sets
 * ACCELERATORS_IMPORT_FAILED to 1, logs the message and calls abortSilentInstallation.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ImportAccelerators;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportAcceleratorsCustomCodeAction extends
		AbstractInstallerAction {

	/**
	 * These are static, so all instances share them; install reassigns each one before reading it,
	 * and afterwards they keep the values from the latest call.
	 */
	static String dbType = null;
	static String host = null;;
	static String port = null;;
	static String schema = null;;
	static String uid = null;;
	static String sid = null;;
	static String pwd = null;;
	static String dTspace = null;;
	static String iTspace = null;;
	static String installerLaunchDir = null;;
	static String acceleratorsLocation = null;;

	static Logger log = Logger.getLogger(ImportAcceleratorsCustomCodeAction.class);
	static int count = 0 ;
	boolean isArchiveInstalled = false;
    boolean isSubsetInstalled = false;
    boolean isPrivacyInstalled = false;
    boolean isSubsetForNonOracleInstalled = false;
	
	public void install(InstallerProxy ip) throws InstallException {

		log.debug(this.getClass() + " Importing Accelerators  ");
		String jdbcURL = null;
		String driverClass = null;

		String xsldirPath= null;

		String acceleratorstoBeInstalled = ip
				.substitute("$ACCELERATOR_P_FAMILY$");
		String productFamilyVersions = ip.substitute("$SELECTED_PFVS$");
		
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		jdbcURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		installerLaunchDir = ip.substitute("$INSTALLER_LAUNCH_DIR$");

		// The relative XSL path is appended with no File.separator in between, so the constant
		// itself must supply any separator.
		xsldirPath = ip.substitute("$USER_INSTALL_DIR$") + InstallerConstants.XSL_DIR_RELATIVE_PATH  ;

		// This reads the same variable as acceleratorstoBeInstalled, but this copy may be extended
		// below for PeopleSoft.
		String licensedPFs  = ip.substitute("$ACCELERATOR_P_FAMILY$");

		// PeopleSoft licenses cover all of its product families
		if(licensedPFs.contains(InstallerConstants.PEOPLESOFT)){
			// contains is a substring test, so any text that includes PEOPLESOFT triggers this
			// branch. A value such as A;PEOPLESOFT gains six more entries, each preceded by
			// SEMICOLON, and duplicates are not checked.
			licensedPFs  = licensedPFs + InstallerConstants.SEMICOLON + InstallerConstants.PEOPLESOFT_FSCM + InstallerConstants.SEMICOLON +InstallerConstants.PEOPLESOFT_HRMS + InstallerConstants.SEMICOLON+
				InstallerConstants.PEOPLESOFT_CS + InstallerConstants.SEMICOLON +InstallerConstants.PEOPLESOFT_CRM + InstallerConstants.SEMICOLON+
				InstallerConstants.PEOPLESOFT_EL + InstallerConstants.SEMICOLON +InstallerConstants.PEOPLESOFT_EP;
		}
		// This map is the only input given to ImportAccelerators.Run, and its keys come from
		// InstallerConstants.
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
		args.put(InstallerConstants.ILM_LAUNCH_DIR, installerLaunchDir);
		args.put(InstallerConstants.JDBC_URL, jdbcURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		args.put(InstallerConstants.LICENSED_PFS, acceleratorstoBeInstalled);
		args.put(InstallerConstants.SELECTED_PFVS, productFamilyVersions);
		args.put(InstallerConstants.XSL_DIR_PATH, xsldirPath);
		// This uses the same key as the earlier LICENSED_PFS put, so the HashMap keeps only this
		// possibly expanded licensedPFs value.
		args.put(InstallerConstants.LICENSED_PFS, licensedPFs);
		log.debug("importing Accelerators  to db ");
		ImportAccelerators importAccelerators = new ImportAccelerators();
		try {

			importAccelerators.Run(args);
			log.debug("finished importing Accelerators ");
		} catch (Exception e) {
			// Any Exception from the import is absorbed here rather than propagated, so install
			// returns normally; the flag is set to 1 before abortSilentInstallation is called.
			ip.setVariable("ACCELERATORS_IMPORT_FAILED", 1);
			log.error(e.getMessage());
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
