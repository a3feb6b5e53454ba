/*
 * Creates the administrator account as user 0 and grants it role product 1. Run resolves the
 * company name and admin e-mail from Args, truncates and quote-escapes them, and encrypts the
 * initial password with an Encryptor on the target connection. It deletes user 0 and inserts it
 * again using a per-database INSERT. It then deletes and reinserts that user's AM_USER_ROLES row
 * for product 1. Errors are logged and returned as code 1, and the connection is closed in the
 * finally block.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Add amadmin administrator user to AM_USERS table
 * after creation of the Data Repository.
 *
 */
public class HomeInsertUser extends StepPlugin {
	public int Run(String[] Args) {
		// Args needs at least three entries: the resource name, the company name and the admin
		// e-mail.
		final int RESOURCE = 0;
		final int COMPANY = 1;
		final int ADMINEMAIL = 2;	
		
		Connection conn = null;
		
		try {
			String lstrResource = Args[RESOURCE];
			
			DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
			
			NameResolver nr = getManifest().getNameResolver();
	        String dbType = nr.Resolve(dbDef.getType());
	        
			getLogger().info("Performing home insert params");
			String lstrCompanyName = nr.Resolve(Args[COMPANY]);
			// Truncation counts raw characters before quotes are escaped, so a 60-character
			// company name keeps its first 50.
			lstrCompanyName=((lstrCompanyName!=null && lstrCompanyName.length()>50)?lstrCompanyName.substring(0,50):lstrCompanyName);
			String lstrAdminEmail = nr.Resolve(Args[ADMINEMAIL]);
			// Escape single quotes for use inside SQL string literals
			lstrCompanyName = lstrCompanyName != null ? lstrCompanyName.replace("'", "''") : null;
			lstrAdminEmail = lstrAdminEmail != null ? lstrAdminEmail.replace("'", "''") : null;
			
			String lstrStatement;
			lstrStatement = "DELETE FROM AM_USERS WHERE  USER_ID = 0";
			getLogger().debug("Executing: " + lstrStatement);
			
			conn = dbDef.getConnection();
			Encryptor enc = new Encryptor(conn);
			// Uses the single-argument encrypt, unlike HomeInsertParams, which encrypts with a key
			// it has just generated.
			String encPwd = enc.encrypt("amadmin");
			
			ProcessSQL processorSQL = new ProcessSQL();
			// Deleting user 0 first lets the step be rerun without a duplicate key on the fixed
			// USER_ID 0.
			processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
			
			// The three INSERT variants differ only in column-name case and in the date function
			// used for START_DATE_ACTIVE, CREATION_DATE and LAST_UPDATE_DATE.
			if(dbType.equalsIgnoreCase("ORACLE"))
				lstrStatement = "INSERT INTO am_users(user_id, user_name, full_name, organization_name, email_address, enabled_flag,start_date_active," +
    								"encrypted_password, require_password_change_flag,creation_date,created_by_amuid,last_update_date,last_updated_by_amuid" +
    								" ) VALUES (0, 'AMADMIN', 'Vallaza Administrator','" + lstrCompanyName
      	          			 		+ "', '" + lstrAdminEmail + "', 'Y'," + "SYSDATE, '"
      	          			 		+ encPwd +"', 'Y',"+"SYSDATE, 0, SYSDATE," + "0)";

			else if(dbType.startsWith("DB2"))
				lstrStatement = "INSERT INTO am_users(user_id, user_name, full_name, organization_name, email_address, enabled_flag,start_date_active," +
    								"encrypted_password, require_password_change_flag,creation_date,created_by_amuid,last_update_date,last_updated_by_amuid" +
    								" ) VALUES (0, 'AMADMIN', 'Vallaza Administrator','" + lstrCompanyName
      	          			 		+ "', '" + lstrAdminEmail + "', 'Y'," + "CURRENT TIMESTAMP, '"
      	          			 		+ encPwd +"', 'Y',"+"CURRENT TIMESTAMP, 0, CURRENT TIMESTAMP," + "0)";

			else if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
				lstrStatement = "INSERT INTO AM_USERS(USER_ID, USER_NAME, FULL_NAME, ORGANIZATION_NAME, EMAIL_ADDRESS, ENABLED_FLAG,START_DATE_ACTIVE," +
								"ENCRYPTED_PASSWORD, REQUIRE_PASSWORD_CHANGE_FLAG,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID" +
								" ) VALUES (0, 'AMADMIN', 'Vallaza Administrator','" + lstrCompanyName
								+ "', '" + lstrAdminEmail + "', 'Y'," + "GETDATE(), '"
								+ encPwd +"', 'Y',"+"GETDATE(), 0, GETDATE()," + "0)";

			getLogger().debug("Executing: " + lstrStatement);

			// On SQL Server USER_ID is inserted explicitly as 0, so IDENTITY_INSERT is switched on
			// just around this insert and then off again; a commit follows only when auto-commit
			// is off.
			if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
			   ProcessSQL.executeNOReturnValue(conn, "SET IDENTITY_INSERT AM_USERS ON");
			   processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
			   ProcessSQL.executeNOReturnValue(conn, "SET IDENTITY_INSERT AM_USERS OFF");
			   if(!conn.getAutoCommit()){
			       conn.commit();
		        }
			}
			else processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
			
			
			// Only the product-1 role of user 0 is removed, so the insert below does not add a
			// second copy on rerun and other roles are kept.
			lstrStatement = "DELETE FROM AM_USER_ROLES WHERE USER_ID = 0 AND ROLE_PRODUCT_ID =1";
			getLogger().debug("Executing: " + lstrStatement);
			processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
			
			String dateCol = "";
			String name = "";
			String value = "";
			// Oracle and DB2 take USER_ROLE_ID from the AM_USER_ROLES_S sequence; for SQL Server
			// the column is left out of the INSERT.
			if(dbType.equalsIgnoreCase("ORACLE")){
				name = "USER_ROLE_ID,";
				value = "AM_USER_ROLES_S.nextval,";
				dateCol = "SYSDATE";
			}else if(dbType.startsWith("DB2")){
				name = "USER_ROLE_ID,";
				value = "NEXT VALUE FOR AM_USER_ROLES_S,";
				dateCol = "CURRENT TIMESTAMP";
			}else if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
				name = "";
				value = "";
				dateCol = "GETDATE()";
			}
			
	    	// For Oracle this yields VALUES (AM_USER_ROLES_S.nextval,0,1,SYSDATE,0,SYSDATE,0),
	    	// linking user 0 to role product 1.
	    	lstrStatement = "INSERT INTO AM_USER_ROLES ("+ name + "USER_ID,ROLE_PRODUCT_ID," +
							"CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                            " VALUES (" + value + "0,1," + dateCol + "," +
                            "0," + dateCol + ",0)";                                                              

            getLogger().debug("Executing: " + lstrStatement);	
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
            
		} catch (SQLException sqle) {
			getLogger().error("Error occured in HomeInsertUser.  SQLSTATE code: " + sqle.getSQLState());
			getLogger().error("SQLException message: " + sqle.getMessage());
			return(1);
		} catch (Exception e) {
			getLogger().error("caught unknown exception in HomeInsertUser: " + e.getMessage(), e);
			return(1);
		} finally {
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
        return(0);
	}
	}
