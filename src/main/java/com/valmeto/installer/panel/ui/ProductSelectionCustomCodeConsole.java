/*
 * Runs the console-mode product selection for the installer: it reads the licensed product list
 * from an IA variable, asks the user which of the archive and visualization products to install,
 * and records the choices as IA variables. setup loads the prompt and message text through
 * getIAVariables before executeConsoleAction calls getUserInput. A first prompt takes several
 * choices. When archive is chosen, a second prompt picks one archive component. A last step
 * derives the visualization folder and mode from the flags the prompts left behind.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ProductSelectionCustomCodeConsole extends CustomCodeConsoleAction {
	private boolean isSetUp = false;
	String sBackandQuitMessage = "";
	String message;
	String ArchiveProductsMessage;
	/**
	 * Product labels from one resource value, split on semicolons.
	 */
	String[] lblAllProducts;
	String panelTitle;
	String invalidOptionMessage;
	String invalidOptionsSelectedMessage;
	String archiveEnginePrompt;
	String FASPrompt;
	String FASAPrompt;
	Logger log = Logger.getLogger(ProductSelectionCustomCodeConsole.class);
	public boolean setup() {
		// Runs on every call, not only the first, so the text fields are reloaded each time setup
		// is invoked.
		getIAVariables(); // get the IA variables
		if (!isSetUp) {
			isSetUp = true;
		}
		// Always reports success, whether or not this is the first call.
		return true;
	}
