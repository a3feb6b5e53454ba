/*
 * Console-mode action that stores the extractor directory as a system property, reads Manifest.xml
 * from that directory with ReadManifest, sets installer variables from matching keys and prints
 * the resulting installation type to the console.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ReadManifest;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Console variant of the manifest reader; it maps only the installation type and id.
 */
public class ReadFileCustomCodeConsoleAction extends CustomCodeConsoleAction {
	/**
	 * This field stays null until executeConsoleAction assigns it.
	 */
	public static Logger log = null;

	public void executeConsoleAction() throws PreviousRequestException {
		ConsoleUtils consoleUtils = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);

		String launchingDir = consoleProxy.substitute("$EXTRACTOR_DIR$");
		// set it to be used later
		System.setProperty(InstallerConstants.ILM_LAUNCH_DIR, launchingDir);
		
		log = Logger.getLogger(ReadFileCustomCodeConsoleAction.class);
		log.debug("in  install method of " + this.getClass() + " install proxy is " + consoleProxy.toString());
		ReadManifest rm = new ReadManifest();

		log.debug("laucher dir is " + launchingDir);

		log.debug("laucher dir from system properties is " + System.getProperty(InstallerConstants.ILM_LAUNCH_DIR));


		launchingDir = launchingDir + File.separator + "Manifest.xml";
		log.debug("Manifest file is " + launchingDir);
		// The path is the extractor directory joined to Manifest.xml with the platform separator;
		// for example, a directory /tmp/x gives /tmp/x/Manifest.xml on Unix.
		Map<String, String> installConfig = rm.readFile(launchingDir);
		String key = null;

		for (Iterator iter = installConfig.keySet().iterator(); iter.hasNext();) {
			key = iter.next().toString();

			// Keys are matched case-insensitively: INSTALLATION_TYPE sets INSTALLATION_TYPE and id
			// sets PRODUCT_ID.
			if (InstallerConstants.INSTALLATION_TYPE.equalsIgnoreCase(key)) {
				consoleProxy.setVariable("$INSTALLATION_TYPE$", installConfig.get(key));

			} else if ("id".equalsIgnoreCase(key)) {
				consoleProxy.setVariable("$PRODUCT_ID$", installConfig.get(key));
			}
			log.debug(key + "=" + installConfig.get(key));

		}

		// The type is read back through substitute, so when the manifest has no installation type
		// key the printed value is whatever the variable already held.
		consoleUtils.wprintln(this.getClass() + " installation type is " + consoleProxy.substitute("$INSTALLATION_TYPE$"));

	}
}
