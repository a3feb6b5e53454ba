/*
 * Rejects a FASA install location that already exists and is not an empty folder, setting
 * $INVALID_FASA_INSTALL_DIR$ and a message and aborting a silent install; otherwise the flag stays
 * 0.
 */
package com.valmeto.installer.action;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.log4j.Logger;

public class ValidateFASAInstallationFolderCustomCodeAction extends AbstractInstallerAction
{

	static Logger log = Logger.getLogger(ValidateFASAInstallationFolderCustomCodeAction.class);

	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		log.debug("validating  FASA Installation folder");

		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");

		log.debug("USER INSTALL DIRECTORY IS   " + userInstallDir);

		// Cleared before the check, so a rejection from an earlier run does not stick once a valid
		// folder is chosen.
		ip.setVariable("$INVALID_FASA_INSTALL_DIR$", "0");
		File installDir = new File(userInstallDir);
		log.debug("install directory exists ?    " + installDir.exists());
		// An existing folder with at least one entry, or a path that cannot be listed as a folder,
		// is rejected. A missing or empty folder passes.
		String[] entries = installDir.list();
		// list() is called even for a missing path; it then returns null, which the exists() test
		// makes irrelevant.
		if (installDir.exists() && (entries == null || entries.length > 0))
		{
			ip.setVariable("$INVALID_FASA_INSTALL_DIR$", "1");
			ip.setVariable("$INVALID_FASA_INSTALL_DIR_MSG$", " Install Directory is not empty . Select a valid location ");
			abortSilentInstallation();
			return;
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}

	@Override
	public String getInstallStatusMessage()
	{
		// No status text is shown while this check runs.
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}

}
