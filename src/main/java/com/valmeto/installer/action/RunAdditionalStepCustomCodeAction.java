/*
 * Copies the installer's help directory into the installed web application, and provides helpers
 * that run a platform-specific delete script. During install, a copy failure sets
 * ADDITIONAL_STEP_FAILED and aborts a silent installation, but the exception is not rethrown, so
 * the install call still returns normally.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RunAdditionalStepCustomCodeAction extends AbstractInstallerAction {

	final String WINDOWS="Windows";
	final String HELP = "help" ;
	final String WEBAPP = "webapp";
    static Logger log=Logger.getLogger(RunAdditionalStepCustomCodeAction.class);
    /**
     * Not read or changed anywhere in this class.
     */
    static int count = 0;
    
	public void install(InstallerProxy ip) throws InstallException {
		log.debug(this.getClass()+"Start..... ");
		
		String installerLaunchDir = ip.substitute("$INSTALLER_LAUNCH_DIR$");
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		Map <String, String> args = new HashMap<String, String>();
		
		try {	       
	           // Exceptions are caught rather than rethrown, so a failed copy is reported only
	           // through the installer variable and the log.
	           copyHelpFiles(installerLaunchDir, userInstallDir);
	        } catch(Exception e) {
	            log.error(e.getMessage());
	            ip.setVariable("ADDITIONAL_STEP_FAILED", 1);
	            abortSilentInstallation();
	        }
		log.debug(this.getClass()+"End..... ");
	}
	public void copyHelpFiles(String srcLoc,String destLoc) throws IOException {
		      // With a launch directory "/tmp/inst" and install directory "/opt/app",
		      // "/tmp/inst/help" is copied into "/opt/app/webapp/help".
		      File srcDir = new File(srcLoc+File.separator+HELP );
		      File destDir= new File(destLoc+File.separator+WEBAPP+File.separator+HELP);
		      // A missing help directory is not an error; nothing is copied.
		      if(srcDir.exists()) {
		    	  // The third argument keeps the source files' modification dates on the copies.
		    	  FileUtils.copyDirectory(srcDir, destDir, true);
		      }
	}
	
	public void deleteFiles(String installDir,String webappDir) throws Exception{
		String osName= System.getProperty("os.name");
		String scriptFileName="";
		String scriptFileExt="";
		
		// Builds the script path without an extension; the extension is chosen per operating
		// system below.
		scriptFileName= installDir +File.separator + InstallerConstants.INSTALL+ File.separator + InstallerConstants.DELETE_SCRIPT_FILE_NAME;
		// Windows is detected by the substring "Windows" in os.name, giving ".bat"; every other
		// system gets ".sh" and is made executable first.
		if(osName.indexOf(WINDOWS)!=-1) {
			scriptFileExt=".bat";
		}else{
			scriptFileExt=".sh";
			Process chmod = Runtime.getRuntime().exec("chmod u+x " + scriptFileName + scriptFileExt);
			chmod.waitFor();
			chmod.destroy();
		}
		scriptFileName = scriptFileName + scriptFileExt;
		// The web application directory becomes the script's only argument.
		runOSCommand(scriptFileName, webappDir);
	}
	
	public int runOSCommand(String absoluteFileName, String userInstallDir) throws Exception{
		
		try {
		
		 String osName= System.getProperty("os.name");
		 
			// The execute bit is set again here, so callers other than deleteFiles also get a
			// runnable script on non-Windows systems.
			if(osName.indexOf(WINDOWS)==-1) {
				Process p = Runtime.getRuntime().exec("chmod u+x " + absoluteFileName);
				p.waitFor();
			}
			
			boolean error = false;
			ProcessBuilder pb = new ProcessBuilder();
			pb.command(absoluteFileName, userInstallDir);
			// Merging stderr into stdout lets the single reader below drain all output, so the
			// child cannot stall on a full error pipe.
			pb.redirectErrorStream(true);
			Process ps = pb.start();

			BufferedReader br = new BufferedReader (new InputStreamReader (ps.getInputStream ()));

			String line;
			int exitValue;
			try {
				// Output is read to the end before waitFor, and each line goes to both the console
				// and the debug log.
				while ((line = br.readLine()) != null) {
					System.out.println(line);
					log.debug(line);
					error=true;
				}
				
				exitValue = ps.waitFor();
			} finally {
				br.close();
				ps.destroy();
			}
			// Exit codes 0 and 1 both count as success; any other code raises an exception.
			if (exitValue != 0 && exitValue !=1 )
				throw new Exception("Files did not get deleted  ");
			
		}
		catch(Exception e)
		{
			// Every failure, including a bad exit code or a failed process start, is rewrapped
			// into one Exception whose message includes the original.
			throw new Exception("error while deleting "
					+ " the files from web application folder "+e);
		}
		
		// Returns 0 whenever no exception was thrown.
		return 0;
	}
	
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";	
	}

	public static void main(String args[]) throws Exception 
	{
		// Only constructs the action; no install or delete step runs.
		new RunAdditionalStepCustomCodeAction();
	}

	
}
