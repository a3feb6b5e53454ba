package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbutil.AMRecordSet;
import com.vallaza.amplatform.exception.AMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * AMDBStatement class is used for managing DB statements All methods which are
 * inside this class are used for managing connections for DB queries.
 *
 * @see AMDBException
 * @see AMRecordSet
 * @see AMConnectionException
 */
public class AMDBStatement extends AMDBStatementManager
{

	protected HashMap ghmOptionMap = new HashMap();
	private boolean isCancelled;
	/**
	 * Instance state written by the three-argument execute and read right after by
	 * execute(AMDBStatementStructure) to pick the row count source; it reflects only the latest
	 * such call.
	 */
	private boolean use_bind = true;
	/**
	 * Copied from the statement structure on each AMRecordSet query; zero means the result set is
	 * closed once the record set is built.
	 */
	private int gintFetchSize;
	protected DBParamsBean gobjBean;

	public static String getVersion() throws Exception
	{
		return "40";
	}

	/**
	 * Constructor for AMDBStatement - using DB Connection
	 *
	 * @param iobjHomeConnection - Connection used as a home connection.
	 */
	public AMDBStatement(AMConnection iobjHomeConnection) throws AMDBException
	{
		super(iobjHomeConnection);
	}

	/**
	 * Constructor for AMDBStatement - using Database Connection
	 *
	 * @param iobjConnection - Connection used for the DB.
	 */
	public AMDBStatement(Connection iobjConnection) throws AMDBException
	{
		super(iobjConnection);
	}

	/**
	 * Cancel a processing statement
	 *
	 * @param iobjPS       preparedStatement
	 */
	public static void cancel(PreparedStatement iobjPS) throws AMDBException
	{
		try
		{
			iobjPS.cancel();
		}
		catch(SQLException ex)
		{
			throw new AMDBException(ex);
		}
	}

	/**
	 * Cancel a processing statement
	 *
	 * @param iobjStatementStructure       - Statement structure which is used for retrieving preparedStatements.
	 */
	public void cancel(AMDBStatementStructure iobjStatementStructure) throws AMDBException
	{
		PreparedStatement lobjPS = iobjStatementStructure.getPreparedStatement();

		cancel(lobjPS);
	}

	/**
	 *
	 * Method for returning result set from query(Internal Method Only)
	 *
	 * @param iobjPS - Prepared Statement which is used for retrieving Result
	 * Set.
	 * @param iobjAMRS - AMRecordSet which is used for retrieving Result Set.
	 * @return AMRecordSet - Result Set
	 */
	private AMRecordSet executeQuery(PreparedStatement iobjPS, AMRecordSet iobjAMRS) throws AMDBException
	{
		ResultSet lobjRS = null;
		AMRecordSet lobjAMRS = null;

		try
		{
			lobjRS = iobjPS.executeQuery();
			lobjAMRS = new AMRecordSet(lobjRS, gintFetchSize);
			return lobjAMRS;
		}
		catch(Exception ex)
		{
			throw new AMDBException(ex);
		}
		finally
		{
			// without a fetch size the record set holds all rows, so the result set can be closed
			try
			{
				if (lobjRS != null && gintFetchSize == 0)
				{
					lobjRS.close();
				}
			}
			catch(SQLException ex)
			{
				// An exception thrown here replaces any exception from the try block and, on
				// success, discards the record set that was built.
				throw new AMDBException(ex);
			}
		}
	}

	/**
	 *
	 * Method for returning result set from query
	 *
	 * @param iobjPS - Prepared Statement which is used for retrieving Result
	 * Set.
	 * @return ResultSet - Result Set
	 */
	private ResultSet executeQuery(PreparedStatement iobjPS) throws AMDBException
	{
		ResultSet lobjRS = null;

		try
		{
			lobjRS = iobjPS.executeQuery();
			return lobjRS;
		}
		catch(SQLException ex)
		{
			throw new AMDBException(ex);
		}
	}

