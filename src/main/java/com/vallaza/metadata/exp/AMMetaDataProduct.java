/*
 * Exports the rows tied to one product id from a fixed list of tables into an XML file, one table
 * element per table. extractMetaData opens the file through the inherited openFile, builds each
 * query by appending a product_id filter to a statement from ExportSQLLib, and hands it to
 * printTable, which writes the column names and the escaped row values. A row is written only when
 * its key column (or, for two named tables, its ORIGIN column) passes isIdValid, which filters by
 * the mode given at construction. The inherited writer and the shared statement are both closed
 * when extractMetaData finishes, on success or failure.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This Class traverses the Metadata from a given Product_id and generates an XML File which contains
 * Metadata for the given Product.
 *
 */
public class AMMetaDataProduct extends AbstractExtractor
{
	/**
	 * Short tag names for the XML layout: tables holds one table per exported table, each with
	 * tnam, key_columns, one cnam per result column, then r rows whose c cells follow the cnam
	 * order.
	 */
	public static final String TABLES_TAG			= "tables";
	public static final String TABLE_TAG			= "table";
	public static final String TABLE_NAME_TAG		= "tnam";		
	public static final String KEY_COLUMNS_TAG		= "key_columns";
	public static final String COLUMN_NAME_TAG		= "cnam";
	public static final String ROW_TAG				= "r";
	public static final String COLUMN_TAG			= "c";
	
	/**
	 * Filter mode read only by isIdValid: 1, 2 or 3; any other value makes isIdValid return false,
	 * so no rows are written.
	 */
	protected int gintMode;

    /**
     * Constructor
     * @param	istrFileDir	Path of the output file
	 * @param	iintMode	Mode (base, custom, or both)
	 * @param	iobjLogger	Logger Object to use for logging information
	 * @param	iobjConn	Database Connection this class will use
     */
    public AMMetaDataProduct(String istrFileDir, int iintMode, AMLogging iobjLogger, AMConnection iobjConn)
    {
    	// Only stores the path, logger and connection; no file or statement is opened until
    	// extractMetaData runs.
    	super(istrFileDir, iobjLogger, iobjConn);
        gintMode		= iintMode;
    }

    /**
     *	Creates XML based on the given Product Id parameter and writes it to a
     *	pre-defined File. It Traverses all the tables related to the product
     *	and extracts required data.
     *	@param	productId	Product Id for the product that is to be extracted
     *	@return				true if structure was successfully extracted
     */
    public boolean extractMetaData(int productId)
    {
    	String lstrSql;
    	
    	// Each table below is written as its own table element in the order listed. The first
    	// table that fails stops the extraction and returns false, so the closing tag at the end is
    	// written only when every table printed; the file and statement are closed either way.
    	if (!openFile())
    	{
    		// Returns before the try block, so closeFile and closeStatement are not run on this
    		// path.
    		return false;
    	}
    	try {
    	fprintln(tagStart(TABLES_TAG));
    	
    	gobjLogger.info("Extracting AM_SEQUENCES...");
    	// Each query is the stored statement text with a WHERE clause appended, so that text must
    	// end where a WHERE can follow; productId is an int, so the clause is always numeric.
    	lstrSql = ExportSQLLib.getStatement("am_sequences") +
    	" WHERE product_id = " + productId;
    	// A null result marks failure; because istrColToReturn is null here, success returns "".
    	// The key column is PRODUCT_ID itself, so in mode 2 rows are kept only when the product id
    	// is negative.
    	if(printTable("AM_SEQUENCES", "PRODUCT_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_sequences");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_SEQUENCES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_TABLE_DEPLOYMENT...");
    	lstrSql = ExportSQLLib.getStatement("am_table_deployment") +
    	" WHERE product_id = " + productId;
    	// The key column here differs from the filter column, so rows are kept by the sign of
    	// USER_TYPE_ID, not of the product id.
    	if(printTable("AM_TABLE_DEPLOYMENT", "USER_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_table_deployment");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_TABLE_DEPLOYMENT complete.");
    	
    	
    	gobjLogger.info("Extracting AM_PRODUCTS...");
    	lstrSql = ExportSQLLib.getStatement("am_products") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PRODUCTS", "PRODUCT_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_products");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PRODUCTS complete.");
    	
    	
    	gobjLogger.info("Extracting AM_ATTRIBUTE_SEED_VALUES...");
    	lstrSql = ExportSQLLib.getStatement("am_attribute_seed_values") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_ATTRIBUTE_SEED_VALUES", "PRODUCT_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_attribute_seed_values");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_ATTRIBUTE_SEED_VALUES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_ATTRIBUTE_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_attribute_types") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_ATTRIBUTE_TYPES", "ATTRIBUTE_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_attribute_types");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_ATTRIBUTE_TYPES complete.");
    	
    	gobjLogger.info("Extracting AM_DEFINITION_TEMPLATES...");
    	lstrSql = ExportSQLLib.getStatement("am_definition_templates") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_DEFINITION_TEMPLATES", "DEFINITION_TEMPLATE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_definition_templates");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_DEFINITION_TEMPLATES complete.");

