/*
 * Records the finish of a product patch and then runs the platform upgrade. It reads the same
 * installer variables and opens the home connection in the same way as the start-registration
 * action, choosing the same per-database current-date keyword. Next it stamps the patch finish
 * and, for installations of type PRODUCT, updates the product record. It then hands the connection
 * settings map to UpgradeProductPlatform. Failures set UPDATE_PRODUCT_PATCH_FAILED, abort a silent
 * installation and rethrow with the cause attached. It also supplies getDbTypeFromDriverClass,
 * which the start-registration action calls.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.valmeto.installer.step.impl.UpgradeProductPlatform;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpdateProductPatchCustomCodeAction extends AbstractInstallerAction {
	
	/**
	 * As in the start-registration action, these statics are reassigned on every install call and
	 * shared by all instances.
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
	static String userInstallDir = null;
	static String adminUID = null;
	static String adminPWD = null;
	
	@SuppressWarnings("static-access")
	public void install(InstallerProxy ip) throws InstallException 
	{
		Logger log = Logger.getLogger(UpdateProductPatchCustomCodeAction.class);
		log.debug("Updating product patches  start ...");
		
		//get database information from Installer Script panel
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid=ip.substitute("$AM_SID$");
		pwd=ip.substitute("$AM_PWD$");
		dTspace=ip.substitute("$AM_D_TSPACE$");
		iTspace=ip.substitute("$AM_I_TSPACE$");
		userInstallDir=ip.substitute("$USER_INSTALL_DIR$");
		String homeDatabase=ip.substitute("$AM_DATABASE$");
		adminUID=ip.substitute("$ADMIN_UID$");
		adminPWD = ip.substitute("$ADMIN_PWD$");
		String patchNumber=ip.substitute("$INSTALLATION_NAME$");
		String version = ip.substitute("$INSTALLATION_VERSION$");
		String patchDesc = ip.substitute("$INSTALLATION_DESC$");
		String platformId = ip.substitute("$HOME_PLATFORM_ID$");
		String jdbcURL = ip.substitute("$JDBC_URL$");
		String driverClass = ip.substitute("$DRIVER_CLASS$");
		
		Map <String, String> args = new HashMap<String, String>();
        args.put(InstallerConstants.DBTYPE, dbType);
        args.put(InstallerConstants.HOST, host); 
        args.put(InstallerConstants.PORT, port);
        args.put(InstallerConstants.SCHEMA, schema);
        args.put(InstallerConstants.UID, uid);
        args.put(InstallerConstants.PWD, pwd);
        args.put(InstallerConstants.SID, sid);
        args.put(InstallerConstants.DTSPACE, dTspace);
        args.put(InstallerConstants.ITSPACE, iTspace);
        args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir + InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH); 
        args.put(InstallerConstants.AM_DATABASE, homeDatabase.trim());
        args.put(InstallerConstants.ADMIN_UID,adminUID);
        args.put(InstallerConstants.ADMIN_PWD,adminPWD);
        
        
        Connection conn = null;
		RegisterProduct registerProduct = new RegisterProduct();
		String currentDateKeyword = null;
		
		try{
			//create connection for Oracle/DB2/SQLSERVER
			if(dbType==null || dbType.trim().length()==0) {
				// An unsupported driver class throws here, which lands in the catch block and
				// marks the update as failed.
				dbType= getDbTypeFromDriverClass(driverClass);
				conn = CreateJDBCConnection.getHomeConnection(driverClass, jdbcURL, dbType, schema, uid, pwd);
				// The type read from the database replaces the driver-based guess, but the args
				// map still holds the originally configured value because it was filled before
				// detection.
				dbType=registerProduct.getDbtypeFromDatabase(conn, platformId);
			}else {
				conn = CreateJDBCConnection.getHomeConnection(args);
			}
			
			if (dbType.toUpperCase().contains("SQLSERVER")||dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER"))
			{	
				//create startdateKeyword to  insert timestamp 
				//set use owner to database if database is given
				dbType="MICROSOFT_SQL_SERVER";
				// The owner is the database name, or the SID when that is blank; a USE statement
				// runs only when one of them is non-blank.
				String owner = args.get(InstallerConstants.AM_DATABASE);
				if(owner==null || owner.trim().length()==0){
					owner = args.get(InstallerConstants.SID);
				}
				if(owner!=null && owner.trim().length()>0){
					String lstrUseOwnerStmt="USE "+owner;
					ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
				}
				currentDateKeyword = InstallerConstants.SQL_SERVER_CURRENT_DATE;
			}else if (dbType.toUpperCase().contains("DB2")) 
			{
				currentDateKeyword = InstallerConstants.DB2_CURRENT_DATE;
			}else
			{
				currentDateKeyword = InstallerConstants.ORACLE_CURRENT_DATE;
			}	
			
			// The finish is stamped with the database's own current time through the keyword, for
			// the same version and patch number the start-registration action recorded.
			registerProduct.registerProductPatchFinish(conn, version,patchNumber,patchDesc,currentDateKeyword);
			log.debug("updating am_products  version "+version+ "  patch number "+patchNumber);
			// Appending "" turns a null variable into "null", so the comparison cannot throw and
			// simply fails to match PRODUCT.
			if(InstallerConstants.PRODUCT.equalsIgnoreCase((ip.getVariable("$INSTALLATION_TYPE$")+"").trim())) {
				registerProduct.updateAMProducts(conn, version,patchNumber);
				log.debug("updted am_products");
			}
			log.debug("Updating product patches  end ...");
			
			UpgradeProductPlatform upgradeProductPlatform = new UpgradeProductPlatform();
			// The upgrade gets the settings map rather than this connection, and runs only after
			// the patch finish and any product update succeeded.
			upgradeProductPlatform.Run(args);
			log.debug("Installation Successfully Completed !!");
		}
		catch(Exception e)
		{
			log.error("Error Updating Patch information", e);
			ip.setVariable("UPDATE_PRODUCT_PATCH_FAILED", 1);
			abortSilentInstallation();
			
			// Unlike the start-registration action, the original exception is kept as the cause.
			throw new RuntimeException("not able to register the product ",e);
		}
		finally
		{
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception ce) {
					// Close failures are logged at debug level only, so they never hide the
					// exception from the try block.
					log.debug("Unable to close connection", ce);
				}
			}
		}
		
	}
	/**
	 * Checks are made in order ORACLE, DB2, SQLSERVER on the upper-cased class name, so
	 * "oracle.jdbc.OracleDriver" gives "ORACLE" and "com.microsoft.sqlserver.jdbc.SQLServerDriver"
	 * gives "MICROSOFT_SQL_SERVER". Any other name throws, and a null name fails on the first
	 * toUpperCase call.
	 */
	static String getDbTypeFromDriverClass(String driverClass) throws Exception {
	   if(driverClass.toUpperCase().contains("ORACLE")) {
		  return "ORACLE";
	   }else if(driverClass.toUpperCase().contains("DB2")) {
		 return "DB2";
	   }else if(driverClass.toUpperCase().contains("SQLSERVER")) {
	     return "MICROSOFT_SQL_SERVER";
	   }else {
		  throw new Exception("Database Type not supported");
	   }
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
}
