/*
 * Checks and decodes a license key file chosen during installation, then publishes its details as
 * installer variables for later panels to read. install cleans up the path in $PA_LICENSE_FILE$
 * and rejects it if it is empty or missing. It then decodes the single line of the file into a
 * LicenseKey and writes the decoded text to a temporary file beside the key. Next it copies the
 * key fields into variables and sorts the licensed options into product and accelerator lists.
 * Last it rejects non-Original keys and expired keys. Every failure sets INVALID_FLAG to "true"
 * with ERR_LABEL and ERR_MSG, and returns normally instead of throwing.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.pcsf.common.license.LicenseKey;
import com.valmeto.pcsf.common.license.LicenseUtility;
import com.valmeto.pcsf.common.utilities.DateUtility;
import com.valmeto.pcsf.common.utilities.FileUtility;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * <p> CLASS: ReadLicenseKeyCustomCodeAction<br/>
 * <p> DESCRIPTION: Reads the license file, decodes the key it contains
 * and stores the decoded key contents in LICENSE_KEY_CONTENTS, together with
 * the key details (serial number, edition, expiry, licensed products and accelerators).
 *
 */

public class ReadLicenseKeyCustomCodeAction extends AbstractInstallerAction  
{

	/**
	 * Writer for the temporary decoded-key file; it is opened in install and closed only after a
	 * successful write.
	 */
	private BufferedWriter out;
	
	/**
	 * Error label and messages are loaded from installer resources on each install call. The
	 * key-type and expiry checks reassign them, so the final catch reports whichever text was
	 * assigned last.
	 */
	private String LicenseFileErrLabel;
	
	private String LicenseFileErrMsg;
	
