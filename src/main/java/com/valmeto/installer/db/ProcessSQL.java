package com.valmeto.installer.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
    This class is used to process SQL information<BR>

*/
// *************************************************************
public class ProcessSQL
{
    String 				logger = "InstallLogger";
	Logger gobjLog     = Logger.getLogger( ProcessSQL.class );
	
    public ProcessSQL()
    {
    }

    /**
     * This function executes an update, insert or delete SQL statement
     * @param conn connection to use
     * @param sqlString sql statement to execute
     * @param isCommit confirms the commit flag
     * @return int value of the number of rows affected  
     * @throws SQLException
     */
    public static int executeUpdate(Connection conn, String sqlString, boolean isCommit) throws SQLException
    {
        try
        {
            int count = 0;

            Statement stmt = conn.createStatement();
            try
            {
            count = stmt.executeUpdate(sqlString);
			// This commits only when isCommit is true and auto-commit is off (under auto-commit the
			// statement is already committed, and the Oracle driver refuses commit()). Otherwise
			// committing is left to the caller or to auto-commit.
			if(isCommit && !conn.getAutoCommit())
				conn.commit();
            return count;
            }
            finally
            {
                stmt.close();
            }
        }
        catch(SQLException sqlEx)
        {
	    // The new exception carries only the original's toString(). The cause, SQLState and vendor
	    // code are not kept.
	    throw new SQLException("" + sqlEx);
        }
    }

    public static ResultSet executeNoParams(Connection conn, String sqlStmt) throws SQLException
    {
        try
        {
            Statement stmt = conn.createStatement();
            // The caller owns the returned ResultSet and the Statement behind it, which is
            // reachable via getStatement().
            return stmt.executeQuery(sqlStmt);
        }
        catch(SQLException sqlEx)
        { 
        	// fillInStackTrace() resets the trace to this point and returns the same exception.
        	// Only its text is kept.
        	throw new SQLException("" + sqlEx.fillInStackTrace());
        }
    }
    
    public static PreparedStatement createPreparedStatement(Connection conn, String sqlStmt) throws SQLException
    {
        try
        {
        	PreparedStatement stmt = conn.prepareStatement(sqlStmt);
            return stmt;
        }
        catch(SQLException sqlEx)
        { 
        	throw new SQLException("" + sqlEx.fillInStackTrace());
        }
    }
    
    public static int executeNOReturnValue(Connection conn, String sqlStmt)throws SQLException
    {
        try
        {
            Statement stmt = conn.createStatement();
            try
            {
                return stmt.executeUpdate(sqlStmt);
            }
            finally
            {
                stmt.close();
            }
        }
        catch(SQLException sqlEx)
        { 
        	throw new SQLException("" + sqlEx.fillInStackTrace());
        }
    }
    /**
     * This function returns the integer in the first column of the first row of a query
     * @param conn connection to use
     * @param lstrStmt sql statement to execute
     * @return the first column value, or 0 if there is no row or an error occurs
     */
@SuppressWarnings({ "unused", "resource" })
public static int countResult(Connection conn, String lstrStmt)
{
    try
    {
		Statement stmt = conn.createStatement();
		try
		{
		ResultSet rs = stmt.executeQuery(lstrStmt);

        // With no row this returns 0. Any exception also returns 0, so 0 does not distinguish an
        // empty result, a failure or a real zero.
        if (!rs.next())
        {
			return 0;
        }
	    
	    // SQL NULL in the first column reads as 0.
	    return rs.getInt(1);
		}
		finally
		{
			stmt.close();
		}
    }
    catch(Exception ex)
    {
		return 0;
    }
}
    public static List<String> executeSQLUpdate(Connection conn, List<String> queries) throws SQLException {
        List<String> results = new ArrayList<String>();
        for(int i = 0; i < queries.size(); i++) {
        	String query = queries.get(i);
        	Statement myStmt = conn.createStatement();
        	try {
        	// Statements run one by one in list order, each on a fresh Statement closed before the
        	// next. A failure propagates before the commit below.
        	myStmt.execute(query);
        	
        	// getUpdateCount() is -1 when the statement returned a result set or has no count.
        	// Results stay in the same order as queries.
        	results.add(Integer.toString(myStmt.getUpdateCount()));
        	
        	} finally {
        	myStmt.close();
        	}
        }
        // One commit covers all the queries, even when the list is empty; under auto-commit each
        // is already committed.
        if (!conn.getAutoCommit())
        	conn.commit();
        return results;
    }
    
    public static List<String> executeSQLUpdate(Connection conn, String query) throws SQLException {
    	List<String> queries = new ArrayList<String>();
    	// A single query goes through the list path, so it is also committed.
    	queries.add(query);
    	return executeSQLUpdate(conn, queries);
    }	
	/**
	 * VERSION Method<BR>
	 *
	 * @return String value of VERSION number of product
	 */
	public static String getVersion() throws Exception
	{
		String lstrVersion = "9";

		return lstrVersion;
	}
}
