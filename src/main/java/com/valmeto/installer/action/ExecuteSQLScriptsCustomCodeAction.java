/*
 * Gathers the home repository connection details stored as installer variables into a string map
 * and passes it to ExecuteSQLScripts.Run. The selection action in this document sets most of these
 * variables. The SQL directory is resolved under the installer launch directory. Any exception
 * from the run marks the install directory invalid with the exception's message, aborts silent
 * installation and rethrows unchecked. main is a separate utility: it reads connection properties
 * from an install's amhome.properties and renames that install folder with a date suffix.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExecuteSQLScriptsCustomCodeAction extends AbstractInstallerAction {
	
	/**
	 * These statics hold the values read on the most recent install call and are shared by all
	 * instances.
	 */
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	static String installerLaunchDir = null;
	static String dbVersion = null;
	static Logger log = Logger.getLogger(ExecuteSQLScriptsCustomCodeAction.class);
	

	public void install(InstallerProxy ip) throws InstallException 
	{
		log.debug("Executing the sql Sripts");	
		String jdbcURL = null;
		String driverClass = null;
		String sqlDirPath = null; 
		dbType=ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		jdbcURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		String homePlatformId =ip.substitute("$HOME_PLATFORM_ID$");
		installerLaunchDir =ip.substitute("$INSTALLER_LAUNCH_DIR$");
		// The script directory is the launch directory with a fixed relative path appended.
		sqlDirPath = ip.substitute("$INSTALLER_LAUNCH_DIR$")+InstallerConstants.SQL_DIR_RELATIVE_PATH;


		// Keys come from InstallerConstants, and Run receives this whole map as its only input.
		Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SCHEMA, schema);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.JDBC_URL, jdbcURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		args.put(InstallerConstants.SQL_DIR_PATH, sqlDirPath);
		args.put(InstallerConstants.HOME_PLATFORM_ID, homePlatformId);

				
        try {
        	
        	sqlDirPath=(String)args.get(InstallerConstants.SQL_DIR_PATH);
	     	ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts(); 
	     	executeSQLScripts.Run(args);
        	
        	
        } catch (Exception ioe) {
        	 // These are the $INVALID_INSTALL_DIR$ variables, which are separate from the
        	 // $INVALID_INSTALL$ pair used by the selection action. The message shown is the
        	 // exception's own message.
        	 ip.setVariable("$INVALID_INSTALL_DIR$", "1");
             ip.setVariable("$INVALID_INSTALL_DIR_MSG$", ioe.getMessage());
        	abortSilentInstallation();
            throw new RuntimeException("error while reading amhome  property "+ ioe);
           
        }

		
	}

	/**
	 * Uninstall does nothing, and both status messages are empty strings.
	 */
	@Override
	public void uninstall(UninstallerProxy uninstallerproxy)
			throws InstallException {
		
		
	}

	@Override
	public String getInstallStatusMessage() {
		
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}
	
	 /**
	  * WEB-INF is located with the same two-layout probe as the selection action, the first layout
	  * taking precedence.
	  */
	 public static void main(String[] args) throws Exception {
		 File userInstallDir = new File("C:/ILM");
		 Calendar cal = Calendar.getInstance();
		 String webINFpath = "";
		 if(new File(userInstallDir+InstallerConstants.shashtaWebINFRelativePath).exists())
		 {
			 webINFpath = userInstallDir+InstallerConstants.shashtaWebINFRelativePath;
		 }
		 else if(new File(userInstallDir+InstallerConstants.newINFRelativePath).exists())
		 {
			 webINFpath = userInstallDir+InstallerConstants.newINFRelativePath;
		 }
		 
		 Properties amhomeProps = new Properties();
		 FileInputStream propertiesStream =  new FileInputStream(webINFpath+"/amhome.properties");
		 amhomeProps.load(propertiesStream);
		 
		 System.out.println("property names are " + amhomeProps.propertyNames().toString());
		 String driverClass = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
		   String dbURL = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
		   String uName =amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_USER_NAME_PROPERTY);
	       String pwd =amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY);
	       // The properties are cleared after reading, so the read values remain only in these
	       // locals.
	       amhomeProps.clear();
		 propertiesStream.close();
		 
		 // The stamp joins day, month and year with no separators or padding. Calendar.MONTH is
		 // zero-based, hence the +1, so day 5 with month index 2 gives "53" followed by the year.
		 String date = cal.get(Calendar.DATE)+""+(cal.get(Calendar.MONTH)+1)+""+cal.get(Calendar.YEAR);
		 // The new name is the absolute path plus "_" and the stamp, so the folder is renamed
		 // within the same parent. renameTo's boolean result is printed and is false when the
		 // rename fails.
		 String newFileName = userInstallDir.getAbsolutePath()+"_"+date;
		 
		 System.out.println("old folder name "+userInstallDir);		 
		 System.out.println("folder renamed ? "+userInstallDir.renameTo(new File(newFileName)));
    	 
    	 System.out.println(newFileName);
	}

}
