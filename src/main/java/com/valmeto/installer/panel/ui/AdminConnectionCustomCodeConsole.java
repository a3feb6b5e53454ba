/*
 * Runs the console-mode installer step that collects database administrator connection details,
 * publishes them as installer variables and checks that a connection can be opened. setup loads
 * the prompt labels and the filtered list of database types through getIAWvars.
 * executeConsoleAction then prompts the user, calls setIAWvars with the answers, and calls
 * testConnection. The fields carry the labels and answers between these methods. The installer
 * variable $TEST_CONNECTION_FAILED$ reports the outcome.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class AdminConnectionCustomCodeConsole extends CustomCodeConsoleAction {

	Logger logger = Logger.getLogger(AdminConnectionCustomCodeConsole.class);

	/**
	 * getIAWvars runs on every setup call before this flag is checked, so labels and the type list
	 * are reloaded each time.
	 */
	private boolean isSetUp = false;
	String databases = null;
	String databasesArray[] = null;
	String dbTypeLabel = null;
	int selectedDatabaseValue = 0;
	String databaseURLLabel = null;
	String databaseURLValue = null;

	String databaseUserNameLabel = null;
	String databaseUserNameValue = null;

	String databasePasswordLabel = null;
	String databasePasswordValue = null;

	String databaseServiceNameLabel = null;
	String databaseServiceNameValue = null;
	String databaseTableSpaceNameLabel = null;
	String databaseTableSpaceNameValue = null;
	String adminConsoleLabel = null;

	Connection connection = null;
	boolean connectionExists = false;
	public boolean setup() {
		this.getIAWvars();
		if (!this.isSetUp) {
			this.isSetUp = true;
		}
		return true;
	}

	public void executeConsoleAction() throws PreviousRequestException {
		ConsoleUtils consoleUtils = (ConsoleUtils) consoleProxy
				.getService(ConsoleUtils.class);

		consoleUtils.wprintln(adminConsoleLabel);
		consoleUtils.wprintln("\n");

		// Preset to true, so the step reads as failed unless testConnection later returns true
		// without throwing.
		consoleProxy.setVariable("$TEST_CONNECTION_FAILED$", true);

		//let the user pick one of the configured database types
		selectedDatabaseValue = consoleUtils.createChoiceListAndGetValue(
		dbTypeLabel,
		databasesArray);
		// selectedDatabaseValue indexes databasesArray, so the choice list and the array must keep
		// the same order.
		logger.debug("selectedDatabaseValue:" + selectedDatabaseValue);

		// This match is case-sensitive. SQL Server and DB2 ask for a login and a database name.
		if ( databasesArray[selectedDatabaseValue].contains("SQLServer") || databasesArray[selectedDatabaseValue].contains("DB2")){
			// For any other type, the user label stays as getIAWvars set it and the service name
			// label keeps its previous value.
			databaseServiceNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.DatabaseName");
			databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.Login");

		} else if ( databasesArray[selectedDatabaseValue].contains("Oracle")){
			databaseServiceNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.DbServiceName");
			databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.User");
		}
		// The answer is expected as "host:port"; setIAWvars and testConnection both split it on
		// ':'.
		databaseURLValue = consoleUtils.promptAndGetValue(databaseURLLabel, true);
        logger.debug("databaseURLValue:" + databaseURLValue);
		databaseUserNameValue = consoleUtils.promptAndGetValue(databaseUserNameLabel, true);
        logger.debug("databaseUserNameValue:" + databaseUserNameValue);
		// The password is echoed as '*' and, unlike the other answers, is not written to the debug
		// log.
		databasePasswordValue = consoleUtils.promptAndGetValueWithEchoCharacter(databasePasswordLabel, '*');
		databaseServiceNameValue = consoleUtils.promptAndGetValue(databaseServiceNameLabel, true);
        logger.debug("databaseServiceNameValue:" + databaseServiceNameValue);
		// Must follow all prompts because it reads the answers stored in the fields.
		setIAWvars();
		try{
			boolean connectionEstablished = testConnection();
			logger.debug("connection established ? " + connectionEstablished);
			consoleProxy.setVariable("$TEST_CONNECTION_FAILED$",!connectionEstablished );
		} catch (Exception e){
			// Errors are only logged here, leaving $TEST_CONNECTION_FAILED$ at its preset true.
			logger.debug(this.getClass() +"  error while testing conenction " + e.getMessage());
		}
	}

	public void setIAWvars() {
		//set pc repo db type
		String dbType=databasesArray[selectedDatabaseValue];
		if(dbType!=null)
		{
			// A type with a space is split into base type and version: "DB2 11" sets DB_VERSION to
			// "11" and dbType to "DB2". With more words, only the second one becomes the version.
			if(dbType.indexOf(" ") != -1)
			{
				String[] typeAndVersion=dbType.split(" ");
				consoleProxy.setVariable("DB_VERSION", typeAndVersion[1]);
				dbType=dbType.substring(0,dbType.indexOf(" "));
			}
		}
		consoleProxy.setVariable("$PCJDBC_REPO_DBTYPE$", dbType);
		consoleProxy.setVariable("$PC_REPO_DBTYPE$", dbType);


		consoleProxy.setVariable("$ADMIN_UID$", this.databaseUserNameValue);
		consoleProxy.setVariable("$ADMIN_PWD$", this.databasePasswordValue);

		String urlArray[] = databaseURLValue.split(":");
        logger.debug("db Type is  :  " +  dbType);
		// Host and port are set only when the URL has exactly one colon: "dbhost:1521" gives host
		// "dbhost" and port "1521", while "dbhost" or "a:b:c" sets neither.
		if ( urlArray.length == 2) {
			consoleProxy.setVariable("$AM_HOST$", urlArray[0]);
			consoleProxy.setVariable("$AM_PORT$", urlArray[1]);
		}

		consoleProxy.setVariable("$AM_SID$", this.databaseServiceNameValue);
	}

	protected void loadDbTypeList(){
		// databases is a semicolon-separated list. When the non-Oracle subset flag is "true", only
		// entries without "Oracle" are kept. Otherwise, when the install subset flag is "true",
		// only entries containing "Oracle" are kept. Otherwise every entry is kept; the first flag
		// wins if both are set.
		StringTokenizer st = new StringTokenizer(databases, ";");
		String sValue = "";
		List<String> dbList = new ArrayList<String>();
		String installSubsetForNonOracleSource = consoleProxy.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		String installSubset = consoleProxy.substitute("$INSTALL_SUBSET$");
		while (st.hasMoreTokens()) {
            sValue = st.nextToken();
            if ( "true".equalsIgnoreCase(installSubsetForNonOracleSource)) {
                if (sValue != null && !sValue.contains("Oracle")) {
                    dbList.add(sValue);
                }
            } else if ("true".equalsIgnoreCase(installSubset)) {
				if (sValue != null && sValue.contains("Oracle")) {
                    dbList.add(sValue);
                }
            } else {
                    dbList.add(sValue);
            }
        }
		// Keeps the list order, which is the order the choice list shows.
		databasesArray = dbList.toArray(new String[0]);
	}

	public void getIAWvars() {
		adminConsoleLabel = consoleProxy.getValue("PCRepoCustomCodePanel.AdminConMessage");
		databases = consoleProxy.getValue("AdminConnectionCustomCodePanel.databases");
		dbTypeLabel = consoleProxy.getValue("DBUserCustomCodePanel.DBTYPE.Label");
		databaseURLLabel = consoleProxy.getValue("DBUserCustomCodeConsole.DBURL.Label");
		databaseUserNameLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.User");
		databasePasswordLabel = consoleProxy.getValue("DBUserCustomCodePanel.PA.Passwd");
		// Must come after databases is read above, since the tokenizer uses it.
		loadDbTypeList();

	}

	public boolean testConnection() {

		Map<String, String > connectionDetailsMap = null;
		try {
			connectionDetailsMap = new HashMap<String, String>();
			connectionDetailsMap.put(InstallerConstants.UID, this.databaseUserNameValue);
			connectionDetailsMap.put(InstallerConstants.PWD, this.databasePasswordValue);
			// A URL without a colon makes urlArray[1] throw. That error is rethrown unchecked
			// below and caught in executeConsoleAction.
			String urlArray[] = databaseURLValue.split(":");
			connectionDetailsMap.put(InstallerConstants.HOST, urlArray[0]);
			connectionDetailsMap.put(InstallerConstants.PORT, urlArray[1]);
			connectionDetailsMap.put(InstallerConstants.SID, this.databaseServiceNameValue);
			// This match ignores case. Types matching none of the names put no DBTYPE entry in the map.
			if ( databasesArray[selectedDatabaseValue].toUpperCase().contains("ORACLE")  ) {
		    	connectionDetailsMap.put(InstallerConstants.DBTYPE, "ORACLE");
		    } else if ( databasesArray[selectedDatabaseValue].toUpperCase().contains("SQLSERVER") ){
		    	connectionDetailsMap.put(InstallerConstants.DBTYPE, "MICROSOFT_SQL_SERVER");
		    } else if ( databasesArray[selectedDatabaseValue].toUpperCase().contains("DB2") ){
		    	connectionDetailsMap.put(InstallerConstants.DBTYPE, "DB2");
		    }
			// A null result counts as failure without an exception.
			connection = CreateJDBCConnection.testAdminConnection(connectionDetailsMap);
			this.connectionExists = false;
			if (connection !=null){
				this.connectionExists = true;
				try {
					// The connection serves only as a probe and is closed at once. A failure to
					// close is logged and does not change the result.
					connection.close();
				} catch (Exception closeException) {
					logger.debug(this.getClass() + "  error while closing connection " + closeException.getMessage());
				}
			}
		} catch (Exception e) {
			this.connectionExists = false;
			// Rethrown unchecked. executeConsoleAction catches it, so the preset failure flag
			// stays true.
			throw new RuntimeException(e);
		}

		return this.connectionExists;
	}
}
