/*
 * During an upgrade install, rewrites the odbc.ini found under the user install directory so that
 * each Database option holds the name of its section. install builds the path from the
 * $USER_INSTALL_DIR$ substitution plus a constant relative path, then hands it to modifyIniFile.
 * Failures are logged and reported by setting MODIFY_INI_FAILED to 1 instead of being thrown.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.Profile;

public class ModifyIniFile extends AbstractInstallerAction {
	static Logger log = Logger.getLogger(ModifyIniFile.class);

	// Sets every "Database" option to the name of the section it belongs to.
	private boolean modifyIniFile(String filePath) throws Exception {

		File f = new File(filePath);

		// A missing file is not an error: the method logs it and returns false, and install
		// ignores the result, so the install continues.
		if (!f.exists()) {
			log.info("odbc.ini file not found. FAS plugin not installed");
			return false;
		}
		Ini ini = new Ini(f);
		Profile.Section section;
		for (String sectionName : ini.keySet()) {
			section = ini.get(sectionName);
			for (String optionKey : section.keySet()) {
				if (optionKey.equals("Database")) {
					section.put("Database", sectionName);
				}
			}
		}
		// The file is written back only after every section is processed; an exception while
		// loading or storing reaches the catch in install.
		ini.store(f);
		log.info("odbc.ini file modified");
		return true;

	}

	public static void main(String[] args) {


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
	public void install(InstallerProxy ip) throws InstallException {
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String iniFilePath = userInstallDir + InstallerConstants.odbcIniFilePath;
		try {
			// Runs only when $UPGRADE$ substitutes to exactly "1"; any other value, including an
			// empty one, skips the rewrite.
			if ("1".equals(ip.substitute("$UPGRADE$"))) {
				modifyIniFile(iniFilePath);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage());
			ip.setVariable("MODIFY_INI_FAILED", "1");
		}
	}


	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {

	}

}
