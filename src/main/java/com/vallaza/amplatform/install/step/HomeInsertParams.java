/*
 * Fills the attribute-value table of a new data repository from installer arguments. Run resolves
 * each argument through the manifest's name resolver and generates one key with an Encryptor built
 * on the target connection. That key encrypts the home and system passwords and a value derived
 * from the home user and host. It then deletes every row in AM_DATA_REP_ATTR_VALUES and inserts
 * one row per attribute under REP_ID 0, building each INSERT from per-database id and date
 * fragments. It finishes by updating profile option 4 and committing; exceptions are logged and
 * reported as return code 1, and the connection is closed in the finally block.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.DropDownList;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Step for loading connection, mail server, tablespace and key parameters
 * into AM_DATA_REP_ATTR_VALUES table, as part of new data repository creation
 *
 */
public class HomeInsertParams extends StepPlugin {
	String src = "";
	String dest = "";
    String currentDate="";
	/**
	 * Never assigned in the shown code; the finally block in Run closes it only when it is
	 * non-null.
	 */
	PreparedStatement pstmt = null;

    public static String getVersion() throws Exception {
        return "18";
	}
	
	public HomeInsertParams() {
		
	}
	
	public HomeInsertParams(String src, String dest) {
		this.src = src;
		this.dest = dest;
	}
	
	/**
	 * Read attribute values from args[], and put into
	 * AM_DATA_REP_ATTR_VALUES table in the repository
	 */
	@Override
    public int Run(String[] Args) {
		// Fixed positions of each value in Args. The highest index read is HOMEHOST (14), so Args
		// needs at least 15 entries; a shorter array throws inside the try and the step returns 1.
		final int RESOURCE = 0;
		final int HOMEUSER = 1;
		final int HOMEPWD = 2;
		final int HOMESID = 3;
		final int SYSTEMUSER = 4;
		final int SYSTEMPWD = 5;
		final int COMPANY = 6;
		final int DATATS = 7;
		final int INDEXTS = 8;
		final int MAILSERVERNAME = 9;
		final int MAILSERVERPORT = 10;
		final int HOMESCHEMA = 11;
		final int WEBCONTEXTPATH = 12;
		final int HOMEPORT = 13;
		final int HOMEHOST = 14;
		final int ENCRYPTSTRING = 15;
		
		Connection conn = null;
		
		try {		

			DropDownList ddl=new DropDownList();
			getLogger().info("Selected Item in the new page="+ddl.getSelectedItem());

			
			// The resource name both selects the DatabaseDef and is passed to every
			// ProcessSQLStatement call below.
			String lstrResource = Args[RESOURCE];
			
			DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
			conn = dbDef.getConnection();
			
			Encryptor enc = new Encryptor(conn);
			// One generated key per run is shared by the two password encryptions and the derived
			// key at attribute 81, so all three values belong to the same run.
			String genKey=enc.generateKey();
			String encryptKey = "";
			
			getLogger().info("Performing home insert params");
			NameResolver nr = getManifest().getNameResolver();
	        String dbType = nr.Resolve(dbDef.getType());

			String lstrHomeUser = nr.Resolve(Args[HOMEUSER]);
			String lstrHomePwd = nr.Resolve(Args[HOMEPWD]);
			lstrHomePwd = enc.encrypt(genKey,lstrHomePwd);
			String lstrHomeSID = nr.Resolve(Args[HOMESID]);
			String lstrSystemUser = nr.Resolve(Args[SYSTEMUSER]);
			String lstrSystemPwd = nr.Resolve(Args[SYSTEMPWD]);
			lstrSystemPwd = enc.encrypt(genKey,lstrSystemPwd);
			@SuppressWarnings("unused")
			String lstrHomeSchema = nr.Resolve(Args[HOMESCHEMA]);
			@SuppressWarnings("unused")
			String lstrCompanyName = nr.Resolve(Args[COMPANY]);
			String lstrDataTSName = nr.Resolve(Args[DATATS]);
			String lstrIndexTSName = nr.Resolve(Args[INDEXTS]);
			String lstrMailServerName = nr.Resolve(Args[MAILSERVERNAME]);
			String lstrMailServerPort = nr.Resolve(Args[MAILSERVERPORT]);
			String lstrWebContextPath = nr.Resolve(Args[WEBCONTEXTPATH]);
			
			String lstrHomePort = nr.Resolve(Args[HOMEPORT]);
			String lstrHomeHost = nr.Resolve(Args[HOMEHOST]);
			
			// The derived value is the home user name followed directly by the host, e.g. user
			// "am" and host "db1" give "amdb1", which is then encrypted together with genKey.
			encryptKey = (lstrHomeUser+lstrHomeHost);
			encryptKey = enc.encrypt(encryptKey,genKey);
			
			String lstrStatement;
			ProcessSQL processorSQL = new ProcessSQL();
			
	        // On DB2 the session schema is set first so the unqualified table names below resolve
	        // in the repository schema; if this fails the step returns 1 before anything is
	        // deleted.
	        if (dbType.startsWith("DB2"))
	        {
	        	try
	        	{
	        		String lstrSchema = nr.Resolve(dbDef.getSchema());
	    			String lstrSchemaStatement = ("set schema " + lstrSchema);
		            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrSchemaStatement);
		            
	        	}
	        	catch(Exception e)
	        	{
						getLogger().error("Error setting schema in CreateObjects.");
					return(1);
	        	}        		
	        }
			
			//Delete existing params before inserting
			lstrStatement = "DELETE FROM AM_DATA_REP_ATTR_VALUES";
			// The DELETE has no WHERE clause, so rerunning the step replaces the whole attribute
			// set instead of adding duplicate rows.
			getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);				

