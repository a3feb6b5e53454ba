/*
 * Moves an existing installation directory aside as a timestamped backup and leaves an empty
 * directory at the original path. install first reads the database and directory values from
 * installer variables, then rejects a missing, non-directory or empty install location by setting
 * INVALID_INSTALL_DIR and returning. It then records which of two WEB-INF layouts exists, stores
 * the backup path in BACKUP_DIR, moves the directory and recreates it. Any failure sets
 * ERROR_RENAMING_INSTALL_DIR and ERR_MSG, aborts a silent installation and throws a
 * RuntimeException. The values are kept in static fields, so they are shared by every instance and
 * overwritten on each call.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ReadPropertiesAndRenameFolderCustomCodeAction extends AbstractInstallerAction {
	static String dbType = null;	
	static String host = null;
	static String port = null;
	static String uid = null;		
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;;
	static String iTspace = null;
	static String userInstallDir = null;
	static String dbVersion = null;
	static Logger log = Logger.getLogger(ReadPropertiesAndRenameFolderCustomCodeAction.class);
	

	/**
	 * @param ip
	 * @throws InstallException
	 */	
	public void install(InstallerProxy ip) throws InstallException {	
		
		log.debug("reading the properties and reanaming the folder");
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		uid = ip.substitute("$AM_UID$");
		
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");		
		iTspace = ip.substitute("$AM_I_TSPACE$");
		userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		
		dbVersion = ip.substitute("$DB_VERSION$");
		log.debug("db version is " + dbVersion);

		
		//validate the install directory
		File installDir = new File(userInstallDir);
    	 // The isDirectory test runs before list(), so list() is only called on a real directory;
    	 // an empty directory fails here too, because there is nothing to back up.
    	 if(!installDir.exists()||!installDir.isDirectory()||installDir.list().length<=0){//missing or empty installation directory
    		 ip.setVariable("$INVALID_INSTALL_DIR$", "1");
    		 ip.setVariable("$INVALID_INSTALL_DIR_MSG$", " Install Directory is empty  Please Provide valid location ");	    		 
    		 return;
    	 }else{//not empty
	
		Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.DB_VERSION, dbVersion);
		args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir+InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH); 
		
		
		Properties pro = new Properties();
		String driverClass = "", dbURL = "", uName = "", pwd= "";
		String dbPlatformId = "";

		Connection conn = null;
		
		//set which web_inf path to use( old or new)
		String webINFpath=null;
		String webINFrelativePath=null;
		try{
			// Cleared to "0" at the start of every attempt; the catch below sets it to "1".
			ip.setVariable("$ERROR_RENAMING_INSTALL_DIR$", "0");
			// The first layout is checked first and wins when both exist; when neither exists,
			// both WEB_INF variables are set to null.
			if(new File(userInstallDir+InstallerConstants.shashtaWebINFRelativePath).exists()){
				webINFpath = userInstallDir+InstallerConstants.shashtaWebINFRelativePath;
				webINFrelativePath =InstallerConstants.shashtaWebINFRelativePath;
				System.out.println("web inf path is " + webINFpath);
			} else if(new File(userInstallDir+InstallerConstants.newINFRelativePath).exists()){
				webINFpath=userInstallDir+InstallerConstants.newINFRelativePath;
				webINFrelativePath=InstallerConstants.newINFRelativePath;
				System.out.println("web inf path is " + webINFpath);
			}
			
			
			ip.setVariable("$WEB_INF_PATH$", webINFpath);
			ip.setVariable("$WEB_INF_RELATIVE_PATH$", webINFrelativePath);
		   

		   Calendar cal = Calendar.getInstance();
		   StringBuilder fileNameStr = new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append("").append(cal.get(Calendar.MONTH)).append(1).append("")
		   .append(cal.get(Calendar.YEAR)).append("").append(cal.get(Calendar.HOUR_OF_DAY)).append("").append(cal.get(Calendar.MINUTE));
		   
		   
		   // The backup sits beside the original, named by its absolute path, the UNDERSCORE
		   // constant and the current epoch milliseconds, e.g. /opt/app followed by that separator
		   // and 1700000000000, so repeated runs get distinct names.
		   String newFileName=installDir.getAbsolutePath() + InstallerConstants.UNDERSCORE + cal.getTimeInMillis();
		   
		   ip.setVariable("$BACKUP_DIR$", newFileName);
		   
		   log.debug(this.getClass() +" existing  folder path and name is "+installDir.getAbsolutePath());
		   log.debug(this.getClass() +" backup folder path and name is "+newFileName);
		   log.debug("webinf path is " + webINFpath);
		   

		try {
			FileUtils.moveDirectory(installDir, new File(newFileName));
		} catch (Throwable t) {
			 log.debug("current location is " + installDir.getAbsolutePath());
			 log.debug("target folder is " + newFileName);
			throw new Exception("Please close all the ILM applications, installation location folder too and try again",t);
		}	
		
		//create folder
		
		System.out.println("installatin path is "+installDir.getAbsolutePath());
		 // Rebuilt from the original path; mkdir creates only the last segment, which works
		 // because the parent remains after the move.
		 installDir = new File(userInstallDir);
			
		 if(!installDir.exists()){
			 installDir.mkdir();
			   log.debug(installDir.getAbsolutePath() +installDir.getName() + "folder created ");
		 }

		   
			
			  }catch(Exception ioe){
			    ip.setVariable("$ERROR_RENAMING_INSTALL_DIR$", "1");
			    ip.setVariable("$ERR_MSG$", ioe.getMessage());
			    abortSilentInstallation();
			    throw new RuntimeException("error renaming the folder "+ioe);
			    
			  } 
		} 		    		 
				
	}

    /**
     * Nothing is undone on uninstall, and both status messages are empty.
     */
    @Override
    public void uninstall(UninstallerProxy installerProxy) throws InstallException {
    }

    @Override
    public String getInstallStatusMessage() {
        return "";
    }

    @Override
    public String getUninstallStatusMessage() {
        return "";
    }
}
