package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class AMHomeTableExtractor extends AbstractExtractor {
	// Extractor constants
	public static final String TABLES_TAG = "tables";
	public static final String TABLE_TAG = "table";
	public static final String TABLE_NAME_TAG = "tnam";
	public static final String KEY_COLUMNS_TAG = "key_columns";
	public static final String COLUMN_NAME_TAG = "cnam";
	public static final String ROW_TAG = "r";
	public static final String COLUMN_TAG = "c";
	public static final String CLOB_START_TAG = "<![CDATA[";
	public static final String CLOB_END_TAG = "]]>";
	
	
	/**
	 * Export mode: 1 = client, 2 = GEC, 3 = all. Any other value makes isIdValid reject every
	 * origin and every numeric id.
	 */
	protected int gintMode; 
	

	/**
	 * AMHomeTableExtractor constructor 
	 * method.<br>
	 * @param istrFileDir - directory for file containing tagging
	 * @param iintMode - export mode (1 = client, 2 = GEC, 3 = all)
	 * @param iobjLogger - logger to log messages
	 * @param iobjConn - connection to read the tables from
	 */
	public AMHomeTableExtractor(String istrFileDir, int iintMode, AMLogging iobjLogger, AMConnection iobjConn) {
		super(istrFileDir, iobjLogger, iobjConn);
		gintMode = iintMode;
	}
	
//	 check to see if the ID that is put into the metadata file is exported in the current mode
	private boolean isIdValid(String istrId, boolean origin) {
		// With an origin, "0" counts as client data and any other string as GEC data; without one,
		// the sign decides: positive ids for client mode, negative for GEC mode, and zero passes
		// only in mode 3.
		boolean isValid = false;
		
		// origin
		if (origin) {
			// check all mode
			if (gintMode == 3) {
				isValid = true;
			// check client mode
			} else if(gintMode == 1 && istrId.equals("0")) {
				isValid = true;	
			// check GEC mode	
			} else if(gintMode == 2 && !istrId.equals("0")) {
				isValid = true;	
			}
		// no origin
		} else {
			try {
				// A non-numeric id lands in the catch and passes in every mode, so "ABC" is kept
				// even in mode 1.
				int lintId = Integer.parseInt(istrId);
				// check all mode
				if (gintMode == 3) {
					isValid = true;
				// check client mode - only export positive items	
				} else if(gintMode == 1 && lintId > 0) {
					isValid = true;	
				// check GEC mode	
				} else if(gintMode == 2 && lintId < 0) {
					isValid = true;	
				}
			} catch (NumberFormatException nfe) {
				// if its not a number we can't check it, so treat it as valid
				isValid = true;
			}
		}
		
		return isValid;
	}
	

	public String printTable(String istrTableName, String istrKeyColumns, String istrSQL, String istrColToReturn) {
		ResultSet rs = null;
		boolean insertRow;
		int rowCounter = 0;
		String colValue = "";

		try {
			// check to see whether the statement is open or not, if its not create a new statement
			if (gobjStmt == null) {
				// The statement is kept open and reused by later calls. Only the result set is
				// closed in the finally block.
				gobjStmt = gobjAMConn.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			}
			//print out the table tag start 
			fprintln(tagStart(TABLE_TAG));
			//print out the table name
			fprintln(tagStart(TABLE_NAME_TAG) + istrTableName + tagEnd(TABLE_NAME_TAG));
			//print out the key columns for the table
			if (istrKeyColumns != null) {
				fprintln(tagStart(KEY_COLUMNS_TAG) + istrKeyColumns + tagEnd(KEY_COLUMNS_TAG));
			}
			//execute the query stored in istrSQL
			rs = gobjStmt.executeQuery(istrSQL);
			//move the result from the execution into the metadata
			ResultSetMetaData rsmd = rs.getMetaData();
			// build up a list of columns so we only have to print them to the metadata once
			String lstrColumnXML = "";
			// loop through all the columns in the resultset
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// A newline goes only between column names, so the block has no trailing blank
				// line.
				if (lstrColumnXML.length() > 0) {
					lstrColumnXML += "\n";
				}
				lstrColumnXML += tagStart(COLUMN_NAME_TAG) + rsmd.getColumnName(i) + tagEnd(COLUMN_NAME_TAG);
			}
			// write out the columns
			fprintln(lstrColumnXML);
			// loop through all the rows in the resultset
			while (rs.next()) {
				// The counter resets only once it exceeds 50000, so the flush happens before row
				// 50002. This gives one flush per 50001 rows, with the current row counted as 1
				// afterwards.
				if (rowCounter > 50000) {
					flushBuffer();
					rowCounter = 0;
				}
				rowCounter++;
				String lstrRowData = tagStart(ROW_TAG);
				insertRow = true;
				
				// loop through all the columns in the current row we are looking at
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					// get the value of the column in the current row and store it in a generic object
					Object lobj = rs.getObject(i);
					String lstrValue = null;
					// set the value for the column to be the object's string value
					if (lobj == null) {
						lstrValue = "";
					} else if (lobj instanceof java.sql.Date) {
						lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", (Date)lobj);
					} else if (lobj instanceof java.sql.Timestamp) {
						// Only the date part is kept; the time of day is dropped by the
						// "dd-MMM-yyyy" format.
						lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", (new Date(((Timestamp)lobj).getTime())));
					} else if (lobj instanceof java.sql.Clob) {
						Clob cl = (Clob) lobj;
						lstrValue = cl.getSubString(1, (int) cl.length());
					} else {
						lstrValue = String.valueOf(lobj);
					}					
					
					// if this isn't a clob then put in the escape characters 
					// so we can use the column value as an XML element value
					// we don't need to worry about how to escape the column value
					// if its a clob field since it will go in the metadata file
					// as a CDATA
					if (rsmd.getColumnType(i) != Types.CLOB) {
						// '&' must be replaced first; otherwise the '&' in the entities added
						// below would be escaped again, turning "<" into "&amp;lt;".
						lstrValue = AMStringUtil.replaceAll(lstrValue, "&", "&amp;");
						lstrValue = AMStringUtil.replaceAll(lstrValue, "<", "&lt;");
						lstrValue = AMStringUtil.replaceAll(lstrValue, ">", "&gt;");
						lstrValue = AMStringUtil.replaceAll(lstrValue, "\"", "&quot;");
						lstrValue = AMStringUtil.replaceAll(lstrValue, "'", "&apos;");
					}
					// if the column type is clob then body the value string with the CDATA tags
					// so that the XML parser won't barf on it
					if (rsmd.getColumnType(i) == Types.CLOB) {
						// CLOB text goes inside CDATA unescaped, so entities must not be applied
						// to it above.
						lstrRowData += tagStart(COLUMN_TAG) + CLOB_START_TAG + lstrValue + CLOB_END_TAG + tagEnd(COLUMN_TAG);
					// otherwise just treat the column type like a normal column
					} else {
						lstrRowData += tagStart(COLUMN_TAG) + lstrValue + tagEnd(COLUMN_TAG);
					}
					
					// check whether the current column is the one we want to return the value from
					if (istrColToReturn != null && rsmd.getColumnName(i).equalsIgnoreCase(istrColToReturn)) {
						// This holds the escaped value. After the loop it is the value from the
						// last row. If there are no rows or no column matches, the method returns
						// "".
						colValue = lstrValue;
					}
					
					// if we are processing either the meta sql statement or the meta application tables 
					// then treat is as a special case and check the origin value to see whether the 
					// row should be exported or not
					if(istrTableName.equalsIgnoreCase("AM_META_SQL_STATEMENTS")
							|| istrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES")) {
						if (rsmd.getColumnName(i).equalsIgnoreCase("ORIGIN")) {
							insertRow = isIdValid(lstrValue, true);
						}
					// otherwise just treat it like a normal table and check the key field to see whether the 
					// row should be exported or not.	
					} else if (rsmd.getColumnName(i).equalsIgnoreCase("lock_name")) {
						insertRow = true;
					} else if (rsmd.getColumnName(i).equalsIgnoreCase(istrKeyColumns)) {
						insertRow = isIdValid(lstrValue, false);
					} 
				}
				lstrRowData += tagEnd(ROW_TAG);
				if (insertRow) {
					fprintln(lstrRowData);
				}
			}
			fprintln(tagEnd(TABLE_TAG));
			
			flushBuffer();
			
			// return the column value
			return colValue;
		} catch (SQLException e) {
			// On any failure the method logs the error and returns null. Rows already printed stay
			// in the output, with no closing table tag.
			gobjLogger.error("SQLException in getEntries method: " + e.getMessage());
		} catch (Exception e) {
			gobjLogger.error("Exception in getEntries method: " + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					// Runs on every path, including after a failed query, so the forward-only
					// cursor is released.
					rs.close();
				}
			} catch (Exception e) {
				gobjLogger.error("Failed to close result set in AMMetaDataExtractor. Some tables might be locked.");
			}
		}
		return null;
	}
	
	

	public boolean openFile(String fileName) {
		gstrFileDir = fileName;
		return this.openFile();
	}
	
	@Override
	public void closeFile() {
		super.closeFile();
	}

	@Override
	public void flushBuffer() {
		super.flushBuffer();
	}

	/**
	 * Starter method for the generation of meta data.
	 * 
	 * @param args - not used
	 */	
	public static void main(String[] args) {
		
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.139.63:1521:SKAMDB", "amhome", "YOUR_PASSWORD");
			AMConnection amConn = new AMConnection(conn);
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter();
			AMMetaDataExtractor mdx = new AMMetaDataExtractor("d:\\MetaDataExtractor.xml", 2, lobjLogger, amConn, "d:\\");
			mdx.extractMetaData(-84);
			System.out.println("Finished.");
		} catch (Exception e) {
			System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
		}
	}

	/**
	 * Pair with printTablesTagEnd around the printTable calls to produce one enclosing tables
	 * element.
	 */
	public void printTablesTagStart() {
		fprintln(tagStart(TABLES_TAG));
	}
	
	public void printTablesTagEnd() {
		fprintln(tagEnd(TABLES_TAG));
	}
}
