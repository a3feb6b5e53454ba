/*
 * Records the start of a product patch in the home database. It reads connection and patch details
 * from installer variables, opens a JDBC connection and settles the database type. It then picks
 * that database's current-date keyword and registers the patch start only if the version and patch
 * number are not yet registered. Any failure sets PRODUCT_PATCH_REGISTRATION_FAILED, aborts a
 * silent installation and rethrows as a RuntimeException. The connection is closed on every path.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RegisterProductPatchCustomCodeAction extends AbstractInstallerAction {

	/**
	 * These static fields are overwritten from installer variables at the start of each install
	 * call, so they hold only the latest run's values and are shared by all instances.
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
		Logger log=Logger.getLogger(RegisterProductPatchCustomCodeAction.class);
		log.debug("Registering product patch");
			
		//get database information from Installer Script panel
		dbType =ip.substitute("$PC_REPO_DBTYPE$");
		host =ip.substitute("$AM_HOST$");
		port =ip.substitute("$AM_PORT$");
		schema =ip.substitute("$AM_SCHEMA$");
		uid =ip.substitute("$AM_UID$");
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
		
		// Key/value settings for CreateJDBCConnection.getHomeConnection(args), used only when a
		// database type was configured.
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
        // The resource bundle path is the install directory with a fixed relative path appended,
        // so userInstallDir must already carry no trailing separator the constant does not expect.
        args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir + InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH); 
        // Trimmed here so the SQL Server owner check below treats a database name of only spaces
        // as empty.
        args.put(InstallerConstants.AM_DATABASE, homeDatabase.trim());
        args.put(InstallerConstants.ADMIN_UID,adminUID);
        args.put(InstallerConstants.ADMIN_PWD,adminPWD);
        
        
        Connection conn = null;
		RegisterProduct registerProduct = new RegisterProduct();
		String startDateKeyword = null;
		
		try{
			//create connection for Oracle/DB2/SQLSERVER
			if(dbType==null || dbType.trim().length()==0) {
				// With no configured type, the connection is built from the driver class and JDBC
				// URL with the type guessed from the driver class (as UpdateProductPatch does), and
				// the type is then read from the database itself. dbType must be non-null after
				// this, because the type check below calls toUpperCase on it.
				dbType = UpdateProductPatchCustomCodeAction.getDbTypeFromDriverClass(driverClass);
				conn = CreateJDBCConnection.getHomeConnection(driverClass, jdbcURL, dbType, schema, uid, pwd);
				dbType=registerProduct.getDbtypeFromDatabase(conn, platformId);
			}else {
				conn = CreateJDBCConnection.getHomeConnection(args);
			}
			
			log.debug(this.getClass() + " dbtype is " + dbType);
			// Matching is on the upper-cased type, so "sqlserver" or "Microsoft_SQL_Server" both
			// land here, and the type is then normalised to MICROSOFT_SQL_SERVER.
			if (dbType.toUpperCase().contains("SQLSERVER")||dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER"))
			{	
				//create startdateKeyword to insert timestamp into database
				//set use owner to database if database is given
				dbType="MICROSOFT_SQL_SERVER";
				// The owner is the configured database, falling back to the SID when that is
				// blank: with AM_DATABASE "" and SID "AMDB" the statement is "USE AMDB"; with both
				// blank no USE is issued.
				String owner = args.get(InstallerConstants.AM_DATABASE);
				if(owner==null || owner.trim().length()==0){
					owner = args.get(InstallerConstants.SID);
				}
				if(owner!=null && owner.trim().length()>0){
					String lstrUseOwnerStmt="USE "+owner;
					ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
				}
				startDateKeyword = InstallerConstants.SQL_SERVER_CURRENT_DATE;
			}else if (dbType.toUpperCase().contains("DB2")) 
			{
				startDateKeyword = InstallerConstants.DB2_CURRENT_DATE;
			}else
			{
				startDateKeyword = InstallerConstants.ORACLE_CURRENT_DATE;
			}
			
			log.debug(this.getClass() + " conn " + conn + "version " + version + " patch number  "
					+ patchNumber);
			
			// Registration happens only when isProductPatchRegistered returns 0, so rerunning the
			// installer for an already registered version and patch number skips the insert
			// without error.
			if (registerProduct.isProductPatchRegistered(conn, version,patchNumber) == 0)
			{
				log.debug(this.getClass() + " about to register the patch ");
				// The start-date keyword is passed as SQL text rather than a value, so the
				// database stamps its own current time.
				registerProduct.registerProductPatchStart(conn, version, patchNumber, patchDesc, startDateKeyword);
				log.info("Product patch registered!");
				log.info(ip.substitute("$PRODUCT_PATCH_REGISTRATION_FAILED$"));
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			log.error("error registring installation "+e);
			// The variable lets later installer steps see that registration failed.
			ip.setVariable("PRODUCT_PATCH_REGISTRATION_FAILED", 1);
			abortSilentInstallation();
			// The thrown message carries only the exception's text, not the exception itself as a
			// cause.
			throw new RuntimeException("Error registering Installation "+e);
		}
		finally
		{
			// Close errors are only logged so they never replace an exception already propagating
			// from the try block.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ce) {
					log.error("error closing connection " + ce);
				}
			}
		}
		
	}

	/**
	 * Uninstall does nothing, so a registered patch row stays in the database after uninstall.
	 */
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
