package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.install.util.AMInstallSqlBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Installer step that runs a DDL script against one database resource. Arguments are the resource
 * name, the script base name, then name=value substitution pairs. Each statement runs or is
 * skipped depending on whether the object it names already exists.
 */
public class CreateObjects extends StepPlugin
{
	DatabaseDef gobjDbDef = null;

	private String gdbType = null;

	private String gstrResource;

	private Connection gobjConn;

	/**
	 * Substitution values from the name=value arguments. A repeated name keeps the last value.
	 */
	private Map gmapParams = new HashMap();

	private final static String gstrExtension = ".ddl";

	private static final int SUCCESS = 0;

	private static final int FAILURE = 1;

	private static final int RESOURCE_ARG = 0;

	private static final int FILE_ARG = 1;

	private static final int START_POS_ARG = 2;

	private static final int SKIP_TAG = 0;

	private static final int OBJECT_TYPE_TAG = 1;

	private static final int OBJECT_NAME_TAG = 2;

	public int Run(String[] args)
	{
		FileReader lobjFileRdr = null;
		BufferedReader lobjBufRdr = null;

		try
		{
			gstrResource = args[RESOURCE_ARG].trim();
			gobjDbDef = getManifest().getDatabaseDef(gstrResource);

			NameResolver nr = getManifest().getNameResolver();
			gdbType = nr.Resolve(gobjDbDef.getType());

			getConnection();
			// The lower-cased database type is appended before the extension, e.g.
			// "am_home_objects" with type ORACLE gives "am_home_objects_oracle.ddl". The type used
			// here is the definition's, not gdbType.
			String lstrFullName = (String)args[FILE_ARG].trim() + "_"
					+ gobjDbDef.getType().toLowerCase() + gstrExtension;
			// load name=value params into the map, for later use
			for (int i = START_POS_ARG; i < args.length; i++)
			{
				try
				{
					// Only the first two pieces are kept, so "a=b=c" stores a -> b. An argument
					// without "=" is ignored.
					String[] larrParam = args[i].split("=");
					if (larrParam.length >= 2){

						gmapParams.put(larrParam[0].trim(), larrParam[1].trim());
					}
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					getLogger().error("Error processing name/value pairs in CreateObjects");
					throw e;
				}
			}

			File lobjFile = new File(lstrFullName);

            getLogger().debug("Filename: " + lobjFile.toString());
            getLogger().debug("Path: " + lobjFile.getPath());

			if (!lobjFile.canRead())
			{
				getLogger().error("Can't read the file >" + lobjFile.getName() + "<");
				return FAILURE;
			}

			lobjFileRdr = new FileReader(lobjFile);
			lobjBufRdr = new BufferedReader(lobjFileRdr);

			String lstrText = null;
			StringBuffer lobjComments2Parse = new StringBuffer();
			StringBuffer lobjComments2Ignore = new StringBuffer();
			StringBuffer lobjStatement = new StringBuffer();

			// DB2 needs the schema set explicitly
			if (gdbType.startsWith("DB2"))
			{
				try
				{
					setDB2Schema();
				}
				catch (Exception e)
				{
					getLogger().error("Error setting schema in CreateObjects.");
					return FAILURE;
				}
			}
			// execSQL commits after every update, and JDBC rejects commit while auto-commit is on,
			// so it is turned off first. USE then switches to the schema's database.
			if (gdbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
			{
				try
				{
				    if (gobjConn.getAutoCommit())
				        gobjConn.setAutoCommit(false);
				    
					String owner = getManifest().getNameResolver().Resolve(gobjDbDef.getSchema());
					String lstrUseOwnerStmt = "USE " + owner;
					
					ProcessSQL.executeNOReturnValue(gobjConn, lstrUseOwnerStmt);
				}
				catch (Exception e)
				{
					getLogger().error("Error setting schema in CreateObjects.");
					return FAILURE;
				}
			}

			// Lines starting "--*" are control comments and "-- " lines are ignored. "[EOS]" ends
			// a statement. Every other line belongs to the statement, including "--" without a
			// trailing space. Text after the last [EOS] is never run.
			while ((lstrText = lobjBufRdr.readLine()) != null)
			{
				if (lstrText.startsWith("--*"))
				{
					lobjComments2Parse.append(lstrText + "\n");
				}
				else if (lstrText.startsWith("-- "))
				{
					lobjComments2Ignore.append(lstrText + "\n");
				}
				else if (lstrText.startsWith("[EOS]"))
				{
					myPrint("Completed parsing a Statement");
					myPrint("Ignore this ... " + lobjComments2Ignore.toString());
					// The result is not checked, so a statement that fails or is skipped does not
					// end the loop, and Run still returns SUCCESS.
					parseAndExecute(lobjComments2Parse, lobjStatement);

					// clear out all the string buffers
					lstrText = "";
					lobjComments2Parse = new StringBuffer(lstrText);
					lobjComments2Ignore = new StringBuffer(lstrText);
					lobjStatement = new StringBuffer(lstrText);
				}
				else
				{
					lobjStatement.append(lstrText + "\n");
				}
			}
		}
		catch (IOException e)
		{
			getLogger().error("Error in createObjects: " + e.getMessage());
			return FAILURE;
		}
		catch (Exception ex)
		{
			getLogger().error("Error in createObjects: " + ex.getMessage(), ex);
			return FAILURE;
		}
		finally
		{
			try
			{
				if (lobjFileRdr != null){ lobjFileRdr.close(); }
				// The connection is shared by every statement of the run and is closed only here.
				if (gobjConn != null){ gobjConn.close(); }
			}
			catch (Exception e)
			{
                // errors while closing are ignored
			}
		}

		return SUCCESS;
	}

	public static void main(String[] args)
	{
        try
        {
            String lstrFullName = "c:/sha/am_home_objects_oracle.ddl";
            File lobjFile = new File(lstrFullName);
    		FileReader lobjFileRdr = new FileReader(lobjFile);
            BufferedReader lobjBufRdr = new BufferedReader(lobjFileRdr);
            String lstrText = null;
            while ((lstrText = lobjBufRdr.readLine()) != null)
                System.out.println(lstrText);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Issues the set schema statement to DB2, using the schema of gobjDbDef.
	 *
	 * @exception Exception
	 *                Catch all
	 */
	private void setDB2Schema() throws Exception
	{
		String lstrSchema = getManifest().getNameResolver().Resolve(gobjDbDef.getSchema());
		String lstrSchemaStatement = "set schema " + lstrSchema;

		execSQL(lstrSchemaStatement, true);
	}

	/**
	 * Issues the set schema statement to DB2, using the user of gobjDbDef
	 * as the schema.
	 *
	 * @exception Exception
	 *                Catch all
	 */
	private void setDB2User() throws Exception
	{
		String lstrSchema = getManifest().getNameResolver().Resolve(gobjDbDef.getUser());
		String lstrSchemaStatement = "set schema " + lstrSchema;

		execSQL(lstrSchemaStatement, true);
	}

	/**
	 * Removes each placeholder pattern. If anything was removed, the statement is cut just before
	 * the last "ON". Example: "CREATE INDEX I ON T (A) ON &index_tablespace_name" becomes "CREATE
	 * INDEX I ON T (A)". The search for "ON" is case-sensitive, and if no "ON" is left, substring
	 * throws.
	 */
	public String replaceAll(String lstrOrigin, String[] searchFields)
	{
		String replacedStr = lstrOrigin;
		for (int i = 0; i < searchFields.length; i++)
		{
			replacedStr = replacedStr.replaceAll(searchFields[i], "");
		}
		if (!replacedStr.equalsIgnoreCase(lstrOrigin))
		{
			int lastAppear = replacedStr.lastIndexOf("ON");
			replacedStr = replacedStr.substring(0, lastAppear - 1);
		}

		return replacedStr;
	}

	/**
	 * True when any pattern, read as a regular expression, occurs anywhere in the statement.
	 */
	public boolean hasTableSpaceSub(String istrStmt, String[] searchFields)
	{
		for (int i = 0; i < searchFields.length; i++)
		{

			boolean found = Pattern.compile(searchFields[i]).matcher(istrStmt).find();
			if (found)
				return true;
		}
		return false;
	}

	/**
	 * Takes the parsed comments and the SQL statement and decides whether
	 * the statement should be executed. The statement is executed when the
	 * return value of checkObjectExistance() equals the skip flag.
	 *
	 * @param iobjComments2Parse the control comments of the statement
	 * @param iobjStatement the SQL statement
	 * @return SUCCESS or FAILURE, or the result of the executed statement
	 */
	private int parseAndExecute(StringBuffer iobjComments2Parse, StringBuffer iobjStatement)
	{
		String[] searchFields =
		{ "&data_tablespace_name", "&index_tablespace_name", "&stage_tablespace_name" };
		try
		{
			myPrint("Parse this ... " + iobjComments2Parse.toString());
			myPrint("Statement is ... " + iobjStatement.toString());
			// The leading "--*" is dropped and the rest is split on "#" into skip flag, object
			// type and object name. For example, "--*SKIP_FOUND#TABLE#AM_USER" gives SKIP_FOUND,
			// TABLE and AM_USER. A statement with no control comment makes substring throw, so it
			// is reported as FAILURE without running.
			String[] larrParse = iobjComments2Parse.substring(3).toString().split(
					"#");
			String lstrSkip = larrParse[SKIP_TAG].trim();

			boolean lboSkip = false;
			if (lstrSkip.equalsIgnoreCase("SKIP_NOT_FOUND"))
			{
				lboSkip = true;
			}
			else if (lstrSkip.equalsIgnoreCase("SKIP_FOUND"))
			{
				lboSkip = false;
			}

			// The statement runs only when the existence check equals the flag. SKIP_FOUND, or any
			// unknown flag, runs it when the object is missing; SKIP_NOT_FOUND runs it only when
			// the object exists. An unsupported object type or a failed check counts as missing.
			if (checkObjectExistance(larrParse) != lboSkip)
			{
				return SUCCESS;
			}
			String lstrDDL = iobjStatement.toString();

			Iterator lobjIter = gmapParams.keySet().iterator();
			while (lobjIter.hasNext())
			{
				String lstrKey = lobjIter.next().toString();
				String lstrValue = (String)gmapParams.get(lstrKey);
				// & is a special character, so protect it here
				// for use w/ a replace all
				lstrDDL = lstrDDL.replaceAll("\\&" + lstrKey, lstrValue);
			}
			// Tablespace placeholders still present after substitution were not supplied. They are
			// dropped together with the clause that follows the last "ON".
			if (hasTableSpaceSub(lstrDDL, searchFields))
			{
				lstrDDL = replaceAll(lstrDDL, searchFields);
			}

			if (lstrDDL.toUpperCase().indexOf("XA_ROWCOUNT_V") != -1)
			{
				System.out.println("Captured view");

			}

			int lintRetVal;
			// This test is on the statement text, not on the object type from the control comment.
			if (lstrDDL.toUpperCase().indexOf("CREATE FUNCTION") != -1)
			{
				// functions are created under the user's schema on DB2
				if (gdbType.equalsIgnoreCase("DB2"))
				{
					// On DB2 the function is created in the user's schema, and the object schema
					// is then restored for later statements. If the function statement throws, the
					// restore is not reached.
					setDB2User();
					lintRetVal = execSQLFucntion(lstrDDL, true);
					setDB2Schema();
				} else {
					lintRetVal = execSQLFucntion(lstrDDL, true);
				}
			}
			else if (larrParse[OBJECT_TYPE_TAG].trim().equalsIgnoreCase("VIEW"))
			{
				lintRetVal = execSQLView(lstrDDL, true);
			}
			else
			{
				lintRetVal = execSQL(lstrDDL, true);
			}

			return lintRetVal;
		}
		catch (Exception e)
		{
			getLogger().error(getClassName() + ".parseAndExecute error: " + e.getMessage());
			return FAILURE;
		}
	}

	/**
	 * Returns true when the catalog query for this database type counts at least one matching
	 * object. Any exception, or an object type outside the six listed, yields false.
	 */
	private boolean checkObjectExistance(String[] iarrParams)
	{
		PreparedStatement lobjStmt = null;

		try
		{
			int lintReturnValue = 0;
			String lstrQuery = "";
			String lstrObjectType = iarrParams[OBJECT_TYPE_TAG].trim();
			String lstrObjectName = iarrParams[OBJECT_NAME_TAG].trim();

			if (    !lstrObjectType.equalsIgnoreCase("TABLE") 
                 && !lstrObjectType.equalsIgnoreCase("INDEX") 
                 && !lstrObjectType.equalsIgnoreCase("FUNCTION") 
                 && !lstrObjectType.equalsIgnoreCase("SEQUENCE") 
                 && !lstrObjectType.equalsIgnoreCase("VIEW")
                 && !lstrObjectType.equalsIgnoreCase("SYNONYM"))
            {
				return false;
			}
            
            // The query text is looked up by label, e.g. "AM#CHECK_OBJECT#ORACLE".
            String lstrLabel = "AM#CHECK_OBJECT#" + gdbType.toUpperCase();
			lstrQuery = new AMInstallSqlBean().getStatement(lstrLabel);

			Connection lobjConn = getConnection();
			lobjStmt = lobjConn.prepareStatement(lstrQuery);
			lobjStmt.clearParameters();
			// The SQL Server query takes name then type. The others take schema first, then name
			// and type.
			if (gdbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
			{
				lobjStmt.setString(1, lstrObjectName);
				lobjStmt.setString(2, lstrObjectType);
			}
			else
			{
				lobjStmt.setString(1, getManifest().getNameResolver().Resolve(gobjDbDef.getSchema()));
				lobjStmt.setString(2, lstrObjectName);
				lobjStmt.setString(3, lstrObjectType);
			}

			ResultSet lobjrs = lobjStmt.executeQuery();

			if (lobjrs != null && lobjrs.next())
			{
				lintReturnValue = lobjrs.getInt(1);
			}

			if (lobjrs != null)
			{
				lobjrs.close();
			}

			if (lintReturnValue > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			getLogger().error(getClassName() + ".checkObjEx errored: " + ex.getMessage(), ex);
			return false;
		}
		finally
		{
			try
			{
				if (lobjStmt != null)
				{
					lobjStmt.close();
				}
			}
			catch (Exception e)
			{
				getLogger().error(
						getClassName() + ".checkObjEx error. Failed to clean up resources: "
								+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Open a connection using the gobjDbDef definition.
	 *
	 * @return java.sql.Connection
	 */
	private Connection getConnection()
	{
		// Opened once on first use and reused until Run closes it.
		if (gobjConn == null)
		{
			gobjConn = gobjDbDef.getConnection();
		}
		return gobjConn;
	}

	/**
	 * Try and commit the transaction currently in process
	 *
	 */
	private void doCommit()
	{
		try
		{
			getConnection().commit();
		}
		catch (Exception e)
		{
			// commit failures are ignored
		}
	}

	/**
	 * Issue the given SQL Query (if isUpdate, this is an update query, otherwise it is a normal query).
	 */
	public int execSQL(String sqlString, boolean isUpdate) throws SQLException
	{
		AMLogging log = AMLogManager.createLogger("Installer");
		Statement stmt = null;
		String missingString = "Missing SQL string...";
		log.debug("ExecSQL: Processing SQL statement: " + sqlString);

		if (sqlString == null)
			throw new SQLException(missingString);

		// Resolve any ${var} tokens in the query string.
		try
		{
			// A resolve failure surfaces as the same SQLException as a null string.
			sqlString = getManifest().getNameResolver().Resolve(sqlString);

		}
		catch (Exception ex)
		{
			log.debug("Error resolving SQL Query tokens");

			throw new SQLException(missingString);
		}
		log.debug("ExecSQL: Reinterpreted string = " + sqlString);

		Connection conn = getConnection();
		if (conn == null)
			throw new SQLException("Failed to connect to resource identified by manifest.");

		try
		{
			try
			{
				// Scroll-insensitive so the query branch can move to the last row to count rows.
				stmt = gobjConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				if (isUpdate)
				{
					ResultSet rset = null;

					int iResult = stmt.executeUpdate(sqlString);
					conn.commit();
					return iResult;

				}
				else
				{
					ResultSet rset = stmt.executeQuery(sqlString);
					log.debug("ExecSQL: Executed query");

					int recCount = 0;
					rset.last();
					recCount = rset.getRow();
					rset.first();

					log.debug("Found " + recCount + " records");

					return 0;
				}
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQL: " + e.getMessage());

				throw e;
			}

		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQL cleaning up resources: "
						+ e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Behaves like execSQL, except that the text is sent without token resolution and a failed
	 * commit is ignored.
	 */
	public int execSQLFucntion(String sqlString, boolean isUpdate) throws SQLException
	{
		AMLogging log = AMLogManager.createLogger("Installer");
		Statement stmt = null;
		String missingString = "Missing SQL string...";
		log.debug("ExecSQL: Processing SQL statement: " + sqlString);

		if (sqlString == null)
			throw new SQLException(missingString);

		log.debug("ExecSQL: Reinterpreted string = " + sqlString);

		Connection conn = getConnection();
		if (conn == null)
			throw new SQLException("Failed to connect to resource identified by manifest.");

		try
		{
			try
			{
				stmt = gobjConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				if (isUpdate)
				{
					ResultSet rset = null;

					int iResult = stmt.executeUpdate(sqlString);
					try
					{
						conn.commit();
					}
					catch (SQLException ce)
					{
						// commit failures are ignored
					}

					return iResult;

				}
				else
				{
					ResultSet rset = stmt.executeQuery(sqlString);
					log.debug("ExecSQL: Executed query");

					int recCount = 0;
					rset.last();
					recCount = rset.getRow();
					rset.first();

					log.debug("Found " + recCount + " records");

					return 0;
				}
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQL: " + e.getMessage());

				throw e;
			}

		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQL cleaning up resources: "
						+ e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Behaves like execSQL but without token resolution. A failed commit is thrown.
	 */
	public int execSQLView(String sqlString, boolean isUpdate) throws SQLException
	{
		AMLogging log = AMLogManager.createLogger("Installer");
		Statement stmt = null;
		String missingString = "Missing SQL string...";
		log.debug("ExecSQLView: Processing SQL statement: " + sqlString);

		if (sqlString == null)
			throw new SQLException(missingString);

		log.debug("ExecSQLView: Reinterpreted string = " + sqlString);

		Connection conn = getConnection();
		if (conn == null)
			throw new SQLException("Failed to connect to resource identified by manifest.");

		try
		{
			try
			{
				stmt = gobjConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				if (isUpdate)
				{
					ResultSet rset = null;

					int iResult = stmt.executeUpdate(sqlString);
					conn.commit();

					return iResult;

				}
				else
				{
					ResultSet rset = stmt.executeQuery(sqlString);
					log.debug("ExecSQLView: Executed query");

					int recCount = 0;
					rset.last();
					recCount = rset.getRow();
					rset.first();

					log.debug("Found " + recCount + " records");

					return 0;
				}
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQLView: " + e.getMessage());

				throw e;
			}

		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e)
			{
				log.error("Error in " + getClassName() + ".execSQLView cleaning up resources: "
						+ e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Discards its message, so the calls in this class produce no output.
	 */
	private void myPrint(String istrMessage)
	{
	}

	public String getClassName()
	{
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception
	{
		return "19";
	}
}