	/**
	 *
	 * Method for executing preparedStatement (use JDBC ResultSet)
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return ResultSet - Result set which is generated from the query
	 */
	public ResultSet executeQuery(AMDBStatementStructure iobjStatementStructure)
		throws AMDBException, SQLException
	{
		String lstrQuery = null;
		try
		{
			PreparedStatement lobjPS = bindStatement(iobjStatementStructure);
			long lintStartTime = System.currentTimeMillis();
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			gobjStatementLogger.debug(lstrQuery);

			ResultSet lobjRS = executeQuery(lobjPS);

			if (getStatementTiming())
			{
				long lintEndTime = System.currentTimeMillis();
				// Milliseconds to seconds, e.g. a 1500 ms difference logs as 1.5 seconds.
				float lfltElapsedTime = (lintEndTime - lintStartTime) / 1000.0f;
				gobjStatementLogger.debug("Elapsed: " + lfltElapsedTime + " seconds.");
			}
			// The execution connection is committed after the query runs and before the result set
			// is returned; an SQLException from the commit reaches the caller unwrapped.
			super.getExecConnection(iobjStatementStructure).commit();
			return lobjRS;
		}
		catch(AMDBException ex)
		{
			// The wrapping exception carries the label and SQL text so the failing statement can
			// be identified in the log.
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			throw new AMDBException(ex.fillInStackTrace(), lstrQuery);
		}
		catch(AMConnectionException ex)
		{
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			throw new AMDBException(ex.fillInStackTrace(), lstrQuery);
		}
	}

	/**
	 * Method for executing a query based on a PreparedStatement
	 *
	 * @param iobjStatementStructure the preparedStatement to run
	 * @return AMRecordSet result set from the query
	 * @throws AMDBException
	 */
	public AMRecordSet executeQuery(AMDBStatementStructure iobjStatementStructure, AMRecordSet iobjAMRS) throws AMDBException
	{

		String lstrQuery = null;
		// Must be stored before the private executeQuery runs, which reads the field to decide
		// whether to close the result set.
		gintFetchSize = iobjStatementStructure.getFetchSize();

		try
		{

			PreparedStatement lobjPS = bindStatement(iobjStatementStructure);

			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			gobjStatementLogger.debug(lstrQuery);

			long lintStartTime = System.currentTimeMillis();
			AMRecordSet lobjRS = executeQuery(lobjPS, iobjAMRS);

			if (getStatementTiming())
			{
				long lintEndTime = System.currentTimeMillis();
				float lfltElapsedTime = (lintEndTime - lintStartTime) / 1000.0f;
				gobjStatementLogger.debug("Elapsed: " + lfltElapsedTime + " seconds.");
			}
			return lobjRS;
		}
		catch(AMDBException ex)
		{
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			throw new AMDBException(ex.fillInStackTrace(), lstrQuery);
		}
	}

	/**
	 * Method for executing a query based on a PreparedStatement
	 *
	 * @param iobjPS the preparedStatement to run
	 * @return int number of rows affected
	 * @throws AMDBException
	 */
	public int execute(PreparedStatement iobjPS, String strSql, AMConnection conn) throws AMDBException
	{
		int intRetVal;

		try
		{
			// A '?' anywhere in the text, including inside a quoted literal, selects the prepared
			// path; without one the SQL runs as a plain statement.
			int symbolPos = strSql.indexOf("?");
			if(symbolPos > -1)
			{
				use_bind = true;
				intRetVal = this.execute(iobjPS);
			}
			else
			{
				// Recorded so the caller reads the row count from the return value instead of the
				// prepared statement.
				use_bind = false;
				intRetVal = this.execute(strSql, conn);
			}
		}
		catch(AMException ex)
		{
			throw new AMDBException(ex);
		}
		return intRetVal;
	}

