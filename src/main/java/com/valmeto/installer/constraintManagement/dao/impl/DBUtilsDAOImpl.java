/*
 * Generates index drop and create scripts from JDBC metadata and runs script files against a
 * connection, with every file kept in the folder built from path and parentFolderName. For
 * indexes, the five-argument generateScripts calls generateScriptForIndexes, which gets index
 * beans from getIndexDetailsForTables, builds statements with getDropIndexScript and
 * getCreateIndexScript, and writes them through createFileOutputStream. All readFileAndExecute
 * variants end in the three-argument readFileAndExecuteScripts, which cuts a file into statements
 * at separator lines and sends each one to executeScript. Each outcome is logged to a file of the
 * same name ending in .log. setPath and setParentFolderName must be called before any file is
 * written or read.
 */
package com.valmeto.installer.constraintManagement.dao.impl;

import com.valmeto.installer.constraintManagement.bean.IndexBean;
import com.valmeto.installer.constraintManagement.dao.DBUtilsDAO;
import com.valmeto.installer.constraintManagement.util.AMFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DBUtilsDAOImpl implements DBUtilsDAO{
	
	/**
	 * path and parentFolderName are joined with File.separator to form the one folder where
	 * scripts and logs are written and read.
	 */
	String parentFolderName;
	String path;
	/**
	 * These base names are read through their getters by the five-argument generateScripts and get
	 * an enable_ or disable_ prefix there.
	 */
	String constraintFileName;
	String indexFileName;
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}

	public String getConstraintFileName() {
		return constraintFileName;
	}

	public void setConstraintFileName(String constraintFileName) {
		this.constraintFileName = constraintFileName;
	}

	public String getIndexFileName() {
		return indexFileName;
	}

	public void setIndexFileName(String indexFileName) {
		this.indexFileName = indexFileName;
	}
	public List<String> generateScripts(String owner, List<String> tables, Connection conn) throws Exception {
		List<String> allFiles = new ArrayList<String>();
		allFiles.addAll(generateScriptForConstraints(tables, owner, conn));
		allFiles.addAll(generateScriptForIndexes(owner, tables, conn));
		allFiles.addAll(generateScriptForTriggers(tables, conn, owner));
		return allFiles;
	}

	/**
	 * objectType is compared without regard to case, so "index" picks the index branch. A type
	 * matching no branch returns an empty list, and a null objectType throws NullPointerException.
	 * operationMode is not read here.
	 */
	public List<String> generateScripts(String owner, List<String> tables, Connection conn, String objectType, String operationMode) throws Exception {
		List<String> allFiles = new ArrayList<String>();
		if(objectType.equalsIgnoreCase(DBUtilsDAO.CONSTRAINT)){
			allFiles.addAll(generateScriptForConstraints(tables, owner, conn, getConstraintFileName()));	
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.INDEX)){
			allFiles.addAll(generateScriptForIndexes(owner, tables, conn, getIndexFileName()));
		}else if(objectType.equalsIgnoreCase("CONSTRAINT_AND_INDEX")){
			allFiles.addAll(generateScriptForConstraints(tables, owner, conn, getConstraintFileName()));	
			allFiles.addAll(generateScriptForIndexes(owner, tables, conn, getIndexFileName()));
		}
		return allFiles;
	}

	public List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn, String constraintFileName) throws Exception {
		return null;
	}

	public List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn) throws Exception {
		return null;
	}

	public List<String> generateScriptForTriggers(List<String> tables,Connection conn, String owner) throws Exception {
		return null;
	}

	public List<String> generateScriptForIndexes(String schemaName,	List<String> tables, Connection conn, String indexFileName) throws Exception {

		Long fileCreationTime = Long.valueOf(Calendar.getInstance().getTimeInMillis());
		
		List<IndexBean> lstIndexBean = null;
		
		// SQL failures while reading metadata are rethrown unchecked, so this method's callers see
		// a RuntimeException and not an SQLException.
		try{
			lstIndexBean = getIndexDetailsForTables(conn, schemaName, tables);
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		}
		
		int counter = 0;
		// With indexFileName "INDEX_scripts.sql" this gives "disable_INDEX_scripts.sql", and the
		// next line gives "enable_INDEX_scripts.sql". These prefixes match the criteria built by
		// getCriteriaForObjectType, such as "enable_INDEX".
		String dropIndexScriptFile = ""+DBUtilsDAO.DISABLE+"_"+indexFileName;
		String createIndexScriptFile = ""+DBUtilsDAO.ENABLE+"_"+indexFileName;
		List<String> fileNames = new ArrayList<String>();
		FileOutputStream fosCreateIndexes = null;
		FileOutputStream fosDropIndexes = null;
		try {
			fosDropIndexes = createFileOutputStream(dropIndexScriptFile);
			fosCreateIndexes = createFileOutputStream(createIndexScriptFile);
			String dropIndexScript = "";
			String createIndexScript = "";

			// Each index bean adds one drop statement and one create statement, written in the
			// same order to their two files as bytes in the platform default charset.
			for (IndexBean indexBean : lstIndexBean) {
				dropIndexScript = getDropIndexScript(indexBean, schemaName);
				createIndexScript = getCreateIndexScript(indexBean, schemaName);

				fosDropIndexes.write(dropIndexScript.getBytes());
				fosCreateIndexes.write(createIndexScript.getBytes());
				
				counter ++;
				// Both streams are flushed after every 1000 indexes, so large schemas do not build
				// up unwritten output.
				if(counter >= 1000){
					fosDropIndexes.flush();
					fosCreateIndexes.flush();
					counter = 0;
				}
			}
		} finally {
			// Each stream is closed in its own try, so a failure on one does not stop the other
			// from closing. If opening failed, the null stream throws NullPointerException, which
			// the catch swallows.
			try {
				fosCreateIndexes.flush();
				fosCreateIndexes.close();
			} catch (Exception e) {}
			try {
				fosDropIndexes.flush();
				fosDropIndexes.close();
			} catch (Exception e) {}
		}
		 
		// The list holds bare file names, create file first, relative to the path and
		// parentFolderName folder.
		fileNames.add(createIndexScriptFile);
		fileNames.add(dropIndexScriptFile);
		return fileNames;
	}

	/**
	 * Keeps non-null, non-blank names that start with criteria, with case counted. An empty
	 * criteria matches every such name, because startsWith("") is true.
	 */
	public List<String> getScriptFiletoBeExecuted(List<String> fileNames, String criteria) {
		List<String> filteredFiles = new ArrayList<String>();
		for (String fileName : fileNames) {
			if(fileName != null && fileName.trim().length() > 0 ){
				if(fileName.startsWith(criteria)){
					filteredFiles.add(fileName);
					System.out.println("script file Name : "+fileName);
				}
			}
		}
		return filteredFiles;
	}

	/**
	 * The enable and disable variants below only delegate, so all of them run the same logic. The
	 * default separator line is "--;--".
	 */
	public void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn) throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, DBUtilsDAO.SEPARATOR);
	}

	public void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, separator);
	}

	public void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception {
		readFileAndExecuteEnableScripts(fileNamesWithPath, conn, DBUtilsDAO.SEPARATOR);
	}

	public void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception {
		readFileAndExecuteScripts(fileNamesWithPath, conn, separator);
	}

	public void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception {
		readFileAndExecuteDisableScripts(fileNamesWithPath, conn, DBUtilsDAO.SEPARATOR);
	}
	
	/**
	 * Each file is handled on its own. Its log is recreated, its lines are grouped into
	 * statements, and the connection is committed if it is not in auto-commit mode.
	 */
	public void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception {
		BufferedReader reader = null;
		FileOutputStream fosLogger = null;
		// The buffer is cleared when each file starts, so text after the last separator line of
		// one file is dropped and never joins the next file's first statement.
		StringBuffer statement = new StringBuffer();
		
		for (String fileName : fileNamesWithPath) {
			try {
				String text;
				statement.delete(0, statement.length());
				String logfileName = fileName;
				// The last four characters are replaced, so "enable_INDEX.sql" logs to
				// "enable_INDEX.log". A name shorter than four characters throws
				// StringIndexOutOfBoundsException.
				logfileName = logfileName.substring(0, logfileName.length()-4)+DBUtilsDAO.DOT+"log";
				// Any old log is removed first, so each run starts from a fresh log file.
				if(isFileExists(getPath()+File.separator+getParentFolderName()+File.separator+logfileName))
				{
					deleteFile(getPath()+File.separator+getParentFolderName()+File.separator+logfileName);
				}
				
				fosLogger = createFileOutputStream(logfileName);
				reader = new BufferedReader(new FileReader(getPath()+File.separator+getParentFolderName()+File.separator+fileName));
				
				if(reader != null){
					// lines are collected until a separator line, then executed as one statement
					while((text = reader.readLine()) != null){
						// The whole line must equal the separator, so surrounding spaces stop it
						// from matching. Lines are joined with no newline, so "SELECT a" then
						// "FROM t" becomes "SELECT aFROM t".
						if(text.equals(separator)){
							executeScript(statement.toString(), conn, fosLogger);
							statement.delete(0, statement.length());
						}else{
							statement.append(text);
						}
					}
				}
				fosLogger.flush();
				// A connection that another step left without auto-commit (MassLoader turns it
				// off) would otherwise keep the script's changes uncommitted.
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			}catch(SQLException e){
				// SQL failures from the auto-commit check or the commit go into this file's log,
				// and the loop goes on with the next file. I/O failures, such as a missing script
				// file, leave the method.
				fosLogger.write(e.getMessage().getBytes());
			}finally {
				try {
					if (reader != null) {
						reader.close();
					}
					fosLogger.flush();
					fosLogger.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Null or blank statements are skipped. A failing statement is logged but not rethrown, so one
	 * bad statement does not stop the rest of the file. Log entries are written back to back with
	 * no line break.
	 */
	public void executeScript(String sql, Connection conn, FileOutputStream fosLogger) throws SQLException, IOException{
		
		if(sql == null || sql.trim().length() == 0 ){
			System.out.println("statement is empty ");
			return;
		}
		Statement stmt = conn.createStatement();
		try{
			stmt.executeUpdate(sql);
			String executorStmt ="Execution Success :: "+sql;
			fosLogger.write(executorStmt.getBytes());
		}catch (SQLException sqle) {
			String executorStmt ="Execution Failed :: "+sql+"  "+"Exception - "+sqle;
			fosLogger.write(executorStmt.getBytes());
		} catch (IOException ioe) {
			
		} finally {
			try {
				if (stmt != null){
					stmt.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent callers do not race while creating the folder. A null path
	 * or folder name becomes the text "null" in the folder path, because the strings are
	 * concatenated.
	 */
	public synchronized AMFileOutputStream createFileOutputStream(String fileName) throws Exception {
		String path = getPath();
		String parentFolderName = getParentFolderName();
		File dir = new File(path + File.separator + parentFolderName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir.getAbsolutePath(), fileName);
		AMFileOutputStream fos = new AMFileOutputStream(file, true);
		return fos;
	}
	
	public byte[] getNewLineChar(){
		return DBUtilsDAO.NEW_LINE.getBytes();
	}
	
	/**
	 * getIndexInfo is called with unique false, which asks for every index and not only unique
	 * ones. The set of names is shared across all tables, so an index name already taken from an
	 * earlier table is skipped for later ones.
	 */
	public List<IndexBean> getIndexDetailsForTables(Connection conn, String schemaName, List<String> lstTableNames) throws SQLException{
		
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<IndexBean> totalIndexes = new ArrayList<IndexBean>();
		Set<String> uniqueIndexNames = new HashSet<String>();
		ResultSet indexResultSet = null;
		ResultSet columnResultSet = null;
		
		try {
			DatabaseMetaData databaseMetaData = conn.getMetaData();
			for (String tableName : lstTableNames) {
				indexes = new ArrayList<IndexBean>();
				try {
					//Get Index details
					indexResultSet = databaseMetaData.getIndexInfo(null, schemaName, tableName, false , false);
					while (indexResultSet != null && indexResultSet.next()) {
						//If it is not already processed
						String rsIndexName = indexResultSet.getString("INDEX_NAME");

						// True only when the name is non-null and is being added to the set for
						// the first time. Rows with a null INDEX_NAME, which JDBC uses for table
						// statistics, are skipped.
						if (!(rsIndexName == null || !uniqueIndexNames.add(rsIndexName))) {
							IndexBean index = new IndexBean();
							index.setIndexName(rsIndexName);
							index.setTableName(tableName);
							// TYPE is kept as its numeric code in text form, for example "3".
							index.setIndexType(indexResultSet.getShort("TYPE")+"");
							boolean nonUnique = indexResultSet.getBoolean("NON_UNIQUE");
							if(nonUnique){
								index.setUniqueRule(Boolean.FALSE.toString());
							}else{
								index.setUniqueRule(Boolean.TRUE.toString());
							}
							indexes.add(index);
						} 
					}

					//Get Index Columns details
					Iterator<IndexBean> indexIterator = indexes.iterator();
					while (indexIterator.hasNext()) {
						IndexBean index = indexIterator.next();
						// Metadata is queried again once per index. A table with 3 indexes costs 4
						// getIndexInfo calls, and columns are kept in the order the driver returns
						// the rows.
						columnResultSet = databaseMetaData.getIndexInfo(null, schemaName, tableName, false, false);
						List<String> indexColumns = new ArrayList<String>();
						while (columnResultSet != null && columnResultSet.next()) {

							String rsIndexName = columnResultSet.getString("INDEX_NAME");
							if (rsIndexName != null && rsIndexName.equalsIgnoreCase(index.getIndexName())) {
								indexColumns.add(columnResultSet.getString("COLUMN_NAME"));
							}
						}
						index.setIndexColumns(indexColumns);
						if(columnResultSet != null){
							columnResultSet.close();
						}
					}
				} finally {

					if(indexResultSet != null){
						indexResultSet.close();
					}
				}
				//add to total indexes
				totalIndexes.addAll(indexes);
			}
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		} finally {
			try {
				if(columnResultSet != null){
					columnResultSet.close();
				}
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
		}
		
		return totalIndexes;
	}
	
	public String getCreateIndexScript(IndexBean indexBean, String schemaName){
		
		StringBuffer createIndexBfr = new StringBuffer();
		
		createIndexBfr.append(" CREATE ");
		// For schema "APP", unique index IDX1 on ORDERS with columns A and B, this builds ' CREATE
		// UNIQUE  INDEX APP.IDX1 ON APP.ORDERS ( "A","B" )'.
		if(indexBean.getUniqueRule().equalsIgnoreCase(Boolean.TRUE.toString())){
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");
		if(schemaName != null && !"".equalsIgnoreCase(schemaName)){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(DBUtilsDAO.DOT);
		}
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		if(schemaName != null && !"".equalsIgnoreCase(schemaName)){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(DBUtilsDAO.DOT);
		}
		createIndexBfr.append(indexBean.getTableName());
		createIndexBfr.append(" ( ");

		// Column names are quoted, but index and table names are not. At least one column is
		// required, because lastIndexOf(",") trims the trailing comma and would return -1 with no
		// columns.
		for (String columnName : indexBean.getIndexColumns()) {
			createIndexBfr.append(DBUtilsDAO.QUOTES+columnName);
			createIndexBfr.append(DBUtilsDAO.QUOTES+",");
		}
		String createIndexScript = createIndexBfr.substring(0,createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript+" )";
		return createIndexScript;
	}
	
	public String getDropIndexScript(IndexBean indexBean, String schemaName){
		
		String dropIndexStmt = "";
		// A non-blank owner on the bean takes precedence over schemaName. If both are blank, the
		// index name is left unqualified, for example "DROP INDEX IDX1".
		if(indexBean.getOwner() != null && indexBean.getOwner().trim().length() != 0){
			dropIndexStmt = "DROP INDEX "+ indexBean.getOwner()+ DBUtilsDAO.DOT + indexBean.getIndexName();
		} else if(schemaName != null && schemaName.trim().length() != 0){
			dropIndexStmt = "DROP INDEX "+ schemaName + DBUtilsDAO.DOT + indexBean.getIndexName();
		} else {
			dropIndexStmt = "DROP INDEX "+ indexBean.getIndexName();
		}
		return dropIndexStmt;
	}


	public List<String> generateScriptForIndexes(String owner,List<String> tables, Connection conn) throws Exception {
		return null;
	}

	/**
	 * mode is compared without regard to case, but the result always uses lowercase enable or
	 * disable with an uppercase type, such as "disable_CONSTRAINT". Any other pair returns "",
	 * which getScriptFiletoBeExecuted treats as matching every file.
	 */
	public String getCriteriaForObjectType(String objectType, String mode) {
		String criteria = "";
		if(objectType.equalsIgnoreCase(DBUtilsDAO.CONSTRAINT) && mode.equalsIgnoreCase("ENABLE_CREATE")){
			criteria = DBUtilsDAO.ENABLE+"_"+DBUtilsDAO.CONSTRAINT;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.CONSTRAINT) && mode.equalsIgnoreCase("DISABLE_DROP")){
			criteria = DBUtilsDAO.DISABLE+"_"+DBUtilsDAO.CONSTRAINT;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.INDEX) && mode.equalsIgnoreCase("ENABLE_CREATE")){
			criteria = DBUtilsDAO.ENABLE+"_"+DBUtilsDAO.INDEX;
		}else if(objectType.equalsIgnoreCase(DBUtilsDAO.INDEX) && mode.equalsIgnoreCase("DISABLE_DROP")){
				criteria = DBUtilsDAO.DISABLE+"_"+DBUtilsDAO.INDEX;
		}
		return criteria;
	}

	
	/**
	 * isFile is false for a directory, so a directory with the log's name is never deleted.
	 */
	private boolean isFileExists(String loggerfileName) {
		File file = new File(loggerfileName);
		return file.isFile();
	}

	private boolean deleteFile(String logfileName) {
		File file = new File(logfileName); 
		return file.delete();
	}
	public List<String> getTableList(String owner, Connection conn) throws Exception {
		return null;
	}
	
	

}
