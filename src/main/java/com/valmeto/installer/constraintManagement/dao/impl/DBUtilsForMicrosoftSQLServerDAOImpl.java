/*
 * Builds Microsoft SQL Server scripts and reads index metadata for a list of tables, treating the
 * owner as a database name whose tables sit in the dbo schema. The constraint and trigger methods
 * write paired enable and disable ALTER TABLE statements into files opened through the
 * superclass's createFileOutputStream, and return the two file names with the enable file first.
 * Index reading starts in getIndexDetailsForTables, which switches the connection's database with
 * USE and then has getIndexDetailsForTable parse sp_helpindex output into IndexBeans.
 * getCreateIndexScript and getDropIndexScript turn such beans back into DDL, and getTableList
 * lists the table names in the owner database.
 */
package com.valmeto.installer.constraintManagement.dao.impl;

import com.valmeto.installer.constraintManagement.bean.IndexBean;
import com.valmeto.installer.constraintManagement.bean.TriggerBean;
import com.valmeto.installer.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBUtilsForMicrosoftSQLServerDAOImpl extends DBUtilsDAOImpl {

	/**
	 * File names come from constraintFileName by prefix, so "cons.sql" gives "enable_cons.sql" and
	 * "disable_cons.sql". Both names are added only after every table has been written; an
	 * exception propagates once the streams are closed.
	 */
	@Override
	public List<String> generateScriptForConstraints(List<String> tables, String owner,
			Connection conn, String constraintFileName)
			throws Exception {
		String disableConstraints = "";
		String enableConstraints = "";

	    Long currentTimeInMillis  =  Calendar.getInstance().getTimeInMillis();
		List<String> fileNames = new ArrayList<String>();

		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;

		FileOutputStream fosEnableCons = null;
		FileOutputStream fosDisableCons = null;

		try {
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);

			for (String tableName : tables) {
				// Only the table name is put in double quotes; the owner is the database, whose
				// tables are in dbo (a two-part owner.table would name a schema).
				disableConstraints = "ALTER TABLE " + owner + ".dbo."
						+ StringUtil.surroundWith(tableName,"\"")
						+ " NOCHECK CONSTRAINT ALL ";
				enableConstraints = "ALTER TABLE " + owner + ".dbo."
						+ StringUtil.surroundWith(tableName,"\"")
						+ " CHECK CONSTRAINT ALL ";

				fosEnableCons.write(enableConstraints.getBytes());
				fosDisableCons.write(disableConstraints.getBytes());
			}
			fileNames.add(enableConstraintsFile);
			fileNames.add(disableConstraintsFile);
		} finally {
			// Each close has its own try, so a stream that fails to close, or was never opened and
			// is still null, neither stops the other from closing nor replaces an exception thrown
			// by the body.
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
	 * Works in two phases: it first queries the triggers of every table into TriggerBeans, and
	 * only then opens the output files. Their names end in the millisecond timestamp taken before
	 * the query, such as enable_triggers_ followed by that number.
	 */
	@Override
	public List<String> generateScriptForTriggers(List<String> tables,
			Connection conn, String owner) throws Exception {

		List<String> fileNames = new ArrayList<String>();

		// The join to syscomments gives one row per comment row of a trigger, so one trigger can
		// come back several times; the name set below drops the repeats. Of the selected columns
		// only trigger_name is read.
		String sql = "SELECT trigger_name, table_name, trigger_enabled,"
				+ "trigger_event,trigger_type from "
				+ "\t\t(SELECT sys1.name trigger_name,  sys2.name table_name,"
				+ " c.encrypted is_encripted,     CASE       "
				+ "WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1"
				+ "\t\t\t         THEN 0 ELSE 1"
				+ "\t\t\t       END trigger_enabled,"
				+ "\t\t\t       CASE"
				+ "\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 THEN 'INSERT'"
				+ "\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 THEN 'UPDATE'"
				+ "\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 THEN 'DELETE'   "
				+ "\tEND trigger_event"
				+ ",\t\t\t       CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1"
				+ "\t\t\t         THEN 'INSTEAD OF' ELSE 'AFTER'"
				+ "\t\t\t       END trigger_type"
				+ "\t\t\t  FROM sysobjects sys1"
				+ "\t\t\t  JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id"
				+ "\t\t\t  JOIN syscomments c ON sys1.id = c.id"
				+ "\t\t\t WHERE sys1.xtype = 'TR') junk"
				+ "\t\t\twhere  table_name = ?";

		Long currentTimeInMillis  = Calendar.getInstance().getTimeInMillis();
		// Deduplicates by trigger name alone, so when a name is seen again only its first table
		// gets statements.
		Set<String> setOfTriggers = new HashSet<String>();
		List<TriggerBean> lstTriggers  = new ArrayList<TriggerBean>();

		TriggerBean triggerBean = new TriggerBean();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// One prepared statement is reused for every table with its parameter rebound, and
			// each result set is closed before the next table is queried.
			pstmt = conn.prepareStatement(sql);
			for (String tableName : tables) {
				try {
					pstmt.setString(1, tableName);
					rs = pstmt.executeQuery();
					while (rs.next()) {
						triggerBean = new TriggerBean();

						triggerBean.setTriggerName(rs
								.getString("TRIGGER_NAME"));
						// The table name comes from the loop variable rather than the result row.
						triggerBean.setTableName(tableName);

						lstTriggers.add(triggerBean);
					}
				} finally {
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

		// Counts the triggers written since the last flush; after 1000 new ones both streams are
		// flushed and the count starts again.
		int counter=0;
		String enableTriggersFile = "enable_triggers_"+currentTimeInMillis;
		String disableTriggersFile = "disable_triggers_"+currentTimeInMillis;

		FileOutputStream fosEnableTriggers = null;
		FileOutputStream fosDisableTriggers = null;
		try{
			fosEnableTriggers = createFileOutputStream(enableTriggersFile);
			fosDisableTriggers =createFileOutputStream(disableTriggersFile);

			String alterStatement = "";
			for (TriggerBean triggerBeanLocal : lstTriggers) {

				// Set.add returns false for a name already seen, which skips writing it.
				if (setOfTriggers.add(triggerBeanLocal.getTriggerName())) {
					counter++;
					alterStatement = "ALTER TABLE " + owner + ".dbo."
							+ StringUtil.surroundWith(triggerBeanLocal.getTableName(),"\"")
							+ " ENABLE  TRIGGER "
							+ triggerBeanLocal.getTriggerName();
					fosEnableTriggers.write(alterStatement.getBytes());

					alterStatement = "ALTER TABLE " + owner + ".dbo."
							+ StringUtil.surroundWith(triggerBeanLocal.getTableName(),"\"")
							+ " DISABLE TRIGGER "
							+ triggerBeanLocal.getTriggerName();
					fosDisableTriggers.write(alterStatement.getBytes());
				}

				if(counter >= 1000){
					fosDisableTriggers.flush();
					fosEnableTriggers.flush();
					counter = 0;
				}
			}
		}finally{
			try{
				fosEnableTriggers.flush();
				fosEnableTriggers.close();
			}catch(Exception e){}
			try{
				fosDisableTriggers.flush();
				fosDisableTriggers.close();
			}catch(Exception e){}
		}

		fileNames.add(enableTriggersFile);
		fileNames.add(disableTriggersFile);

		return fileNames;
	}

	/**
	 * Runs sp_helpindex in whatever database the connection currently uses, which
	 * getIndexDetailsForTables selects first. If no result set ever arrives, rs stays null and an
	 * empty list is returned.
	 */
	public List<IndexBean> getIndexDetailsForTable(Connection conn,
			String owner, String tableName) {
		
		List<IndexBean> tableindexes = new ArrayList<IndexBean>();	

		String sql = null;
		PreparedStatement pstmt = null;
		try {
			sql = "EXEC sp_helpindex ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.execute();
			ResultSet rs = pstmt.getResultSet();

			// skip leading update counts until the first result set
			while (rs == null) {
				if (pstmt.getMoreResults()) {
					rs = pstmt.getResultSet();
				} else
					break;
			}
			while (rs != null && rs.next()) {
				IndexBean index = new IndexBean();
				String indexName = rs.getString("index_name");
				String indexDesc = rs.getString("index_description");
				String indexKeys = rs.getString("index_keys");
				index.setIndexName(indexName);
				index.setTableName(tableName);
				index.setOwner(owner);
				// Type and uniqueness are read by substring search, so "clustered, unique, primary
				// key located on PRIMARY" becomes UNIQUE and CLUSTERED. The test looks for
				// "nonclustered" because that word also contains "clustered".
				if(indexDesc.contains("unique")){
					index.setUniqueRule("UNIQUE");
				}
				else{
					index.setUniqueRule("NONUNIQUE");					
				}
				if(indexDesc.contains("nonclustered")){
					index.setIndexType("NONCLUSTERED");
				}
				else{
					index.setIndexType("CLUSTERED");									
				}
				
				List<String> indexColumns = new ArrayList<String>();
				// Descending key columns are listed by sp_helpindex with a "(-)" suffix, so
				// "OrderDate(-), Id" becomes [OrderDate, Id] and the sort direction is lost.
				String [] indexKeysArray = indexKeys.split(",");
				for(String columnName : indexKeysArray){
					indexColumns.add(columnName.trim().replace("(-)", ""));
				}

				index.setIndexColumns(indexColumns);
				tableindexes.add(index);
			}
			return tableindexes;
		} catch (Exception e) {
			// On an SQLException the indexes gathered so far are discarded and an empty list is
			// returned; any other exception returns the ones parsed before it.
			if(e instanceof SQLException)
				tableindexes = new ArrayList<IndexBean>();

			return tableindexes;
		}
		finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException sqle) {
			}
		}
	}

	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn,
			String owner, List<String> lstTableNames) throws SQLException {
		
		String sql = null;
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<IndexBean> tableIndexes = new ArrayList<IndexBean>();
		
		// Keeps only the database part of the owner, so "Sales.dbo" and "Sales" both give "use
		// Sales". The switch stays on the connection after this method returns.
		if (owner.contains(".")) {
			sql = "use " + owner.substring(0, owner.indexOf("."));
		} else {
			sql = "use " + owner;
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			for(String tableName:lstTableNames){
				tableIndexes = getIndexDetailsForTable(conn, owner, tableName);
				if(tableIndexes!=null && tableIndexes.size()>0){
					indexes.addAll(tableIndexes);
				}
			}
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException sqle) {
			}
		}
		return indexes;
	}

	/**
	 * Any index type other than CLUSTERED, null included, yields NONCLUSTERED, and a null
	 * schemaName leaves the table unqualified. The bean's unique rule must be non-null.
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
		
		StringBuffer createIndexBfr =  new StringBuffer();
		
		createIndexBfr.append(" CREATE ");
		if(indexBean.getUniqueRule().equalsIgnoreCase("UNIQUE")){
			createIndexBfr.append(" UNIQUE ");
		}
		
		if(indexBean.getIndexType()!=null && indexBean.getIndexType().equalsIgnoreCase("CLUSTERED")){
			createIndexBfr.append(" CLUSTERED ");
		}
		else{
			createIndexBfr.append(" NONCLUSTERED ");			
		}
		
		createIndexBfr.append(" INDEX ");
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		
		if(schemaName!=null){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(schemaName.contains(".") ? "." : ".dbo.");
		}
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(), "\""));
		
		createIndexBfr.append(" ( ");
		// Each column is written in double quotes followed by a comma, and the last comma is then
		// cut off, so [Id, Code] ends as "Id","Code" ). At least one column is needed, because the
		// cut is made at lastIndexOf(",").
		for(String columnName : indexBean.getIndexColumns()){
			
			createIndexBfr.append("\"" + columnName);
			createIndexBfr.append("\",");
		}
		
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript + " )";
		
		return createIndexScript;
	}

	@Override
	public String getDropIndexScript(IndexBean indexBean, String schemaName) {
		String dropIndexStmt = "";
		
		// Builds the index ON schema.table form of DROP INDEX, with none of the parts quoted.
		dropIndexStmt = "DROP INDEX " + indexBean.getIndexName() + " ON " + (schemaName != null ? schemaName + (schemaName.contains(".") ? "." : ".dbo.") : "") + indexBean.getTableName();
		
		return dropIndexStmt;
	}

	@Override
	public List<String> getTableList(String owner, Connection conn)
			throws Exception {
		ArrayList<String> TableList = new ArrayList<String>();
		// The owner is bracket-quoted as a database name, and sys.tables returns user table names
		// without their schema.
		String sql = "SELECT NAME FROM "+quoteIdentifier(owner)+".sys.tables";

		PreparedStatement pstmt = null;
	
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(sql);
			try {
				rs = pstmt.executeQuery();
				while (rs.next()) {

					TableList.add(rs.getString("NAME"));

				}
			} catch (Exception e) {
				// A failed query is printed and rethrown.
				System.out.println(e);
				throw e;
			}

			finally {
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

	/**
	 * Doubles each closing bracket so that it stays inside the brackets, for example "a]b" becomes
	 * "[a]]b]".
	 */
	private static String quoteIdentifier(String identifier) {
		return "[" + identifier.replace("]", "]]") + "]";
	}
	
	
}