	/**
	 * Method for executing a query where DB property does not support binding
	 *
	 * @param strSql the SQL to run
	 * @param conn
	 * @return int number of rows affected
	 * @throws AMException
	 */
	public int execute(String strSql, AMConnection conn) throws AMException
	{
		Statement lobjSt = null;
		String lstrDBSchemaName = null;
		DBParamsBean lobjDBParamsBean = (DBParamsBean)conn.getDBParamsBean();

		//For Microsoft the database will be used with go statement within a schema
		//Hence instead of setting dbname to conn which will have no effect is made to set name of schema to dbname. So that other methods/classes will not have issues
		if(lobjDBParamsBean.getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
		{
			lstrDBSchemaName = lobjDBParamsBean.getDBSchemaName();

			if(lstrDBSchemaName != null && lstrDBSchemaName.length() > 0)
			{
				lobjDBParamsBean.setDBName(lstrDBSchemaName);
			}

			// Blanked only for the duration of the statement; the finally block puts back the
			// saved schema name.
			lobjDBParamsBean.setDBSchemaName("");
		}

		java.sql.Connection lobjConn = conn.getConnection();
		boolean lblnAutoCommit = false;
		try
		{
			// The caller's auto-commit setting is saved and forced on so the update commits
			// itself, then restored in the finally block.
			lblnAutoCommit = lobjConn.getAutoCommit();
			lobjConn.setAutoCommit(true);
			lobjSt = lobjConn.createStatement();
			return lobjSt.executeUpdate(strSql);
		}
		catch(SQLException ex)
		{
			throw new AMDBException(ex);
		}
		finally
		{
			try
			{
				if(lobjSt != null)
					lobjSt.close();
				if(lobjConn != null)
				{
					lobjConn.setAutoCommit(lblnAutoCommit);

					if(lstrDBSchemaName != null)
					{
						lobjDBParamsBean.setDBSchemaName(lstrDBSchemaName);
					}
				}
			}
			catch(Exception ex)
			{
				// Cleanup failures are only logged, so they neither hide the row count nor replace
				// an exception from the update.
				gobjStatementLogger.error("Error in " + this.getClass() + ": " + ex.fillInStackTrace());
			}
		}
	}

	/**
	 * Method for executing a query based on a PreparedStatement
	 *
	 * @param iobjPS the preparedStatement to run
	 * @return int number of rows affected
	 * @throws AMDBException
	 */
	public int execute(PreparedStatement iobjPS) throws AMDBException
	{
		try
		{
			long lintStartTime = System.currentTimeMillis();
			int iintRes = iobjPS.executeUpdate();
			if (getStatementTiming())
			{
				long lintEndTime = System.currentTimeMillis();
				float lfltElapsedTime = (lintEndTime - lintStartTime)/1000.0f;
				gobjStatementLogger.debug("Elapsed: " + lfltElapsedTime + " seconds.");
			}
			return iintRes;
		}
		catch(SQLException ex)
		{
			throw new AMDBException(ex);
		}
	}

	/**
	 * Method for executing non query statements
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return int - Number of affected rows
	 */
	@Override
	public int execute(AMDBStatementStructure iobjStatementStructure) throws AMDBException
	{
		String lstrQuery = "";
		try
		{
			PreparedStatement lobjPS = bindStatement(iobjStatementStructure);
			lstrQuery = super.getExecuteSQLString(iobjStatementStructure);
			gobjStatementLogger.debug(" SQL: " + iobjStatementStructure.getStatementLabel() + " " + lstrQuery);
			// Passes the SQL without the label, so the '?' check sees only the statement text.
			int lintRC = execute(lobjPS, lstrQuery, iobjStatementStructure.getExecConnection());
			// On the bind path the count is read back from the prepared statement; otherwise it is
			// the value executeUpdate returned.
			if(use_bind)
				iobjStatementStructure.setNRows(lobjPS.getUpdateCount());
			else
				iobjStatementStructure.setNRows(lintRC);
			return lintRC;
		}
		catch(SQLException ex)
		{
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			throw new AMDBException(ex, lstrQuery);
		}
	}

	/**
	 * Method used for executing prepared Statements
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @param iobjPS - The prepared Statement which is executed in statement
	 * execution
	 * @return int[] - Number of affected rows
	 */
	public int[] executeBatch(AMDBStatementStructure iobjStatementStructure, PreparedStatement iobjPS) throws AMDBException
	{
		String lstrQuery = null;
		try
		{
			HashMap lhmBindVariableList = iobjStatementStructure.getBatchBindVariableList();
			Set iobjKeys = lhmBindVariableList.keySet();
			Iterator i = iobjKeys.iterator();
			Integer lobjKey = null;
			// One batch row per key, in HashMap iteration order, which is not guaranteed to follow
			// the Integer keys; an empty map runs an empty batch.
			while(i.hasNext())
			{
				lobjKey = (Integer)i.next();
				// Only keys come from the structure's list; the bind values for each key are
				// looked up through getBatchBindVariables.
				HashMap lhmIndBindList = (HashMap)(this.getBatchBindVariables(iobjStatementStructure)).get(lobjKey);
				bindStatement(lhmIndBindList, iobjStatementStructure, iobjPS);
				iobjPS.addBatch();
			}
			int[] larrRes = iobjPS.executeBatch();
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			gobjStatementLogger.debug(lstrQuery);
			return larrRes;
		}
		catch(SQLException ex)
		{
			lstrQuery = iobjStatementStructure.getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructure);
			throw new AMDBException(ex, lstrQuery);
		}
	}

