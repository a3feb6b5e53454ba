/*
 * Checks that the chosen install directory holds an existing installation, then reads the home
 * repository connection settings from its amhome.properties file. It connects with those settings,
 * reads the engine version stored in the repository and compares it with a required version. If
 * all checks pass, it publishes connection details as installer variables, which the constraint
 * and SQL-script actions in this document read back. Validation failures set $INVALID_INSTALL$ to
 * "1", put a message in $INVALID_INSTALL_MSG$ and return normally. Any exception inside the
 * reading and connecting block also aborts silent installation and throws an unchecked exception.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.ilm.schema.upgrade.util.UpgradeHelper;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DataVisualizationSelectionCustomCodeAction extends AbstractInstallerAction{

	/**
	 * These statics are shared by every instance. Of them, install assigns only dbType and
	 * userInstallDir; the local pwd declared inside install shadows the static pwd.
	 */
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	static String userInstallDir = null;
	static String dbVersion = null;
	static Logger log = Logger.getLogger(DataVisualizationSelectionCustomCodeAction.class);
	public final String CONFIGURATION_PROPERTIES_FILE      = "configurations.properties";
		
	public void install(InstallerProxy ip) throws InstallException 
	{
		log.debug("validating  installation folder and reading the properties  ");
		userInstallDir = ip.substitute("$USER_INSTALL_DIR$") ;
		log.debug("USER INSTALL DIRECTORY IS   "+ userInstallDir);
		String webINFpath = null;
		// Clears the flag at the start so a value left by an earlier run does not carry over when
		// validation passes.
		ip.setVariable("$INVALID_INSTALL$", "0");
		if(InstallerConstants.PRODUCT.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$")) && "1".equals(ip.substitute("$NEW_INSTALL$")))
		{
			log.debug("going to install  new product ");
		}
		File installDir = new File(userInstallDir);
		log.debug("install directory exists ?    "+installDir.exists());
			
		// The directory must exist, be a directory and list at least one entry. An empty folder is
		// rejected before any WEB-INF lookup.
		if(!(installDir.exists()) || !installDir.isDirectory() || installDir.list().length <= 0)
		{			
			ip.setVariable("$INVALID_INSTALL$", "1");
			ip.setVariable("$INVALID_INSTALL_MSG$", " Install Directory is empty  Please Provide valid location ");					
			return;
		}		
			// Two WEB-INF layouts are probed, and the first relative path wins when both exist. If
			// neither exists, webINFpath stays null and the directory is rejected below.
			if(new File(userInstallDir+InstallerConstants.shashtaWebINFRelativePath).exists())
			{
				webINFpath = userInstallDir+InstallerConstants.shashtaWebINFRelativePath;
			}
			else if(new File(userInstallDir+InstallerConstants.newINFRelativePath).exists())
			{
				webINFpath = userInstallDir+InstallerConstants.newINFRelativePath;
			}
			ip.setVariable("$INVALID_INSTALL$", "0");
			if(webINFpath == null )
			{
				ip.setVariable("$INVALID_INSTALL$", "1");
				ip.setVariable("$INVALID_INSTALL_MSG$", " Install Directory is  not valid  ");
				return;
			}
			
			Properties amhomeProps = new Properties();
			String driverClass = "";
			String dbURL = "";
			String schema = "";
			String uName = "";
			String pwd = "";
			String homeDbPlatformId = "";
			
			
	        // Every exception thrown in this block reaches the catch at its end, including the
	        // RuntimeException raised by the version lookup. The return taken on a failed version
	        // check still leaves the method normally.
	        try {
	        		FileInputStream amhomeIn = new FileInputStream(webINFpath+"/amhome.properties");
	        		try {
	        			amhomeProps.load(amhomeIn);
	        		} finally {
	        			// The finally closes the stream even when load throws.
	        			amhomeIn.close();
	        		}
	        		 driverClass = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
	        		// The database type comes from a substring test on the driver class, in the
	        		// order oracle, sqlserver, db2. For example, a class name containing
	        		// "sqlserver" gives "MICROSOFT_SQL_SERVER". If none matches, the static dbType
	        		// keeps whatever value it already held.
	        		if(driverClass.contains("oracle"))
	        			 dbType = "ORACLE";
	        		else if(driverClass.contains("sqlserver"))
	        			 dbType = "MICROSOFT_SQL_SERVER";
	        		else if(driverClass.contains("db2"))
	        			 dbType = "DB2";
	        		
	        		  dbURL = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
	        		  if(driverClass.contains("sqlserver"))
	        		  {
	        			  driverClass=InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
	        			  
	        			  if(dbURL.contains("jdbc:datadirect:sqlserver"))
	        				  dbURL = dbURL.replaceFirst("jdbc:datadirect", "jdbc:informatica");
	        				
	        			  else if(dbURL.contains("jdbc:sqlserver"))
	        				  dbURL = dbURL.replaceFirst("jdbc", "jdbc:informatica");
	        		  }
	        		  schema = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY);
	        		  uName =amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_USER_NAME_PROPERTY);
	        			pwd =amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY);
	        			homeDbPlatformId =amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_HOME_PLATFORM_PROPERTY);
	        			String decryptPwd;
	        			Connection conn = null;
	        			// the stored password may be encrypted or plain; fall back to it as read when decryption fails
	        			try {
	        				decryptPwd = StringEncryptor.decrypt(pwd);
	        				conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType,schema,uName,decryptPwd);
	        				// pwd is replaced by the decrypted value only when decryption and the
	        				// connection both succeed. If connecting with the decrypted value
	        				// fails, the catch also retries with the raw value, and a failure
	        				// there goes to the outer catch.
	        				pwd = decryptPwd;
	        			} catch (Exception e) {
	        			 conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType,schema,uName,pwd);
	        			}
	        			
	        			String sqlStmt	= Statements.SELECT_ENGINE_VERSION;
		        		PreparedStatement pstmt = null;
		        		ResultSet rs = null;
		        		String productNumber = "";
		                try {
		                        pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);

		                        rs = pstmt.executeQuery();

		                        if (rs.next()) {
		                            // The version is the text after the fixed prefix in
		                            // PATCH_NUMBER. If no row comes back, productNumber stays "".
		                            // If the prefix is absent, index 1 is out of range and the
		                            // error is rethrown as a RuntimeException.
		                            productNumber = rs.getString("PATCH_NUMBER").split("ILM Engine ")[1];                                        
		                        }
		                } catch (Exception e) {
		                	log.error(this.getClass()+ " Error Fetching current version of product  "+ e.getMessage());
		                        throw new RuntimeException("Error Fetching current version of product ");
		                } finally {
		                        // Close failures are swallowed so they cannot replace the query
		                        // result or its exception.
		                        try {
		                                if (rs != null)
		                                        rs.close();
		                        } catch (Exception e) {
		                        }
		                        try {
		                                if (pstmt != null)
		                                        pstmt.close();
		                        } catch (Exception e) {
		                        }
		                }

		                // When the helper returns false, the install is marked invalid with a
		                // message naming this version. The early return leaves all connection
		                // variables below unset.
		                String requiredVersion = "5.3.5";
		                boolean patchCanBeApplied = UpgradeHelper.getInstance().doesDatabaseNeedAnUpgrade(requiredVersion, productNumber);
		                
		                if(!patchCanBeApplied)
		                {
		                	 ip.setVariable("$INVALID_INSTALL$", "1");
		                	 ip.setVariable("$INVALID_INSTALL_MSG$","DataVisualization requires ILM Engine "+ requiredVersion + " or above. Please upgrade the engine to "+ requiredVersion + " or above before installing Data Visualization." );
		                	 return;   
		                }
		                
	        			 // Host, port and SID are read from the repository through the open
	        			 // connection, not from the properties file. The type names set here
	        			 // ("Oracle", "SQLServer", "DB2_Adapter") are upper-cased by the
	        			 // constraint action and matched as ORACLE, SQLSERVER and DB2.
	        			 ip.setVariable("$AM_HOST$", HomeRepoAttributeUtil.getAttributeValue("HOST",conn));
		                 ip.setVariable("$AM_PORT$", HomeRepoAttributeUtil.getAttributeValue("PORT",conn));
		                 if(driverClass.contains("oracle"))
			        			 ip.setVariable("$PC_REPO_DBTYPE$", "Oracle");
			        		else if(driverClass.contains("sqlserver"))
			        			 ip.setVariable("$PC_REPO_DBTYPE$", "SQLServer");
			        		else if(driverClass.contains("db2"))
			        			ip.setVariable("$PC_REPO_DBTYPE$", "DB2_Adapter");
			        		
			        	 ip.setVariable("$AM_SID$",HomeRepoAttributeUtil.getAttributeValue("SID",conn));
		        		 ip.setVariable("$AM_UID$", uName);
		        		 // This holds the decrypted password when decryption and the first
		        		 // connection worked; otherwise it holds the value exactly as read from
		        		 // the file.
		        		 ip.setVariable("$AM_PWD$", pwd);
		                 ip.setVariable("$JDBC_URL$", dbURL);
		                 ip.setVariable("$DRIVER_CLASS$", driverClass);                
		                 ip.setVariable("$HOME_PLATFORM_ID$", homeDbPlatformId);
	        		
	        		
	        }
	        catch (Exception ioe) {
	        	 ip.setVariable("$INVALID_INSTALL$", "1");
	        	 ip.setVariable("$INVALID_INSTALL_MSG$", "Could not validate the old Installation Folder, Please provide valid information");
	        	abortSilentInstallation();
	        	 throw new RuntimeException("error while reading amhome  property "+ ioe);	           
	        }
		
		
	}

	/**
	 * Nothing is undone on uninstall, and both status messages are empty.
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
	

}
