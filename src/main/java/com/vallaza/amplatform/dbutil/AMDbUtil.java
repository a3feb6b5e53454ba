/*
 * Runs database work through one AMDBStatement created on a home connection, offering overloads
 * for queries, updates, inserts and batches that mostly name a statement by label. Each instance
 * operation opens a job handle with open(label, connection) (getSqlResultSet uses openStaticSql on
 * raw SQL), binds parameters by position starting at 1 in array order, optionally applies
 * substitution variables, executes, and closes the prepared statement. getResultSet hands the open
 * result set to the caller, while getRecordSet copies it into an AMRecordSet and closes it.
 * Overloads without a connection argument pass gobjHomeConn. Static helpers build a statement
 * structure, choose a current-date SQL keyword per database type, and read an int from a numeric
 * column.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.amdbstatement.AMDBSubVariable;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

public class AMDbUtil {

	/**
	 * Statement object every instance operation opens its job handles on; it is set only by the
	 * connection constructor, so the no-argument constructor leaves it null and only the static
	 * helpers work on such an instance.
	 */
	private AMDBStatement gobjAMDBStatement;
	/**
	 * One logger shared by all instances and by the static helpers.
	 */
	private static AMLogging gobjLog = AMLogManager.createLogger("platLog");

	/**
	 * Connection passed by every overload that does not take its own connection argument.
	 */
	private AMConnection gobjHomeConn;

	public AMDbUtil() {
	}


	/**
	 * Builds the statement on the given connection; an AMDBException raised while creating it
	 * propagates and no instance is returned.
	 */
	public AMDbUtil(AMConnection iobjHomeConn) throws AMDBException {
		gobjHomeConn = iobjHomeConn;
		gobjAMDBStatement = new AMDBStatement(gobjHomeConn);
	}

	/*
	 * Use this to set a different connection as the "home connection" for this worker. By default,
	 * method calls are made against the home connection unless a different connection is specified.
	 */
	public void setHomeConnection(AMConnection iobjAMConn) {
		// Only the connection field changes; gobjAMDBStatement keeps the connection it was built
		// with, while later calls pass the new connection to open.
		gobjHomeConn = iobjAMConn;
	}

	/*
	 * Returns the statement object which all the query/execute methods depend on.
	 */
	public AMDBStatement getAMDBStatement() {
		return gobjAMDBStatement;
	}

	/*
	 * Returns the current connection object for the home connection.
	 */
	public AMConnection getHomeConnection() {
			return gobjHomeConn;
	}

    /**
     * ArrayList overloads call toArray directly, so a null list throws NullPointerException before
     * any statement is opened; getSqlResultSet instead treats a null list as no parameters.
     */
    public ResultSet getResultSet(String istrLabel, ArrayList iarrParams, AMConnection iobjExecConn) throws Exception {
    	return getResultSet(istrLabel, iarrParams.toArray(), iobjExecConn);
    }

	public ResultSet getResultSet(String istrLabel, ArrayList iarrParams) throws Exception {
    	return getResultSet(istrLabel, iarrParams.toArray(), gobjHomeConn);
    }

	public ResultSet getResultSet(String istrLabel, String[] iarrParams) throws Exception {
    	return getResultSet(istrLabel, (Object[])iarrParams, gobjHomeConn);
    }


	/**
	 * Same as the four-argument form, run against the home connection.
	 */
	public ResultSet getResultSet(String istrLabel, Object[] iarrBindParams, AMDBSubVariable[] iarrSubParams) throws Exception {
    	return getResultSet(istrLabel, iarrBindParams, iarrSubParams, gobjHomeConn);
    }

	/**
	 * Opens the labelled statement, binds positional values, then applies each substitution
	 * variable. Only the execute step is guarded: if it throws, the prepared statement is closed
	 * before rethrowing. On success the caller owns the open result set and must close it and its
	 * statement, as getRecordSet does.
	 */
	public ResultSet getResultSet(String istrLabel,Object[] iarrBindParams,AMDBSubVariable[] iarrSubParams,AMConnection iobjExecConn) throws Exception {
	    AMDBStatement lobjDbStmt = gobjAMDBStatement;
	    ResultSet lobjRS = null;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);

		if(iarrBindParams != null) {
		   for (int i=0;i<iarrBindParams.length;i++) {
		   		// JDBC indices are 1-based, so for {"A", 5} the value "A" goes to position 1 and 5
		   		// to position 2.
		   		lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrBindParams[i]);
		   }
		}
		if(iarrSubParams != null) {
			for (int i=0;i<iarrSubParams.length;i++) {
				lobjDbStmt.setSubVariable(lobjJobHandle,iarrSubParams[i]);
			}
		}

		try {
			//the resultset stays open; the caller has to close it
			lobjRS = lobjDbStmt.executeQuery(lobjJobHandle);
			return lobjRS;
		}
		catch (Exception e) {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
			throw e;
		}

	}

	/**
	 * Positional-binding variant without substitution variables; a null array binds nothing, and
	 * the same open-result-set ownership rule applies.
	 */
	public ResultSet getResultSet(String istrLabel, Object[] iarrParams, AMConnection iobjExecConn) throws Exception {
	    AMDBStatement lobjDbStmt = gobjAMDBStatement;
	    ResultSet lobjRS = null;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);

		if(iarrParams != null) {
		   	for (int i=0;i<iarrParams.length;i++) {
		   		lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
		   	}
		}
		try {
			//the resultset stays open; the caller has to close it
			lobjRS = lobjDbStmt.executeQuery(lobjJobHandle);
			return lobjRS;
		}
		catch (Exception e) {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
			throw e;
		}
    }

	/**
	 * Runs caller-supplied SQL text instead of a label, always on the home connection; a null list
	 * leaves every placeholder unbound by this method.
	 */
	public ResultSet getSqlResultSet(String istrSql, ArrayList iarrParamList) throws Exception {

		Object[] iarrParams = iarrParamList==null ? null : iarrParamList.toArray();
	    AMDBStatement lobjDbStmt = gobjAMDBStatement;
	    ResultSet lobjRS = null;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.openStaticSql(istrSql,gobjHomeConn);

		if(iarrParams != null) {
		   	for (int i=0;i<iarrParams.length;i++) {
		   		lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
		   	}
		}
		try {
			//the resultset stays open; the caller has to close it
			lobjRS = lobjDbStmt.executeQuery(lobjJobHandle);
			return lobjRS;
		}
		catch (Exception e) {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
			throw e;
		}
    }

	/**
	 * Passes a null connection so the overload below uses the label-only open.
	 */
	public static AMDBStatementStructure dbStatementStructure(AMDBStatement gobjAMDBStatement,
	                                                      String lstrLabelName,
	                                                      String[] bindVariable,
	                                                      String[] subVarName,
	                                                      String[] subVarValue) throws Exception
	{
		return dbStatementStructure(null, gobjAMDBStatement, lstrLabelName, bindVariable, subVarName, subVarValue);
	}


	/**
	** This static method takes a label and a list of bind params and returns the fully built dbstatement structure
	** object
	*/
	public static AMDBStatementStructure dbStatementStructure(AMConnection iobjTargetConn, AMDBStatement gobjAMDBStatement,
	                                                      String lstrLabelName,
	                                                      String[] bindVariable,
	                                                      String[] subVarName,
	                                                      String[] subVarValue) throws Exception {
		AMDBStatementStructure lobjAMDBStatementStructure = null;
		try {
			// A non-null target connection selects open(label, connection); otherwise open(label)
			// decides the connection.
			if (iobjTargetConn != null)
				lobjAMDBStatementStructure = gobjAMDBStatement.open(lstrLabelName,iobjTargetConn);
			else
				lobjAMDBStatementStructure = gobjAMDBStatement.open(lstrLabelName);

			if(bindVariable != null) {
				for (int i=0;i<bindVariable.length;i++) {
					gobjAMDBStatement.setBindVariable(lobjAMDBStatementStructure,i+1,bindVariable[i]);
				}
			}
			// Names and values are paired by index and the loop length comes from subVarValue, so
			// subVarName needs at least as many entries; for names {"TBL"} and values {"X"}, TBL
			// is set to X. A null subVarValue skips substitution even if names are given.
			if(subVarValue != null) {
				for (int subIndex=0;subIndex<subVarValue.length;subIndex++) {
					gobjAMDBStatement.setSubVariable(lobjAMDBStatementStructure,subVarName[subIndex], subVarValue[subIndex]);
				}
	        }
			// The returned string is discarded; the call runs before returning, so anything it
			// throws reaches the catch below and is logged.
			gobjAMDBStatement.getSQLString(lobjAMDBStatementStructure);
			return lobjAMDBStatementStructure;
		} catch (Exception ex) {
			// fillInStackTrace resets the exception's trace to this frame before logging at debug
			// level, and the same exception object is rethrown.
			gobjLog.debug(ex.fillInStackTrace());
			throw ex;
		}
	}

	/**
	 * Record-set overloads default to the home connection; the ArrayList form fails on a null list
	 * as described for getResultSet.
	 */
	public AMRecordSet getRecordSet(String istrLabel, Object[] iarrParams) throws Exception {
		return getRecordSet(istrLabel, iarrParams, gobjHomeConn);
	}

	public AMRecordSet getRecordSet(String istrLabel, ArrayList iarrParam) throws Exception {
		return getRecordSet(istrLabel, iarrParam.toArray(), gobjHomeConn);
	}

	/**
	 * Copies the open result set into an AMRecordSet, then the finally block closes the result set
	 * and its statement whether or not the copy succeeded.
	 */
	public AMRecordSet getRecordSet(String istrLabel, Object[] iarrParams, AMConnection iobjExecConn) throws Exception {
		ResultSet lobjRS = getResultSet(istrLabel, iarrParams, iobjExecConn);
		AMRecordSet lobjAMRS = null;
		try {
			lobjAMRS = new AMRecordSet(lobjRS);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// The statement is fetched before closing the result set because JDBC's getStatement
			// throws on a closed result set.
			Statement lobjStmt = lobjRS.getStatement();
			lobjRS.close();
			lobjStmt.close();
		}
		return lobjAMRS;
	}

	public AMRecordSet getRecordSet(String istrLabel, Object[] iarrParams, AMDBSubVariable[] iarrSubParams) throws Exception {
		return getRecordSet(istrLabel, iarrParams, iarrSubParams, gobjHomeConn);
	}

	/**
	 * Same copy-and-close flow as above, with substitution variables applied before execution.
	 */
	public AMRecordSet getRecordSet(String istrLabel, Object[] iarrParams, AMDBSubVariable[] iarrSubParams, AMConnection iobjExecConn) throws Exception {
		ResultSet lobjRS = getResultSet(istrLabel, iarrParams, iarrSubParams, iobjExecConn);
		AMRecordSet lobjAMRS = null;
		try {
			lobjAMRS = new AMRecordSet(lobjRS);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			Statement lobjStmt = lobjRS.getStatement();
			lobjRS.close();
			lobjStmt.close();
		}
		return lobjAMRS;
	}

    public int executeUpdate(String istrLabel, ArrayList iarrParams, AMConnection iobjTargetConn) throws Exception {
		return executeUpdate(istrLabel,iarrParams.toArray(),iobjTargetConn);
	}

    public int executeUpdate(String istrLabel, ArrayList iarrParams) throws Exception {
		return executeUpdate(istrLabel,iarrParams.toArray());
	}

	public int executeUpdate(String istrLabel,Object[] iarrParams, AMDBSubVariable[] iarrSubParams) throws Exception {
    	return executeUpdate(istrLabel,iarrParams,iarrSubParams,gobjHomeConn);
    }

	/**
	 * Binding and substitution happen inside the try here, so the finally block closes the
	 * prepared statement even when a bind fails.
	 */
	public int executeUpdate(String istrLabel,Object[] iarrParams, AMDBSubVariable[] iarrSubParams,AMConnection iobjExecConn) throws Exception 	{
		AMDBStatement lobjDbStmt = gobjAMDBStatement;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);
		int lintResult = 0;
		try {
		if(iarrParams != null) {
			for (int i=0;i<iarrParams.length;i++) {
				lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
			}
		}
		if(iarrSubParams != null) {
			for (int i=0;i<iarrSubParams.length;i++) {
				lobjDbStmt.setSubVariable(lobjJobHandle,iarrSubParams[i]);
			}
		}
			// The int from execute is returned unchanged.
			lintResult = lobjDbStmt.execute(lobjJobHandle);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
		}
		return lintResult;
    }




	/**
	 * this method is for executing either a delete, update, or
	 * anything that does not produce a sequence
	 */
	public int executeUpdate(String istrLabel,Object[] iarrParams, AMConnection iobjExecConn) throws Exception
	{
		// No null check on iarrParams: a null array throws NullPointerException at the loop, after
		// the handle is opened.
		AMDBStatement lobjDbStmt = gobjAMDBStatement;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);
		int lintResult = 0;
		for (int i=0;i<iarrParams.length;i++) {
			lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
		}
		try {
			lintResult = lobjDbStmt.execute(lobjJobHandle);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
		}
		return lintResult;
	}

	/**
	 * Insert overloads default to the home connection and, like the update ones, call toArray on
	 * the list without a null check.
	 */
	public int executeInsert(String istrLabel, ArrayList iarrParams) throws Exception
	{
		return executeInsert(istrLabel, iarrParams.toArray(), gobjHomeConn);
	}

	public int executeInsert(String istrLabel, ArrayList iarrParams, AMConnection iobjTargetConn) throws Exception {
		return executeInsert(istrLabel, iarrParams.toArray(), iobjTargetConn);
	}

	public int executeInsert(String istrLabel, Object[] iarrParams) throws Exception
	{
		return executeInsert(istrLabel, iarrParams, gobjHomeConn);
	}

	/**
	 * this method is for inserts, it returns the value of the sequence for the label
	 */
	public int executeInsert(String istrLabel, Object[] iarrParams, AMConnection iobjExecConn) throws Exception {
		// Returns the job handle's sequence value read after execute. A failure in either step is
		// logged and wrapped in an AMDBException, unlike the other overloads, which rethrow as is.
		AMDBStatement lobjDbStmt = gobjAMDBStatement;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);
		int lintResult = 0;

		for (int i=0;i<iarrParams.length;i++) {
			// Logs every bound value at debug level before binding it.
			gobjLog.debug("executeInsert Element: " + i+": Value: "+iarrParams[i]);
			lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
		}

		try {
			lobjDbStmt.execute(lobjJobHandle);
			lintResult = lobjJobHandle.getSequenceValue();
		}
		catch (Exception e) {
		    gobjLog.error("AMUtil executeInsert failed!");
		    throw new AMDBException(e.fillInStackTrace());
		}
		finally {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
		}
		return lintResult;
	}


	/**
	 * this method is for inserts, it returns the value of the sequence for the label
	 */
	public int executeInsert(String istrLabel,Object[] iarrParams, AMDBSubVariable[] iarrSubParams) throws Exception {
		return executeInsert(istrLabel,iarrParams,iarrSubParams,gobjHomeConn);
	}

	/**
	 * this method is for inserts, it returns the value of the sequence for the label
	 */
	public int executeInsert(String istrLabel,Object[] iarrParams, AMDBSubVariable[] iarrSubParams,AMConnection iobjExecConn) throws Exception {
		// Binding happens before the try, so a bind failure leaves the handle to whatever open
		// allocated; execute and sequence-read failures still reach the finally.
		AMDBStatement lobjDbStmt = gobjAMDBStatement;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);
		int lintResult = 0;
		if(iarrParams != null) {
		   for (int i=0;i<iarrParams.length;i++) {
			   lobjDbStmt.setBindVariable(lobjJobHandle,i+1,iarrParams[i]);
		   }
		}
		if(iarrSubParams != null) {
		   for (int i=0;i<iarrSubParams.length;i++) {
			   lobjDbStmt.setSubVariable(lobjJobHandle,iarrSubParams[i]);
		   }
		}

		try {
			lobjDbStmt.execute(lobjJobHandle);
			lintResult = lobjJobHandle.getSequenceValue();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
		}
		return lintResult;
	}


	/**
	 * Runs the three-argument update on the home connection; iarrParams must be non-null.
	 */
	public int executeUpdate(String istrLabel, Object[] iarrParams) throws Exception {
		return executeUpdate(istrLabel, iarrParams, gobjHomeConn);
	}


	/**
	 * Each element of the list is itself one row's parameter list, as the Object[] overload
	 * requires.
	 */
	public int[] executeBatch(String istrLabel, ArrayList iarrParams) throws Exception {
		return executeBatch(istrLabel, iarrParams.toArray(), gobjHomeConn);
	}

	public int[] executeBatch(String istrLabel, ArrayList iarrParams, AMConnection iobjExecConn) throws Exception {
		return executeBatch(istrLabel, iarrParams.toArray(), iobjExecConn);
	}

	public int[] executeBatch(String istrLabel, Object[] iarrParams) throws Exception {
		return executeBatch(istrLabel, iarrParams, gobjHomeConn);
	}

    /**
     * Every element of iarrParams must be an ArrayList holding one row, or the cast throws
     * ClassCastException. For {[1,"a"],[2,"b"]}, 1 and "a" are bound to positions 1 and 2 and
     * stored as batch row 0, then 2 and "b" as row 1; executeBatch returns its int array
     * unchanged.
     */
    public int[] executeBatch(String istrLabel,Object[] iarrParams, AMConnection iobjExecConn) throws Exception
	{
		AMDBStatement lobjDbStmt = gobjAMDBStatement;
		AMDBStatementStructure lobjJobHandle = lobjDbStmt.open(istrLabel,iobjExecConn);
		int[] lintResult = null;
		ArrayList larr = null;
		for(int i=0;i<iarrParams.length;i++) {
			larr = (ArrayList)iarrParams[i];
			for(int j=0;j<larr.size();j++) {
			   lobjDbStmt.setBindVariable(lobjJobHandle, j+1, larr.get(j));
			}
		   // Records the values just bound as row i; the next row's bindings then overwrite
		   // positions starting at 1.
		   lobjDbStmt.setBatchBindVariableList(lobjJobHandle,i);
	    }

		try {
			lintResult = lobjDbStmt.executeBatch(lobjJobHandle);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			lobjDbStmt.closePrepareStatement(lobjJobHandle);
		}
		return lintResult;
	}


 /* Returns the SQL keyword for the current date and time of the bean's database type */
    public static String getCurrentDateKeyword(DBParamsAbstractBean iobjBean) {
		// Oracle and SQL Server must match exactly, ignoring case, while any type containing
		// "DB2", such as "DB2/UDB", maps to CURRENT TIMESTAMP; other types yield "", and a null
		// type throws NullPointerException.
		if (iobjBean.getDBType().equalsIgnoreCase("ORACLE")) {
			return "SYSDATE";
		}
		else if (iobjBean.getDBType().toUpperCase().indexOf("DB2") >= 0) {
			return "CURRENT TIMESTAMP";
		}
		else if (iobjBean.getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
			return "GETDATE()";
		}
		else {
			return "";		//unknown DB type. return nothing.
		}
	}


    /**
     * Chooses the read method by the column's Java class name from metadata. A BigDecimal is cut
     * to an int by intValue, which drops the fraction (12.9 gives 12), and an SQL NULL gives 0. An
     * Integer column uses getInt, which JDBC also maps to 0 for NULL; any other class, such as
     * java.lang.Long, throws.
     */
    public static int getNumeric(int index, ResultSet rs) throws Exception {
    	try {
			if (rs == null)
				throw new Exception("ResultSet is null.");
			ResultSetMetaData rsmd = rs.getMetaData();
			String lstrColumnClassName = rsmd.getColumnClassName(index);

			if (lstrColumnClassName.equals("java.math.BigDecimal")) {
				if (rs.getBigDecimal(index) == null) {
					// a null value is returned as 0
					return 0;
				}
				else
					return rs.getBigDecimal(index).intValue();
			}
			else if (lstrColumnClassName.equals("java.lang.Integer"))
				return rs.getInt(index);
			else {
				throw new Exception("AMDbUtil.getNumeric(int, ResultSet) Failed to find column of numeric type.");
			}
    	}
    	catch (Exception e) {
    		throw e;
    	}
    }

    /**
     * Scans columns from 1 upward with a case-insensitive name match, so the first matching column
     * wins; getColumnName is used, not the column label, and no match throws.
     */
    public static int getNumeric(String istrColumnName, ResultSet rs) throws Exception {
    	try {
    		if (rs == null)
    			throw new Exception("ResultSet is null.");

	    	ResultSetMetaData rsmd = rs.getMetaData();
	    	for (int i = 1; i <= rsmd.getColumnCount(); i++) {
	    		if (rsmd.getColumnName(i).equalsIgnoreCase(istrColumnName)) {
 					return getNumeric(i, rs);
	    		}
	    	}
			throw new Exception("AMDbUtil.getNumeric(String, ResultSet) Failed to find column " + istrColumnName);
    	}
    	catch (Exception e) {
    		throw e;
    	}
    }

    private String getClassName() {
    	return this.getClass().getName();
    }

    /**
     * Returns a fixed string; nothing in this class reads it.
     */
    public static String getVersion() {
		return "39";
	}

}
