/*
 * Console-mode installer step that prompts for the repository user, password, an optional database
 * name and tablespace or file group settings, saves the answers as installer variables, and then
 * checks them against the database. setup loads the prompt labels and defaults through getIAWvars;
 * executeConsoleAction asks the questions, calls setIAWvars, and then calls
 * validateSchemaAndTablespaceNames, which reads the values back through substitute rather than
 * from the fields. Validation reports its result in $CREATE_DB_ERROR$ (0 or 1) and
 * $CREATE_DB_ERROR_MSG$, not as a return value. Each method branches on whether $PC_REPO_DBTYPE$
 * names SQL Server.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.CreateSchemaAndTablespace;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings(
{ "rawtypes", "unchecked" })
public class CreateHomeSchemaCustomCodeConsole extends
		CustomCodeConsoleAction
{
	private boolean isSetUp = false;

	// Fields ending in Label hold prompt texts filled by getIAWvars; fields ending in Value hold
	// the answers captured in executeConsoleAction; fields ending in DefaultValue are offered as
	// prompt defaults.
	String createHomeLabel = null;
	String userNameLabel = null;
	String userNameValue = null;
	String passwordLabel = null;	
	String passwordValue = null;
	String databaseLabel = null;
	String databaseValue = null;
	String dataTableSpaceNameLabel = null;
	String dataTableSpaceNameValue = null;
	String dataTableSpaceSizeLabel = null;
	String dataTableSpaceSizeValue = null;
	String dataFileNameAndLocLabel = null;
	String dataFileNameAndLocValue = null;
	String indexTableSpaceNameLabel = null;
	String indexTableSpaceNameValue = null;
	String indexTableSpaceSizeLabel = null;
	String indexTableSpaceSizeValue = null;
	String indexFileNameAndLocLabel = null;
	String indexFileNameAndLocValue = null;
	String userNameDefaultValue = null;
	String schemaNameDefaultValue = null;
	String dataTableSpaceNameDefaultValue = null;
	String dataTableSpaceSizeDefaultValue = null;
	String indexTableSpaceNameDefaultValue = null;
	String indexTableSpaceSizeDefaultValue = null;
	
	String createTableSpaceLabel = null;
	// True means new tablespaces or file groups are to be created. It decides which prompts
	// appear, the 1 or 0 stored in $CREATE_TABLESPACES$, and whether validation requires the names
	// to be absent or present.
	boolean createTableSpaceValue;

	// Labels are reloaded on every call, not just the first, so they follow the current
	// $PC_REPO_DBTYPE$; the method always reports success.
	public boolean setup()
	{
		getIAWvars();
		if (!isSetUp)
		{
			isSetUp = true;
		}
		return true;
	}

	// The prompts must all finish before setIAWvars runs, because the validation that follows
	// reads installer variables and not these fields.
	public void executeConsoleAction()
			throws PreviousRequestException
	{

		ConsoleUtils consoleUtils = (ConsoleUtils) consoleProxy
				.getService(ConsoleUtils.class);

		consoleUtils.wprintln(createHomeLabel);
		consoleUtils.wprintln("\n");

		userNameValue = consoleUtils.promptAndGetValueWithDefaultValue(
				userNameLabel, userNameDefaultValue);

		// The database name is asked only for SQL Server types. Otherwise
		// databaseValue keeps its earlier value (null on the first pass) and is still written to
		// $AM_DATABASE$.
		if(consoleProxy.substitute("$PC_REPO_DBTYPE$").toUpperCase().contains("SQLSERVER") || consoleProxy.substitute("$PC_REPO_DBTYPE$").toUpperCase().contains("MICROSOFT_SQL_SERVER"))
		{
			databaseValue = consoleUtils
				.promptAndGetValueWithDefaultValue(
						databaseLabel, schemaNameDefaultValue);
		}
		

		// The password is echoed as '*' characters and is asked every time, with no default.
		passwordValue = consoleUtils.promptAndGetValueWithEchoCharacter(
				passwordLabel, '*');

		// For SQL Server, file groups are always created, so no yes/no question is asked.
		if (consoleProxy.substitute("$PC_REPO_DBTYPE$").toUpperCase().contains("SQLSERVER") || consoleProxy.substitute("$PC_REPO_DBTYPE$").toUpperCase().contains("MICROSOFT_SQL_SERVER"))
		{
			createTableSpaceValue = true;
		}
		else
		{
			createTableSpaceValue = consoleUtils.promptAndYesNoChoice(createTableSpaceLabel);
		}

		dataTableSpaceNameValue = consoleUtils
				.promptAndGetValueWithDefaultValue(dataTableSpaceNameLabel,
						dataTableSpaceNameDefaultValue);

		indexTableSpaceNameValue = consoleUtils
					.promptAndGetValueWithDefaultValue(
							indexTableSpaceNameLabel,
							indexTableSpaceNameDefaultValue);

		// Sizes and file locations are asked only when creating. Otherwise these fields keep what
		// they held before (null on the first pass), and setIAWvars still writes them.
		if (createTableSpaceValue)
		{
			
		dataTableSpaceSizeValue = consoleUtils
					.promptAndGetValueWithDefaultValue(dataTableSpaceSizeLabel,
							dataTableSpaceSizeDefaultValue);

		dataFileNameAndLocValue = consoleUtils.promptAndGetValue(
					dataFileNameAndLocLabel, true);

		indexTableSpaceSizeValue = consoleUtils
					.promptAndGetValueWithDefaultValue(
							indexTableSpaceSizeLabel,
							indexTableSpaceSizeDefaultValue);

		indexFileNameAndLocValue = consoleUtils.promptAndGetValue(
					indexFileNameAndLocLabel, true);
		}
		// This must come before validation, which reads the values back through substitute.
		setIAWvars();
		
		// A name conflict or a failed admin connection only sets the error variables. A SQL or
		// other failure after connecting makes validation throw a RuntimeException out of this
		// action.
		validateSchemaAndTablespaceNames();
		return;
	} // end of executeConsoleAction

	// The SQL Server test uppercases the type. For example, "SqlServer" becomes "SQLSERVER" and
	// matches the first check, and "microsoft_sql_server" matches only the second. Non-SQL Server
	// types get tablespace and user-name labels plus the create-tablespace question. SQL Server
	// gets login and file group labels. The remaining labels and all defaults are shared.
	public void getIAWvars()
	{
		String dbType = consoleProxy.substitute("$PC_REPO_DBTYPE$");
		if (!(dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")))
		{
		userNameLabel = consoleProxy
					.getValue("CreateHomeSchemaCustomCodePanel.userName");
		dataTableSpaceNameLabel = consoleProxy
					.getValue("CreateHomeSchemaCustomCodePanel.dataTableSpaceName");
		dataTableSpaceSizeLabel = consoleProxy
					.getValue("CreateHomeSchemaCustomCodePanel.dataTableSpaceSize");
		indexTableSpaceNameLabel = consoleProxy
					.getValue("CreateHomeSchemaCustomCodePanel.indexTableSpaceName");
		indexTableSpaceSizeLabel = consoleProxy
					.getValue("CreateHomeSchemaCustomCodePanel.indexTableSpaceSize");
			createTableSpaceLabel = consoleProxy.getValue("CreateHomeSchemaCustomCodeConsole.lblCreateTableSpaces");
		}
		else
		{
			userNameLabel = consoleProxy
						.getValue("DBUserCustomCodePanel.PA.Login");
			dataTableSpaceNameLabel = consoleProxy
						.getValue("CreateHomeSchemaCustomCodePanel.DataFileGroupName");
			indexTableSpaceNameLabel = consoleProxy
						.getValue("CreateHomeSchemaCustomCodePanel.IndexFileGroupName");
			dataTableSpaceSizeLabel = consoleProxy
						.getValue("CreateHomeSchemaCustomCodePanel.dataFileGroupSize");
			indexTableSpaceSizeLabel = consoleProxy
						.getValue("CreateHomeSchemaCustomCodePanel.indexFileGroupSize");
			createTableSpaceLabel = consoleProxy.getValue("CreateHomeSchemaCustomCodeConsole.lblCreateFileGroups");
		}

		createHomeLabel = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.message");
		passwordLabel = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.password");
		databaseLabel = consoleProxy
						.getValue("CreateHomeSchemaCustomCodeConsole.databaseName");
		dataFileNameAndLocLabel = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.dataFileNameAndLoc");
		indexFileNameAndLocLabel = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.indexFileNameAndLoc");
		userNameDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.userNameDefaultValue");
		schemaNameDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.schemaNameDefaultValue");
		dataTableSpaceNameDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.dataTableSpaceNameDefaultValue");
		dataTableSpaceSizeDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.dataTableSpaceSizeDefaultValue");
		indexTableSpaceNameDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.indexTableSpaceNameDefaultValue");
		indexTableSpaceSizeDefaultValue = consoleProxy
				.getValue("CreateHomeSchemaCustomCodePanel.indexTableSpaceSizeDefaultValue");
	}

	// $AM_SCHEMA$ is the database name for SQL Server and the uppercased user name otherwise, so
	// user "repo" gives schema "REPO".
	public void setIAWvars()
	{
		consoleProxy.setVariable("$AM_UID$", userNameValue);
		String dbType = consoleProxy.substitute("$PC_REPO_DBTYPE$");
		if (dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("SQL_SERVER"))
		{
			consoleProxy.setVariable("$AM_SCHEMA$",databaseValue);

		}
		else 
		{
			consoleProxy.setVariable("$AM_SCHEMA$", userNameValue.toUpperCase());
		}
		consoleProxy.setVariable("$AM_PWD$", passwordValue);

			consoleProxy.setVariable("$AM_D_TSPACE$", dataTableSpaceNameValue);
			consoleProxy.setVariable("$AM_DATA_FILE_SIZE$", dataTableSpaceSizeValue);
			consoleProxy.setVariable("$AM_DATA_FILE_LOC$", dataFileNameAndLocValue);
			consoleProxy.setVariable("$AM_I_TSPACE$", indexTableSpaceNameValue);
			consoleProxy.setVariable("$AM_IDX_FILE_SIZE$", indexTableSpaceSizeValue);
			consoleProxy.setVariable("$AM_IDX_FILE_LOC$",indexFileNameAndLocValue);

			consoleProxy.setVariable("$AM_DATABASE$",databaseValue);


		// The flag is stored as 1 or 0; validateSchemaAndTablespaceNames compares its substituted
		// text with "1".
		if(createTableSpaceValue)
		{
			consoleProxy.setVariable("$CREATE_TABLESPACES$", 1);
		}
		else
		{
			consoleProxy.setVariable("$CREATE_TABLESPACES$", 0);
		}
	}

	// Opens an admin connection, loads the database-specific CreateSchemaAndTablespace
	// implementation by name, and checks that the repository schema is free and that the
	// tablespaces fit the create choice. All problems found are collected into one message before
	// the error variables are set.
	public void validateSchemaAndTablespaceNames()
	{
		Logger log = Logger.getLogger(CreateHomeSchemaCustomCodeConsole.class);
		log.debug(this.getClass()
				+ " Validating existance of tablespace and repository ");
		String dbType = consoleProxy.substitute("$PC_REPO_DBTYPE$");
		String uid = consoleProxy.substitute("$AM_UID$");
		String dTspace = consoleProxy.substitute("$AM_D_TSPACE$");
		String iTspace = consoleProxy.substitute("$AM_I_TSPACE$");
		consoleProxy.substitute("$ADMIN_TSPACE$");
		String amDatabase = consoleProxy.substitute("$AM_DATABASE$");

		String createTablespaces = consoleProxy.substitute("$CREATE_TABLESPACES$");

		// Any type containing SQLSERVER is normalised to "MICROSOFT_SQL_SERVER" so that it selects
		// the "MicrosoftSqlServer" class suffix below. The args map still receives the raw type.
		if (dbType.toUpperCase().contains("SQLSERVER"))
		{
			dbType = "MICROSOFT_SQL_SERVER";
		}

		// The admin credentials ($ADMIN_UID$, $ADMIN_PWD$) are used for the connection. The
		// repository user, tablespace names, files and sizes are passed along with them. Sizes and
		// the database name are trimmed.
		Map<String,String> args = new HashMap<String,String>();
		args.put(InstallerConstants.DBTYPE, consoleProxy.substitute("$PC_REPO_DBTYPE$"));
		args.put(InstallerConstants.HOST,consoleProxy.substitute("$AM_HOST$"));
		args.put(InstallerConstants.PORT,consoleProxy.substitute("$AM_PORT$"));
		args.put(InstallerConstants.UID,consoleProxy.substitute("$ADMIN_UID$"));
		args.put(InstallerConstants.PWD, consoleProxy.substitute("$ADMIN_PWD$"));
		args.put(InstallerConstants.SID,consoleProxy.substitute("$AM_SID$"));
		
		args.put(InstallerConstants.AM_UID,consoleProxy.substitute("$AM_UID$"));
		args.put(InstallerConstants.AM_PWD,consoleProxy.substitute("$AM_PWD$"));
		args.put(InstallerConstants.DTSPACE, consoleProxy.substitute("$AM_D_TSPACE$"));
		args.put(InstallerConstants.ITSPACE, consoleProxy.substitute("$AM_I_TSPACE$"));
		args.put(InstallerConstants.DATA_FILE, consoleProxy.substitute("$AM_DATA_FILE_LOC$"));
		args.put(InstallerConstants.INDEX_FILE, consoleProxy.substitute("$AM_IDX_FILE_LOC$"));
		args.put(InstallerConstants.DTSPACE_SIZE, consoleProxy.substitute("$AM_DATA_FILE_SIZE$").trim());
		args.put(InstallerConstants.ITSPACE_SIZE, consoleProxy.substitute("$AM_IDX_FILE_SIZE$").trim());
		args.put(InstallerConstants.AM_DATABASE, consoleProxy.substitute("$AM_DATABASE$").trim());
		
		// Only ORACLE, MICROSOFT_SQL_SERVER and DB2 get a suffix. For any other type the class
		// name is the bare prefix, and a load failure is handled by the generic catch below.
		String appenderString = "";
		if ("ORACLE".equalsIgnoreCase(dbType))
		{
			appenderString = "Oracle";
		}
		else if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType))
		{
			appenderString = "MicrosoftSqlServer";
		}
		else if ("DB2".equalsIgnoreCase(dbType))
		{
			appenderString = "DB2";
		}

		Connection adminConn = null;
		CreateSchemaAndTablespace createSchemaAndTablespace = null;
		String className = "";
		String errorMsg = "";
		// The error variables are reset first, so an error left from an earlier attempt does not
		// survive a run that succeeds.
		consoleProxy.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg);
		consoleProxy.setVariable("$CREATE_DB_ERROR$", 0);

		boolean objectAlreadyExists = false;
		try
		{
			try
			{
				// A connection failure has its own catch: it sets the error and returns without
				// throwing, so the user can re-enter details. The finally block finds adminConn
				// null and closes nothing.
				adminConn = CreateJDBCConnection.testAdminConnection(args);
			}
			catch (Exception sqle1)
			{
				consoleProxy.setVariable("$CREATE_DB_ERROR_MSG$",
						errorMsg + " Could not get Admin connection please retry with valid information");
				consoleProxy.setVariable("$CREATE_DB_ERROR$", 1);
		
				return;
			}

			log.debug(this.getClass() + "got admin Conenction ");

			className = "com.valmeto.installer.step.impl.CreateSchemaAndTablespaceFor"
					+ appenderString;
			log.debug(this.getClass() + "loading class " + className);
			// The named class must implement CreateSchemaAndTablespace and have a public
			// no-argument constructor for newInstance to work.
			createSchemaAndTablespace = (CreateSchemaAndTablespace) Class
					.forName(className)
					.newInstance();
			log.debug(this.getClass() + "class loaded    " + className);
			
			if (createSchemaAndTablespace.doesSchemaExists(adminConn, uid,amDatabase))
			{
				log.error("repository   already exists Please provide another name");
				errorMsg = errorMsg
						+ "repository   already exists Please provide another name";
				objectAlreadyExists = true;
			}
			log.debug("validated  database exists :  " + objectAlreadyExists);

			// With "1", the data and index tablespaces must not exist yet. Otherwise both must
			// already exist. Each check runs even after a failure, so errorMsg can hold several
			// problems. objectAlreadyExists is set for either kind of failure.
			if ("1".equals(createTablespaces))
			{
				if (createSchemaAndTablespace
						.doesTablespaceExistsInDBATablespaces(adminConn,
								dTspace,amDatabase))
				{
					log.error("Tablespace " + dTspace
							+ " alreay  exists Please provide valid  name");
					errorMsg = errorMsg + "Tablespace " + dTspace
							+ " alreay  exists Please provide valid name \n";
					objectAlreadyExists = true;
				}
				log.debug("validated  data tablespace  exists "
						+ objectAlreadyExists);

				if (createSchemaAndTablespace
						.doesTablespaceExistsInDBATablespaces(adminConn,
								iTspace,amDatabase))
				{
					log.error("Tablespace " + iTspace
							+ " alreay exists Please provide valid name");
					errorMsg = errorMsg
							+ "Tablespace " + iTspace
								+ " alreay exists Please provide valid name \n ";
					objectAlreadyExists = true;
				}
				log.debug("validated  index tablespace  exists :  "
						+ objectAlreadyExists);
			}
			else
			{
				if (!createSchemaAndTablespace
						.doesTablespaceExistsInDBATablespaces(adminConn,
								dTspace,amDatabase))
				{
					log.error("Tablespace " + dTspace
							+ " does not  exists Please provide valid  name");
					errorMsg = errorMsg + "Tablespace " + dTspace
							+ " does not  exists Please provide valid name \n";
					objectAlreadyExists = true;
				}

				if (!createSchemaAndTablespace
						.doesTablespaceExistsInDBATablespaces(adminConn, iTspace,amDatabase))
				{
					log.error("Tablespace " + iTspace
							+ " does not exists Please provide valid name");
					errorMsg = errorMsg
							+ "Tablespace " + iTspace
									+ " does not exists Please provide valid name \n ";
					objectAlreadyExists = true;
				}
			}
			// When no problem is found, the method returns with $CREATE_DB_ERROR$ still 0 from the
			// reset above, and the connection is closed in finally.
			if (!objectAlreadyExists)
			{
				return;
			}
			else
			{
				consoleProxy.setVariable("$CREATE_DB_ERROR_MSG$", errorMsg);
				consoleProxy.setVariable("$CREATE_DB_ERROR$", 1);
			}
		}
		catch (SQLException sqle)
		{
			consoleProxy
					.setVariable(
							"$CREATE_DB_ERROR_MSG$",
							errorMsg
									+ " SQL Exception Occurred, please verify  the information provided or contact ILM support");

			consoleProxy.setVariable("$CREATE_DB_ERROR$", 1);
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			throw new RuntimeException(sqle);

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			consoleProxy
					.setVariable(
							"$CREATE_DB_ERROR_MSG$",
							errorMsg
									+ "Unexpected Exception occured please verify the information provided or contact ILM support");

			consoleProxy.setVariable("$CREATE_DB_ERROR$", 1);
			log.error(e.getMessage());

			throw new RuntimeException(e);
		}
		finally
		{
			// The finally block closes the admin connection on every path that opened one. A
			// failure while closing is only logged at debug level.
			if (adminConn != null)
			{
				try
				{
					adminConn.close();
				}
				catch (SQLException closeEx)
				{
					log.debug(closeEx.getMessage());
				}
			}
		}
	}

}
