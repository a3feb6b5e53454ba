package com.valmeto.installer.constraintManagement.dao;

import java.sql.Connection;
import java.util.List;

public interface DBUtilsDAO {
	
	public static final String NEW_LINE = "\n";
	public static final String DOT = ".";
	public static final String QUOTES = "\"";
	/**
	 * A line in a script file that equals this string exactly ends one statement, and all text
	 * read since the previous such line is executed as one statement.
	 */
	public static final String SEPARATOR = "--;--";
	/**
	 * These prefix the generated file names and the selection criteria: "enable_" plus the index
	 * file name for create scripts, and "disable_" for drop scripts.
	 */
	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";
	
	/**
	 * Object types are compared ignoring case. generateScripts with an object type also accepts
	 * "CONSTRAINT_AND_INDEX".
	 */
	public static final String INDEX = "INDEX";
	public static final String CONSTRAINT = "CONSTRAINT";
	
	/**
	 * Script and log files are read from and written to path/parentFolderName.
	 */
	public String getPath();
	public void setPath(String path);
	
	public String getParentFolderName();
	public void setParentFolderName(String parentFolderName);
	
	public String getConstraintFileName() ;
	public void setConstraintFileName(String constraintFileName) ;
	
	public String getIndexFileName();
	public void setIndexFileName(String indexFileName);
	
	
	
	
	/**************** table service ********************/
	/**
	 * 
	 * @param owner
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	List<String> getTableList(String owner, Connection conn) throws Exception;
	
	/**************** script generation service **************************/
	/**
	 * 
	 * @param owner
	 * @param tables
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	List<String> generateScripts(String owner, List<String> tables, Connection conn) throws Exception;
	
	/**
	 * 
	 * @param owner
	 * @param tables
	 * @param conn
	 * @param objectType
	 * @param operationMode
	 * @return
	 * @throws Exception
	 */
	List<String> generateScripts(String owner, List<String> tables, Connection conn, 
										String objectType, String operationMode) throws Exception;
	
	/**
	 * 
	 * @param tables
	 * @param schemaName
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn) 							throws Exception;
	
	/**
	 * 
	 * @param tables
	 * @param schemaName
	 * @param conn
	 * @param constraintFileName
	 * @return
	 * @throws Exception
	 */
	List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn, 
			String constraintFileName) throws Exception;
	/**
	 * 
	 * @param tables
	 * @param conn
	 * @param owner
	 * @throws Exception
	 */
	List<String> generateScriptForTriggers(List<String> tables, Connection conn, String owner) throws Exception ;
	
	/**
	 * 
	 * @param owner
	 * @param tables
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	List<String> generateScriptForIndexes(String owner, List<String> tables, Connection conn) throws Exception;
	
	/**
	 * 
	 * @param schemaName
	 * @param tables
	 * @param conn
	 * @param indexFileName
	 * @return
	 * @throws Exception
	 */
	List<String> generateScriptForIndexes(String schemaName, List<String> tables, Connection conn, 
			String indexFileName) throws Exception;
	
	/************* script execution service ******************/
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @param separator
	 * @throws Exception
	 */
	void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn, String separator) 							throws Exception;
	
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @throws Exception
	 */
	void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;
	
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @param separator
	 * @throws Exception
	 */
	void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn, 
												String separator)	throws Exception;
	
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @throws Exception
	 */
	void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;
	
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @param separator
	 * @throws Exception
	 */
	void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn, 
			String separator) throws Exception;
	
	/**
	 * 
	 * @param fileNamesWithPath
	 * @param conn
	 * @throws Exception
	 */
	void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;
	
	/**
	 * Returns the file-name prefix for an object type and mode, compared ignoring case. For
	 * example, CONSTRAINT with "ENABLE_CREATE" gives "enable_CONSTRAINT". Any other combination
	 * gives an empty string.
	 */
	String getCriteriaForObjectType(String objectType, String mode);
	

}
