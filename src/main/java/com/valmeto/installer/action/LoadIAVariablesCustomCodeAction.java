/*
 * Creates the installer log file and copies values looked up through ip.getValue into installer
 * variables. install first creates the log under the extractor directory, naming it by the value
 * for LogFile.Name, then calls setIAVariables. setIAVariables assigns a help title and help
 * message variable for each panel, sets a heading, product name, log destination and
 * data-visualization default, and flags whether a license agreement file is present.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.logging.LogManager;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.log4j.Logger;

public class LoadIAVariablesCustomCodeAction extends AbstractInstallerAction {
	/**
	 * This stays null until install runs, and it is assigned only after LogManager.create has run.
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
		
		String logFile = ip.substitute("$EXTRACTOR_DIR$") + File.separator
				+ ip.getValue("LogFile.Name");
		LogManager.create(logFile);
		log = Logger.getLogger(LoadIAVariablesCustomCodeAction.class);
		setIAVariables(ip);
	}

	@Override
	public void uninstall(UninstallerProxy uip) throws InstallException {
	}

	/**
	 * Each setVariable call overwrites any earlier value of that variable. Most values come from
	 * ip.getValue keys named after a panel plus HelpTitle or HelpMsg.
	 */
	public void setIAVariables(InstallerProxy ip) {
	
		ip.setVariable("$WELCOME_PANEL_HELP_TITLE$",
				ip.getValue("WelcomePanel.HelpTitle"));
		ip.setVariable("$WELCOME_PANEL_HELP_MSG$",
				ip.getValue("WelcomePanel.HelpMsg"));
		ip.setVariable("$SELECT_INSTALLATION_TYPE_HELP_TITLE$",
				ip.getValue("InstallationTypePanel.HelpTitle"));
		ip.setVariable("$SELECT_INSTALLATION_TYPE_HELP_MSG$",
				ip.getValue("InstallationTypePanel.HelpMsg"));
		ip.setVariable("$GET_LICENSE_FILE_HELP_TITLE$",
				ip.getValue("GetLicenseFilePanel.HelpTitle"));
		ip.setVariable("$GET_LICENSE_FILE_HELP_MSG$",
				ip.getValue("GetLicenseFilePanel.HelpMsg"));
		ip.setVariable("$INSTALL_FOLDER_HELP_TITLE$",
				ip.getValue("ChooseInstallFolderPanel.HelpTitle"));
		ip.setVariable("$INSTALL_FOLDER_HELP_MSG$",
				ip.getValue("ChooseInstallFolderPanel.HelpMsg"));
		ip.setVariable("$PRODUCT_SELECTION_HELP_TITLE$",
				ip.getValue("ProductSelectionPanel.HelpTitle"));
		ip.setVariable("$PRODUCT_SELECTION_HELP_MSG$",
				ip.getValue("ProductSelectionPanel.HelpMsg"));
		ip.setVariable("$REPO_ALREADY_EXISTS_HELP_TITLE$",
				ip.getValue("RepositoryAlreadyExistsPanel.HelpTitle"));
		ip.setVariable("$REPO_ALREADY_EXISTS_HELP_MSG$",
				ip.getValue("RepositoryAlreadyExistsPanel.HelpMsg"));
		ip.setVariable("$ADMIN_CONNECTION_PANEL_HELP_TITLE$",
				ip.getValue("AdminConnectionPanel.HelpTitle"));
		ip.setVariable("$ADMIN_CONNECTION_PANEL_HELP_MSG$",
				ip.getValue("AdminConnectionPanel.HelpMsg"));
		ip.setVariable("$HOME_CONNECTION_PANEL_HELP_TITLE$",
				ip.getValue("HomeConnectionPanel.HelpTitle"));
		ip.setVariable("$HOME_CONNECTION_PANEL_HELP_MSG$",
				ip.getValue("HomeConnectionPanel.HelpMsg"));
		ip.setVariable("$CREATE_REPOSITOTY_PANEL_HELP_TITLE$",
				ip.getValue("CreateRepositoryPanel.HelpTitle"));
		ip.setVariable("$CREATE_REPOSITOTY_PANEL_HELP_MSG$",
				ip.getValue("CreateRepositoryPanel.HelpMsg"));
		ip.setVariable("$PRE_INSTALLATION_SUMMERY_HELP_TITLE$",
				ip.getValue("PreInstallationSummeryPanel.HelpTitle"));
		ip.setVariable("$PRE_INSTALLATION_SUMMERY_HELP_MSG$",
				ip.getValue("PreInstallationSummeryPanel.HelpMsg"));
		ip.setVariable("$PRE_INSTALL_HEADING$",
				ip.getValue("FileArchiveService.preInstallHeading"));
		ip.setVariable("$FASA_PRODUCT_NAME$",
				ip.getValue("FileArchiveService.Name"));
		// The log destination is the user install directory as it resolves at the moment this
		// runs.
		ip.setVariable("$INSTALL_LOG_DESTINATION$", ip.substitute("$USER_INSTALL_DIR$"));
		ip.setVariable("$DATA_VISUALIZATION$",ip.getValue("DataVisualizationDefaultValue"));
		// The license file is looked for directly in the launch directory, as launchdir,
		// separator, LICENSE_AGREEMENT_FILE_NAME.
		File licenseFile = new File(ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator 
				+ InstallerConstants.LICENSE_AGREEMENT_FILE_NAME);
		// Only a present file sets the variable, to 1. When the file is absent nothing is written,
		// so any earlier value of INCLUDE_LICENSE_AGREEMENT remains.
		if(licenseFile.exists()){
			ip.setVariable("$INCLUDE_LICENSE_AGREEMENT$", 1);
		}
	}
}
