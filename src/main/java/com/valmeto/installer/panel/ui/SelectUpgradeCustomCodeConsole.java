/*
 * Runs an installer console step that asks whether to upgrade one of two components and records
 * the answer in installer variables. setup() fills the prompt fields from installer resources and
 * must run first. executeConsoleAction() then prints a dash-underlined title and message, asks one
 * yes/no question chosen by two option variables, and either ends the process or passes the answer
 * to setIAWvars().
 */
package com.valmeto.installer.panel.ui;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import org.apache.log4j.Logger;

public class SelectUpgradeCustomCodeConsole extends CustomCodeConsoleAction {
	Logger logger = Logger.getLogger(SelectUpgradeCustomCodeConsole.class);
	private boolean isSetUp = false;
	String message; 
	String consoleTitle;
	String repositoryChoiceLabel;
	String fasaInputMessage;
	String fasInputMessage;
	String upgradeComponents;
	String exitMessage;
	boolean fasaUpgradeSelected = false;   //true in case Customer has selected to upgrade FASA
	boolean fasUpgradeSelected =false;     //true in case Customer has selected to upgrade FAS

	public boolean setup() {
		getIAWvars();
	    if(!isSetUp) {
	      isSetUp =true;
	    }
	    return true;
	  }

	  public void executeConsoleAction() throws PreviousRequestException {
		 ConsoleUtils consoleUtils = (ConsoleUtils)consoleProxy.getService(ConsoleUtils.class);
		 String upgradeFASOption = consoleProxy.substitute("$UPGRADE_FAS_OPTION$");
		 String upgradeFASAOption = consoleProxy.substitute("$UPGRADE_FASA_OPTION$");
		 consoleUtils.wprintln(consoleTitle);
		 // The underline has one dash per title character, so a 12-character title gets 12 dashes;
		 // a null title, left if setup() never ran, throws here.
		 printLine(consoleUtils, "-", consoleTitle.length());
		 consoleUtils.wprintln("");
		 consoleUtils.wprintln(message);			 
		 consoleUtils.wprintln("\n");
		
		// At most one question is asked. When both option variables equal "1", the FAS prompt wins
		// and FASA is never asked; any other value asks nothing.
		if ("1".equals(upgradeFASOption)) {
			fasUpgradeSelected = consoleUtils.promptAndYesNoChoice(fasInputMessage);
		} else if ("1".equals(upgradeFASAOption)) {
			fasaUpgradeSelected = consoleUtils.promptAndYesNoChoice(fasaInputMessage);
		} 
		  
		// A "no" answer, or no question at all, waits for Enter and then ends the whole JVM with
		// status 0, so setIAWvars() is never reached.
		if (!fasUpgradeSelected && !fasaUpgradeSelected ) {
			consoleUtils.enterToContinue(exitMessage);
			System.exit(0);
		 }		
		
		 setIAWvars();
		 
		 
	
	  }

	  public void printLine(ConsoleUtils cu, String charToPrint, int length)
	  {
		  StringBuilder stringToPrint = new StringBuilder();
		  for(int count = 0; count < length; count++)
		  {
			  stringToPrint.append(charToPrint);
		  }
		  cu.wprintln(stringToPrint.toString());
	  }

	  
	  
	  public void setIAWvars() {
	    	
		   // Writes at most one variable, with FASA checked first; the variable of an unselected
		   // component keeps its earlier value.
		   if (this.fasaUpgradeSelected == true) {
		   	consoleProxy.setVariable("$UPGRADE_FASA$", "1"); 
		   } else if (this.fasUpgradeSelected == true){
		    consoleProxy.setVariable("$UPGRADE_FAS$", "1");		  
		   	}
	  
	    }

	    public void getIAWvars() {
	    	consoleTitle = consoleProxy.getValue("SelectUpgradeCustomCodeConsole.consoleTitle");
	    	message = consoleProxy.getValue("SelectUpgradeCustomCodeConsole.InstallationChoiceMsg");
	    	fasaInputMessage = consoleProxy.getValue("SelectUpgradeCustomCodeConsole.FASAPrompt");
	    	fasInputMessage = consoleProxy.getValue("SelectUpgradeCustomCodeConsole.FASPrompt");
	    	exitMessage = consoleProxy.getValue("SelectUpgradeCustomCodeConsole.exitMsg");
	   }
	  
	 }
