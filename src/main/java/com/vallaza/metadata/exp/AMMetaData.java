/*
 * Writes a fixed list of database tables into one markup file, one table element per table, each
 * holding the table name, its key column, its column names and one row element per kept row.
 * extractMetaData opens the file through the inherited openFile, then calls printTable for each
 * table in a set order, fetching each query text from ExportSQLLib by a lowercase key. printTable
 * runs the query on the statement gobjStmt, which is created on first use and reused for every
 * later table. It keeps or drops each row through isIdValid according to the mode given to the
 * constructor. The file and statement are closed only when extractMetaData finishes, so printTable
 * must be called while the file is open.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <b>Name   : AMMetaData</b>
 */

 
public class AMMetaData
extends AbstractExtractor
{
	/**
	 * Element names for the output: tables wraps everything, table wraps one table, tnam and
	 * key_columns hold the table name and key column, cnam holds one column name, r wraps a row
	 * and c wraps one cell value.
	 */
	public final static String TABLES_TAG 			= "tables";
	public final static String TABLE_TAG 			= "table";
	public final static String TABLE_NAME_TAG 		= "tnam";
	public final static String KEY_COLUMNS_TAG 		= "key_columns";
	public final static String COLUMN_NAME_TAG 		= "cnam";
	public final static String ROW_TAG 				= "r";
	public final static String COLUMN_TAG 			= "c";

	/**
	 * Row filter mode read by isIdValid: 3 keeps every row, 1 keeps positive key ids, 2 keeps
	 * negative key ids; any other value makes isIdValid return false, so every row is dropped.
	 */
	protected int gintMode;
  
  /**
  ==============================================
   * Constructor
  ==============================================
  */
	public AMMetaData (String istrFileDir, int iintMode, AMLogging iobjLogger, AMConnection iobjConn) {		
		super(istrFileDir, iobjLogger, iobjConn);
		gintMode = iintMode;
	}
  
	/**
	 * Writes each table below to the open file, in this order. It returns false as soon as
	 * openFile or any table fails, and that early return skips the closing tables tag, while
	 * closeFile and closeStatement still run once the file was opened.
	 */
	public boolean extractMetaData()
	{	String lstrSql;
    
		// Nothing is written and the finally block is not entered when the file cannot be opened,
		// so closeFile and closeStatement run only for a file that was opened.
		if (!openFile())
			return false;
		try {
		fprintln(tagStart(TABLES_TAG));
		
		//--------------------meta data objects-------------------------

		//AM_GRANTS
		gobjLogger.info("Extracting AM_GRANTS...");
		// None of the table names passed in this method is one of the two names printTable filters
		// by ORIGIN, so every table here keeps or drops rows by the key column given as the second
		// argument. The last argument is null, so a successful call returns the empty string and
		// only a failure returns null.
		lstrSql = ExportSQLLib.getStatement("am_grants");
		if (printTable("AM_GRANTS", "GRANT_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_grants table.");
			return false;	
		}
		gobjLogger.info("Extracting AM_GRANTS complete.");
	
		//AM_OBJECT_TYPES
    	gobjLogger.info("Extracting AM_OBJECT_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_object_types");
    	if (printTable("AM_OBJECT_TYPES", "OBJECT_TYPE_ID", lstrSql, null) == null) {
    		gobjLogger.error("Error printing am_object_types table.");
    		return false;	
    	}			
    	gobjLogger.info("Extracting AM_OBJECT_TYPES complete.");
    	
    	//AM_PLATFORMS
    	gobjLogger.info("Extracting AM_PLATFORMS...");
		lstrSql = ExportSQLLib.getStatement("am_platforms");
		if (printTable("AM_PLATFORMS", "PLATFORM_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_platforms table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_PLATFORMS complete.");
    	
		//AM_TARGET_TABLES
		gobjLogger.info("Extracting AM_TARGET_TABLES...");
		lstrSql = ExportSQLLib.getStatement("am_target_tables");
		if (printTable("AM_TARGET_TABLES", "TARGET_TABLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_target_tables table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_TARGET_TABLES complete.");

		//AM_TARGET_COLUMNS
		gobjLogger.info("Extracting AM_TARGET_COLUMNS...");
		lstrSql = ExportSQLLib.getStatement("am_target_columns");
    	if (printTable("AM_TARGET_COLUMNS", "TARGET_COLUMN_ID", lstrSql, null) == null) {
    		gobjLogger.error("Error printing am_target_columns table.");
    		return false;	
    	}			
    	gobjLogger.info("Extracting AM_TARGET_COLUMNS complete.");

    	//AM_TARGET_INDEXES
    	gobjLogger.info("Extracting AM_TARGET_INDEXES...");
    	lstrSql = ExportSQLLib.getStatement("am_target_indexes");
    	if (printTable("AM_TARGET_INDEXES", "TARGET_INDEX_ID", lstrSql, null) == null) {
    		gobjLogger.error("Error printing am_target_indexes table.");
    		return false;	
    	}			
    	gobjLogger.info("Extracting AM_TARGET_INDEXES complete.");

    	//AM_TARGET_USER_TYPES
    	gobjLogger.info("Extracting AM_TARGET_USER_TYPES...");
		lstrSql = ExportSQLLib.getStatement("am_target_user_types");
		if (printTable("AM_TARGET_USER_TYPES", "USER_TYPE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_target_user_types table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_TARGET_USER_TYPES complete.");

		//DG_GROUP
		gobjLogger.info("Extracting DG_GROUP...");
		lstrSql = ExportSQLLib.getStatement("dg_group");
		if (printTable("DG_GROUP", "DG_GROUP_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_group table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_GROUP complete.");

		//DG_GROUP_XREF
		gobjLogger.info("Extracting DG_GROUP_XREF...");
		lstrSql = ExportSQLLib.getStatement("dg_group_xref");
		if (printTable("DG_GROUP_XREF", "DG_TREND_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_group_xref table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_GROUP_XREF complete.");

		//DG_INSTANCE
		gobjLogger.info("Extracting DG_INSTANCE...");
		lstrSql = ExportSQLLib.getStatement("dg_instance");
		if (printTable("DG_INSTANCE", "DG_INSTANCE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_instance table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_INSTANCE complete.");

		//DG_INSTANCE_GROUP
		gobjLogger.info("Extracting DG_INSTANCE_GROUP...");
		lstrSql = ExportSQLLib.getStatement("dg_instance_group");
		if (printTable("DG_INSTANCE_GROUP", "DG_GROUP_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_instance_group table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_INSTANCE_GROUP complete.");

		//DG_SAMPLE
		gobjLogger.info("Extracting DG_SAMPLE...");
		lstrSql = ExportSQLLib.getStatement("dg_sample");
		if (printTable("DG_SAMPLE", "SAMPLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_sample table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_SAMPLE complete.");

		//DG_SAMPLE_TABLE
		gobjLogger.info("Extracting DG_SAMPLE_TABLE...");
		lstrSql = ExportSQLLib.getStatement("dg_sample_table");
		if (printTable("DG_SAMPLE_TABLE", "DG_TABLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_sample_table table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_SAMPLE_TABLE complete.");

		//DG_SAMPLE_TABLE_XREF
		gobjLogger.info("Extracting DG_SAMPLE_TABLE_XREF.....");
		lstrSql = ExportSQLLib.getStatement("dg_sample_table_xref");
		if (printTable("DG_SAMPLE_TABLE_XREF", "DG_TREND_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_sample_table_xref table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_SAMPLE_TABLE_XREF complete.");

		//DG_SAMPLE_TREND
		gobjLogger.info("Extracting DG_SAMPLE_TREND.....");
		lstrSql = ExportSQLLib.getStatement("dg_sample_trend");
		if (printTable("DG_SAMPLE_TREND", "SAMPLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_sample_trend table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_SAMPLE_TREND complete.");

		//DG_SAMPLE_XREF
		gobjLogger.info("Extracting DG_SAMPLE_XREF.....");
		lstrSql = ExportSQLLib.getStatement("dg_sample_xref");
		if (printTable("DG_SAMPLE_XREF", "SAMPLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_sample_xref table.");
    	 	return false;	
		}			
		gobjLogger.info("Extracting DG_SAMPLE_XREF complete.");

		//DG_TABLE
		gobjLogger.info("Extracting DG_TABLE.....");
		lstrSql = ExportSQLLib.getStatement("dg_table");
		if (printTable("DG_TABLE", "DG_TABLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_table table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_TABLE complete.");

		//DG_TABLE_XREF
		gobjLogger.info("Extracting DG_TABLE_XREF.....");
		lstrSql = ExportSQLLib.getStatement("dg_table_xref");
		if (printTable("DG_TABLE_XREF", "DG_TABLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_table_xref table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_TABLE_XREF complete.");

		//DG_TREND
		gobjLogger.info("Extracting DG_TREND.....");
		lstrSql = ExportSQLLib.getStatement("dg_trend");
		if (printTable("DG_TREND", "DG_TREND_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing dg_trend table.");
			return false;	
		}			
		gobjLogger.info("Extracting DG_TREND complete.");

		//AM_STATEMENT_TEXT
		gobjLogger.info("Extracting AM_STATEMENT_TEXT.....");
		lstrSql = ExportSQLLib.getStatement("am_statement_text");
		if (printTable("AM_STATEMENT_TEXT", "STATEMENT_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_statement_text table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_STATEMENT_TEXT complete.");
    		
		//AM_PRODUCT_PROGRAMS_ROLES
		gobjLogger.info("Extracting AM_PRODUCT_PROGRAMS_ROLES.....");
		lstrSql = ExportSQLLib.getStatement("am_product_programs_roles");
		if (printTable("AM_PRODUCT_PROGRAMS_ROLES", "PRODUCT_PROGRAM_ROLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_product_programs_roles table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_PRODUCT_PROGRAMS_ROLES complete.");
	    	
		//AM_PRODUCT_PROGRAM_PARAMS
		gobjLogger.info("Extracting AM_PRODUCT_PROGRAM_PARAMS.....");
		lstrSql = ExportSQLLib.getStatement("am_product_program_params");
		if (printTable("AM_PRODUCT_PROGRAM_PARAMS", "PROGRAM_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_product_program_params table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_PRODUCT_PROGRAM_PARAMS complete.");
    	
		//AM_PROFILE_OPTION_VALUES
		gobjLogger.info("Extracting AM_PROFILE_OPTION_VALUES.....");
		lstrSql = ExportSQLLib.getStatement("am_profile_option_values");
		if (printTable("AM_PROFILE_OPTION_VALUES", "PROFILE_OPTION_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_profile_option_values table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_PROFILE_OPTION_VALUES complete.");
    	
		//AM_ROLES
		gobjLogger.info("Extracting AM_ROLES.....");
		lstrSql = ExportSQLLib.getStatement("am_roles");
		if (printTable("AM_ROLES", "ROLE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_roles table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_ROLES complete.");
    	
		//AM_RULE_OPERAND_DEPENDENCIES
		gobjLogger.info("Extracting AM_RULE_OPERAND_DEPENDENCIES.....");
		lstrSql = ExportSQLLib.getStatement("am_rule_operand_dependencies");
		if (printTable("AM_RULE_OPERAND_DEPENDENCIES", "RULE_OPERAND_DEPENDENCY_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_rule_operand_dependencies table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_RULE_OPERAND_DEPENDENCIES complete.");
    	
		//AM_SHARE_SQL_STATEMENTS
		gobjLogger.info("Extracting AM_SHARE_SQL_STATEMENTS.....");
		lstrSql = ExportSQLLib.getStatement("am_share_sql_statements");
System.out.println(lstrSql);
		if (printTable("AM_SHARE_SQL_STATEMENTS", "SHARE_TYPE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_share_sql_statements table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_SHARE_SQL_STATEMENTS complete.");
			
		//AM_SQLSET_STATEMENTS
		gobjLogger.info("Extracting AM_SQLSET_STATEMENTS.....");
		lstrSql = ExportSQLLib.getStatement("am_sqlset_statements");
		if (printTable("AM_SQLSET_STATEMENTS", "SQLSET_STATEMENT_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_sqlset_statements table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_SQLSET_STATEMENTS complete.");

		//AM_STEP_TEMPLATES
		gobjLogger.info("Extracting AM_STEP_TEMPLATES.....");
		lstrSql = ExportSQLLib.getStatement("am_step_templates");
		if (printTable("AM_STEP_TEMPLATES", "STEP_TEMPLATE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_step_templates table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_STEP_TEMPLATES complete.");
    	
		//AM_TABLESPACE_TYPES
		gobjLogger.info("Extracting AM_TABLESPACE_TYPES.....");
		lstrSql = ExportSQLLib.getStatement("am_tablespace_types");
		if (printTable("AM_TABLESPACE_TYPES", "TABLESPACE_TYPE_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_tablespace_types table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_TABLESPACE_TYPES complete.");
    	
		//AM_WEB_MENUS
		gobjLogger.info("Extracting AM_WEB_MENUS.....");
		lstrSql = ExportSQLLib.getStatement("am_web_menus");
		if (printTable("AM_WEB_MENUS", "MENU_ID", lstrSql, null) == null) {
			gobjLogger.error("Error printing am_web_menus table.");
			return false;	
		}			
		gobjLogger.info("Extracting AM_WEB_MENUS complete.");
    	
		// Reached only when every table succeeded, so a complete file is exactly one that ends
		// with the closing tables tag.
		fprintln(tagEnd(TABLES_TAG));
		
    	return true;	
		}
		finally {
		// Runs on both the success path and every early return, releasing the file and the shared
		// statement that printTable created for all tables.
		closeFile();
		closeStatement();		
		}
	}
	
	/*
	 *  Method to check if use the specified object
	 *  Mode 3 accepts everything, mode 1 positive ids (origin "0"), mode 2 negative ids (origin not "0").
	 */
	private boolean isIdValid(String istrId, boolean origin)
	{
		// The key value arrives here already escaped by printTable, which leaves plain digits and
		// a minus sign unchanged.
		int lintId;

		// Key-column path: the value is parsed before the mode is checked, so even in mode 3 an
		// empty value (a null column) or a non-numeric value throws NumberFormatException. In mode
		// 1, "42" gives true and "-7" false; in mode 2, "-7" gives true; "0" is rejected in both
		// modes 1 and 2.
		if (!origin) 
		{	lintId = Integer.parseInt(istrId);
			if (gintMode == 3)
				return true;
			
			if (gintMode == 1 && lintId > 0)
				return true;			
			if (gintMode == 2 && lintId < 0)
				return true;		
		}
		else
		{
			// ORIGIN path, compared as text with no parsing: mode 1 keeps only "0", and mode 2
			// keeps any other value, for example "5" or the empty string of a null column.
			if (gintMode == 3)
				return true;
			
			if (gintMode == 1 && istrId.equals("0"))
				return true;			
			if (gintMode == 2 && !istrId.equals("0"))
				return true;		
		}
		// Also reached for any mode other than 1, 2 or 3, so such a mode drops every row.
		return false;	
	}

	/*
	 *  Helper function to print an amplatform product object as an xml entity object.
	 */
	public String printTable(String istrTableName, String istrKeyColumns, String istrSQL, String istrColToReturn)
	{ 
		// Holds the value of the column named istrColToReturn; it is overwritten on every row,
		// including rows that are later dropped, so the last row read wins. It stays "" when no
		// column matches or the result set is empty.
		String 			colValue 	= "" ;
		ResultSet		rs			= null;
		String 			lstrValue;	
		// Counts rows written since the last flush; dropped rows are not counted.
		int				rowCounter	= 0;

		try {
			// Created once and kept in gobjStmt for all later tables; executing a new query on the
			// same Statement closes the previous result set under JDBC rules. It is forward-only
			// and read-only because rows are read once, in order.
			if (gobjStmt == null)
				gobjStmt = gobjAMConn.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			fprintln (tagStart(TABLE_TAG));
			
			fprintln (tagStart(TABLE_NAME_TAG) + istrTableName + tagEnd(TABLE_NAME_TAG));
			fprintln (tagStart(KEY_COLUMNS_TAG) + istrKeyColumns + tagEnd(KEY_COLUMNS_TAG));
			
			// Column names are joined with newlines into one string and written as a single line
			// group before any row.
			String lstrColumnXML = "";
			rs = gobjStmt.executeQuery(istrSQL);				
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				if (lstrColumnXML.length() > 0)
					lstrColumnXML += "\n";
				lstrColumnXML += tagStart(COLUMN_NAME_TAG) + rsmd.getColumnName(i) + tagEnd(COLUMN_NAME_TAG);
			}
			fprintln (lstrColumnXML);
						
			// Each row is built as one string and written only after all of its cells are seen,
			// because whether to keep it depends on a column that can come anywhere in the row.
			while (rs.next()) 
			{
				//Flush the buffer if it has more then 50,000 entries (small enough to prevent running put of memory).
				if (rowCounter > 50000)
				{
					// The counter is checked before a row is built, so with 50001 rows written,
					// flushBuffer runs just before row 50002 is handled. Rows left after the last
					// flush stay for closeFile or the next table.
					flushBuffer();
					rowCounter = 0;
				}

				String lstrRowData = tagStart(ROW_TAG);
				boolean insertRow = false;
				for (int i = 1; i <= rsmd.getColumnCount(); i++)
				{
					Object lobj = rs.getObject(i);
					// A null column becomes an empty cell; on the key column that empty value
					// later makes isIdValid throw.
					if (lobj == null)
						lstrValue = "";
					else
					{
					    // Dates and timestamps are both formatted with the day-month-year pattern,
					    // so a timestamp's time of day is not in the written value.
					    if (lobj instanceof java.sql.Date)
					    	lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", ((java.sql.Date) lobj));
					    else
					    {
						    if (lobj instanceof java.sql.Timestamp)
					    		lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", new java.sql.Date(((java.sql.Timestamp) lobj).getTime()));
					    	else
					    	{
					    		// Any other type, including numbers, is written through its
					    		// toString form.
					    		lstrValue = String.valueOf(lobj);
System.out.println(lstrValue);								
					    	}		    			
					    }
					}
					
					// & must be replaced first. Otherwise the & of the entities added below would
					// be escaped again, for example "<" would end up as "&amp;lt;".
					lstrValue = AMStringUtil.replaceAll(lstrValue, "&", "&"+"amp"+";");
					// Escapes the remaining XML-special characters so cell text cannot close or
					// open an element or attribute.
					lstrValue = AMStringUtil.replaceAll(lstrValue, "<", "&"+"lt"+";");
					lstrValue = AMStringUtil.replaceAll(lstrValue, ">", "&"+"gt"+";");
					lstrValue = AMStringUtil.replaceAll(lstrValue, "\"", "&"+"quot"+";");
					lstrValue = AMStringUtil.replaceAll(lstrValue, "\'", "&"+"apos"+";");
				
					lstrRowData = lstrRowData + tagStart(COLUMN_TAG) + lstrValue + tagEnd(COLUMN_TAG);			
					// The column name match ignores case, and the returned value is the escaped
					// text, not the raw column value.
					if (istrColToReturn != null && rsmd.getColumnName(i).equalsIgnoreCase(istrColToReturn))
						colValue = lstrValue;
					
					//Here comes the extra logic to filter unwanted rows.
					//This is done here for performance reasons.
					if (istrTableName.equalsIgnoreCase("AM_META_SQL_STATEMENTS") || istrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES"))
					{
						// For the two named tables only, a row is kept when its ORIGIN column
						// passes the text check; for every other table the key column is matched
						// by name, ignoring case, and parsed as a number. istrKeyColumns is
						// compared as one column name, so a list of several names would match no
						// column and every row would be dropped.
						if (rsmd.getColumnName(i).equalsIgnoreCase("ORIGIN") && (isIdValid(lstrValue, true)))
							insertRow = true;
					}
					else 
						if (rsmd.getColumnName(i).equalsIgnoreCase(istrKeyColumns) && (isIdValid(lstrValue, false)))
							insertRow = true;
				}
				// The row element is closed even when the row will be dropped; building it costs
				// work but writes nothing.
				lstrRowData = lstrRowData + tagEnd(ROW_TAG);

				//Add to the main buffer...
				if (insertRow)
				{
					fprintln (lstrRowData);
					rowCounter++;
				}
			}
			// Reached only when every row was read without an exception; a failure part way leaves
			// the table element unclosed in the file and returns null below.
			fprintln (tagEnd(TABLE_TAG));
			// Returns colValue, which is "" when no column was asked for, so callers can tell
			// success ("" or a value) from failure (null).
			return colValue;
		}
		catch (SQLException e)
		{
			// Both handlers only log, then fall through to return null, which extractMetaData
			// treats as failure for the whole export.
			gobjLogger.error("SQLException in getEntries method: " + e.getMessage());
		}
		catch (Exception e)
		{
			gobjLogger.error("Exception in getEntries method: " + e.getMessage());
		}
		finally
		{
			try
			{
				//Make sure you always close the result set, or else the application might get locked if it is not closed.
				if (rs != null)
				{
					// Closing here, after success or failure, releases the result set on the
					// database; the shared statement stays open for the next table.
					rs.close();
				}
			}
			catch (Exception e)
			{
				gobjLogger.error("Failed to close result set in AMMetaDataExtractor. Some tables might be locked.");
			}
		}
    	// Reached only after an exception was caught.
    	return null;	
	}
		
	/**
	 * Stand-alone entry point: loads the Oracle driver, opens a connection with fixed settings,
	 * logs to the console, and runs one export in mode 2 to a fixed file path. The boolean result
	 * of extractMetaData is not checked, and any exception is printed with its message and not
	 * rethrown.
	 */
	public static void main(String[] args) {
		try {
	        Class.forName("oracle.jdbc.OracleDriver");
	    	Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.139.63:1521:SKAMDB", "amhome", "<password>");
			AMConnection amConn = new AMConnection (conn);						
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
	    	lobjLogger.addConsoleWriter();

			// Mode 2 keeps only rows whose key id is negative.
			AMMetaData mdx = new AMMetaData("d:\\NewExtractor.xml", 2, lobjLogger, amConn);
			mdx.extractMetaData();

			System.out.println("Finished.");
		}
		catch (Exception e)
		{	System.out.println("Error in Main AM EntityMover class. :" + e.getMessage()); }
	}
}
