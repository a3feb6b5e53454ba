/*
 * Asks in console mode whether to run a new install or an upgrade, and sets the matching installer
 * flags. setup loads the localized texts through getIAWvars. executeConsoleAction splits the
 * comma-separated component list into a choice list and records the chosen index. setIAWvars maps
 * index 0 to a new install and index 1 to an upgrade.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import org.apache.log4j.Logger;

public class SelectInstallationTypeCustomCodeConsole extends CustomCodeConsoleAction 
{
	Logger logger=Logger.getLogger(SelectInstallationTypeCustomCodeConsole.class);
	private boolean isSetUp=false;
	String message;
	String consoleTitle;
	String repositoryChoiceLabel;
	int componentSelected;
	int upgradeComponentSelected;
	String wrongInputMessage;
	String components;
	String upgradeComponents;
	
	public boolean setup()
	{
		// The texts are reloaded on every setup call, so changes to the installer values before
		// this step are picked up.
		getIAWvars();
		
		if(!isSetUp)
		{
			isSetUp=true;
        
		}
		return true;
	}
	
	public void executeConsoleAction() throws PreviousRequestException
	{
		ConsoleUtils consoleUtils = (ConsoleUtils)(consoleProxy.getService(ConsoleUtils.class));
		consoleUtils.wprintln(consoleTitle);
        consoleUtils.wprintln(message);
        consoleUtils.wprintln("");
       

        // Each entry separated by InstallerConstants.COMMA becomes one choice in the numbered
        // list.
        String[] componentsArray=components.split(InstallerConstants.COMMA);
        
        
        // The returned index drives setIAWvars, which recognises only the values matching
        // InstallerConstants.ZERO and ONE.
        componentSelected=consoleUtils.createChoiceListAndGetValue(repositoryChoiceLabel,componentsArray);
        logger.debug("component selected is "+componentSelected);
		setIAWvars();
       
	}
	
	public void setIAWvars()
	{
		// The index is turned into text and compared with the constants. For ZERO, $NEW_INSTALL$
		// gets ONE and $UPGRADE$ gets ZERO; ONE reverses the two. Any other index leaves all three
		// variables as they were.
		if(InstallerConstants.ZERO.equalsIgnoreCase(componentSelected+""))
		{
			consoleProxy.setVariable("$NEW_INSTALL$",InstallerConstants.ONE );
			consoleProxy.setVariable("$UPGRADE$",InstallerConstants.ZERO);
			// Both recognised choices write ZERO into $FASA$.
			consoleProxy.setVariable("$FASA$",InstallerConstants.ZERO);
		}else if(InstallerConstants.ONE.equalsIgnoreCase(componentSelected+"")){
			consoleProxy.setVariable("$NEW_INSTALL$",InstallerConstants.ZERO );
			consoleProxy.setVariable("$UPGRADE$",InstallerConstants.ONE);
			consoleProxy.setVariable("$FASA$",InstallerConstants.ZERO);
		}
	}
	
	
	
	public void getIAWvars()
	{
		consoleTitle=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.consoleTitle");
        message=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.message");	
		repositoryChoiceLabel=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.InstallationChoiceMsg");
		// Comma-separated labels that executeConsoleAction shows as the choice list.
		components=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.InstallationChoiceComponents");
		upgradeComponents=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.InstallationChoiceUpgradeComponents");
		wrongInputMessage=consoleProxy.getValue("SelectInstallationTypeCustomCodeConsole.WrongInputMsg");
	}

	
	

}
