/*
 * Asks in console mode whether the repository schema already exists and records the answer in
 * $SCHEMA_ALREADY_EXISTS$. setup loads the localized texts through getIAWvars before
 * executeConsoleAction uses them. The prompt repeats until the trimmed reply matches
 * InstallerConstants.YES or NO, ignoring case. setIAWvars then turns the reply into the string "1"
 * or "0".
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import org.apache.log4j.Logger;

public class RepositoryAlreadyExistsCustomCodeConsole extends CustomCodeConsoleAction 
{
	Logger logger=Logger.getLogger(RepositoryAlreadyExistsCustomCodeConsole.class);
	private boolean isSetUp=false;
	String message;
	String consoleTitle;
	String repositoryChoiceLabel;
	String repSelectedValue;
	String wrongInputMessage;
	
	public boolean setup()
	{
		// Texts are reloaded on every setup call, not only the first.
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
        
        boolean wrongInput=false;
        
        
        do
        {
        	wrongInput=false;
        	repSelectedValue=consoleUtils.promptAndGetValue(repositoryChoiceLabel,true);
        	// Trimming lets a reply with surrounding spaces, such as " yes ", still match.
        	repSelectedValue=repSelectedValue.trim();
        	if(!repSelectedValue.equalsIgnoreCase(InstallerConstants.YES) && !repSelectedValue.equalsIgnoreCase(InstallerConstants.NO) )
        	{
        		// Any reply other than the two accepted values prints the error text and prompts
        		// again.
        		wrongInput=true;
        		consoleUtils.wprintln(wrongInputMessage);
        	}
        }while(wrongInput);
        
        
        setIAWvars();
       
	}
	
	public void setIAWvars()
	{
		String repoExists="";
		
		// Any value other than YES gives "0", including null when no reply was taken yet.
		if(InstallerConstants.YES.equalsIgnoreCase(repSelectedValue))
		{
			repoExists="1";
		}
		else
		{
			repoExists="0";

		}
		
		// Stored as the string "1" or "0", while the GUI product panel writes this variable as an
		// integer.
		consoleProxy.setVariable("$SCHEMA_ALREADY_EXISTS$",repoExists);
	}
	
	
	
	public void getIAWvars()
	{
		consoleTitle=consoleProxy.getValue("RepositoryAlreadyExistsCustomCodeConsole.consoleTitle");
        message=consoleProxy.getValue("RepositoryAlreadyExistsCustomCodeConsole.message");	
		repositoryChoiceLabel=consoleProxy.getValue("RepositoryAlreadyExistsCustomCodeConsole.RepositoryChoiceMsg");
		
		wrongInputMessage=consoleProxy.getValue("RepositoryAlreadyExistsCustomCodeConsole.RepositoryWrongInputMsg");
	}

	
	

}
