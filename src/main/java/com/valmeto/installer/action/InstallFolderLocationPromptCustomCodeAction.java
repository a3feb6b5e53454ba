/*
 * Creates the install log file under the extractor directory, then stores the install-folder
 * prompt text in the INSTALL_FODLER_PROMPT variable, choosing the new-install text or the
 * existing-location text.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.logging.LogManager;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.log4j.Logger;

public class InstallFolderLocationPromptCustomCodeAction extends AbstractInstallerAction {
	public static Logger log = null;

	public String getInstallStatusMessage() {

		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		
		String logFile = ip.substitute("$EXTRACTOR_DIR$") + File.separator
				+ ip.substitute("$INSTALL_LOG_NAME$");
		// LogManager.create runs before the logger is fetched, so the public static log stays null
		// until install has run.
		LogManager.create(logFile);
		log = Logger.getLogger(InstallFolderLocationPromptCustomCodeAction.class);
		String installFasa = ip.substitute("$FASA$");
		String newInstall = ip.substitute("$NEW_INSTALL$");
		String installFas = ip.substitute("$FAS$");
		// Each flag must equal exactly the string 1, and calling equals on the literal lets a null
		// count as not set. One match is enough, so FAS=1 with NEW_INSTALL=0 still selects the
		// new-install prompt.
		if ("1".equals(installFasa) || "1".equals(installFas) || "1".equals(newInstall)) {
			ip.setVariable("$INSTALL_FODLER_PROMPT$", ip.getValue("ChooseInstallFolder.NewInstallPrompt"));

		} else {
			ip.setVariable("$INSTALL_FODLER_PROMPT$", ip.getValue("ChooseInstallFolder.ExistingLocationPrompt"));
		}
	}

	public void setIAVariables(InstallerProxy ip) {
		
	}

	@Override
	public void uninstall(UninstallerProxy uip) throws InstallException {
		
	}

}