	/**
	 * Method used for executing statement
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return int[] -
	 */
	public int[] executeBatch(AMDBStatementStructure iobjStatementStructure) throws AMDBException
	{
		PreparedStatement lobjPS = newPreparedStatement(iobjStatementStructure);
		return executeBatch(iobjStatementStructure, lobjPS);
	}

	/**
	 * Method used for executing statement
	 *
	 * @param iobjStatementStructures - The Statement structure array which is
	 * used executing multiple sqls.
	 * @return int[] -
	 */
	public int[] executeMultiSqls(AMDBStatementStructure[] iobjStatementStructures) throws AMDBException
	{
		String lstrQuery = null;
		PreparedStatement pstmt = null;
		int[] lintarr = new int[iobjStatementStructures.length];

		// Statements run one by one; when one fails, the ones before it have already executed and
		// nothing here rolls them back.
		for(int i = 0; i < iobjStatementStructures.length; i++)
		{
			try
			{
				pstmt = bindStatement(iobjStatementStructures[i]);
				lstrQuery = iobjStatementStructures[i].getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructures[i]);
				gobjStatementLogger.debug(lstrQuery);
				// Calls the single-argument execute directly, so the '?' check and use_bind are
				// not involved.
				lintarr[i] = execute(pstmt);
			}
			catch(AMDBException ex)
			{
				lstrQuery = iobjStatementStructures[i].getStatementLabel() + " " + super.getExecuteSQLString(iobjStatementStructures[i]);
				throw new AMDBException(ex.fillInStackTrace(), lstrQuery);
			}
		}