			// Slot 0 is a placeholder so that each array index equals the ATTR_ID the loop below
			// inserts it under.
			String[] homeParams = {null, lstrHomeHost, lstrHomePort, 
									lstrHomeSID, lstrSystemUser, lstrSystemPwd, lstrHomeUser,lstrHomePwd};
			//Database Host = 1
			//Database Port = 2
			//Database SID = 3
			//System User Name = 4
			//System User Password = 5
			//Application Owner = 6
			//User Password = 7
			
			//Sets up id column, id value and date expression for inserts per database type
			String dateCol = "";
			String name = "";
			String value = "";
	        Date dd=new Date(System.currentTimeMillis());
	        // Formats the current time in the JVM's default time zone with the pattern yyyy-MM-dd
	        // HH:mm:ss.SSS; the text is stored as the value of attribute 63.
	        String dateTime=MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss.SSS}",dd);
			
			// Oracle and DB2 fill ATTR_VALUE_ID from the AM_DATA_REP_ATTR_VALUES_S sequence, while
			// for SQL Server name and value stay empty and the id column is left out of the
			// INSERT.
			if(dbType.equalsIgnoreCase("ORACLE")){
				name = "ATTR_VALUE_ID,";
				value = " AM_DATA_REP_ATTR_VALUES_S.nextval,";
				dateCol = "SYSDATE";
			}else if(dbType.startsWith("DB2")){
				name = "ATTR_VALUE_ID,";
				value = " NEXT VALUE FOR AM_DATA_REP_ATTR_VALUES_S,";
				dateCol = "CURRENT TIMESTAMP";
			}else if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
				name = "";
				value = "";
				dateCol = "GETDATE()";
			}
			
			//Inserts attributes into AM_DATA_REP_ATTR_VALUES table
			for(int i = 1; i < 8; i++){
				lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            	"CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
	                     		" VALUES (" + value + i +  "," + 0 +  ",'" + escapeLiteral(homeParams[i]) +  "'," + dateCol + "," +
	                     		"0," + dateCol + ",0)";
	            getLogger().debug("Executing: " + lstrStatement);
	            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);					
			}

			// Insert of mail server name param - separate from above statement because of enumeration value difference
			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                     		" VALUES (" + value + 10 +  "," + 0 +  ",'" + escapeLiteral(lstrMailServerName) +  "'," + dateCol + "," +
                     		"0," + dateCol + ",0)";
            getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);		

            // Insert of mail server port param - separate from above statement because of enumeration value difference
			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                     		" VALUES (" + value + 11 +  "," + 0 +  ",'" + escapeLiteral(lstrMailServerPort) +  "'," + dateCol + "," +
                     		"0," + dateCol + ",0)";
            getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
		    
            // Insert of TS data - separate from above statement because of enumeration value difference
			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                     		" VALUES (" + value + 20 +  "," + 0 +  ",'" + escapeLiteral(lstrDataTSName) +  "'," + dateCol + "," +
                     		"0," + dateCol + ",0)";
            getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
            
           // Insert of TS Index - separate from above statement because of enumeration value difference
			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                     		" VALUES (" + value + 21 +  "," + 0 +  ",'" + escapeLiteral(lstrIndexTSName) +  "'," + dateCol + "," +
                     		"0," + dateCol + ",0)";
            getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
            
         // Insert of Data repository creation date - separate from above statement because of enumeration value difference
			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                     		" VALUES (" + value + 63 +  "," + 0 +  ",'" + dateTime +  "'," + dateCol + "," +
                     		"0," + dateCol + ",0)";
            // Attribute 63 stores the dateTime text rather than the dateCol expression; it is not
            // escaped because the fixed pattern yields only digits, dashes, colons, a space and a
            // dot.
            getLogger().debug("Executing: " + lstrStatement);
            processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
            
            //Insert of encrypted key for the Data Repository
         			lstrStatement = "INSERT INTO AM_DATA_REP_ATTR_VALUES ("+ name + "ATTR_ID,REP_ID,ATTR_VALUE," +
         				            "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID)" +
                              		" VALUES (" + value + 81 +  "," + 0 +  ",'" + escapeLiteral(encryptKey) +  "'," + dateCol + "," +
                              		"0," + dateCol + ",0)";
                     // Attribute 81 receives the encrypted user-and-host value computed before the
                     // DB2 schema step.
                     getLogger().debug("Executing: " + lstrStatement);
                     processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
                     
                     
            // Profile option 4 receives the web context path as both its value and its
            // description; the UPDATE changes no row if that option does not exist.
            lstrStatement="UPDATE AM_PROFILE_OPTION_VALUES "+" SET PROFILE_OPTION_VALUE = '"+escapeLiteral(lstrWebContextPath)+"',"+ 
            		      	" PROFILE_OPTION_DESC = '"+escapeLiteral(lstrWebContextPath)+"'"+
            		" WHERE PROFILE_OPTION_ID = 4";
            getLogger().debug("Executing: " + lstrStatement);	
           	processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
           	
            // A single commit covers the delete, every insert and the update; if any statement
            // throws, control jumps to a catch block and this commit is skipped.
            conn.commit();
            		
		} catch (SQLException sqle) {
			getLogger().error("Error occured in HomeInsertParams.  SQLSTATE code: " + sqle.getSQLState());
			getLogger().error("SQLException message: " + sqle.getMessage());
			// A non-zero return reports the step as failed to the installer, the same code used
			// for the DB2 schema failure.
			return(1);
		} catch (Exception e) {
			getLogger().error("caught unknown exception in HomeInsertParams: " + e.getMessage(), e);
			return(1);
		} finally {
			try {
				if (pstmt != null){
					pstmt.close();
				}
				if (conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
           return(0);
	}
	
	/**
	 * Strip spaces and new-lines from string
	 */
	@SuppressWarnings("unused")
	private String strip(String input) {
	    // Removes only plain spaces and line feeds, e.g. "a b\nc" becomes "abc"; tabs and carriage
	    // returns are kept.
	    return input.replaceAll(" ", "").replaceAll("\n", "");
	}

	/**
	 * Escape single quotes for use inside SQL string literals
	 */
	private static String escapeLiteral(String input) {
	    // Doubles every single quote, so it's becomes it''s inside a quoted SQL literal; a null
	    // input is returned unchanged as null.
	    return input != null ? input.replace("'", "''") : null;
	}
}
