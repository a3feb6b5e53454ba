/*
 * Reads Manifest.xml from the extractor directory through ReadManifest and copies recognized
 * entries into installer variables. It first creates the install log in that directory and only
 * then fetches the logger. Uninstall does nothing, and both status messages are null.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.logging.LogManager;
import com.valmeto.installer.step.impl.ReadManifest;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReadFileCustomAction extends AbstractInstallerAction{
	/**
	 * This field stays null until install assigns it.
	 */
	public static Logger log = null;
	

	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		String launchingDir = ip.substitute("$EXTRACTOR_DIR$");
    	String logFile = ip.substitute("$EXTRACTOR_DIR$") + File.separator + ip.substitute("$INSTALL_LOG_NAME$");
    	// The log file sits in the extractor directory and is named by INSTALL_LOG_NAME; it is
    	// created before the logger is fetched.
    	LogManager.create(logFile); 
		log  = Logger.getLogger(ReadFileCustomAction.class);
		
		log.debug("in  install method of " + this.getClass() + " install proxy is " + ip.toString());
		ReadManifest rm = new ReadManifest();
		
		log.debug("laucher dir is " + launchingDir);
		launchingDir = launchingDir + File.separator + "Manifest.xml";
		log.debug("Manifest file is " + launchingDir);
		Map<String, String> installConfig = rm.readFile(launchingDir);
		String key = null;

		// Keys are compared with equalsIgnoreCase against the constants, so case differences in
		// the manifest still match. Keys that match none of the branches set no variable. Every
		// manifest entry, matched or not, is written to the debug log.
		for (Iterator iter = installConfig.keySet().iterator(); iter.hasNext();) {
			key = iter.next().toString();

			if (InstallerConstants.INSTALLATION_TYPE.equalsIgnoreCase(key)) {
				ip.setVariable("$INSTALLATION_TYPE$", installConfig.get(key));
			} else if (InstallerConstants.PRODUCT_FAMILY.equalsIgnoreCase(key)) {
				ip.setVariable("$ACCELERATOR_P_FAMILY$", installConfig.get(key));
			} else if (InstallerConstants.INSTALLATION_NAME.equalsIgnoreCase(key)) {
				ip.setVariable("$INSTALLATION_NAME$", installConfig.get(key));
			} else if (InstallerConstants.INSTALLATION_DESC.equalsIgnoreCase(key)) {
				ip.setVariable("$INSTALLATION_DESC$", installConfig.get(key));
			} else if (InstallerConstants.INSTALLATION_VERSION.equalsIgnoreCase(key)) {
				ip.setVariable("$INSTALLATION_VERSION$", installConfig.get(key));
			} else if (InstallerConstants.INSTALLATION_FULL_VERSION.equalsIgnoreCase(key)) {
				ip.setVariable("$INSTALLATION_FULL_VERSION$", installConfig.get(key));
			} else if (InstallerConstants.PRODUCT_FAMILY_VERSION.equalsIgnoreCase(key)) {
				ip.setVariable("$ACCELERATOR_PF_VERSION$", installConfig.get(key));
			} else if (InstallerConstants.PRODUCT_FAMILY_DISPLAY_NAME.equalsIgnoreCase(key)) {
				ip.setVariable("$ACCELERATOR_P_FAMILY_DISPLAY_NAME$", installConfig.get(key));
			} 
			log.debug(key + "=" + installConfig.get(key));

		}
		
	}

	@Override
	public void uninstall(UninstallerProxy uip) throws InstallException {
		
	}

}