		return lintarr;
	}

	/**
	 *
	 * Method used for returning number of updated rows after executing
	 * statement.
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return int - Number of affected rows by executing sql statement.
	 */
	public int getExecRowCount(AMDBStatementStructure iobjStatementStructure) throws AMDBException
	{
		PreparedStatement lobjPS = newPreparedStatement(iobjStatementStructure);
		return getExecRowCount(lobjPS);
	}

	/**
	 * Method for returning execution row count
	 *
	 * @param ps
	 * @throws AMDBException
	 * @return number of rows updated
	 */
	public int getExecRowCount(PreparedStatement ps) throws AMDBException
	{
		try
		{
			// JDBC returns -1 when the current result is a result set or there are no more
			// results.
			return ps.getUpdateCount();
		}
		catch(Exception e)
		{
			throw new AMDBException(e);
		}

	}

	/**
	 * Method is used for transforming parameter string to array of values
	 *
	 * @param lstrParamString - The parameter string made of <arg> tags.
	 * @return ArrayList - Array of java types
	 */
	protected ArrayList getParamArray(String lstrParamString)
	{
		//Pattern that matches <?...?>, any <tag> and the text between tags
		Pattern pComment = Pattern.compile("<\\?(.*?)\\?>|<(/|)([\\w\\.\\-]+)([^>]*?)(/|)>|([^<>]+)");
		// For <arg type="int">5</arg><arg type="String">ab</arg> the tags set the type, the texts
		// add Integer 5 and "ab", and the result is [5, "ab"].
		String lstr, lstrType = null;
		ArrayList lobjArr = new ArrayList();
		Matcher mC = pComment.matcher(lstrParamString); //creating Matcher object with global data

		while(mC.find())
		{
			lstr = mC.group().trim();
			if((lstr.indexOf("<arg") >= 0) && (lstr.indexOf("type") >= 0))
			{
				// Takes the text between the first and last double quote of the tag, so the tag
				// may carry only the type attribute.
				lstrType = lstr.substring(lstr.indexOf("\"") + 1, lstr.lastIndexOf("\""));
				continue;
			}
			else if(lstr.indexOf("</arg>") >= 0)
				continue;
			//We must add AMHomeConnection if it is defined
			else if(lstr.equals("@@AMHomeConnection"))
				lobjArr.add(this.getAMHomeConnection());
			else if(lstr.equals("@@DBParamsBean"))
			{
				//To solve problem when dbparams bean is not passed or is empty
				//Eg: <arg type="DBParamsBean"></arg>
				if(this.gobjBean.getDBPswd().equals(""))
					lobjArr.add(this.getAMHomeConnection());
				else
					lobjArr.add(this.gobjBean);
			}
			else if(lstr.equals("@@OptionMap"))
				lobjArr.add(ghmOptionMap);
			else
			{
				// Text with no preceding typed tag, such as whitespace between two arg elements,
				// adds nothing.
				if(lstrType == null)
					continue;
				// A type name other than int, float or String adds nothing; an unparsable number
				// throws and is wrapped in prepareJavaParams.
				if(lstrType.equals("int"))
					lobjArr.add(new Integer(lstr));
				else if(lstrType.equals("float"))
					lobjArr.add(new Float(lstr));
				else if(lstrType.equals("String"))
					lobjArr.add(new String(lstr));
				else if(lstrType.equals("float"))
					lobjArr.add(new Float(lstr));
			}
			// Reset after each value so one typed tag applies to a single value only.
			lstrType = null;
		}
		return lobjArr;
	}

	/**
	 *
	 * Inner class which is used for returning java parameters as string with
	 * types
	 *
	 */
	public class JavaParams
	{
		public final String gstrSql;
		public final ArrayList gobjParams;

		public JavaParams(String istrSql, ArrayList iobjParams)
		{
			this.gstrSql = istrSql;
			this.gobjParams = iobjParams;
		}
	}

	/**
	 * Method is used for returning javaParams object from AMDBStatementStructure
	 * object
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return JavaParams - Object where parameters are represented with types
	 */
	protected JavaParams prepareJavaParams(AMDBStatementStructure iobjStatementStructure)
		throws AMDBException
	{
		try
		{
			String lstrParams = "";
			String lstrSql = super.getExecuteSQLString(iobjStatementStructure);
			//-replace sql vars if any
			replaceSubVar(iobjStatementStructure);
			//now we get sql string twice
			lstrSql = super.getExecuteSQLString(iobjStatementStructure);
			//-previously replaced characters might result in distortion
			lstrSql = lstrSql.replaceAll("[\\t\\n\\f\\r\\x0B]", "");
			// Normalizes spacing so the substring search below finds the exact forms (<arg and
			// </arg>).
			lstrSql = lstrSql.replaceAll("\\(\\s*<arg", "\\(<arg");
			lstrSql = lstrSql.replaceAll("</arg>\\s*\\)", "</arg>\\)");
			ArrayList lobjParams = new ArrayList();
			if(lstrSql.indexOf("<arg") != -1)
			{
				// For p(<arg type="int">5</arg>) this keeps <arg type="int">5</arg>; both the
				// (<arg and </arg>) forms must be present for the indexes to be valid.
				lstrParams = lstrSql.substring(lstrSql.indexOf("(<arg") + 1, lstrSql.indexOf("</arg>)") + "</arg>".length()); //extracting arguments
				lobjParams = getParamArray(lstrParams); //extracting tags
				getStatementLogger().debug(lstrSql);
			}
			return new JavaParams(lstrSql, lobjParams);
		}
		catch(Exception ex)
		{
			throw new AMDBException(ex, "executeJava throws exception!");
		}
	}
}
