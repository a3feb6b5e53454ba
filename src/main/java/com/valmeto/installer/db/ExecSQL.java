package com.valmeto.installer.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to execute SQL statements<BR>
 *
 */
// *************************************************************
public class ExecSQL {
	private ResultSet rset;
	private int recCount;
	String logger = "Installer";
	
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
	 * @param resolve
	 * @return always 0
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString, boolean isUpdate, boolean bCommit, boolean resolve) throws SQLException
	{
		return 0;
	}
	
	/**
	 * ProcessSQLStatement Method<BR>
	 *
	 * @param resource Name of the resource file
	 * @param sqlString SQL String to execute
	 * @param isUpdate Is this an update only statement?<BR>
	 * @param bCommit Commit after execution?<BR>
	 * @param iobjConn Connection to use
	 * @return always 0
	 * @throws SQLException
	 */
	public int ProcessSQLStatement(String resource, String sqlString, boolean isUpdate, boolean bCommit, Connection iobjConn) throws SQLException
	{
		return 0;
		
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
		// The create statement runs as an update and is not committed here.
		returnval = ProcessSQLStatement(istrResource, istrStatement, true, false);
			
		return returnval;
	}
	
	public static String getVersion() throws Exception
	{
		String lstrVersion = "21";

		return lstrVersion;
	}

}
