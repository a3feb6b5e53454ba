package com.vallaza.installer.db;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

/**
 * This class is used to execute SQL statements<BR>
 *
 */
// *************************************************************
public class ExecSQL {
	private ResultSet rset;
	private int recCount;
	String logger = "Installer";
	// The resource connection is opened on first use of a resource and kept, so a query's result set stays
	// open and a later committing statement also commits the earlier uncommitted ones.
	private Connection gobjConn;
	private String gobjResource;
	private Statement stmt;
	
	/**
	 * @param resource
	 * @param sqlString
	 * @return int
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString) throws SQLException 
	{
		return(ProcessSQLStatement(resource, sqlString, false, false));
	}

	/**
	 * @param resource
	 * @param sqlString
	 * @param isUpdate
	 * @param bCommit
	 * @return int
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString, boolean isUpdate, boolean bCommit) throws SQLException
	{
		// A null literal cannot bind to boolean, so this call resolves to the Connection overload.
		return(ProcessSQLStatement(resource, sqlString, isUpdate, bCommit, null));
	}
	

	/**
	 * ProcessSQLStatement Method<BR>
	 *
	 * @param resource Name of the resource file
	 * @param sqlString SQL String to execute
	 * @param isUpdate Is this an update only statement?<BR>
	 * @param bCommit Commit after execution?<BR>
	 * @param resolve Replace ${name} tokens through the manifest first?
	 * @return the update count, or 0 for a query
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString, boolean isUpdate, boolean bCommit, boolean resolve) throws SQLException
	{
		return execute(resource, sqlString, isUpdate, bCommit, null, resolve);
	}
	
	/**
	 * ProcessSQLStatement Method<BR>
	 *
	 * @param resource Name of the resource file
	 * @param sqlString SQL String to execute
	 * @param isUpdate Is this an update only statement?<BR>
	 * @param bCommit Commit after execution?<BR>
	 * @param iobjConn Connection to use, or null for the resource's connection
	 * @return the update count, or 0 for a query
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString, boolean isUpdate, boolean bCommit, Connection iobjConn) throws SQLException
	{
		return execute(resource, sqlString, isUpdate, bCommit, iobjConn, true);
	}

	private int execute(String resource, String sqlString, boolean isUpdate, boolean bCommit, Connection iobjConn, boolean resolve) throws SQLException
	{
		AMLogging log = AMLogManager.createLogger(logger);
		String missingString = "Missing SQL string...";
		log.debug("ExecSQL: Processing SQL statement: " + sqlString);

		if (sqlString == null)
			throw new SQLException(missingString);

		if (resolve)
		{
			try
			{
				sqlString = Manifest.getInstance().getNameResolver().Resolve(sqlString);
			}
			catch (Exception ex)
			{
				log.debug("Error resolving SQL Query tokens");
				throw new SQLException(missingString);
			}
			log.debug("ExecSQL: Reinterpreted string = " + sqlString);
		}

		Connection conn = iobjConn;
		if (conn == null)
		{
			if (gobjConn == null || !Objects.equals(resource, gobjResource))
			{
				gobjConn = Manifest.getInstance().getDatabaseDef(resource).getConnection();
				gobjResource = resource;
			}
			conn = gobjConn;
		}
		if (conn == null)
			throw new SQLException("Failed to connect to resource identified by manifest.");

		try
		{
			// closing the previous statement also closes its result set
			if (stmt != null)
				stmt.close();
			rset = null;
			recCount = 0;
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			if (isUpdate)
			{
				int iResult = stmt.executeUpdate(sqlString);
				if (bCommit && !conn.getAutoCommit())
					conn.commit();
				return iResult;
			}
			rset = stmt.executeQuery(sqlString);
			rset.last();
			recCount = rset.getRow();
			rset.beforeFirst();
			log.debug("Found " + recCount + " records");
			return 0;
		}
		catch (SQLException e)
		{
			log.error("Error in ExecSQL: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * ResultSet Method<BR>
	 *
	 */
	public ResultSet getResultSet()
	{
		return rset;
	}

	/**
	 * RowCount Method<BR>
	 *
	 * @return int Row count from query
	 */
	public int getRowCount()
	{
		return recCount;
	}

	/**
	 * createIfNotExist Method<BR>
	 *
	 * @param istrResource - name of the resource
	 * @param istrCheckStatement - sql to check if object exists
	 * @param istrStatement - sql to create the object if not exists
	 * @return int
	 * @throws SQLException
	 */
	public int createIfNotExist(String istrResource, String istrCheckStatement, String istrStatement) throws SQLException
	{
		int returnval;
		
		// The return value of the check is ignored. Only getRowCount() decides whether the object
		// exists.
		ProcessSQLStatement(istrResource, istrCheckStatement);
		// A positive row count means the object exists, so 0 is returned and the create statement
		// is not run.
		if (getRowCount() > 0)
		{
			return 0;
		}
		// The create statement runs as an update and is committed (DB2 DDL is transactional).
		returnval = ProcessSQLStatement(istrResource, istrStatement, true, true);
			
		return returnval;
	}
	
	public static String getVersion() throws Exception
	{
		String lstrVersion = "21";

		return lstrVersion;
	}

}