    	gobjLogger.info("Extracting AM_LOOKUPS...");
    	lstrSql = ExportSQLLib.getStatement("am_lookups") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_LOOKUPS", "PRODUCT_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_lookups");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_LOOKUPS complete.");
    	
    	
    	gobjLogger.info("Extracting AM_NOTIFICATION_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_notification_types") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_NOTIFICATION_TYPES", "NOTIFICATION_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_notification_types");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_NOTIFICATION_TYPES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_PRODUCTS_ROLES...");
    	lstrSql = ExportSQLLib.getStatement("am_products_roles") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PRODUCTS_ROLES", "PRODUCT_ROLE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_products_roles");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PRODUCTS_ROLES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_PRODUCT_PROGRAMS...");
    	lstrSql = ExportSQLLib.getStatement("am_product_programs") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PRODUCT_PROGRAMS", "PROGRAM_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_product_programs");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PRODUCT_PROGRAMS complete.");

    	
    	gobjLogger.info("Extracting AM_PRODUCT_SQLSETS...");
    	lstrSql = ExportSQLLib.getStatement("am_product_sqlsets") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PRODUCT_SQLSETS", "PRODUCT_SQLSET_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_product_sqlsets");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PRODUCT_SQLSETS complete.");
    	

    	gobjLogger.info("Extracting AM_PRODUCT_TABLESPACES...");
    	lstrSql = ExportSQLLib.getStatement("am_product_tablespaces") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PRODUCT_TABLESPACES", "PRODUCT_TABLESPACE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_product_tablespaces");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PRODUCT_TABLESPACES complete.");    	    	    	
    	
    	
    	gobjLogger.info("Extracting AM_PROFILE_OPTIONS...");
    	lstrSql = ExportSQLLib.getStatement("am_profile_options") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_PROFILE_OPTIONS", "PROFILE_OPTION_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_profile_options");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_PROFILE_OPTIONS complete.");
   	
    	
    	gobjLogger.info("Extracting AM_RULE_OPERATORS...");
    	lstrSql = ExportSQLLib.getStatement("am_rule_operators") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_RULE_OPERATORS", "RULE_OPERATOR_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_rule_operators");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_RULE_OPERATORS complete.");
    	
    	
    	gobjLogger.info("Extracting AM_RULE_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_rule_types") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_RULE_TYPES", "RULE_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_rule_types");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_RULE_TYPES complete.");

    	
    	gobjLogger.info("Extracting AM_SCHEDULE_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_schedule_types") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_SCHEDULE_TYPES", "SCHEDULE_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_schedule_types");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_SCHEDULE_TYPES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_SHARE_TYPES...");
    	lstrSql = ExportSQLLib.getStatement("am_share_types") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_SHARE_TYPES", "SHARE_TYPE_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_share_types");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_SHARE_TYPES complete.");
    	
    	
    	gobjLogger.info("Extracting AM_STEPS...");
    	lstrSql = ExportSQLLib.getStatement("am_steps") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_STEPS", "STEP_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_steps");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_STEPS complete.");
    	
    	
    	gobjLogger.info("Extracting AM_STATEMENTS...");
    	lstrSql = ExportSQLLib.getStatement("am_statements") +
    	" WHERE product_id = " + productId;
    	if(printTable("AM_STATEMENTS", "STATEMENT_ID", lstrSql, null) == null)
    	{
    		gobjLogger.error("Error printing am_statements");	    		
    		return false;
    	}
    	gobjLogger.info("Extracting AM_STATEMENTS complete.");
    	
    	
    	//end of doc
    	fprintln(tagEnd(TABLES_TAG));
    	
    	// Reached only after the closing tables tag has been written.
    	return true;
    	}
    	finally {
    	// Runs on every return inside the try, including each early false, so a partly written
    	// file is still closed.
    	closeFile();
    	closeStatement();
    	}
    }
        
    /**
     * Prints contents of a table to the XML output Bufferedwriter.
     * @param istrTableName	Name of the table to print.
     * @param istrKeyColumns	name of the key column, e.g. ATTRIBUTE_TYPE_ID;
     * table rows whose key column value is valid will be exported. 
     * @param istrSQL	query that selects the table rows.
     * @param istrColToReturn	name of the column to return, e.g., ATTRIBUTE_TYPE_ID
     * @return value of istrColToReturn in the last row read, "" if none, or null on error
     */
    public String printTable(String istrTableName, String istrKeyColumns, String istrSQL, String istrColToReturn) 
    {			
    	// Stays "" when no row is read or no column matches, which callers can tell apart from the
    	// null returned on error.
    	String colValue = "";
    	ResultSet rs = null;
    	// Counts only rows actually written, not rows read.
    	int rowCounter = 0;
    	
        try 
        {        	
            if (gobjStmt == null) 
            {    
            	// Created once and reused for every table; forward-only, read-only access is
            	// enough because rows are read once in order. Under JDBC, running a new query on
            	// the same statement closes its previous result set.
            	gobjStmt = gobjAMConn.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            }
						
            // These tags are written before the query runs, so an SQL failure leaves an unclosed
            // table element in the file.
            fprintln(tagStart(TABLE_TAG));
            fprintln(tagStart(TABLE_NAME_TAG)+istrTableName+tagEnd(TABLE_NAME_TAG));
            fprintln(tagStart(KEY_COLUMNS_TAG)+istrKeyColumns+tagEnd(KEY_COLUMNS_TAG));
            
            String lstrColumnXML="";
            rs = gobjStmt.executeQuery(istrSQL);
            ResultSetMetaData rsmd = rs.getMetaData();
            
            // create columns metadata
            for(int i=1;i<=rsmd.getColumnCount();i++)
            {            	
            	// Joins the column names with newlines so each cnam lands on its own line; the
            	// list is written even when the query returns no rows.
            	if(lstrColumnXML.length()>0)
            	{
            		lstrColumnXML+="\n";
            	}
            	lstrColumnXML += tagStart(COLUMN_NAME_TAG)+rsmd.getColumnName(i)+tagEnd(COLUMN_NAME_TAG);
            }
            fprintln(lstrColumnXML);
            
            // create data in text format
            while (rs.next()) 
            {
            	// dump out data to xml file when the rowCounter exceeds a limit
            	// rowCounter is reset after each flush
            	if(rowCounter > 50000) {
            		flushBuffer();
                	rowCounter = 0;            		
            	}
            	
            	String lstrRowData=tagStart(ROW_TAG);
            	// Set by any matching column and never cleared within the row, so one passing key
            	// is enough to keep the row.
            	boolean	insertRow = false;
            	
                for(int i=1;i<=rsmd.getColumnCount();i++)
                {
                	// A null value becomes an empty cell rather than being left out, which keeps
                	// the cells aligned with the cnam list.
                	Object lobj = rs.getObject(i);
                	String lstrValue="";
                	
                	if(lobj==null)
                	{
                		lstrValue="";
                	}
                	else if(lobj instanceof Date)
                	{
                		// Formatted with DATE_FORMAT (day, month abbreviation, four-digit year).
                		lstrValue = AMUtil.getFormattedDate(DATE_FORMAT, (Date)lobj);
                	}
                	else if(lobj instanceof Timestamp)
                	{
                		// Converted to a date first, so the time of day does not appear in the
                		// output.
                		lstrValue = AMUtil.getFormattedDate(DATE_FORMAT,new Date(((Timestamp)lobj).getTime()));
                	}
                	else
                	{
                		// Every other type, numbers included, is written as its String.valueOf
                		// text.
                		lstrValue = String.valueOf(lobj);
                	}
                	
                	// "&" must be escaped first. Otherwise the "&" in the entities added next
                	// would be escaped again: "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
                	lstrValue = AMStringUtil.replaceAll(lstrValue, "&", "&amp;");
                	lstrValue = AMStringUtil.replaceAll(lstrValue, "<", "&lt;");
                	lstrValue = AMStringUtil.replaceAll(lstrValue, ">", "&gt;");
                	lstrValue = AMStringUtil.replaceAll(lstrValue, "\"", "&quot;");
                	lstrValue = AMStringUtil.replaceAll(lstrValue, "\'", "&apos;");
                    lstrRowData += tagStart(COLUMN_TAG)+lstrValue+tagEnd(COLUMN_TAG);
                    
					// Overwritten on every row read, including rows that are later filtered out,
					// so the result is the value from the last row read.
					if(istrColToReturn!=null && rsmd.getColumnName(i).equalsIgnoreCase(istrColToReturn))
					{
						colValue = lstrValue;
					}
					
					// These two table names are filtered on ORIGIN compared as text instead of on
					// the key column; no table exported by extractMetaData uses these names.
					if(istrTableName.equalsIgnoreCase("AM_META_SQL_STATEMENTS") ||
					   istrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES"))
					{
						// The value tested is the formatted, escaped text, the same string written
						// to the cell.
						if(rsmd.getColumnName(i).equalsIgnoreCase("ORIGIN") && isIdValid(lstrValue,true))
						{
							insertRow = true;
						}
					}
					else if(rsmd.getColumnName(i).equalsIgnoreCase(istrKeyColumns) && isIdValid(lstrValue,false))
					{
						insertRow = true;
					}
                }
                
                lstrRowData += tagEnd(ROW_TAG);
               
                System.out.println(insertRow);
                
                if (insertRow) 
                {
                    // Each kept row is written on one line as an r element holding its c cells.
                    fprintln(lstrRowData);
                    rowCounter++;
                }
            }
            fprintln(tagEnd(TABLE_TAG));
            // Returned only after the closing table tag has been written.
            return colValue;
        } 
        catch (SQLException e) 
        {
            // After logging, control runs the finally block and falls through to the null return.
            gobjLogger.error("SQLException in getEntries method: "+e.getMessage());
        } 
        catch (Exception e) 
        {
			gobjLogger.error("Exception in getEntries method: "+e.getMessage());
		}   
		finally
        {
			// Only the result set is closed here; the statement stays open for the next table and
			// is closed by extractMetaData.
			try 
        	{
				if(rs!=null)
					rs.close();
			}
        	catch (Exception e) 
        	{
				gobjLogger.error("Failed to close result set in AMMetaDataExtractor. Some tables might be locked.");					
			}
        }
        // Reached only through one of the catch blocks.
        return null;
    }

    /**
     * returns true if id of attached object is valid based on extraction criteria
     * mode 1 - id > 0 (ORIGIN = 0)
     * mode 2 - id < 0 (ORIGIN != 0)
     * mode 3 - all
     */
    private boolean isIdValid(String istrId, boolean origin)
    {
    	// The key path parses before checking the mode, so even in mode 3 an empty or non-integer
    	// value throws.
    	if(!origin)
    	{
			int lintId = Integer.parseInt(istrId);
				
			// Trace: "12" passes in mode 1, "-12" passes in mode 2, and "0" passes only in mode 3.
			if(gintMode==3)
				return true;
			
			if(gintMode==1 && lintId>0)
				return true;
			
			if(gintMode==2 && lintId<0)
				return true;											
    	}
		else
		{
			// ORIGIN is compared as text, never parsed: mode 1 keeps only "0", while mode 2 keeps
			// anything else, including "" from a null ORIGIN.
			if(gintMode==3)
				return true;
			
			if(gintMode==1 && istrId.equals("0"))
				return true;
			
			if(gintMode==2 && !istrId.equals("0"))
				return true;
		}
    	
    	// Reached for a mode outside 1 to 3 or a value that fails the mode's test.
    	return false;    	  	
    }
    
    /**
     * Loads the Oracle JDBC driver, opens a connection, wraps it in an AMConnection and attaches a
     * console logger before running one extraction.
     */
    public static void main(String[] args) 
    {
		try 
		{
			Class.forName("oracle.jdbc.OracleDriver");
			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.139.63:1521:SKAMDB","<user>","<password>");
			AMConnection amConn = new AMConnection(conn);
			
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter();
			
			
			// Mode 2 keeps only rows with a negative key, or a non-zero ORIGIN for the two tables
			// filtered on that column.
			AMMetaDataProduct mdx = new AMMetaDataProduct("d:\\MetaDataProductExtractor.xml",2, lobjLogger, amConn);
			
			// The boolean result is ignored, so "Finished." is printed whether or not the
			// extraction succeeded.
			mdx.extractMetaData(0);			
			
			System.out.println("Finished.");
		} 
		catch (Exception e) 
		{
			// Only the exception message is printed; no stack trace is shown.
			System.out.println("Error in Main AM EntityMover class. :"+e.getMessage());
		}
    }
}
