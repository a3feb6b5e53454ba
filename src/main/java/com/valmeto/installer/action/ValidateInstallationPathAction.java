/*
 * Rejects an install directory whose path contains a space, setting $INVALID_INSTALL_DIR$ to 1
 * with a message and aborting a silent install; otherwise the flag is left at 0.
 */
package com.valmeto.installer.action;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ValidateInstallationPathAction extends AbstractInstallerAction
{
	private static String userInstallDir = null;

	public static void main(String[] args)
	{
	}

	@Override
	public String getInstallStatusMessage()
	{
		return null;
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		// Cleared first, so an earlier rejection does not persist once a path without spaces is
		// entered.
		ip.setVariable("$INVALID_INSTALL_DIR$", "0");

		/* Reject install paths that contain spaces */

		if (userInstallDir.contains(" "))
		{
			// Only the plain space character is tested; tabs and other whitespace pass.
			System.out.println(userInstallDir);
			ip.setVariable("$INVALID_INSTALL_DIR$", "1");
			ip.setVariable("$INVALID_INSTALL_DIR_MSG$", "Install Directory path contains spaces! Please enter a path without any spaces");
			abortSilentInstallation();
			return;
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}
}