	private String unableToWriteFileErrMsg;
        String osname;
	/**
	 * <p>
	 * DESCRIPTION: This method reads the license file named by $PA_LICENSE_FILE$, decodes the key and
	 * sets the installer variables describing it. It also sets $LICENCE_KEY_PROVIDED$ <br/>
	 * when a license file is provided. Problems are reported through INVALID_FLAG, ERR_LABEL and ERR_MSG.
	 * </p>
	 * 
	 * @param ip InstallerProxy
	 * @throws InstallException
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
            // The logger is fetched per call, so install does not depend on any static logger
            // setup.
            Logger log = Logger.getLogger(ReadLicenseKeyCustomCodeAction.class);
		// INVALID_FLAG is reset first so that a flag left over from an earlier call does not block
		// the panel when validation passes.
		ip.setVariable("$INVALID_INSTALL_DIR$",0);
		ip.setVariable("INVALID_FLAG","false");
		String licenseFile = ip.substitute("$PA_LICENSE_FILE$").trim();
                // Strips one surrounding double quote from each end. For example, "\"a.key\""
                // loses its leading quote here and its trailing quote below, leaving a.key. A lone
                // quote becomes empty and falls through to the not-provided error.
                if (licenseFile.trim().length() > 0 && licenseFile.trim().charAt(0)=='\"') {
                    licenseFile = licenseFile.substring(1).trim();
                }
                if (licenseFile.trim().length() > 0 && licenseFile.trim().charAt(licenseFile.length()-1)=='\"') {
                    licenseFile = licenseFile.substring(0, licenseFile.length()-1);
                }
                log.debug("license file is "+licenseFile);
		// An empty path and a nonexistent file both return early, before any variable describing
		// the key is touched.
		if(licenseFile == null || licenseFile.trim().length() == 0)
		{
			ip.setVariable("ERR_LABEL","License Key not provided");
			ip.setVariable("ERR_MSG","Please Provide license key");
			ip.setVariable("INVALID_FLAG","true");
			return;
		}
                else if (!(new File(licenseFile)).exists())
                {
                    ip.setVariable("ERR_LABEL","Invalid License Key ");
                    ip.setVariable("ERR_MSG","Please Provide Valid license key");
                    ip.setVariable("INVALID_FLAG","true");
                    return;
                }
                log.debug("license File exists ? "+new File(licenseFile).exists());
		// The key counts as provided as soon as the file exists, even if decoding it fails later.
		ip.setVariable("$LICENCE_KEY_PROVIDED$",1);
		
		// temp filename of key writes
		String keyFile = ip.substitute("$WRITEKEYS_FILE$");
		// The temporary file is named after the license file with "1" appended, so a.key gives
		// a.key1 in the same folder. This replaces the value read from $WRITEKEYS_FILE$ just
		// above.
		keyFile = licenseFile+"1";
		
		//reads the error labels and messages from the installer resources
		LicenseFileErrLabel = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrLabel");
		LicenseFileErrMsg = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrMsg");
		unableToWriteFileErrMsg = ip.getValue("ChooseLicenseFileCustomCodePanel.unableToWriteFileErrMsg");
                
                // Clears every output variable so that details from a previously chosen key do not
                // remain if this key fails part way through.
                ip.setVariable("INVALID_FLAG","false");
                ip.setVariable("ERR_LABEL","");
                ip.setVariable("ERR_MSG","");
                        
                ip.setVariable("SERIAL_NUMBER","");
           ip.setVariable("EDITION","");
           ip.setVariable("DISTRIBUTED_BY","");
           ip.setVariable("EXPIRES_ON","" );
           ip.setVariable("KEY_TYPE","");
           ip.setVariable("$ILM_PRODUCTS$","");
           ip.setVariable("$ILM_ACCELERATORS$","");
           ip.setVariable("KEY_TYPE_DIFF","false");
           
                boolean invalid_flag = false;
                boolean os_found_flag = false;
		log.debug("--- after setting the variables");
                LicenseKey key = null;
		// try-catch:1 - To write a temp file
		try{ 
			// temp file that receives the decoded license key contents
			this.out=new BufferedWriter(new FileWriter(keyFile));
			log.debug("created temp file ");


			// try-catch:2 - contents invalid
			try
			{
                            log.debug("about to read licenseFile");
				String fileContents = "";
				List lines = FileUtility.readLines(licenseFile);
                                log.debug("size of file is "+lines.size()+" lines are "+lines.toString());
				// The key must be exactly one line, so an empty file or a multi-line file is
				// rejected. The exception thrown here is caught below as a content error.
				if(lines.size() != 1) {
                                    throw (new Exception("more than one line in key file"));
                                }
                                // The raw line is passed through recryptKey before LicenseKey
                                // parses it. Any exception from either step marks the key invalid
                                // through the generic catch.
                                String encrypted = LicenseUtility.recryptKey((String)lines.get(0));
                                key = new LicenseKey(encrypted);
                                fileContents = key.toString();
				// store the decoded license key contents into the temp file
				out.write(fileContents);
				out.close();
				// The decoded text is published only after the write and close succeed.
				ip.setVariable("LICENSE_KEY_CONTENTS", fileContents);
			}
			catch(IOException ioe)
			{
				// An IOException, from reading the key or from writing the temporary file, gets
				// the unable-to-write message. Any other failure gets the generic license-file
				// message.
				log.error("Error occurred "+ioe);
				//sets the variable INVALID_FLAG to true. This is used to activate the error messages.
				ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
				ip.setVariable("ERR_MSG",unableToWriteFileErrMsg);
				ip.setVariable("INVALID_FLAG","true");
                                invalid_flag = true;
			} // try-catch:2 - contents invalid ends
			catch(Exception e)
			{
				log.error("Error occurred "+e);
				
				// sets the variable INVALID_FLAG to true. This is used to activate the error messages.
				ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
				ip.setVariable("ERR_MSG",LicenseFileErrMsg);
				ip.setVariable("INVALID_FLAG","true");
                                invalid_flag = true;
			} // try-catch:2 - contents invalid ends
			catch(OutOfMemoryError err)
			{
				log.error("Error occurred "+err);
				
				// sets the variable INVALID_FLAG to true. This is used to activate the error messages.
				ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
				ip.setVariable("ERR_MSG",LicenseFileErrMsg);
				ip.setVariable("INVALID_FLAG","true");
                                invalid_flag = true;
			} // try-catch:2 - contents invalid for OutOfMemoryError ends
                        
                        // Key fields are read only when decoding succeeded, so key is non-null
                        // inside this block.
                        if (!invalid_flag) {
			// try-finally:4 - To delete the temp keyfile
			try
			{
			// try-catch:3 - To catch the exception of the action 
			try
			{
                                String ilmProducts = "";
                                String ilmAccelerators = "";
				
                                ip.setVariable("SERIAL_NUMBER",key.getSerialNumber());
                                ip.setVariable("EDITION",key.getEdition());
                                ip.setVariable("DISTRIBUTED_BY",key.getDistributor());
                                ip.setVariable("EXPIRES_ON",key.getExpiryDate() );
                                // KEY_TYPE holds "Original" or "Incremental", and the key-type
                                // check below reads it back through $KEY_TYPE$.
                                ip.setVariable("KEY_TYPE", key.isOriginal()?"Original":"Incremental");
				
                                //Now check for ILM product names/accelerators
                                List<String> licensedOptions = key.getOptions();
                                // Each option goes into at most one list. ACCELERATOR_DWA is
                                // tested first because it also contains "ACC" and would otherwise
                                // land among the accelerators. ACCELERATOR_ORACLE is widened to
                                // the E-BUSINESS_SUITE name. DATA_ARCHIVE options have their OPT_
                                // prefix replaced. Options matching none of these are ignored.
                                for (String option : licensedOptions) {
                                    if (option.equalsIgnoreCase("ACCELERATOR_DWA")) {
                                        ilmProducts += InstallerConstants.INFORMATICA_DATA_VISUALIZATION+",";
                                    } else if (option.contains("ACC")) {
                                        if (option.contains("ACCELERATOR_ORACLE")) {
                                            option = option.replace("ACCELERATOR_ORACLE","ACCELERATOR_ORACLE_E-BUSINESS_SUITE");
                                        }
                                        ilmAccelerators += option+',';
                                    } else if (option.contains("DATA_ARCHIVE")) {
                                        option = option.replace("OPT_","INFORMATICA_");
                                        ilmProducts += option+',';
                                    }
                                }
                                
                                // Drops the trailing comma left by the loop, so "A,B," becomes
                                // "A,B". An empty list stays empty.
                                if (ilmProducts != null && ilmProducts.trim().length() > 0)
                                {
                                    ilmProducts = ilmProducts.substring(0,ilmProducts.length()-1);
                                }
                                if (ilmAccelerators != null && ilmAccelerators.trim().length() > 0)
                                {
                                    ilmAccelerators = ilmAccelerators.substring(0,ilmAccelerators.length()-1);
                                }
				log.debug("products are "+ilmProducts);
				log.debug("accelerators are "+ilmAccelerators);
				log.debug("Installation type is "+(""+ip.getVariable("$INSTALLATION_TYPE$")).trim());
                                ip.setVariable("$ILM_PRODUCTS$", ilmProducts);
                                ip.setVariable("$ILM_ACCELERATORS$", ilmAccelerators);
                                // A PRODUCT installation needs at least one product. This sets
                                // only the installer variables and not the local invalid_flag, so
                                // the key-type and expiry checks below still run and may replace
                                // ERR_LABEL and ERR_MSG.
                                if (InstallerConstants.PRODUCT.equalsIgnoreCase((""+ip.getVariable("$INSTALLATION_TYPE$")).trim())
                                        && (ilmProducts == null || ilmProducts.trim().length() == 0))
                                {
                                    ip.setVariable("INVALID_FLAG","true");
                                    ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
                                    ip.setVariable("ERR_MSG",LicenseFileErrMsg);
                                }
				log.debug("finished reading license key ");

				// is this a full or incremental product?
				if (!invalid_flag) {
					// Any key type that does not contain "Original" is rejected with its own
					// resource messages, and KEY_TYPE_DIFF is set so that later logic can tell
					// this case apart.
					String key_type = ip.substitute("$KEY_TYPE$");
					if(key_type.indexOf("Original") == -1) 
					{
					    LicenseFileErrMsg = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileInvalidKeyTypeMsg");
						LicenseFileErrLabel = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileInvalidKeyTypeLabel");
						ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
						ip.setVariable("ERR_MSG",LicenseFileErrMsg);
						ip.setVariable("KEY_TYPE_DIFF","true");
						ip.setVariable("INVALID_FLAG","true");
	                    invalid_flag = true;
					}
				}

				if (!invalid_flag) {
					// has this license expired? 
					String dateStr = ip.substitute("$EXPIRES_ON$");
					// The expiry check is skipped when $EXPIRES_ON$ is blank.
					if ( !dateStr.trim().equals("") && !dateStr.equals(null) ) 
					  {
						Date dt = null;
						Date sysdate = new Date();
						ip.substitute("$INSTALLER_LOCALE$");
						SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss",Locale.US);
		
						log.debug("This is expired on date : after DateUtility : " + key.getExpiryDate());
						// A key without an expiry date, yet with a non-blank $EXPIRES_ON$, is
						// reported with a parse-error style message.
						if (key.getExpiryDate() == null) {
	                                            LicenseFileErrMsg = "java.text.ParseException: Unparseable date: "+ key.getExpiryDate();
	                                            ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
	                                            ip.setVariable("ERR_MSG",LicenseFileErrMsg);
	                                            ip.setVariable("INVALID_FLAG","true");
	                                            invalid_flag = true;
	                                        } else {
	                                            // The current time is formatted to text at
	                                            // whole-second precision in the yyyy-MMM-dd HH:mm:ss
	                                            // form, using the US locale for month names, and
	                                            // DateUtility.toDate turns it back into a Date for
	                                            // comparison with the key's expiry.
	                                            sysdate =  DateUtility.toDate(sdf.format(sysdate));
	                                            int equality = key.getExpiryDate().compareTo(sysdate);
	                                         
	                                            // A negative compareTo result means the expiry lies
	                                            // before now. The message appends the expiry text,
	                                            // for example the resource message followed by " "
	                                            // and the date.
	                                            if(equality < 0) {
	                                                    LicenseFileErrMsg = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileErrMsgExpiredLicense")
	                                                                    + " " + ip.substitute("$EXPIRES_ON$");
	                                                    LicenseFileErrLabel = ip.getValue("ChooseLicenseFileCustomCodePanel.LicenseFileExpiredErrLabel");
	                                                    ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
	                                                    ip.setVariable("ERR_MSG",LicenseFileErrMsg);
	                                                    ip.setVariable("INVALID_FLAG","true");
	                                                    invalid_flag = true;
	                                            }
	                                        }
					}
				}
			}
			catch(Exception e)
			{
				// sets the value of INVALID_FLAG to true to activate error messages
				e.printStackTrace();
				log.error(e.getMessage());
				ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
				ip.setVariable("ERR_MSG",LicenseFileErrMsg);
				ip.setVariable("INVALID_FLAG","true");
                                invalid_flag = true;
				abortSilentInstallation();
			} // try-catch:3 - To catch the exception of the action ends
			}
			finally
			{
				// delete the temp file

				if(keyFile !=null && keyFile.trim().length() > 0)
				{
		        	File file = new File(keyFile);
		        	if(file.exists())
		        	{
		        		file.delete();
		        	}
				}
			} // try-finally:4 - To delete the temp keyfile ends
                        }
		} // try-catch:1 - To write a temp file ends
		catch(Exception e)
		{
			// Reached when the temporary file cannot be created. Here the local flag is not set,
			// and only the installer variables record the failure.
			log.error("Error occurred "+e);
			// failures while creating the temp file mark the license key as invalid
			ip.setVariable("ERR_LABEL",LicenseFileErrLabel);
			ip.setVariable("ERR_MSG",unableToWriteFileErrMsg);
			ip.setVariable("INVALID_FLAG","true");
		}
		
	}// install(InstallerProxy) ends

	/*
	 * (non Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.Action#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{

	}
	/**
	 * No status text is shown while this action runs.
	 */
	public String getInstallStatusMessage() 
	{
		return "";
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.Action#getUninstallStatusMessage()
	 */
	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}
        
