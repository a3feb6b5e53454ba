/*
 * Validates the folder of an existing installation and, from what it finds there, fills the
 * installer variables that later steps read. The install method first resets the upgrade flags and
 * returns at once for a fresh product install. Otherwise it checks that the folder is non-empty
 * and finds a WEB-INF folder under one of two layouts. A folder with no amhome.properties but with
 * a configurations file is treated as a file archive instance and the method returns. Otherwise it
 * reads the repository connection from amhome.properties, opens a database connection and sets the
 * connection, registration and heading variables. Failures are reported through
 * $INVALID_INSTALL_DIR$ and its message.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ValidateOldInstallationFolderCustomCodeAction extends AbstractInstallerAction 
{
	/**
	 * Shared by every instance and overwritten on each install call; install is the only member of
	 * this class that reads it.
	 */
	static String userInstallDir = null;
	static Logger log = Logger.getLogger( ValidateOldInstallationFolderCustomCodeAction.class );
	public final String CONFIGURATION_PROPERTIES_FILE = "configurations.properties";	
	
	@Override
	public void install(InstallerProxy ip) throws InstallException 
	{
		
		// Resets the four upgrade flags to "0" so that the checks later in this method see a known
		// value even when an earlier run set them.
		ip.setVariable ("$UPGRADE_FASA_OPTION$","0");
		ip.setVariable ("$UPGRADE_FAS_OPTION$","0");
		ip.setVariable ("$UPGRADE_FASA$","0");
		ip.setVariable ("$UPGRADE_FAS$","0");
		log.debug("validating  old installation folder and reading the properties  ");
		String installationType = ip.substitute("$INSTALLATION_TYPE$");		
		String patchNumber =ip.substitute("$INSTALLATION_NAME$");		
		String version = ip.substitute("$INSTALLATION_VERSION$");		
		userInstallDir = ip.substitute("$USER_INSTALL_DIR$");		
		log.debug("USER INSTALL DIRECTORY IS   " + userInstallDir);
		String webINFpath = null  ; 
		// Defaults to valid; "1" marks an unusable folder and aborts, "2" marks a patch that is
		// already registered.
		ip.setVariable("$INVALID_INSTALL_DIR$","0");
		// A new product install has no old folder to validate, so it skips every check below.
		if (InstallerConstants.PRODUCT.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$")) && "1".equals(ip.substitute("$NEW_INSTALL$")))
		{
			log.debug("going to install  new product "); 
			return ; 
		}	 
		
		
		File installDir = new File(userInstallDir);
		log.debug("install directory exists ?    "  + installDir.exists()) ; 
		// When the path is not a directory, the || short-circuits and list() is never called.
		if ( !installDir.isDirectory() || installDir.list().length<= 0)
		{
			ip.setVariable("$INVALID_INSTALL_DIR$","1");
			ip.setVariable("$INVALID_INSTALL_DIR_MSG$"," Install Directory is empty  Please Provide valid location ");
			abortSilentInstallation();
			return ; 
		}	
		
		
		// The two layouts are probed in order, and the first one that exists wins; when neither
		// exists, webINFpath stays null and is rejected below.
		if (new File(userInstallDir+InstallerConstants.shashtaWebINFRelativePath).exists() )
		{
			webINFpath = userInstallDir+InstallerConstants.shashtaWebINFRelativePath ; 	
			System.out.println("web inf path is " + webINFpath ) ; 
		}
		else if(new File(userInstallDir+InstallerConstants.newINFRelativePath).exists() )
		{
			webINFpath = userInstallDir+InstallerConstants.newINFRelativePath ; 	
			System.out.println("web inf path is " + webINFpath ) ; 
			
		}
		
		
		if (webINFpath ==null  )
		{
			ip.setVariable("$INVALID_INSTALL_DIR$","1");
			ip.setVariable("$INVALID_INSTALL_DIR_MSG$"," Install Directory is  not valid  ");
			abortSilentInstallation();
			return ; 
			
		}
		
		// With no amhome.properties, a configurations file in the install root or in
		// WEB-INF/classes marks a file archive instance. That case returns before any database
		// work. With neither file, the code falls through, and opening amhome.properties below
		// fails into the catch block.
		if(!new File(webINFpath + File.separator + "amhome.properties").exists()){
			if (new File(userInstallDir + File.separator + CONFIGURATION_PROPERTIES_FILE).exists()||
					new File(webINFpath + File.separator + "classes"  + File.separator + CONFIGURATION_PROPERTIES_FILE).exists()){
				
				/* It's FAS/FASA instance,
				 * Properties and Validations to the variables that are required for Upgrade to take place */
				ip.setVariable ("$UPGRADE_FASA_OPTION$","1");
				String fasa = ip.getValue("FileArchiveService.Name");
				ip.setVariable ("$PRODUCTS_TO_BE_INSTALLED_HEADING$","Upgrading:");
				ip.setVariable ("$PRODUCTS_GOT_INSTALLED_HEADING$","Upgraded:");
				System.out.println("Version to be installed is " + ip.getVariable("$INSTALLATION_NAME$") + " " + ip.getVariable("INSTALLATION_VERSION"));
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", fasa + "  To  " + "'" + ip.getVariable("$INSTALLATION_FULL_VERSION$") + "'");
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", fasa + "To  " + "'" + ip.getVariable("$INSTALLATION_FULL_VERSION$") + "'");
				
				return;
			}
		}
		
		// Set to 0 first so the flag is defined even when $UPGRADE$ is not "1" or when neither
		// visualization folder exists.
		ip.setVariable("$DATA_VISUALIZATION_UPGRADE$", 0);
		if("1".equals(ip.getVariable("$UPGRADE$"))){
			if(new File(userInstallDir + InstallerConstants.visualizationRelativePath).exists()){
				log.debug("Data visualization upgrade");
				// This local shadows the static field of the same name and is read from the same
				// variable.
				String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				String unzipDir = userInstallDir + File.separator + "webapp" + File.separator + "visualization";
				log.info("unzip dir - " + unzipDir);
				ip.setVariable("$USER_MAGIC_FOLDER_1$", unzipDir);
				ip.setVariable("$DATA_VISUALIZATION_UPGRADE$", 1);
			}else if(new File(userInstallDir + InstallerConstants.dataVisualizationRelativePath).exists()){
				log.debug("Data visualization jasper upgrade");
				String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				String unzipDir = userInstallDir + File.separator + "webapp" + File.separator + "visualization";
				log.info("unzip dir - " + unzipDir);
				ip.setVariable("$USER_MAGIC_FOLDER_1$", unzipDir);
				ip.setVariable("$DATA_VISUALIZATION_UPGRADE$", 1);
				ip.setVariable("$UPGRADE_JASPER$", 1);
				log.debug("Upgrade Jasper"+ip.getVariable("$UPGRADE_JASPER$"));
			}
		}


		Properties amhomeProps= new Properties() ; 
		
		String driverClass="" ; 
		String dbURL="" ;	
		String dbType="";
		String schema="";  
		String uName="" ;
		String pwd="" ;
		String encryptPwd="";
		
		String homeDbPlatformId = "" ;
		Connection  conn = null ;
		
		try {
			FileInputStream amhomeStream = new FileInputStream( webINFpath+"/amhome.properties" );
			try {
				amhomeProps.load(amhomeStream);
			} finally {
				amhomeStream.close();
			}
			
			System.out.println("property names are " + amhomeProps.propertyNames().toString())  ; 
			// A missing driver or URL property yields null, and the contains call below then
			// throws into the outer catch.
			driverClass = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
			dbURL = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
			if (driverClass.contains("sqlserver") ) {
				driverClass = InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
				if(dbURL.contains("jdbc:datadirect:sqlserver")){
					dbURL = dbURL.replaceFirst("jdbc:datadirect","jdbc:informatica"); 
				}else if(dbURL.contains("jdbc:sqlserver")){
					dbURL = dbURL.replaceFirst("jdbc","jdbc:informatica");
				}
			}
			// Tests driverClass after the rewrite above. A class that matches none of the three
			// names leaves dbType empty.
			if (driverClass.contains("oracle") ) {
				dbType ="ORACLE";
			}
			
			 else if (driverClass.contains("sqlserver") ) {
				dbType = "MICROSOFT_SQL_SERVER";
			} 
			 
			 else if (driverClass.contains("db2") )
			 {
				 dbType = "DB2";
			 }
			
			uName=amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_USER_NAME_PROPERTY);
			schema = amhomeProps.getProperty (InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY);
			
			// With no schema configured, the user name is used: as it stands for sqlserver,
			// upper-cased otherwise, so am_user becomes AM_USER.
			if(schema == null || schema.trim().isEmpty()) {
				if("MICROSOFT_SQL_SERVER".equals(dbType)){
					schema=uName;
				}else{
					schema=uName.toUpperCase();
				}
			}
			
			encryptPwd = amhomeProps.getProperty( InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY);
			
			homeDbPlatformId = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_HOME_PLATFORM_PROPERTY); 
			
			Calendar cal = Calendar.getInstance() ; 
			
			// Calendar.MONTH is zero-based, hence +1. The parts are joined without padding, so day
			// 5 with month index 2 gives "53" followed by the year.
			String date = cal.get(Calendar.DATE)+""+ ( cal.get(Calendar.MONTH)+1) +""+ cal.get(Calendar.YEAR)  ; 
			
			// decrypt the amhome DB password, falling back to the stored value as is
			try {
				// If decryption or the connection fails, a second attempt uses the stored value as
				// the password. In that case pwd stays "", so $AM_PWD$ is set empty. A failure on
				// the second attempt reaches the outer catch.
				pwd = StringEncryptor.decrypt(encryptPwd);
				conn = CreateJDBCConnection.getHomeConnection(driverClass,dbURL ,dbType,schema,uName,pwd);
			} catch (Exception e) {
				conn = CreateJDBCConnection.getHomeConnection(driverClass,dbURL ,dbType,schema,uName,encryptPwd);
			}
			ip.setVariable("$AM_SCHEMA$" ,schema ) ; 
			ip.setVariable("$AM_UID$" ,uName ) ; 
			ip.setVariable("$AM_PWD$" ,pwd ) ; 
			ip.setVariable("$JDBC_URL$" ,dbURL ) ; 
			ip.setVariable("$DRIVER_CLASS$" ,driverClass ) ; 
			ip.setVariable("$HOME_PLATFORM_ID$" ,homeDbPlatformId ) ; 
			ip.setVariable("$CURRENT_DATE$" ,date ) ; 
			ip.setVariable("$WEB_INF_PATH$",webINFpath ) ; 
			
			RegisterProduct registerProduct = new RegisterProduct();	
			// Replaces the type derived from the driver class with the one the repository reports
			// for the platform id. The earlier value is used only for the schema default and the
			// connection.
			dbType = registerProduct.getDbtypeFromDatabase(conn,homeDbPlatformId); 	
			
			ip.setVariable("$PC_REPO_DBTYPE$",dbType ) ; 
			
			
			
			//check  installation might be installing the same patch again  or patch number  is duplicate (  but version and patch are unique key  versionnumber +patchnumber b'coz product version might be same for some number of products ) ... 
			int patchRegistered=0; 
			// A non-zero result means this version and patch number pair is already registered.
			patchRegistered = registerProduct.isProductPatchRegistered(conn, version, patchNumber);	
			
			// For a product already registered, when isProductInstalled also holds, the file
			// archive upgrade is chosen unless the conf file's archive-as-subset property matches
			// the expected value, ignoring case.
			if (InstallerConstants.PRODUCT.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$")) && patchRegistered!=0 
					&& registerProduct.isProductInstalled(conn, 3))
				//also check the archive as sub set property .. if this property is already done then update the FAS only  
			{
				
				
				Properties confPropertiesFile = new Properties(); 
				FileInputStream confFileInputStream = new FileInputStream(userInstallDir+File.separator+InstallerConstants.CONF_PROPERTIES);
				confPropertiesFile.load(confFileInputStream);
				System.out.println("archive as subset property "+confPropertiesFile.get(InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_NAME));
				
				if (confPropertiesFile.get(InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_NAME)==null || !InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_VALUE.equalsIgnoreCase( (confPropertiesFile.get(InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_NAME).toString())  ))
				{
					ip.setVariable("$UPGRADE_FAS_OPTION$","1");
					//go with upgrade of FAS  , set the properties needed to update  FAS..
				}
				confFileInputStream.close();
			}
			
			// A registered patch without a file archive upgrade is flagged "2". Unlike the other
			// failures, it does not abort and the method carries on.
			if (!InstallerConstants.ACCELERATORS.equalsIgnoreCase(installationType.trim()) &&  patchRegistered!=0 && !"1".equals(ip.getVariable("$UPGRADE_FAS_OPTION$")))
			{
				System.out.println("patch registered " + patchRegistered); 
				System.out.println(" upgrade FAS option  "+ip.getVariable("$UPGRADE_FAS_OPTION$"));
				ip.setVariable("$INVALID_INSTALL_DIR$","2");
				ip.setVariable("$INVALID_INSTALL_DIR_MSG$",patchNumber+"  already installed  exiting....");
			}
			// Only patch installs query the repository for visualization. The flag is set only
			// when isVisualizationInstalled reports it, so an earlier value is never cleared here.
			if (InstallerConstants.PATCH.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$"))) {
				// Set for a patch install on a repository whose Data Visualization menu (2141) is enabled.
				boolean visualizationInstalled = registerProduct.isVisualizationInstalled(conn);
				if(visualizationInstalled){
					ip.setVariable("$DATA_VISUALIZATION_PATCH$", 1);
				}
			}
			
			// set the upgrade headings and the from/to product descriptions
			if ("1".equals(ip.getVariable("$UPGRADE$")) || InstallerConstants.PATCH.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$")))  
			{
				
				String currentInstallation= null ; 
				// A file archive upgrade shows the loader name as is. Otherwise, a non-blank
				// product string from the database is wrapped as From '...'.
				if("1".equals(ip.substitute("$UPGRADE_FAS_OPTION$"))){
					currentInstallation = ip.getValue("FileArchiveLoader.Name");
				}else{
					currentInstallation = registerProduct.getProductVersionAndNumberFromDB(conn);
					System.out.println("current product and version is " + currentInstallation);
					if (currentInstallation!=null && currentInstallation.trim().length()!=0)
					{
						currentInstallation = "From '"+ currentInstallation+"'  "; 
					}
				}
				
				ip.setVariable ("$PRODUCTS_TO_BE_INSTALLED_HEADING$","Upgrading:");
				ip.setVariable ("$PRODUCTS_GOT_INSTALLED_HEADING$","Upgraded:");
				System.out.println("Version to be installed is " + ip.getVariable("$INSTALLATION_NAME$") + " " + ip.getVariable("INSTALLATION_VERSION"));
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", currentInstallation + " To  " + "'" + ip.getVariable("$INSTALLATION_NAME$") + "'");
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", currentInstallation + " To  " + "'" + ip.getVariable("$INSTALLATION_NAME$") + "'");
			}
			
		} 
		catch (Exception ioe) {
			// Any exception in the block marks the folder invalid and aborts a silent install. It
			// is then rethrown as an unchecked RuntimeException rather than an InstallException.
			ip.setVariable("$INVALID_INSTALL_DIR$", "1");
			ip.setVariable("$INVALID_INSTALL_DIR_MSG$","Could not validate the old Installation Folder, Please provide valid information" );
			abortSilentInstallation();
			throw new RuntimeException ("error while reading amhome  property " + ioe);
		}
		finally {
			// Runs on success and on failure, so the connection opened above is always released
			// once it exists. A failure to close is only logged.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.debug("could not close home repository connection " + e);
				}
			}
		}
		
	}
	

	/**
	 * Uninstall has nothing to undo, because install only sets variables.
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException 
	{	
	}
	

	@Override
	public String getInstallStatusMessage() 
	{
		// Both status messages are empty strings.
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}
	

	
	 /**
	  * Standalone entry point. It reads amhome.properties from a fixed folder using the same two
	  * layouts, then renames that folder with a date suffix built as in install.
	  */
	 public static void main (String [] args) throws Exception
	 {
		 
		 File userInstallDir = new File("C:/ILM"); 
		 Calendar cal = Calendar.getInstance();
		 
		 // Starts empty rather than null. If neither layout exists, the path below becomes
		 // "/amhome.properties" and opening it fails.
		 String webINFpath="" ; 
		 
			if (new File(userInstallDir+InstallerConstants.shashtaWebINFRelativePath).exists() )
			{
				webINFpath = userInstallDir+InstallerConstants.shashtaWebINFRelativePath ; 	
			}
			else if(new File(userInstallDir+InstallerConstants.newINFRelativePath).exists() )
			{
				webINFpath = userInstallDir+InstallerConstants.newINFRelativePath ; 	
				
			}
		 
		 
		 Properties amhomeProps = new Properties(); 
		 FileInputStream propertiesStream = new FileInputStream(webINFpath+"/amhome.properties"); 
		 amhomeProps.load(propertiesStream); 
		 
		 System.out.println("property names are " + amhomeProps.propertyNames().toString())  ; 
		 
		 amhomeProps.clear();
		 propertiesStream.close(); 
		 
		 String date = cal.get(Calendar.DATE)+""+ ( cal.get(Calendar.MONTH)+1) +""+ cal.get(Calendar.YEAR)  ;
		 
		 String  newFileName =userInstallDir.getAbsolutePath()+"_"+date; 
		 System.out.println("old folder name " +userInstallDir) ; 
		 // renameTo reports failure by returning false rather than throwing, so the printed value
		 // is the only sign that the rename happened.
		 System.out.println("folder renamed ? " + userInstallDir.renameTo(new File(newFileName)));
		 System.out.println(newFileName); 
	 }	 
	
}
