/*
 * Console-mode prompt that lets the user pick one or more product family versions and records the
 * picks as installer variables. setup fills the prompt strings through getIAVariables, and
 * getUserInput prints them, so setup has to run before the prompt is shown. getUserInput reads the
 * family name and the version list from installer variables, shows a multi-select choice list, and
 * writes the chosen entries back in two formats.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import org.apache.log4j.Logger;

public class PFVSelectionCustomCodeConsole extends CustomCodeConsoleAction {

	private boolean isSetUp = false;
	private boolean alreadyPrompted = false;
	private String m_sFinal_InstallSet;
	private int resultInstallSet = 0;
	private int choiceForDisplay = 0;
	String sBackandQuitMessage = "";
	private String slblMessage;
	
	/**
	 * Filled by getIAVariables; pfMessage heads the family line and message is the choice-list
	 * prompt.
	 */
	String pfMessage;
	String message;
	String[] lblAllProducts;
	String panelTitle;
	String invalidOptionMessage;
	
	
	Logger log =Logger.getLogger(PFVSelectionCustomCodeConsole.class);
	/**
	 * Reloads the prompt strings on every call, not only the first, and always returns true.
	 */
	public boolean setup() {
	
	 getIAVariables();
		if(!isSetUp){
			isSetUp = true;
		}	
        return true;
	}

	
	/**
	 * Back (PreviousRequestException) is passed on; any other exception from the prompt is logged
	 * and rethrown as an unchecked RuntimeException.
	 */
	public void executeConsoleAction() throws PreviousRequestException {
		try {				
				getUserInput();
			
		} catch (PreviousRequestException e) {
			throw e;
		} catch (Exception e) {			
			log.debug(this.getClass() + "   error occured  "  + e.getMessage());
			 e.printStackTrace();
			throw new RuntimeException(e); 
		}
	}

	/**
	 * Repeats charToPrint length times and prints the result as one line, e.g. "=" with 5 gives
	 * "====="; a length of zero or less prints an empty line.
	 */
	public void printLine(ConsoleUtils cu, String charToPrint, int length){
		
		 StringBuilder stringToPrint = new StringBuilder();
		 for (int count = 0; count < length; count++) {
			 stringToPrint.append(charToPrint);
         }
        cu.wprintln(stringToPrint.toString());
	}
	 public void  getUserInput() throws Exception {
	        log.debug(this.getClass() + " before getting user input   ");
	        ConsoleUtils cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
	        // A non-blank display name replaces the raw family name, which is used only for the
	        // header line.
	        String productFamily = consoleProxy.substitute("$ACCELERATOR_P_FAMILY$");
			String productFamilyDisplayName = consoleProxy.substitute("$ACCELERATOR_P_FAMILY_DISPLAY_NAME$");
			if(productFamilyDisplayName != null && productFamilyDisplayName.trim().length() > 0){
				productFamily = productFamilyDisplayName;
			}
			log.debug("product family is " + productFamily);
	        String productFamilyVersions = consoleProxy.substitute("$ACCELERATOR_PF_VERSION$");
	        log.debug("product family versions are  " + productFamilyVersions);
	        // Entries are not trimmed, so any spaces around the separators stay in the shown and
	        // stored names.
	        String[] pfArray= productFamilyVersions.split(InstallerConstants.COMMA);
	       
	        
	        printLine(cu, "=", InstallerConstants.LINE_LENGTH);
	      	cu.wprintln(pfMessage + ":  " + productFamily );
	      	cu.wprintln("");
	      	
	      	// The returned values are indexes into pfArray, and the loop below looks each one up
	      	// directly.
	      	int[] pfvsSelectedArray = cu.createChoiceListAndGetMultipleValues(message, pfArray);
	        log.debug(" number of pfvs selected are  " + pfvsSelectedArray.length);
	        String selectedPFVs= "";
	        String pfvsToBeInstalled = "";
	        
	        
	        
	        // Output follows the order of the returned indexes; e.g. picking entries 0 and 2 of
	        // [v1, v2, v3] builds v1, SEMICOLON, v3, SEMICOLON for the stored list and a
	        // newline-and-indent separated list for the summary.
	        for(int pfvSelected: pfvsSelectedArray){
	        		log.debug(pfArray[pfvSelected] + "");
	        		selectedPFVs = selectedPFVs + pfArray[pfvSelected] +InstallerConstants.SEMICOLON;
	        		pfvsToBeInstalled = pfvsToBeInstalled +  pfArray[pfvSelected] + "\n    ";
	        }
	        // Drops the last character so the stored list ends without a separator; with nothing
	        // picked the string stays empty.
	        if(selectedPFVs.trim().endsWith(InstallerConstants.SEMICOLON)){
	        	selectedPFVs = selectedPFVs.substring(0, (selectedPFVs.length() - 1));
	        }
	        log.debug("selected pfvs are " + selectedPFVs);
	        // Only these three variables are set here; the GUI panel also sets $IS_PFVS_SELECTED$
	        // and $PFVS_GOT_INSTALLED$.
	        consoleProxy.setVariable("$SELECTED_PFVS$", (selectedPFVs));
	        consoleProxy.setVariable("$PFVS_TO_BE_INSTALLED_HEADING$", "Product Family Versions");
			consoleProxy.setVariable("$PFVS_TO_BE_INSTALLED$", pfvsToBeInstalled);
	        
	    }

	

	
	
	
	

	/**
	 * pfMessage and panelTitle are read under the GUI panel's keys, while message has a
	 * console-specific key.
	 */
	public void getIAVariables(){

		 pfMessage =     (String)consoleProxy.getValue("PFVSelectionCustomCodePanel.PFmessage");
         
		  panelTitle = (String) consoleProxy.getValue("PFVSelectionCustomCodePanel.panelTitle");
		  message= (String) consoleProxy.getValue("PFVSelectionCustomCodeConsole.message");
		
	}
	
	/**
	 * Standalone demo that touches no installer state: it removes one named entry from a fixed
	 * product list, appends a constant from InstallerConstants, and prints each comma-separated
	 * piece on its own line.
	 */
	public static void main(String[] args) {
		 String products = "subset, archive, Informatica Archive Bridge (Component of Informatica Data Archive for SAP), privacy ";
		 products = products.replace("Informatica Archive Bridge (Component of Informatica Data Archive for SAP),", "");
		 String productsArrayTemp[] = products.split(",");
		 // only the first entry is looked at, and the subset product is appended whatever it is
		 int index = 0;
		 if (index < productsArrayTemp.length){
			 productsArrayTemp[index].trim().equalsIgnoreCase("subset");
			 products = products + InstallerConstants.COMMA + InstallerConstants.INFORMATICA_DATA_SUBSET_FOR_NON_ORACLE_SRC;
		 }
		String productsArray[] = products.split(",");

		 System.out.println("licensed products are ");
		 
		 for(int i = 0 ; i<productsArray.length;i++){
			 System.out.println(productsArray[i]);
		 }
				 
	}
	
	

	
}
