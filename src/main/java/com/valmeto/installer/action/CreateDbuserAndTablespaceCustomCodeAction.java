/*
 * Creates the repository's database user (schema) and its data and index tablespaces during
 * installation, working through an administrator connection. install reads installer variables,
 * normalizes the database type, packs the values into an argument map and loads a
 * database-specific CreateSchemaAndTablespace implementation by class name. It first checks that
 * none of the target objects exist, then creates tablespaces, the schema and file groups in that
 * order, and finally confirms that the data tablespace, index tablespace and schema are visible.
 * Each failure handled in the main try writes $CREATE_DB_ERROR_MSG$ and sets $CREATE_DB_ERROR$ to
 * 2, and the admin connection is closed in a finally block.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.CreateSchemaAndTablespace;
import com.valmeto.installer.step.impl.CreateSchemaAndTablespaceForMicrosoftSqlServer;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateDbuserAndTablespaceCustomCodeAction extends
		AbstractInstallerAction {

	/**
	 * Connection and naming values read from installer variables in install; they stay on the
	 * instance after the call.
	 */
	String dbType = null;
	String host = null;
	String port = null;
	String uid = null;
	String sid = null;
	String pwd = null;
	String dTspace = null;
	/**
	 * Starts as "-1", but install overwrites it with the $AM_DATA_FILE_SIZE$ value, trimmed when
	 * it is not null.
	 */
	String dTspaceSize = "-1";
	String dFileLoc = null;
	String iTspace = null;
	String iTspaceSize = "-1";
	String iFileLoc = null;
	String amDatabase = null;
	String objectDDLLoc = null;

	/**
	 * Administrator values; install fills adminUid and adminPwd, which become the UID and PWD
	 * entries of the argument map.
	 */
	String adminHost=null;
	String adminPort=null;
	String adminUid=null;
	String adminSid=null;
	String adminPwd=null;
	String adminTspace=null;
	String createTableSpaces=null;
	Logger log = null;
    
	/**
	 * Looks up the class logger and also stores it in the log field, which starts as null, so
	 * install calls this before it logs anything.
	 */
	Logger getLogger() {
		log = Logger
				.getLogger(CreateDbuserAndTablespaceCustomCodeAction.class);
		return log;
	}

	public CreateDbuserAndTablespaceCustomCodeAction() {
		 

	}

	/**
	 * Runs the whole create sequence. Errors inside the main try are wrapped in RuntimeException
	 * rather than InstallException, after the error variables are set and a silent installation is
	 * aborted; an early return still closes the connection in the finally block.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		log = getLogger();
		log.debug(getClass() + "  Creating db user and tablespace ");
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		amDatabase = ip.substitute("$AM_DATABASE$");
		dTspaceSize = ip.substitute("$AM_DATA_FILE_SIZE$");
		// Sizes are trimmed so surrounding whitespace is not passed on to the create calls; a null
		// value is left as it is.
		if (dTspaceSize != null)
			dTspaceSize = dTspaceSize.trim();
		dFileLoc = ip.substitute("$AM_DATA_FILE_LOC$");
		iTspaceSize = ip.substitute("$AM_IDX_FILE_SIZE$");
		if (iTspaceSize != null)
			iTspaceSize = iTspaceSize.trim();
		iFileLoc = ip.substitute("$AM_IDX_FILE_LOC$");
		adminUid=ip.substitute("$ADMIN_UID$");
		adminPwd=ip.substitute("$ADMIN_PWD$");
		adminTspace=ip.substitute("$ADMIN_TSPACE$");
		createTableSpaces=ip.substitute("$CREATE_TABLESPACES$");
		
        // Any type containing SQLSERVER, in any letter case, maps to the single name used below to
        // pick the implementation; for example "SqlServer" becomes MICROSOFT_SQL_SERVER.
        if(dbType.toUpperCase().contains("SQLSERVER")){
        	dbType = "MICROSOFT_SQL_SERVER";
        }
        
		 log.debug(getClass() + " create tablespaces variable value =   "+createTableSpaces);
		 log.debug(getClass() + " cadmin uid is  =   "+adminUid);
		 log.debug(getClass() + " home user name is  =   "+uid);

		// UID and PWD carry the administrator account used to open the connection, while AM_UID
		// and AM_PWD carry the repository user that createSchema receives with the map.
		Map args = new HashMap();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.UID, adminUid);
		args.put(InstallerConstants.PWD, adminPwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.AM_UID, uid);
		args.put(InstallerConstants.AM_PWD, pwd);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.DATA_FILE, dFileLoc);
		args.put(InstallerConstants.INDEX_FILE, iFileLoc);
		args.put(InstallerConstants.DTSPACE_SIZE, dTspaceSize);
		args.put(InstallerConstants.ITSPACE_SIZE, iTspaceSize);
		args.put(InstallerConstants.CREATE_TABLESPACES, createTableSpaces);
		args.put(InstallerConstants.AM_DATABASE, amDatabase);

         dbType = (String) args.get(InstallerConstants.DBTYPE);
	        if(dbType.toUpperCase().contains("SQLSERVER")){
	        	dbType = "MICROSOFT_SQL_SERVER";
	        }
    		// The suffix completes the implementation class name loaded below: ORACLE gives
    		// CreateSchemaAndTablespaceForOracle and MICROSOFT_SQL_SERVER gives
    		// CreateSchemaAndTablespaceForMicrosoftSqlServer; any other type leaves it empty.
    		String appenderString = "";
    		if ("ORACLE".equalsIgnoreCase(dbType)) {
    			appenderString = "Oracle";
    		} else if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)) {
    			appenderString = "MicrosoftSqlServer";
    		} else if ("DB2".equalsIgnoreCase(dbType)) {
    			appenderString = "DB2";
    		}
    		
			Connection conn = CreateJDBCConnection.getAdminConnection(args);
		log.debug(getClass() + " got Admin connection "+conn);	
	
		CreateSchemaAndTablespace createSchemaAndTablespace=null;
		String className="";
		String errorMsg="";
		try {
			 log.debug( "data table space is "+ dTspace);
			 log.debug( "index  table space is "+ iTspace);
			 log.debug( "db Type is  "+ dbType);
			 // Set by any of the three existence checks, so all clashes are collected into
			 // errorMsg before the method returns.
			 boolean objectAlreadyExists=false;
			   // load the implementation for the selected database type
			   className="com.valmeto.installer.step.impl.CreateSchemaAndTablespaceFor"+ appenderString;
			    createSchemaAndTablespace = (CreateSchemaAndTablespace)Class.forName(className).newInstance();
			// Tablespaces are checked and created only when $CREATE_TABLESPACES$ is exactly "1";
			// any other value, including null, skips both steps.
			if("1".equals(createTableSpaces)) {
				try	{       
					if(createSchemaAndTablespace.doesTablespaceExistsInDBATablespaces(conn,dTspace,amDatabase)){
						log.error("Tablespace "+dTspace+" already exists Please provide another name");
				
						// This first message replaces errorMsg, and the index and schema messages
						// append to it, so when both tablespaces are taken the text names both.
						errorMsg="Tablespace "+dTspace+" already exists Please provide another name \n";
						ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
						ip.setVariable("$CREATE_DB_ERROR$", 2 );
						objectAlreadyExists=true;
					}
				}catch(Exception electbs){
					log.error("error checking the existance of  tablespace "+ dTspace + electbs.getMessage());
					
					errorMsg="Error checking the existance of Tablespace "+ dTspace;
					ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
					ip.setVariable("$CREATE_DB_ERROR$", 2 );
					throw electbs;
					
				}
				try {
					if(createSchemaAndTablespace.doesTablespaceExistsInDBATablespaces(conn,iTspace,amDatabase)){
						log.error("Tablespace "+iTspace+" already exists Please provide another name");
						errorMsg=errorMsg+"Tablespace "+iTspace+" already exists Please provide another name \n ";
						ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
						ip.setVariable("$CREATE_DB_ERROR$", 2 );	
						objectAlreadyExists=true;
					}
					
				}catch(Exception electbs){
					log.error("error checking the existance of  tablespace "+ iTspace + electbs.getMessage());
					
					
					errorMsg="Error checking the existance of Tablespace "+ iTspace;
					ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
					ip.setVariable("$CREATE_DB_ERROR$", 2 );
					throw electbs;
					
				}
			}
			try {
				// The schema check runs whatever the tablespace flag is, looking up uid inside
				// amDatabase.
				if(createSchemaAndTablespace.doesSchemaExists(conn,uid,amDatabase)){
					
					log.error("Schema  "+uid+" already exists Please provide another name");
					errorMsg=errorMsg+"repository  "+uid+" already exists Please provide another name";
					ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
					ip.setVariable("$CREATE_DB_ERROR$", 2 );
					objectAlreadyExists=true;
					
				}
			}catch(Exception electbs){
				log.error("error checking the existance of  schema "+ uid + electbs.getMessage());
				
				errorMsg= "Error checking the existance of schema "+ uid ;
				ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
				ip.setVariable("$CREATE_DB_ERROR$", 2 );
				throw electbs;
				
			}
			// Returning here creates nothing; $CREATE_DB_ERROR$ is already 2 with every clash
			// listed, and the finally block still closes the connection.
			if(objectAlreadyExists) {
				return;
			}
			if("1".equals(createTableSpaces)) {
				try{
					// Appending "" turns a null size into the text "null"; a value trimmed
					// earlier, such as " 300 ", arrives as "300".
					createSchemaAndTablespace.createTablespace(conn, dTspace, dTspaceSize+"", dFileLoc);
					createSchemaAndTablespace.createTablespace(conn, iTspace, iTspaceSize+"", iFileLoc);
	             }catch(Exception ecretbs){
					
					log.error("error creating tablespaces "+ ecretbs.getMessage());
					errorMsg= "Error creating tablespaces, Please check the logs " ;
					ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
					ip.setVariable("$CREATE_DB_ERROR$", 2 );
					throw ecretbs;
				}
				
			}
			try {
				 // createSchema gets the whole map, including the repository user and password;
				 // its return value is only logged.
				 log.info("schema  created "+ createSchemaAndTablespace.createSchema(args,conn));
			}catch(Exception ecrs){
				log.error("error creating  schema "+ uid + ecrs.getMessage());
				
				errorMsg="Error creating schema "+ uid ;
				ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
				ip.setVariable("$CREATE_DB_ERROR$", 2 );
				throw ecrs;
				
			}
				
			// File groups are created after the schema step and also receive amDatabase, using the
			// same sizes and file locations as the tablespace step.
			if("1".equals(createTableSpaces)) {
						try{
							createSchemaAndTablespace.createFileGroup(conn, dTspace, dTspaceSize+"", dFileLoc,amDatabase);
							createSchemaAndTablespace.createFileGroup(conn, iTspace, iTspaceSize+"", iFileLoc,amDatabase);
						 }catch(Exception ecfergs){
							
							log.error("error creating filegroups "+ ecfergs.getMessage());
							errorMsg="Error creating filegroups, Please check the logs " ;
							ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
							ip.setVariable("$CREATE_DB_ERROR$", 2 );
							throw ecfergs;
						}
			}
			// These post-creation checks confirm each object is visible. A missing data tablespace,
			// index tablespace or schema records the error and aborts a silent installation.
			if(!createSchemaAndTablespace.doesTablespaceExistsInDBATablespaces(conn,dTspace,amDatabase)){
				log.error("Tablespace "+dTspace+" did not get Created ");	
				errorMsg=errorMsg+"Tablespace "+dTspace+" did not get Created please contact ILM administrator";
				ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
				ip.setVariable("$CREATE_DB_ERROR$", 2 );
				this.abortSilentInstallation();
				return ;
			}
			if(!createSchemaAndTablespace.doesTablespaceExistsInDBATablespaces(conn,iTspace,amDatabase)){
				log.error("Tablespace "+iTspace+" did not get Created ");	
				
				// Unlike the data tablespace case, this message replaces errorMsg instead of
				// appending to it.
				ip.setVariable("$CREATE_DB_ERROR_MSG$", "Tablespace "+iTspace+" did not get Created please contact ILM administrator" );
				ip.setVariable("$CREATE_DB_ERROR$", 2 );	
				this.abortSilentInstallation();
				return ;
			}
			if(!createSchemaAndTablespace.doesSchemaExists(conn,uid,amDatabase)){
				log.error("Schema  "+uid+" did not get created ");	
				ip.setVariable("$CREATE_DB_ERROR_MSG$", "uid "+uid+" did not get created please contact ILM administrator" );
				ip.setVariable("$CREATE_DB_ERROR$", 2 );	
				this.abortSilentInstallation();
				return ;
			}
			 
			
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
			ip.setVariable("$CREATE_DB_ERROR$", 2 );
			this.abortSilentInstallation();
			throw new RuntimeException(sqle);
		}
		catch(Exception e){
			ip.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg );
			ip.setVariable("$CREATE_DB_ERROR$", 2 );	
			log.error(e.getMessage());
			this.abortSilentInstallation();
			throw new RuntimeException(e);
		}
		finally {
			// Runs on every exit, including the early returns; a failure to close is only logged,
			// so it cannot replace an exception already in flight.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException closeEx) {
					log.error("error closing admin connection " + closeEx.getMessage());
				}
			}
		}

		log.debug(" finished creating schema and tablespace");

	}


	/**
	 * Nothing is removed on uninstall, so a created user and created tablespaces stay in the
	 * database.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
		
	}

	public String getInstallStatusMessage() {
		return "";
	}

	public String getUninstallStatusMessage() {
		return "";
	}
	/**
	 * Standalone check against a SQL Server instance: it opens the admin connection with the same
	 * map keys install uses, then prints doesSchemaExists before and after createSchema, passing a
	 * null uid.
	 */
	public static void main(String arg[]) throws Exception {
		
		String dbType = "SQLSERVER";
		String uid = "sa";
		String pwd = "<PASSWORD>";
		String sid = "master";
		String port = "1433";
		String host = "10.74.40.46";
		String dTspace = "test5_data";
		String iTspace = "test5_index";
		String dFileLoc = "d:\\datafiles\\tstfile_data.mdf";
		String iFileLoc = "d:\\datafiles\\tstfile_index.mdf";
		String homeDbName = "testdb20";
		int dTspaceSize = 300;
		int iTspaceSize = 200;

		Map args = new HashMap();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.AM_UID, "test20");
		args.put(InstallerConstants.AM_PWD, "<AM_PASSWORD>");
		args.put(InstallerConstants.AM_DATABASE, homeDbName);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.DATA_FILE, dFileLoc);
		args.put(InstallerConstants.INDEX_FILE, iFileLoc);
		args.put(InstallerConstants.DTSPACE_SIZE, dTspaceSize + "");
		args.put(InstallerConstants.ITSPACE_SIZE, iTspaceSize + "");

		Connection conn = CreateJDBCConnection.getAdminConnection(args);
		CreateSchemaAndTablespaceForMicrosoftSqlServer createSchema = new CreateSchemaAndTablespaceForMicrosoftSqlServer();
		System.out.println(createSchema.doesSchemaExists(conn,null,homeDbName));
		System.out.println(createSchema.createSchema(args, conn));
		System.out.println(createSchema.doesSchemaExists(conn,null,homeDbName));

	}

}
