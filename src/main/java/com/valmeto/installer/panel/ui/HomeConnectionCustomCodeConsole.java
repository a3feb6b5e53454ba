/*
 * Collects the home repository database connection details at the installer console, stores them
 * as installer variables, then tests the connection and checks that the named schema and
 * tablespaces exist. setup reloads labels and the database-type list from installer resources each
 * time. executeConsoleAction prompts for the type, a host:port URL, schema, user, password,
 * service or database name and tablespaces, then calls setIAWvars and then testConnectionUrl.
 * validateSchemaAndTablespaceNames reads back the variables that setIAWvars wrote rather than the
 * fields, so it only sees the current answers after setIAWvars has run. Results reach later steps
 * through variables such as $TEST_HOME_CONNECTION_FAILED$, $VALIDATE_DB_ERROR$ and
 * $VALIDATE_DB_ERROR_MSG$.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.action.PCJDBCRepoTestConnection;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.CreateSchemaAndTablespace;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class HomeConnectionCustomCodeConsole extends CustomCodeConsoleAction {
	Logger logger = Logger.getLogger(HomeConnectionCustomCodeConsole.class);

	private boolean isSetUp = false;
	String homeConnectionScreenLabel = null;
	String databases = null;
	/**
	 * Filled by loadDbTypeList. Each later branch on database type reads the entry at
	 * databaseTypeValue and matches a substring of its display text.
	 */
	String[] databasesArray = null;
	String databaseTypeLabel = null;
	/**
	 * Index returned by the console choice list into databasesArray, not a database code.
	 */
	int databaseTypeValue = 0;
	String databaseURLLabel = null;
	String databaseURLValue = null;
	String databaseSchemaNameLabel = null;
	String databaseSchemaNameValue = null;
	String databaseUserNameLabel = null;
	String databaseUserNameValue = null;
	String databasePasswordLabel = null;
	String databasePasswordValue = null;
	String databaseTableSpaceLabel = null;
	String databaseTableSpaceValue = null;
	String databaseIndexTableSpaceLabel = null;
	String databaseIndexTableSpaceValue = null;
	String databaseServiceNameLabel = null;
	String databaseServiceNameValue = null;
	/**
	 * Separator for the driver, URL-appender, implementation-class and type lists read in
	 * initLabels. The databases list is split on ";" instead, in loadDbTypeList.
	 */
	static final String SPLIT_STRING		= ",";

	/**
	 * Set only by testConnection. A non-null connection makes connectionExists true.
	 */
	Connection connection = null;
	boolean connectionExists = false;
	
	private String DbUrlFinal;
	/**
	 * Lists read in initLabels and handed together to the test-connection call in
	 * testConnectionUrl.
	 */
	private String[] URLAppenderlst;
	private String[] DBDriverlst;
	private String[] DBTypelst;

	private String msgPCSFExists;
	private String returnMsg;
	
	private String pcsf_exist;
	private String sDBConnectionPass_Msg;
	
	private String sDBDriverlst;
	private String sDBTypelst;
	private String sImplClasslst;
	private String[] ImpleClassList;
		
	/**
	 * getIAWvars and initLabels run on every call, not only the first, so labels, the database
	 * list and the connection test lists are reloaded each time the panel is set up.
	 */
	public boolean setup() {
		getIAWvars();
		initLabels();

		if (!isSetUp) {
			isSetUp = true;

		}

		return (true);
	}

	/**
	 * Any exception stops the remaining assignments and is only logged. Fields after the failing
	 * one keep their earlier values, which are null on the first setup.
	 */
	public void initLabels() {
		try {
			msgPCSFExists = consoleProxy.getValue("PowerAnalyzerRepoValidateAction.PCSFDomainExists");

			databases = consoleProxy.getValue("PCJDBCRepoCustomCodePanel.databases");
			sDBConnectionPass_Msg = consoleProxy.getValue("DBUserCustomCodePanel.ErrMsg.DBConnectionPass.Msg");
			
			sDBDriverlst = consoleProxy.getValue("DBUserCustomCodePanel.DBDRIVER.List");
			DBDriverlst = sDBDriverlst.split(SPLIT_STRING);
			URLAppenderlst = consoleProxy.getValue("DBUserCustomCodePanel.URLAPPENDER.List").split(SPLIT_STRING);
			sImplClasslst = consoleProxy.getValue("DBUserCustomCodePanel.IMPLEMENTCLASS.List");
			sDBTypelst = consoleProxy.getValue("PCJDBCCustomCodePanel.DBTYPE.List");
			ImpleClassList = sImplClasslst.split(SPLIT_STRING);
			DBTypelst = sDBTypelst.split(SPLIT_STRING);
			
		} catch (Exception e) {
			logger.error(this.getClass() + "    error occurred  " + e);
		}
	}

	public void executeConsoleAction() throws PreviousRequestException {

		ConsoleUtils consoleUtils = (ConsoleUtils) consoleProxy
				.getService(com.zerog.ia.api.pub.ConsoleUtils.class);

		consoleUtils.wprintln(homeConnectionScreenLabel);
		consoleUtils.wprintln("\n");

		// The returned position selects the entry in databasesArray, so the choice list and the
		// array must come from the same loadDbTypeList call.
		databaseTypeValue = consoleUtils.createChoiceListAndGetValue(
				databaseTypeLabel, databasesArray);
		logger.info("databaseTypeValue:"+""+databaseTypeValue);

		// Overrides the default labels set in getIAWvars for each type. The SQL Server branch sets
		// no schema label because no schema is prompted for it. An entry matching none of the
		// three types keeps the defaults or the labels from an earlier run.
		if(databasesArray[databaseTypeValue].contains("Oracle")) {
			databaseServiceNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.DbServiceSID");
			databaseSchemaNameLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.Repository.Schema");
			databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.User");
			databaseTableSpaceLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.DataTableSpaceName");
			databaseIndexTableSpaceLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.IndexTableSpaceName");
		} else if(databasesArray[databaseTypeValue].contains("SQLServer")) {
			databaseServiceNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.DatabaseName");
			databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.Login");
			databaseTableSpaceLabel = consoleProxy.getValue("CreateHomeSchemaCustomCodePanel.DataFileGroupName");
			databaseIndexTableSpaceLabel = consoleProxy.getValue("CreateHomeSchemaCustomCodePanel.IndexFileGroupName");
		} else if(databasesArray[databaseTypeValue].contains("DB2")) {
			databaseServiceNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.DatabaseName");
			databaseSchemaNameLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.Repository.Schema");
			databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.Login");
			databaseTableSpaceLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.DataTableSpaceName");
			databaseIndexTableSpaceLabel = consoleProxy.getValue("HomeConnectionCustomCodePanel.IndexTableSpaceName");
		}
		
		// The URL is expected as host:port. setIAWvars and testConnection both split it on ':'.
		databaseURLValue = consoleUtils.promptAndGetValue(databaseURLLabel,
				true);
		logger.info("databaseURLValue:"+databaseURLValue);
		
		
		// Prompt for schema name except for SQL Server
		if (!databasesArray[databaseTypeValue].contains("SQLServer")) {
			databaseSchemaNameValue = consoleUtils.promptAndGetValue(
					databaseSchemaNameLabel, true);
		} else {
			// Null makes setIAWvars fall back to the database name for $AM_SCHEMA$ instead of a
			// schema answer.
			databaseSchemaNameValue = null;
		}

		databaseUserNameValue = consoleUtils.promptAndGetValue(
				databaseUserNameLabel, true);
		logger.info("databaseUserNameValue:"+databaseUserNameValue);

		// The password is masked with '*' while typed and is not logged, unlike the other answers.
		databasePasswordValue = consoleUtils.promptAndGetValueWithEchoCharacter(
				databasePasswordLabel, '*');
		
		databaseServiceNameValue = consoleUtils.promptAndGetValue(
				databaseServiceNameLabel, true);
		logger.info("databaseServiceNameValue:"+databaseServiceNameValue);

		// An empty answer here makes validateSchemaAndTablespaceNames skip the check for that
		// tablespace.
		databaseTableSpaceValue = consoleUtils.promptAndGetValue(
				databaseTableSpaceLabel, false);
		logger.info("databaseTableSpaceValue:"+databaseTableSpaceValue);
		databaseIndexTableSpaceValue = consoleUtils.promptAndGetValue(
				databaseIndexTableSpaceLabel, false);
		logger.info("databaseIndexTableSpaceValue:"+databaseIndexTableSpaceValue);

		// Must run before testConnectionUrl, because validation reads $AM_HOST$, $AM_SCHEMA$,
		// $AM_D_TSPACE$ and the other variables rather than the fields.
		setIAWvars();
		
		testConnectionUrl();
	}

	public void setIAWvars() {
		// An entry such as "DB2 X" sets $DB_VERSION$ to "X" and dbType to "DB2". An entry without
		// a space is used whole and leaves $DB_VERSION$ untouched.
		String dbType = databasesArray[databaseTypeValue];

		if (dbType != null && dbType.indexOf(" ") != -1) {
			String[] typeAndVersion = dbType.split(" ");
			consoleProxy.setVariable("$DB_VERSION$", typeAndVersion[1]);
			dbType = dbType.substring(0, dbType.indexOf(" "));
		}
		// "dbhost:5000" gives host "dbhost" and port "5000". Any other number of parts, such as no
		// colon, leaves $AM_HOST$ and $AM_PORT$ as they were.
		String urlArray[] = databaseURLValue.split(":");

		if (urlArray.length == 2) {
			consoleProxy.setVariable("$AM_HOST$", urlArray[0]);
			consoleProxy.setVariable("$AM_PORT$", urlArray[1]);
		}

		consoleProxy.setVariable("$PCJDBC_REPO_DBTYPE$", dbType);
		consoleProxy.setVariable("$PC_REPO_DBTYPE$", dbType);

		// A non-empty schema is upper-cased. Without one, SQL Server uses the database name as
		// given, and other types use the user name upper-cased, so "appuser" becomes "APPUSER".
		if (databaseSchemaNameValue != null && !databaseSchemaNameValue.isEmpty()) {
			consoleProxy.setVariable("$AM_SCHEMA$", databaseSchemaNameValue.toUpperCase());
		} else {
			if (dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("SQL_SERVER")) {
				consoleProxy.setVariable("$AM_SCHEMA$", databaseServiceNameValue);
			} else {
				consoleProxy.setVariable("$AM_SCHEMA$", databaseUserNameValue.toUpperCase());
			}
		}

		consoleProxy.setVariable("$AM_UID$", databaseUserNameValue);
		consoleProxy.setVariable("$AM_SID$", databaseServiceNameValue);
		consoleProxy.setVariable("$AM_PWD$", databasePasswordValue);
		
		// Set the values to IAW variables for table space and index table space
		consoleProxy.setVariable("$AM_D_TSPACE$", databaseTableSpaceValue);
		consoleProxy.setVariable("$AM_I_TSPACE$", databaseIndexTableSpaceValue);
	}

	/**
	 * Runs on every setup. It resets the user-name and tablespace labels to their defaults, which
	 * executeConsoleAction may then replace per type.
	 */
	public void getIAWvars() {
		homeConnectionScreenLabel = consoleProxy
				.getValue("PCRepoCustomCodePanel.HomeConMessage");

		databaseTypeLabel = consoleProxy
				.getValue("DBUserCustomCodePanel.DBTYPE.Label");

		databases = consoleProxy
				.getValue("PCJDBCRepoCustomCodePanel.databases");

		databaseURLLabel = consoleProxy
				.getValue("DBUserCustomCodeConsole.DBURL.Label");

		databaseUserNameLabel = consoleProxy
				.getValue("DBUserCustomCodePanel.PA.User");

		databasePasswordLabel = consoleProxy
				.getValue("DBUserCustomCodePanel.PA.Passwd");

		databaseTableSpaceLabel = consoleProxy
				.getValue("HomeConnectionCustomCodePanel.DataTableSpaceName");

		databaseIndexTableSpaceLabel = consoleProxy
				.getValue("HomeConnectionCustomCodePanel.IndexTableSpaceName");
		
		loadDbTypeList();

	}
	/**
	 * Splits the databases resource on ";" and filters the entries by two installer flags. The
	 * non-Oracle flag is checked first and wins when both are "true". For "Oracle A;SQLServer
	 * B;DB2 C", the non-Oracle flag keeps the SQLServer and DB2 entries, the subset flag alone
	 * keeps only the Oracle entry, and neither keeps all three.
	 */
	protected void loadDbTypeList() { 
		// StringTokenizer drops empty tokens, so ";;" adds no blank entry, and nextToken never
		// returns null.
		StringTokenizer st = new StringTokenizer(databases,";");
		String sValue = "" ;
		List<String> dbList = new ArrayList<String>();
		
		String installSubsetForNonOracleSource = this.consoleProxy.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		String installSubset = this.consoleProxy.substitute("$INSTALL_SUBSET$");
		
		while (st.hasMoreTokens()) {
			sValue = st.nextToken();
			
			// Add only the non-Oracle values when the non-Oracle install subset is set
			if("true".equalsIgnoreCase(installSubsetForNonOracleSource)){	
				if(sValue != null && !sValue.contains("Oracle")){
					dbList.add(sValue);
				}
				// Add only the Oracle values when the install subset is set
			} else if("true".equalsIgnoreCase(installSubset)){  
				if(sValue != null && sValue.contains("Oracle")){
					dbList.add(sValue);
				}
			} else {
				// Add all values when no install subset is set
				dbList.add(sValue);
			}
		}
		// If the filters match nothing, the array is empty.
		databasesArray = dbList.toArray(new String[0]);
	}

	/**
	 * Builds the connection map from the fields and maps display types to the type names used by
	 * CreateJDBCConnection; any other type is passed through as its display text. A URL without a
	 * port makes urlArray[1] throw, which the catch records as a failed connection.
	 */
	private boolean testConnection() {
		Map<String, String> connectionDetailsMap = null ;

		try {

			connectionDetailsMap = new HashMap<String, String> ();


			connectionDetailsMap.put(InstallerConstants.SCHEMA, databaseSchemaNameValue);
			connectionDetailsMap.put(InstallerConstants.UID, databaseUserNameValue);
			connectionDetailsMap.put(InstallerConstants.PWD, databasePasswordValue);
			String[] urlArray = databaseURLValue.split(":");
			connectionDetailsMap.put(InstallerConstants.HOST, urlArray[0]);
			connectionDetailsMap.put(InstallerConstants.PORT, urlArray[1]);
			connectionDetailsMap.put(InstallerConstants.SID, databaseServiceNameValue);

			if(databasesArray[databaseTypeValue].contains("Oracle")) {
				connectionDetailsMap.put(InstallerConstants.DBTYPE, "ORACLE");
			} else if (databasesArray[databaseTypeValue].contains("SQLServer")) {
				connectionDetailsMap.put(InstallerConstants.DBTYPE, "MICROSOFT_SQL_SERVER");
			} else if (databasesArray[databaseTypeValue].contains("DB2")) {
				connectionDetailsMap.put(InstallerConstants.DBTYPE, "DB2");
			} else {
				connectionDetailsMap.put(InstallerConstants.DBTYPE, databasesArray[databaseTypeValue]);
			}

			// Cleared before the attempt so that a failure from an earlier run does not persist
			// after a successful one.
			consoleProxy.setVariable("$TEST_HOME_CONNECTION_FAILED$", false);

			connection = CreateJDBCConnection.testHomeConnection(connectionDetailsMap, logger);

			if(connection != null) {
				connectionExists = true;

				validateSchemaAndTablespaceNames();
				
			} else {
				consoleProxy.setVariable("$TEST_HOME_CONNECTION_FAILED$", true);
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL, marks the test as failed and leaves
			// connectionExists false.
			logger.error("Error while testing the home Connection",e);
			consoleProxy.setVariable("$TEST_HOME_CONNECTION_FAILED$", true);
			connectionExists = false;
		}
		

		
		// Runs after the attempt whatever its outcome, so validation variables are refreshed even
		// when no connection was made.
		validateSchemaAndTablespaceNames();

		return connectionExists;

	}
	
	/**
	 * Builds a full JDBC URL from the host:port answer and the service or database name, and
	 * passes it with the credentials and the three lists from initLabels to the shared
	 * test-connection routine. For Oracle, "dbhost:5000" and service "svc" give
	 * "dbhost:5000;ServiceName=svc". Other types get ";DatabaseName=" instead.
	 */
	private boolean testConnectionUrl() {

		String[] returnParams = {"", "", "", "", ""};
		boolean bResult = false;

		// The version after the first space is dropped, so "Oracle A" is compared as "Oracle".
		String tmpDbType = databasesArray[databaseTypeValue];
		if(tmpDbType != null && tmpDbType.indexOf(" ") != -1)
			tmpDbType = tmpDbType.substring(0, tmpDbType.indexOf(" "));

		
	//If Source type is Oracle, call Test connection with Service Name. 
		//Else call with database name (SQL server or DB2)
		if(tmpDbType.equalsIgnoreCase("Oracle")) {
			this.DbUrlFinal = databaseURLValue + ";ServiceName=" + databaseServiceNameValue;
		} else {
			this.DbUrlFinal = databaseURLValue + ";DatabaseName=" + databaseServiceNameValue;
		}
		
		logger.debug("Homeconnectioncustomcodeconsole testconnectionURL()--->>>"+tmpDbType+this.DbUrlFinal+databaseUserNameValue+
				URLAppenderlst+DBDriverlst+DBTypelst+msgPCSFExists);
			
        returnParams = PCJDBCRepoTestConnection.PCRepoTestConnection("PowerCenter", tmpDbType, this.DbUrlFinal, 
        		databaseUserNameValue, databasePasswordValue, URLAppenderlst, DBDriverlst,
        		DBTypelst, true, msgPCSFExists);
            
			// Only the exact string "true" in the first slot counts as success. Slot 1 holds the
			// message and slot 4 is kept in pcsf_exist.
			if(returnParams[0].equals("true")){				
				bResult = true;
			}
			this.returnMsg = returnParams[1];
			this.pcsf_exist = returnParams[4];			
			// On success the error label shows the connection-passed message and validation runs.
			// On failure no validation runs, so $VALIDATE_DB_ERROR$ keeps its value from any
			// earlier call.
			if(bResult) {
				consoleProxy.setVariable("ERR_LABEL", sDBConnectionPass_Msg);
				consoleProxy.setVariable("ERR_MSG", "");			
				consoleProxy.setVariable("TEST_HOME_CONNECTION_FAILED", "false");
				validateSchemaAndTablespaceNames();
			} else {
				consoleProxy.setVariable("$TEST_HOME_CONNECTION_FAILED$", true);
			}
			
			
			return bResult;
	}
	
	/**
	 * Opens its own connection from the installer variables and loads a type-specific
	 * implementation by reflection to check the schema and both tablespaces. Missing objects are
	 * reported together in $VALIDATE_DB_ERROR_MSG$ with $VALIDATE_DB_ERROR$ set to 1.
	 */
	public void validateSchemaAndTablespaceNames() { 
		// Reset first so that a successful run clears errors left by an earlier one.
		consoleProxy.setVariable("$VALIDATE_DB_ERROR$", 0);
		consoleProxy.setVariable("$VALIDATE_DB_ERROR_MSG$", "");
		
		logger.debug(this.getClass() + " Validating existance of tablespace and repository ");
		
	
		String dbType = consoleProxy.substitute("$PC_REPO_DBTYPE$");
		String dTspace = consoleProxy.substitute("$AM_D_TSPACE$");
		String iTspace = consoleProxy.substitute("$AM_I_TSPACE$");
		String amDatabase = consoleProxy.substitute("$AM_DATABASE$");
		// This flow names the SQL Server database in $AM_SID$ only.
		if (amDatabase.trim().isEmpty()) {
			amDatabase = consoleProxy.substitute("$AM_SID$");
		}
		String schemaName = consoleProxy.substitute("$AM_SCHEMA$");

		// The normalized name only picks the implementation class. The connection arguments below
		// still pass the raw $PC_REPO_DBTYPE$ value.
		if (dbType.toUpperCase().contains("SQLSERVER")) {
			dbType = "MICROSOFT_SQL_SERVER";
		}
		
		Map<String,String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, consoleProxy.substitute("$PC_REPO_DBTYPE$"));
		args.put(InstallerConstants.HOST, consoleProxy.substitute("$AM_HOST$"));
		args.put(InstallerConstants.PORT, consoleProxy.substitute("$AM_PORT$"));
		args.put(InstallerConstants.SCHEMA, consoleProxy.substitute("$AM_SCHEMA$"));
		args.put(InstallerConstants.UID, consoleProxy.substitute("$AM_UID$"));
		args.put(InstallerConstants.PWD, consoleProxy.substitute("$AM_PWD$"));
		args.put(InstallerConstants.SID, consoleProxy.substitute("$AM_SID$"));
		args.put(InstallerConstants.AM_UID, consoleProxy.substitute("$AM_UID$"));
		args.put(InstallerConstants.AM_PWD, consoleProxy.substitute("$AM_PWD$"));
		args.put(InstallerConstants.DTSPACE, consoleProxy.substitute("$AM_D_TSPACE$"));
		args.put(InstallerConstants.ITSPACE, consoleProxy.substitute("$AM_I_TSPACE$"));
		// Passed trimmed, without the $AM_SID$ fallback applied to amDatabase above.
		args.put(InstallerConstants.AM_DATABASE,consoleProxy.substitute("$AM_DATABASE$").trim());
		
		String appenderString = "";
		// Selects the suffix of the implementation class name. A type matching none of the three
		// leaves the suffix empty.
		if("ORACLE".equalsIgnoreCase(dbType)) {
			appenderString = "Oracle";
		} else if("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)) {
			appenderString = "MicrosoftSqlServer";
		} else if(dbType.contains("DB2")){
			appenderString = "DB2";
		}
		Connection conn = null;
		
		CreateSchemaAndTablespace createSchemaAndTablespace = null;
		String className ="";		 
		String errorMsg ="";
		boolean objectDoesNotExists = false;
		try {
				try{
					// A failed connection sets the error and returns before any class is loaded.
					// The finally block still runs, with conn null.
					conn  =    CreateJDBCConnection.getHomeConnection(args);
				}
						catch (Exception sqle1) {
							consoleProxy.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg+" Could not get the connection please retry with valid information");
							consoleProxy.setVariable("$VALIDATE_DB_ERROR$", 1);			
							return ;		 		
						}
				logger.debug(this.getClass() + "got  Conenction " );
				 // For DB2 this loads
				 // com.valmeto.installer.step.impl.CreateSchemaAndTablespaceForDB2. The class
				 // needs a no-argument constructor and must implement CreateSchemaAndTablespace,
				 // otherwise the exception reaches the generic catch below.
				 className  ="com.valmeto.installer.step.impl.CreateSchemaAndTablespaceFor"+appenderString;
				logger.debug(this.getClass() + "loading class " +className);
				 createSchemaAndTablespace = (CreateSchemaAndTablespace)Class.forName(className).newInstance();
				 logger.debug(this.getClass() + "class loaded    "+className);
				
				
				// The schema is checked only for DB2 and only when a schema name was given.
				if ( dbType.contains("DB2")&& (schemaName != null && !schemaName.isEmpty())) {
					 boolean schemaExists= createSchemaAndTablespace.doesSchemaExists(conn,schemaName);
					 if(!schemaExists)
					 {
						 logger.error("Schema "+schemaName +" does not  exists "
						 										+ "Please provide valid  name");
						 errorMsg = "Schema "+schemaName +" does not  exists "
						 									+ "Please provide valid name \n";
						 objectDoesNotExists = true;
					 }
				 }
				
				// Tablespaces are looked up within amDatabase. Messages are appended rather than
				// replaced, so if both tablespaces are missing the user sees two lines at once.
				if( dTspace != null && dTspace.trim().length() > 0 ) {
			if(!createSchemaAndTablespace.doesTablespaceExistsInUserTablespaces(conn,dTspace,amDatabase))
			{
				logger.error("Tablespace "+dTspace +" does not  exists "
						 										+ "Please provide valid  name");
						 errorMsg = errorMsg+"Tablespace "+dTspace +" does not  exists "
						 									+ "Please provide valid name \n";
						objectDoesNotExists = true;
					 }
				}
				 
				logger.debug("validated  data tablespace  exists "+objectDoesNotExists);
				if( iTspace != null && iTspace.trim().length() > 0  ) {
			if(!createSchemaAndTablespace.doesTablespaceExistsInUserTablespaces(conn,iTspace,amDatabase))
			{
				logger.error("Tablespace "+iTspace +" does not exists "
						 										+ "Please provide valid name");
						 errorMsg = errorMsg+"Tablespace "+iTspace +" does not exists "
						 									+ "Please provide valid name \n ";
						objectDoesNotExists = true;
					 }				
				}	
				logger.debug("validated  index tablespace  exists :  "+objectDoesNotExists);
				// When nothing is missing, the method returns with the error variables still at 0
				// and "".
				if(!objectDoesNotExists) {
					return;
				}
				consoleProxy.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg);
				consoleProxy.setVariable("$VALIDATE_DB_ERROR$", 1);			
				
				
			}
			catch (SQLException sqle) {
				consoleProxy.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg+" SQL Exception Occurred, please verify  the information provided or contact ILM support");
				consoleProxy.setVariable("$VALIDATE_DB_ERROR$", 1);			
				logger.error(sqle.getMessage());
				sqle.printStackTrace();
				throw new RuntimeException(sqle);
			}
			catch (Exception e) {
				e.printStackTrace();
				consoleProxy.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg+"Unexpected Exception occured please verify the information provided or contact ILM support");
				consoleProxy.setVariable("$VALIDATE_DB_ERROR$", 1);			
				
				logger.error(e.getMessage());
				throw new RuntimeException(e);
			}
			finally {
				// Closes the connection on every exit path, including the early returns and the
				// rethrows. A close failure is only logged.
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException closeEx) {
						logger.error(closeEx.getMessage());
					}
				}
			}
			
			
		
	}

}
