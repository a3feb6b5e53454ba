/*
 * Decides whether constraint management is needed and records the decision in
 * $CONSTRAINT_MANAGEMENT_REQ$, which AbstractInstallerAction.enableConstraints reads. The variable
 * is set only to "true" and is never cleared here.
 */
package com.valmeto.installer.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import org.apache.log4j.Logger;

public class ConstraintManagementRequiredCustomCodeAction  extends  CustomCodeAction{
	
	public static Logger log = Logger
	        .getLogger(ConstraintManagementRequiredCustomCodeAction.class);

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
		// The flag is set for any installation type other than PRODUCT in any casing, including a
		// null value, or when $UPGRADE$ is exactly "1". For example, PRODUCT with UPGRADE "0"
		// leaves it unset.
		if (!"PRODUCT".equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$")) || "1".equals(ip.substitute("$UPGRADE$"))) {
			ip.setVariable("$CONSTRAINT_MANAGEMENT_REQ$", "true") ;
			log.debug("Constraint Management required");
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

}
