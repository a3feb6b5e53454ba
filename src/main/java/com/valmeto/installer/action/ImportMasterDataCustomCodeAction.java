/*
 * Gathers repository connection settings and the upgrade and installation-type flags from
 * installer variables into a map, then runs ImportXML on the xml folder under the installer launch
 * directory. The import runs only when that folder exists; otherwise install does nothing more and
 * sets no flag. Any Throwable from the import sets XML_IMPORT_FAILED to 1, is logged and triggers
 * abortSilentInstallation instead of being propagated.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ImportXML;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportMasterDataCustomCodeAction extends AbstractInstallerAction {

	static String dbType = null;
	static String host = null;;
	static String port = null;;
	static String schema = null;;
	static String uid = null;;
	static String sid = null;;
	static String pwd = null;;
	static String dTspace = null;;
	static String iTspace = null;;
	static String xmlFileLoc = null;;

	static Logger log = Logger.getLogger(ImportMasterDataCustomCodeAction.class);
	/**
	 * All instances share this counter. It is pre-incremented inside the log line, so the first
	 * install call logs 1 and the second logs 2.
	 */
	static int count = 0 ;

	public void install(InstallerProxy ip) throws InstallException {

		log.debug(this.getClass() + " Importing xml files  " + ++count);

		String dbURL = null;
		String driverClass = null;
		String installationType = null;
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		xmlFileLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$");
		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		installationType = ip.substitute("$INSTALLATION_TYPE$");
		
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
		// The path is the launch directory, a separator and xml. For example, a launch dir of
		// /tmp/inst gives /tmp/inst/xml where the separator is /.
		args.put(InstallerConstants.XML_FILES_LOC, xmlFileLoc + File.separator+ "xml" );
		args.put(InstallerConstants.JDBC_URL, dbURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		args.put(InstallerConstants.AM_DATABASE,ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE,ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.INSTALLATION_TYPE,installationType);
		ImportXML importXML = new ImportXML();
		try {
			File xmlFolder = new File(args
					.get(InstallerConstants.XML_FILES_LOC));
			// A missing folder counts as nothing to import, not as a failure.
			if(xmlFolder.exists()){
			log.debug("importing xml files to db ");
			importXML.Run(args);
			log.debug("finished importing xml files ");
			}
		} catch (Throwable e) {
			// This catches Throwable, not just Exception, so Errors raised during the import also
			// set the flag.
			ip.setVariable("XML_IMPORT_FAILED", 1);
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
