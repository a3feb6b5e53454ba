/*
 * Generates Oracle scripts that disable and later re-enable the enabled triggers and foreign key
 * constraints of given tables. It also reads normal index definitions, turns them back into CREATE
 * INDEX text, and lists the tables of the connected user. Trigger and constraint work reads the
 * ALL_TRIGGERS and ALL_CONSTRAINTS views and writes one ALTER statement per object into an enable
 * file and a disable file, both opened with the inherited createFileOutputStream; it returns the
 * two file names, enable first. For constraints, each foreign key found on a table is expanded
 * depth-first into the constraints that reference it, and one shared name set makes sure each name
 * is handled once. Index details come from ALL_INDEXES and ALL_IND_COLUMNS and feed
 * getCreateIndexScript.
 */
package com.valmeto.installer.constraintManagement.dao.impl;

import com.valmeto.installer.constraintManagement.bean.ConstraintBean;
import com.valmeto.installer.constraintManagement.bean.IndexBean;
import com.valmeto.installer.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides the Oracle specific DAO implementation
 * 
 */
public class DBUtilsForOracleDAOImpl extends DBUtilsDAOImpl {

	/**
	 * This method generates the enable and disable script file for triggers of
	 * supplied tables. This method is invoked by generateScriptForTriggers()
	 * 
	 * @param conn
	 * @param owner
	 * @param tables
	 * @throws Exception
	 */
	public List<String> generateScriptsToEnableDisableTriggers(Connection conn, String owner,
			List<String> tables) throws Exception {

		// Only triggers whose status is ENABLED are read, so the scripts touch just the triggers
		// active now; owner is matched against TABLE_OWNER exactly as given, with no case change.
		String sql = "SELECT OWNER,TRIGGER_NAME FROM ALL_TRIGGERS WHERE TABLE_NAME =? AND TABLE_OWNER = ? AND STATUS = 'ENABLED'";

		// One timestamp suffixes both file names, so the enable and disable files from one call
		// share the same suffix.
		Long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
		// Holds the OWNER.TRIGGER_NAME keys already written, so a trigger listed twice produces
		// one statement in each file.
		Set<String> setOfTriggers = new HashSet<String>();

		List<String> lstOwnerDotTriggerName = new ArrayList<String>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// The statement is prepared once and re-bound for every table.
			pstmt = conn.prepareStatement(sql);
			for (String tableName : tables) {
				try {
					pstmt.setString(1, tableName);
					pstmt.setString(2, owner);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						lstOwnerDotTriggerName.add(rs.getString("OWNER") + "."
								+ rs.getString("TRIGGER_NAME"));
					}
				} finally {
					// Each table's result set is closed before the next table is queried; close
					// errors are ignored.
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception e) {

					}
				}
			}

		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
		}

		// Counts the new triggers written since the last periodic flush.
		int counter = 0;
		String enableTriggersFile = "enable_triggers_" + currentTimeInMillis;
		String disableTriggersFile = "disable_triggers_" + currentTimeInMillis;
		FileOutputStream fosEnableTriggers = null;
		FileOutputStream fosDisableTriggers = null;

		List<String> fileNames = new ArrayList<String>();
		try {
			fosEnableTriggers = createFileOutputStream(enableTriggersFile);
			fosDisableTriggers = createFileOutputStream(disableTriggersFile);

			String alterStatement = "";
			for (String ownerDotTriggerName : lstOwnerDotTriggerName) {

				// add returns false for a key already seen, which skips both writes and leaves
				// counter unchanged.
				if (setOfTriggers.add(ownerDotTriggerName)) {
					counter++;
					alterStatement = "ALTER TRIGGER " + ownerDotTriggerName + " ENABLE";
					fosEnableTriggers.write(alterStatement.getBytes());

					alterStatement = "ALTER TRIGGER " + ownerDotTriggerName + " DISABLE";
					fosDisableTriggers.write(alterStatement.getBytes());
				}

				// Flushes both streams after every 1000 new triggers; with 2500 triggers, flushes
				// happen after the 1000th and the 2000th, and the finally block flushes the last
				// 500.
				if (counter >= 1000) {
					fosDisableTriggers.flush();
					fosEnableTriggers.flush();
					counter = 0;
				}
			}

			// The names are added only after all writes succeed; an exception skips the return.
			fileNames.add(enableTriggersFile);
			fileNames.add(disableTriggersFile);

		} finally {
			// Each stream is flushed and closed in its own try, so a failure on one still lets the
			// other close; errors are swallowed.
			try {
				fosEnableTriggers.flush();
				fosEnableTriggers.close();
			} catch (Exception e) {

			}
			try {
				fosDisableTriggers.flush();
				fosDisableTriggers.close();
			} catch (Exception e) {

			}
		}

		return fileNames;
	}

	/**
	 * This method generates the enable and disable script file for constraints
	 * of supplied tables. This method is invoked by
	 * generateScriptForConstraints()
	 * 
	 * @param conn
	 * @param constraints
	 * @param tables
	 * @param owner
	 * @param constraintFileName
	 * @throws Exception
	 */

	public List<String> generateScriptsToEnableDisableConstraints(Connection conn,
			Set<String> constraints, List<String> tables, String owner, String constraintFileName)
			throws Exception {
		// Only enabled constraints of type R, which are foreign keys, are read for the input
		// tables.
		String sql = "SELECT CONSTRAINT_NAME,TABLE_NAME , OWNER, CONSTRAINT_TYPE FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND OWNER = ? AND STATUS = 'ENABLED' AND CONSTRAINT_TYPE='R'";
		// Has no owner filter, so it matches the table name in every schema visible to the
		// connection.
		String sqlNoOwner = "SELECT CONSTRAINT_NAME,TABLE_NAME , OWNER, CONSTRAINT_TYPE FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND STATUS = 'ENABLED' AND CONSTRAINT_TYPE='R'";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<ConstraintBean> lstConstraintBean = null, lstAllConstraintBeanOfTable = null;
		Long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

		List<String> fileNames = new ArrayList<String>();
		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;
		FileOutputStream fosEnableCons = null, fosDisableCons = null;
		try {
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);

			// lstConstraintBean gathers the foreign keys found on the tables;
			// lstAllConstraintBeanOfTable gathers those keys plus every referencing constraint, in
			// the order they are added.
			lstConstraintBean = new ArrayList<ConstraintBean>();
			lstAllConstraintBeanOfTable = new ArrayList<ConstraintBean>();
			// Only an exactly empty owner selects the query without an owner filter; any other
			// owner is bound upper-cased as the second parameter.
			if (!"".equalsIgnoreCase(owner))
				pstmt = conn.prepareStatement(sql);
			else
				pstmt = conn.prepareStatement(sqlNoOwner);

			for (String tableName : tables) {
				pstmt.setString(1, tableName);
				if (!"".equalsIgnoreCase(owner))
					pstmt.setString(2, owner.toUpperCase());

				ConstraintBean cb = null;
				rs = pstmt.executeQuery();

				while (rs.next()) {
					cb = new ConstraintBean();
					cb.setConstraintName(rs.getString("CONSTRAINT_NAME"));
					cb.setConstraintTableName(rs.getString("TABLE_NAME"));
					cb.setConstraintOwner(rs.getString("OWNER"));
					String constType = rs.getString("CONSTRAINT_TYPE");
					// Maps P and C to 0, U to 1 and R to 2; any other type leaves the type unset.
					if (!constType.equalsIgnoreCase("P") && !constType.equalsIgnoreCase("C")) {
						if (constType.equalsIgnoreCase("U"))
							cb.setConstraintType(1);
						else if (constType.equalsIgnoreCase("R"))
							cb.setConstraintType(2);
					} else
						cb.setConstraintType(0);

					// This list is not cleared between tables, so the loop below sees beans from
					// earlier tables again; the shared constraints set turns those repeats into
					// no-ops.
					lstConstraintBean.add(cb);
				}

				// constraints.add fails for a name already handled, including names added during
				// an earlier child search. Children are gathered before the parent is appended, so
				// if K1 references K, the list gets K1 and then K.
				for (ConstraintBean constraintBean : lstConstraintBean) {
					// take the first constraint
					if (constraints.add(constraintBean.getConstraintName())) {
						// get child constraints for the same and add it to the
						// list
						getChildConstraints(conn, constraintBean.getConstraintName(),
								constraintBean.getConstraintOwner(), lstAllConstraintBeanOfTable,
								constraints);
						lstAllConstraintBeanOfTable.add(constraintBean);
					}

				}
			}

			// sort the list in the order of child constraints and write them to
			// file
			generateScriptsToEnableDisableConstraintsAndWriteToFile(lstAllConstraintBeanOfTable,
					fosEnableCons, fosDisableCons);
			fileNames.add(enableConstraintsFile);
			fileNames.add(disableConstraintsFile);

		} finally {
			// Each resource is closed in its own try so that one failure does not stop the rest;
			// errors are swallowed.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {

			}
			try {
				fosEnableCons.close();
			} catch (Exception e) {

			}
			try {
				fosDisableCons.close();
			} catch (Exception e) {

			}
		}

		return fileNames;
	}

	/**
	 * 
	 * @param lstConstraintBean
	 * @param fosEnableCons
	 * @param fosDisableCons
	 * @throws Exception
	 */
	public void generateScriptsToEnableDisableConstraintsAndWriteToFile(
			List<ConstraintBean> lstConstraintBean, FileOutputStream fosEnableCons,
			FileOutputStream fosDisableCons) throws Exception {

		String alterStatement = "";

		// Sorting with no comparator uses ConstraintBean's natural ordering, so the disable order
		// depends on that class's compareTo.
		Collections.sort(lstConstraintBean);
		// write to disable file
		for (int i = 0; i < lstConstraintBean.size(); i++) {
			alterStatement = "ALTER TABLE "
					+ lstConstraintBean.get(i).getConstraintOwner()
					+ "."
					+ StringUtil.surroundWith(lstConstraintBean.get(i).getConstraintTableName(),
							"\"") + " DISABLE CONSTRAINT "
					+ lstConstraintBean.get(i).getConstraintName();
			// Disable statements are written in list order after the first sort.
			fosDisableCons.write(alterStatement.getBytes());
		}
		// This second ordering looks only at the constraint type: it returns 0 when the first
		// bean's type is greater, 1 otherwise, and never a negative value.
		Collections.sort(lstConstraintBean, new Comparator<ConstraintBean>() {

			@Override
			public int compare(ConstraintBean o1, ConstraintBean o2) {
				if (o1.getConstraintType() > o2.getConstraintType()) {
					return 0;
				} else {
					return 1;
				}
			}

		});

		// write to enable file
		for (int i = lstConstraintBean.size() - 1; i >= 0; i--) {
			// Enable statements are written walking the list backwards, from its last element to
			// its first.
			alterStatement = "ALTER TABLE "
					+ lstConstraintBean.get(i).getConstraintOwner()
					+ "."
					+ StringUtil.surroundWith(lstConstraintBean.get(i).getConstraintTableName(),
							"\"") + " ENABLE CONSTRAINT "
					+ lstConstraintBean.get(i).getConstraintName();
			fosEnableCons.write(alterStatement.getBytes());
		}
		// Only flushes; closing the streams is left to the caller that opened them.
		fosEnableCons.flush();
		fosDisableCons.flush();
	}

	/**
	 * method to get child constraints
	 * 
	 * @param conn
	 * @param constraintName
	 * @param owner
	 * @param lstAllConstraintBeanOfTable
	 * @param constraints
	 * @return
	 * @throws SQLException
	 */
	public List<ConstraintBean> getChildConstraints(Connection conn, String constraintName,
			String owner, List<ConstraintBean> lstAllConstraintBeanOfTable,
			Set<String> constraints) throws SQLException {
		// Finds enabled constraints of any type whose R_CONSTRAINT_NAME and R_OWNER name the given
		// constraint, that is, the constraints that reference it.
		String SQL = "SELECT OWNER, TABLE_NAME , CONSTRAINT_NAME,CONSTRAINT_TYPE   FROM ALL_CONSTRAINTS WHERE R_CONSTRAINT_NAME = ? AND R_OWNER = ? AND STATUS = 'ENABLED'";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// A new statement is prepared on each call because the method recurses while its
			// caller's result set is still open.
			pstmt = conn.prepareStatement(SQL);
			pstmt.setString(1, constraintName);
			pstmt.setString(2, owner);

			ConstraintBean cb = null;
			rs = pstmt.executeQuery();

			while (rs.next()) {
				cb = new ConstraintBean();
				cb.setConstraintName(rs.getString("CONSTRAINT_NAME"));
				cb.setConstraintTableName(rs.getString("TABLE_NAME"));
				cb.setConstraintOwner(rs.getString("OWNER"));
				String constType = rs.getString("CONSTRAINT_TYPE");
				if (!constType.equalsIgnoreCase("P") && !constType.equalsIgnoreCase("C")) {
					if (constType.equalsIgnoreCase("U"))
						cb.setConstraintType(1);
					else if (constType.equalsIgnoreCase("R"))
						cb.setConstraintType(2);
				} else
					cb.setConstraintType(0);

				// Recurses before recording the current constraint, so the constraints referencing
				// it are added ahead of it. Example: if K1 references K and K2 references K1, a
				// call for K appends K2, then K1.
				getChildConstraints(conn, cb.getConstraintName(), cb.getConstraintOwner(),
						lstAllConstraintBeanOfTable, constraints);

				// Only names not yet in the shared set are appended, so a constraint reached
				// through two parents appears once.
				if (constraints.add(cb.getConstraintName())) {
					lstAllConstraintBeanOfTable.add(cb);
				}
			}
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {

			}
		}

		// Returns the same list it was given, now extended; the caller uses the list it passed in.
		return lstAllConstraintBeanOfTable;

	}

	@Override
	public List<String> generateScriptForConstraints(List<String> tables, String schemaName,
			Connection conn, String constraintFileName) throws Exception {
		// A fresh set per call means duplicate suppression covers only the tables of this call.
		Set<String> constraints = new HashSet<String>();
		return generateScriptsToEnableDisableConstraints(conn, constraints, tables, schemaName,
				constraintFileName);

	}

	@Override
	public List<String> generateScriptForTriggers(List<String> tables, Connection conn, String owner)
			throws Exception {
		// Passes the same values on to the trigger generator in its parameter order.
		return generateScriptsToEnableDisableTriggers(conn, owner, tables);
	}

	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn, String schemaName,
			List<String> lstTableNames) throws SQLException {

		PreparedStatement pstmt = null, pstmtIndexCols = null;
		ResultSet rs = null, rsIndexCols = null;
		// Only NORMAL indexes are read. queryIndexesOwner, despite its name, has no owner filter;
		// it is used when schemaName is empty.
		String queryIndexes = " SELECT OWNER, INDEX_NAME, INDEX_TYPE, UNIQUENESS FROM ALL_INDEXES WHERE INDEX_TYPE = 'NORMAL' AND TABLE_NAME = ? AND TABLE_OWNER = ? ";
		String queryIndexesOwner = " SELECT OWNER, INDEX_NAME, INDEX_TYPE, UNIQUENESS FROM ALL_INDEXES WHERE INDEX_TYPE = 'NORMAL' AND TABLE_NAME = ? ";
		// COLUMN_POSITION ordering gives the key columns in index order.
		String queryColumns = " SELECT DISTINCT COLUMN_POSITION, COLUMN_NAME FROM ALL_IND_COLUMNS WHERE INDEX_NAME = ? AND TABLE_NAME = ? AND INDEX_OWNER = ?  ORDER BY COLUMN_POSITION ASC ";
		String columnName = "";
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<String> indexColumns = new ArrayList<String>();

		try {
			if (!"".equalsIgnoreCase(schemaName))
				pstmt = conn.prepareStatement(queryIndexes);
			else
				pstmt = conn.prepareStatement(queryIndexesOwner);
			for (String tableName : lstTableNames) {
				try {
					// Resetting rs means that if binding fails, the catch below does not close the
					// previous table's result set.
					rs = null;
					pstmt.setString(1, tableName);
					if (!"".equalsIgnoreCase(schemaName))
						pstmt.setString(2, schemaName);
					rs = pstmt.executeQuery();

					while (rs.next()) {
						IndexBean index = new IndexBean();
						index.setIndexName(rs.getString("INDEX_NAME"));
						index.setIndexType(rs.getString("INDEX_TYPE"));
						index.setUniqueRule(rs.getString("UNIQUENESS"));
						index.setOwner(rs.getString("OWNER"));
						// The table name comes from the input list, not from the query row.
						index.setTableName(tableName);
						try {
							// A new list for each index, so beans never share a column list.
							indexColumns = new ArrayList<String>();
							// The column statement is prepared and closed once per index row,
							// inside the loop over indexes.
							pstmtIndexCols = conn.prepareStatement(queryColumns);
							pstmtIndexCols.setString(1, index.getIndexName());
							pstmtIndexCols.setString(2, tableName);
							pstmtIndexCols.setString(3, index.getOwner());
							rsIndexCols = pstmtIndexCols.executeQuery();

							while (rsIndexCols.next()) {
								columnName = rsIndexCols.getString("COLUMN_NAME");
								indexColumns.add(columnName);
							}
							index.setIndexColumns(indexColumns);
						} finally {
							try {
								if (rsIndexCols != null) {
									rsIndexCols.close();
								}
							} catch (SQLException sqle) {

							}
							try {
								if (pstmtIndexCols != null) {
									pstmtIndexCols.close();
								}
							} catch (SQLException sqle) {

							}
						}
						indexes.add(index);
					}
				} catch (SQLException sqlEx) {
					// On an SQL error, the table's result set is closed and the exception is
					// rethrown, so no partial list is returned.
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (SQLException sqle) {

					}
					throw sqlEx;
				}
			}
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqle) {

			}
		}
		return indexes;
	}

	/**
	 * Generate Create Index Script
	 * 
	 * @param indexBean
	 * @param schemaName
	 * @return
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
		// Builds the statement in pieces and then strips the comma after the last column. Example:
		// a unique index IX on columns A and B in schema S gives " CREATE  UNIQUE  INDEX S.IX ON
		// S.<table> ( "A","B" ) ", where the table part comes from StringUtil.surroundWith.
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");

		if ("UNIQUE".equalsIgnoreCase(indexBean.getUniqueRule())) {
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");
		// A null schemaName leaves both the index name and the table name unqualified.
		if (schemaName != null) {
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		if (schemaName != null) {
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(), "\""));
		createIndexBfr.append(" ( ");

		// Each column is wrapped in double quotes and followed by a comma.
		for (String columnName : indexBean.getIndexColumns()) {
			createIndexBfr.append("\"" + columnName);
			createIndexBfr.append("\",");
		}
		// Cutting at the last comma drops the trailing one. At least one column is needed: with
		// none, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript + " ) ";
		return createIndexScript;

	}

	@Override
	public List<String> getTableList(String owner, Connection conn) throws Exception {
		ArrayList<String> TableList = new ArrayList<String>();
		// user_tables lists the tables owned by the connected Oracle user.
		String sql = "SELECT table_name FROM user_tables";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(sql);
			try {
				rs = pstmt.executeQuery();
				while (rs.next()) {
					TableList.add(rs.getString("TABLE_NAME"));
				}
			} catch (Exception e) {
				// Prints the error to standard output and rethrows it, so the caller still sees
				// the failure.
				System.out.println(e);
				throw e;
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception e) {

				}
			}

		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
		}
		return TableList;

	}

}