//	this is invoked when the console action is executed
	public void executeConsoleAction() throws PreviousRequestException {
		// Back is passed on to the installer; every other exception from getUserInput is printed
		// and kept here.
		try {
			getUserInput();
		} catch (PreviousRequestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the given character repeated length times to the console
	 */
	public void printLine(ConsoleUtils cu,String charToPrint,int length )
	{
		
		// A length of zero or less prints an empty line.
		StringBuilder stringToPrint=new StringBuilder();
		for (int count = 0; count<length; count++)		
        	stringToPrint.append(charToPrint);
		
		cu.wprintln(stringToPrint.toString());
	}

	/**
	 * Asks the user in console mode which products to install and sets the matching IA variables
	 */
	public void getUserInput() throws Exception {
		ConsoleUtils cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
		// Expected as a comma-separated list of licensed product names.
		String products = (String) consoleProxy.substitute("$ILM_PRODUCTS$");
        
		// The bridge entry is removed only when a comma follows it, so a bridge name at the end of
		// the list stays and is then dropped by the filter below.
		products = products.replace(InstallerConstants.INFORMATICA_DATA_ARCHIVE_BRIDGE+InstallerConstants.COMMA,"");
		
		String[] productsArray = null;
		
		 List<String> lstProducts = new ArrayList<String>();
	        StringTokenizer tkz = new StringTokenizer(products, ",",false);
	        while (tkz.hasMoreTokens()) 
	        {
	            String token = tkz.nextToken();
	            // Matching is case-insensitive and ignores surrounding spaces, but the stored
	            // value is the constant, so later exact comparisons and contains checks work.
	            if((token.trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_ARCHIVE))|| (token.trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_VISUALIZATION))){
	                lstProducts.add(token.trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_ARCHIVE) ? InstallerConstants.INFORMATICA_DATA_ARCHIVE : InstallerConstants.INFORMATICA_DATA_VISUALIZATION);
	            }
	           
	        }
	        productsArray = new String[lstProducts.size()];

	        int i = 0;
	        // The choice list is built in a fixed order, archive before visualization, whatever
	        // the license order: "visualization, archive" yields [archive, visualization].
	        if(lstProducts.contains(InstallerConstants.INFORMATICA_DATA_ARCHIVE)){
	            productsArray[i++] = InstallerConstants.INFORMATICA_DATA_ARCHIVE;
	        }
		
	        if(lstProducts.contains(InstallerConstants.INFORMATICA_DATA_VISUALIZATION)){
	        	productsArray[i++] = InstallerConstants.INFORMATICA_DATA_VISUALIZATION;
	        }
	       
	        boolean invalidOptionsSelected=false;
	        String productsToBeInstalled = "";
	       do{
	        	invalidOptionsSelected=false;
        	    printLine(cu,"=",InstallerConstants.LINE_LENGTH);
				// Returns indexes into productsArray, so productSelected below maps straight back
				// to a product name.
				int[] productsSelected=cu.createChoiceListAndGetMultipleValues(message, productsArray);

				log.debug(" number of products selected "+productsSelected.length);
				for(int productSelected : productsSelected)
				{
					log.debug(productSelected+"");
				}
				// Each pass clears every install flag, accelerator flag and component counter, so
				// a repeated prompt does not keep choices from the previous pass.
				consoleProxy.setVariable("$INSTALL_ARCHIVE$", InstallerConstants.FALSE);
				consoleProxy.setVariable("$INSTALL_DATA_VISUALIZATION$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$INSTALL_SUBSET$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$INSTALL_PRIVACY$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$INSTALL_SUBET_FOR_NON_ORACLE$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$ACCELERATOR_OA$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$ACCELERATOR_PS$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$ACCELERATOR_SIEBEL$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$ACCELERATOR_DELTEK$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$ACCELERATOR_CUSTOM_APPS$", InstallerConstants.FALSE);
		        consoleProxy.setVariable("$FASA$", 0);
	        	consoleProxy.setVariable("$FAS$", 0);
	        	consoleProxy.setVariable("$PRODUCTS_TO_BE_INSTALLED$", "");
				
				for(int productSelected : productsSelected){
					if(productsArray[productSelected].trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_ARCHIVE))
					{
						consoleProxy.setVariable("$INSTALL_ARCHIVE$", InstallerConstants.TRUE);
						// The archive engine's display name is added here, which is why choosing
						// the engine in the second prompt adds nothing more to the list.
						productsToBeInstalled= productsToBeInstalled+consoleProxy.getValue("ILMEngine.Name")+"\n    ";
					}
					if(productsArray[productSelected].trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_VISUALIZATION))
					{
						consoleProxy.setVariable("$INSTALL_DATA_VISUALIZATION$", InstallerConstants.TRUE);
						productsToBeInstalled= productsToBeInstalled+consoleProxy.getValue("ProductSelectionCustomCodePanel.DataVisualization")+"\n    ";
					}
						
				}
				
	        	if ((InstallerConstants.TRUE.equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_ARCHIVE$")) ||
						InstallerConstants.TRUE.equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_SUBSET$"))) && InstallerConstants.TRUE.equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$" )))
				{
					
					invalidOptionsSelected=true;
					cu.wprintln(invalidOptionMessage);
				}
				// The headings are resource text, set on each pass along with the product list
				// used for the summary.
				consoleProxy.setVariable("$PRODUCTS_TO_BE_INSTALLED_HEADING$", consoleProxy.getValue("FileArchiveService.preInstallHeading"));
				consoleProxy.setVariable("$PRODUCTS_GOT_INSTALLED_HEADING$", consoleProxy.getValue("ProductSelectionCustomCodePanel.componentsAlreadyInstalled"));
				consoleProxy.setVariable("$PRODUCTS_TO_BE_INSTALLED$", productsToBeInstalled);
	        }while(invalidOptionsSelected);
	        
			// if installarchive is true configure these
			if((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_ARCHIVE$")) && !(InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_SUBSET$")) && !(InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_PRIVACY$")) ){
				String[] archiveOptionsArray=null;
				
				printLine(cu," ",InstallerConstants.LINE_LENGTH);
				printLine(cu,"=",InstallerConstants.LINE_LENGTH);
				printLine(cu," ",InstallerConstants.LINE_LENGTH);
				
				if(((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_SUBSET$")))|| ((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_PRIVACY$")))){
					archiveOptionsArray = new String[2];
					archiveOptionsArray[0] = archiveEnginePrompt;
					archiveOptionsArray[1] = FASPrompt;
				
				}
				else{
					// Option indexes 0, 1 and 2 match the engine, loader and service branches in
					// the loop below.
					archiveOptionsArray = new String[3];
					archiveOptionsArray[0] = archiveEnginePrompt;
					archiveOptionsArray[1] = FASPrompt;
					archiveOptionsArray[2] = FASAPrompt;
				}
				
				do{
					invalidOptionsSelected=false;
					// Rereading the list from the variable makes each retry start from the first
					// prompt's list, so a rejected component name is not kept.
					productsToBeInstalled= (String)consoleProxy.substitute("$PRODUCTS_TO_BE_INSTALLED$");
					// Both component counters are reset so only the current choice is recorded.
					consoleProxy.setVariable("$FAS$",  0);
					consoleProxy.setVariable("$FASA$", 0);
					int optionSelected = cu.createChoiceListAndGetValue(ArchiveProductsMessage, archiveOptionsArray);
			
					if (0 == optionSelected) {
						consoleProxy.setVariable("$INSTALL_ARCHIVE$", InstallerConstants.TRUE);
					}
					else if (1 == optionSelected) {
						if((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_SUBSET$")) || (InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_PRIVACY$"))){
							consoleProxy.setVariable("$INSTALL_ARCHIVE$", InstallerConstants.TRUE);
						}
						else{
							// The loader choice also sets $SCHEMA_ALREADY_EXISTS$ to 1 and $FAS$
							// to 1; the $FAS$ value is later read to pick the visualization mode.
							consoleProxy.setVariable("$SCHEMA_ALREADY_EXISTS$", 1);
							productsToBeInstalled= productsToBeInstalled+FASPrompt+"\n    ";
							consoleProxy.setVariable("$FAS$", 1);
						}						
					}
					else if (2 == optionSelected) {
						productsToBeInstalled= productsToBeInstalled+FASAPrompt+"\n    ";
						consoleProxy.setVariable("$FASA$", 1);
					}
					// $INSTALL_ARCHIVE$ is still true from the first prompt, so picking the
					// service while visualization is also chosen is rejected and the user is asked
					// again.
					if(((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_ARCHIVE$"))) && (InstallerConstants.ONE).equalsIgnoreCase((String)consoleProxy.substitute("$FASA$")) && ((InstallerConstants.TRUE).equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_DATA_VISUALIZATION$")))){
						invalidOptionsSelected=true;
						cu.wprintln(invalidOptionsSelectedMessage);
					}
				}
				
					while(invalidOptionsSelected);
				
				// Written back once, after a valid choice, replacing the first prompt's list.
				consoleProxy.setVariable("$PRODUCTS_TO_BE_INSTALLED$", productsToBeInstalled);
				
			}
			if(InstallerConstants.TRUE.equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_DATA_VISUALIZATION$"))){
				String userInstallDir = (String)consoleProxy.substitute("$USER_INSTALL_DIR$");
				// For example, an install directory of /opt/app gives
				// /opt/app/webapp/visualization on a slash-separated system.
				String unzipDir = userInstallDir + File.separator + "webapp" + File.separator
						+"visualization";
				consoleProxy.setVariable("$USER_MAGIC_FOLDER_1$",unzipDir);
				// Mode 1 means archive with the engine or service option (no loader); archive with
				// the loader, or visualization without archive, gives mode 2; without
				// visualization the mode is 0.
				if (InstallerConstants.TRUE.equalsIgnoreCase((String)consoleProxy.substitute("$INSTALL_ARCHIVE$"))&& InstallerConstants.ZERO.equalsIgnoreCase((String)consoleProxy.substitute("$FAS$"))) {
					consoleProxy.setVariable("$DATA_VISUALIZATION$",1);
				}
				else
				{
					consoleProxy.setVariable("$DATA_VISUALIZATION$",2);
				}
			}else{
				consoleProxy.setVariable("$DATA_VISUALIZATION$",0);
			}
			
	}
		
	
	/**
	 * grab certain IA variables and set local variables to them
	 */
	
	public void getIAVariables() {
		
		// Fills the prompt and error text fields; setup calls this before getUserInput reads them.
		lblAllProducts = consoleProxy.getValue("ProductSelectionCustomCodePanel.productNamesLst").split(";");
		panelTitle = consoleProxy.getValue("ProductSelectionCustomCodePanel.panelTitle");
		
		message = consoleProxy.getValue("ProductSelectionCustomCodeConsole.message");
		ArchiveProductsMessage = consoleProxy.getValue("ProductSelectionCustomCodeConsole.ArchiveProductmessage");
		archiveEnginePrompt = consoleProxy.getValue("ILMEngine.Name");
		FASPrompt = consoleProxy.getValue("FileArchiveLoader.Name");
		FASAPrompt = consoleProxy.getValue("FileArchiveService.Name");
		invalidOptionMessage=consoleProxy.getValue("ProductSelectionCustomCodePanel.invalidOpyionsSelectedmessage");
		invalidOptionsSelectedMessage = consoleProxy.getValue("ProductSelectionCustomCodeConsole.invalidOptionsSelectedMessage");
	}
	
	/**
	 * Stand-alone run of the license parsing: it removes the bridge entry, then looks only at the
	 * first token.
	 */
	public static void main(String args[]) {
		String products="subset, archive, Informatica Archive Bridge (Component of Informatica Data Archive for SAP), privacy ";
		products = products.replace("Informatica Archive Bridge (Component of Informatica Data Archive for SAP),","");
		String[] productsArrayTemp = products.split(",");
		int i=0;
		 // With i fixed at 0 only the first entry is checked; in this sample it is "subset", so
		 // the non-Oracle subset constant is appended to the list.
		 if (i < productsArrayTemp.length){
            if (productsArrayTemp[i].trim().equalsIgnoreCase("subset"))
            products = products + InstallerConstants.COMMA + InstallerConstants.INFORMATICA_DATA_SUBSET_FOR_NON_ORACLE_SRC;
		 }
		 // Entries are printed untrimmed, so the leading spaces left by ", " separators stay
		 // visible.
		 String[] productsArray = products.split(",");
		 System.out.println("licensed products are ");
		 for(int i1=0;i1<productsArray.length;i1++){
			 System.out.println(productsArray[i1]);
		 }
	}
}
