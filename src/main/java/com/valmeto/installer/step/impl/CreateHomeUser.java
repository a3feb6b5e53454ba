/*
 * Resets the home admin user on one connection. `Run` deletes the old user rows and inserts a
 * vendor-specific user row with an encrypted password. It then replaces the role row of user 0 for
 * role product 1. SQL Server connections first switch to the target database. Errors are logged
 * and returned as 1, success returns 0, and the connection is closed in `finally`.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateHomeUser
{
    /**
     * This field is reassigned by every call to `getLogger`.
     */
    public Logger log;
	public Logger getLogger()
	{
		log = Logger.getLogger(CreateHomeUser.class);
		return log;
	}


  /**
   * These are static and shared by all instances; only `dbType` is read after they are assigned.
   */
  static String dbType = null, host = null, port = null, uid = null, sid = null, pwd = null;



  public int Run(Map<String,String> args)
  {
	  
	    log = getLogger();
	     
		// Get all the values from the argument map.
		
		
		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		uid = args.get(InstallerConstants.UID);
		sid = args.get(InstallerConstants.SID);
		pwd = args.get(InstallerConstants.PWD);		
		Connection conn = null;

   
    try
    {
      

     
      getLogger().info("Performing home insert params");
      // After this normalization, every vendor check below compares against MICROSOFT_SQL_SERVER.
      if(dbType.toUpperCase().contains("SQLSERVER")){
    	  dbType = "MICROSOFT_SQL_SERVER";      
      }
      
      // Clear old user information
      String lstrStatement = Statements.DELETE_FROM_AM_USERS;
      // The delete is logged here but runs only after the connection and the encryptor exist.
      log.debug("Executing: " + lstrStatement);
      

      
	      conn = CreateJDBCConnection.getHomeConnection(args);
	      if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
	    	     String owner = args.get(InstallerConstants.AM_DATABASE);
	    	     if(owner == null || owner.trim().length() == 0 ){
	    	    	  owner = args.get(InstallerConstants.SID);
	    	      }
	    	     String lstrUseOwnerStmt = "USE " + owner;
	    	     ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
	    	    }
	      // The encryptor is built from the connection, so it must come after the `USE` switch.
	      Encryptor enc = new Encryptor(conn);
	      
	      log.debug("encrypting the password......");
	      String encPwd = enc.encrypt("amadmin");
	      log.debug("password encrypted");
	      // With autocommit off, the deletes and inserts that follow stay in one JDBC transaction
	      // instead of committing one by one.
	      conn.setAutoCommit(false);
			
			ProcessSQL.executeUpdate(conn, lstrStatement,true);
	      // The DB2 check uses a case-sensitive `startsWith`. For a type that matches no branch,
	      // `lstrStatement` still holds the DELETE text, and that delete runs again below.
	      if (dbType.equalsIgnoreCase("ORACLE"))
	      {
	        lstrStatement =
	          Statements.PLATFORM_CREATE_USER_ORACLE.replace("&encPwd", encPwd);
	      }
	      else if (dbType.startsWith("DB2"))
	      {
	        lstrStatement =
	          Statements.PLATFORM_CREATE_USER_DB2.replace("&encPwd",encPwd);
	      }
	      else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
	      {
	    	  lstrStatement =
	    	          Statements.PLATFORM_CREATE_USER_MICROSOFT_SQL_SERVER.replace("&encPwd",encPwd);
	      	 
	      }
	      
		
			getLogger().debug("Executing: "+lstrStatement);

	      if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
	  	        // `IDENTITY_INSERT` is switched on only around this insert, so the statement can
	  	        // give AM_USERS' identity column an explicit value.
	  	        ProcessSQL.executeNOReturnValue(conn, Statements.SET_IDENTITY_INSERT_ON.replace("&tableName","AM_USERS"));
	            ProcessSQL.executeUpdate(conn, lstrStatement,true);
	            ProcessSQL.executeNOReturnValue(conn, Statements.SET_IDENTITY_INSERT_OFF.replace("&tableName","AM_USERS"));
	  	    }
	  	    else{
	  	        ProcessSQL.executeUpdate(conn, lstrStatement,true);
	  	    }
		
		// Create admin home user role (role is set to administrator)
	      lstrStatement =
	        "DELETE FROM AM_USER_ROLES WHERE USER_ID = 0 AND ROLE_PRODUCT_ID =1";

	      getLogger().debug("Executing: "+lstrStatement);
	      // Deleting first means a rerun replaces the admin role row instead of adding a second
	      // one.
	      ProcessSQL.executeUpdate(conn, lstrStatement,true);

	      
	      String dateCol = "";
	      String name = "";
	      String value = "";
	      // Oracle and DB2 take USER_ROLE_ID from the sequence AM_USER_ROLES_S. SQL Server leaves
	      // the column out of the insert.
	      if (dbType.equalsIgnoreCase("ORACLE"))
	      {
	        name = "USER_ROLE_ID,";
	        value = "AM_USER_ROLES_S.nextval,";
	        dateCol = "SYSDATE";
	      }
	      else if (dbType.startsWith("DB2"))
	      {
	        name = "USER_ROLE_ID,";
	        value = "NEXT VALUE FOR AM_USER_ROLES_S,";
	        dateCol = "CURRENT TIMESTAMP";
	      }
	      else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
	      {
	    	  name = "";
		      value = "";
		      dateCol = "GETDATE()";
	      }

	      // For Oracle this builds "INSERT INTO AM_USER_ROLES
	      // (USER_ROLE_ID,USER_ID,ROLE_PRODUCT_ID,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)
	      // VALUES (AM_USER_ROLES_S.nextval,0,1,SYSDATE,0,SYSDATE,0)".
	      lstrStatement = "INSERT INTO AM_USER_ROLES (" + 
	                      name + 
	                      "USER_ID,ROLE_PRODUCT_ID,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
	                      " VALUES (" + 
	                      value + 
	                      "0,1,"
	                      + dateCol + ",0," + dateCol + ",0)";

	      getLogger().debug("Executing: "+lstrStatement);
	      ProcessSQL.executeUpdate(conn, lstrStatement,true);

      return 0;

    }

    catch (SQLException sqle)
    {
      // SQL failures are not rethrown; the caller sees only the return code 1, and the SQLSTATE
      // and message go to the log.
      getLogger().error("Error occured in HomeInsertUser.  SQLSTATE code: " + 
                    sqle.getSQLState());
      getLogger().error("SQLException message: " + sqle.getMessage());   
     
      return 1; 
    }
    catch (Exception e) 
    {
        getLogger().error("caught unknown exception in HomeInsertUser: " + 
                      e.getMessage(), e);
      return 1;
    }
    finally{
		if (conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}	
	}
  }
}