        	/**
        	 * Stand-alone check that decodes a fixed key path the same way as install and prints
        	 * the decoded fields to standard output. It throws if the file is not a single line.
        	 */
        	public static void main(String[] args) throws Exception
        {
            // The proxy only carries $PA_LICENSE_FILE$ here, because decoding reads the file path
            // directly.
            InstallerProxy ip = new InstallerProxy(null);
            new ReadLicenseKeyCustomCodeAction();
            String licenseFile = "E:\\Workspace_User\\Keys\\ILM_INFA_RD_Advanced_Archive_10-15-2012_9-56-12_AM.key";
            ip.setVariable("$PA_LICENSE_FILE$", licenseFile);
		List lines = FileUtility.readLines(licenseFile);
                System.out.println("size of file is "+lines.size()+" lines are "+lines.toString());
				if(lines.size() != 1) {
                                    throw (new Exception("more than one line in key file"));
                                }
                                String encrypted = LicenseUtility.recryptKey((String)lines.get(0));
                                LicenseKey key = new LicenseKey(encrypted);
                                System.out.println(key.getEdition());
                System.out.println(key.getSerialNumber());
                System.out.println(key.getValidity());
                System.out.println(key.getVersion());
                System.out.println(key.isOriginal());
                System.out.println(key.getBeginDate());
                System.out.println(key.getOptions());
        }

}// ReadLicenseKeyCustomCodeAction class ends
