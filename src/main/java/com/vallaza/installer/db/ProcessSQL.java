package com.vallaza.installer.db;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The installer framework's SQL processor: the static helpers of the installer's ProcessSQL, plus
 * statements run on a caller's connection (committed at once) and queries on a manifest resource.
 */
public class ProcessSQL extends com.valmeto.installer.db.ProcessSQL
{
	private AMLogging log = AMLogManager.createLogger("Installer");
	// Queries on a resource go through ExecSQL, which keeps the resource's connection and the last
	// result set open until the next query.
	private final ExecSQL query = new ExecSQL();

	/**
	 * Runs DML, DDL, PL/SQL or a session statement on conn and commits unless auto-commit is on.
	 *
	 * @return the update count, or 0 when the statement gives none
	 */
	public int ProcessSQLStatement(Connection conn, String resource, String sqlString) throws SQLException
	{
		log.debug("ProcessSQL (" + resource + "): " + sqlString);
		Statement lobjStmt = conn.createStatement();
		try
		{
			lobjStmt.execute(sqlString);
			int count = lobjStmt.getUpdateCount();
			if (!conn.getAutoCommit())
				conn.commit();
			return count < 0 ? 0 : count;
		}
		finally
		{
			lobjStmt.close();
		}
	}

	/**
	 * Runs a query on the resource's connection, as ExecSQL does without resolving names; its rows
	 * are counted and its scrollable result set stays open for getResultSet.
	 */
	public int ProcessSQLStatement(String resource, String sqlString) throws SQLException
	{
		log.debug("ProcessSQL query (" + resource + "): " + sqlString);
		return query.ProcessSQLStatement(resource, sqlString, false, false, false);
	}

	public int getRowCount()
	{
		return query.getRowCount();
	}

	public ResultSet getResultSet()
	{
		return query.getResultSet();
	}

	/**
	 * Runs the check on conn and, when it gives no row, the create statement (on SQL Server in
	 * auto-commit mode, which CREATE DATABASE needs).
	 *
	 * @return 1 when the object was created, 0 when it already existed
	 */
	public int createIfNotExist(String resource, String checkSql, String createSql, Connection conn, String dbType) throws SQLException
	{
		Statement lobjStmt = conn.createStatement();
		try
		{
			ResultSet rs = lobjStmt.executeQuery(checkSql);
			boolean exists = rs.next();
			rs.close();
			if (exists)
				return 0;
		}
		finally
		{
			lobjStmt.close();
		}
		if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType))
			executeSingleTransaction(resource, createSql, conn);
		else
			ProcessSQLStatement(conn, resource, createSql);
		return 1;
	}

	/**
	 * Runs one statement (e.g. a SQL Server system procedure) as its own transaction, in auto-commit
	 * mode, then puts the connection's auto-commit mode back.
	 */
	public int executeSingleTransaction(String resource, String sqlString, Connection conn) throws SQLException
	{
		boolean autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(true);
		try
		{
			return ProcessSQLStatement(conn, resource, sqlString);
		}
		finally
		{
			conn.setAutoCommit(autoCommit);
		}
	}
}
