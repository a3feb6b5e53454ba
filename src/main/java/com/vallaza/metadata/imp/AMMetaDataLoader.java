/*
 * Loads rows from an XML data file into database tables through a SAX parse, deleting each row's
 * existing key match before inserting it again. The constructor first checks the file's opening
 * lines and, when the file name and header allow it, purges rows for one product family version
 * ID. parseDocument then runs the parse with this object as handler. startElement and endElement
 * gather table name, key columns, column names and row values, build one delete and one insert
 * statement per table, and queue each row in both. Batches are executed every gintMaxRows rows and
 * at each table's end.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Per-table parse state lives in the fields below: startElement replaces the lists at each table
 * element, endElement fills them, and the prepared statements are rebuilt for every table.
 */
public class AMMetaDataLoader extends AbstractLoader {

	/**
	 * One TableColumn per cnam element, in file order; this order fixes the insert parameter
	 * positions and must match the number of c values in each row.
	 */
	private ArrayList lobjColumnList;
	/**
	 * Rows queued since the last flush; only its size matters, compared with gintMaxRows to decide
	 * when to execute the batches.
	 */
	private ArrayList lobjValueList;
	/**
	 * Key column names from key_columns, split on commas and trimmed; their order is the order of
	 * the delete statement's WHERE parameters.
	 */
	private ArrayList lobjKeyNamesList;
	/**
	 * Values of the row being read, as strings; a blank c element is stored as the text "null".
	 */
	private ArrayList larrTempValues;
	private int gintMaxRows;
	/**
	 * True from a table element until its first r element, so the statements are prepared once per
	 * table.
	 */
	private boolean firstRow = false;
	
	private PreparedStatement pstmtInsert = null;
	private PreparedStatement pstmtDelete = null;
	/**
	 * Number of flushes done in the current table, used only to print the row range in the log.
	 */
	private int counter = 0;

	/**
	 * Constructor for AMMetaDataLoader
	 */
	public AMMetaDataLoader(String istrFilePath, int iintMaxRows,
			AMLogging iobjLogger, Connection conn) {
		super(istrFilePath, iobjLogger, conn);
		this.lobjColumnList = new ArrayList();
		this.lobjValueList = new ArrayList();
		this.larrTempValues = new ArrayList();
		this.lobjKeyNamesList = new ArrayList();
		firstRow = false;
		
		// The commit.interval system property overrides the constructor argument; a non-numeric
		// value stops construction with a RuntimeException.
		String interval = System.getProperty("commit.interval");
		if(interval != null) {
			try {
				gintMaxRows = Integer.parseInt(interval);
			}catch(NumberFormatException nfe) {
				throw new RuntimeException("commit.interval should be a numeric value", nfe);
			}
			
		}else {
			this.gintMaxRows = iintMaxRows;
		}
		// The purge runs inside the constructor, so creating a loader already deletes rows before
		// any parsing; any failure is wrapped in a RuntimeException.
		try {
			boolean isCombinedDataFile = isCombinedDataFile(istrFilePath);
			if(isCombinedDataFile) {
				deleteExistingPfvData(istrFilePath,iobjLogger,conn);
			} else {
				deletePfvDataForSplitMetaData(istrFilePath,iobjLogger,conn);
			}			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Deletes the existing shared metadata for the PFV id found in the file.
	 * 
	 * @param istrFilePath
	 * @param lobjLogger
	 * @param conn
	 * @throws Exception
	 */

	private void deleteExistingPfvData(String istrFilePath,
			AMLogging lobjLogger, Connection conn) throws Exception {
		lobjLogger.debug("Start method deleteExistingPfvData");
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);
		boolean isPfvData = false;
		// -9999 is the "no ID found" sentinel checked further down.
		long pfvId = -9999l;
		try {
			// read file content
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null; //to hold each line from file
			int lineCount = 0;			
			//for shared data find the table name in the first lines and if it 
			//is shared data then get the pfv id.
			while ((line = bfo.readLine()) != null && lineCount <=36) {	
				if(line.contains("<tnam>AM_PRODUCT_FAMILY_VERSIONS</tnam>")) {
					isPfvData = true;
				}
				// Only the first row line after the product family versions table tag is used; the
				// line must start exactly with "<r><c>", with no leading spaces. For
				// "<r><c>12</c><c>x</c>" the text between index 6 and the first "</c>" gives 12,
				// and a non-numeric value throws NumberFormatException.
				if(isPfvData && pfvId == -9999l && line.startsWith("<r><c>")) {
					pfvId = Long.parseLong(line.substring(6,line.indexOf("</c>")));
				}
				lineCount++;
			}
		} finally {
			if (bfo != null)
				bfo.close();
			if (fo != null)
				fo.close();
		}
		//check file base file name with shared data file prefix file name			
		if (file.getName().toUpperCase().contains("ORACLE")
				|| file.getName().toUpperCase().contains("VALLAZA")
				|| file.getName().toUpperCase().contains("DELTEK") 
				|| file.getName().toUpperCase().contains("PEOPLESOFT")
				|| file.getName().toUpperCase().contains("SIEBEL")) {
			if(pfvId == -9999l) {
				isPfvData = false;
			}
			//for VALLAZA_SHARED_DATA the pfvId will not be present so hard code
			//and delete.
			if(file.getName().toUpperCase().contains("VALLAZA")) {
				pfvId = 0L;
				isPfvData = true;
			}			
		} else {
			isPfvData = false;
		}
		if (isPfvData) {
			// Used only in log messages; each entry must stay at the same index as its statement
			// in deleteStatements.
			String [] tables = {"AM_META_APPLICATIONS","AM_META_APPLICATION_TABLES","AM_META_SCHEMAS",
								"AM_META_TABLES","AM_META_COLUMNS","AM_META_CONSTRAINTS",
								"AM_META_CONSTRAINT_PRODUCTS","AM_META_CONS_COLUMNS",
								"AM_META_SQL_STATEMENTS","AM_LOV_COLUMNS","AM_LOV_TABLES",
								"AM_LOVS"
							};
			// The LOV column and LOV table deletes select their LOV IDs from AM_LOVS, so they must
			// run before AM_LOVS itself is emptied. Every statement also keeps only rows with a
			// non-negative ID.
			String [] deleteStatements = {
								"DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
								"DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
								"DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0",
								"DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0",
								"DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0",
								"DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0",
								"DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0",
								"DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0",
								"DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0",
								"DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",	
								"DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",
								"DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0"
		        			 };
			PreparedStatement pstmt = null;
			String deleteSql = null;
			try {	
				lobjLogger.debug("Deleting shared data for pfvId="+pfvId);
				for (int i = 0; i < tables.length; i++) {
					deleteSql = deleteStatements[i];
					lobjLogger.debug("Deleting records from "
							+ tables[i] + " for pfvId = " + pfvId);
					// prepareCall returns a CallableStatement, which is also a PreparedStatement;
					// each one is closed before the next is prepared.
					pstmt = conn.prepareCall(deleteSql); 
					pstmt.setLong(1, pfvId);
					pstmt.executeUpdate();
					pstmt.close();
				}
			} catch (Exception e) {
				lobjLogger.debug("Error occured while executing statement "
						+ deleteSql);
				throw e;
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		lobjLogger.debug("End method deleteExistingPfvData");
	}
	
	private void deletePfvDataForSplitMetaData(String istrFilePath,
			AMLogging lobjLogger, Connection conn) throws Exception {
		lobjLogger.debug("Start method deletePfvDataForSplitMetaData");
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);
		boolean isPfvData = false;
		long pfvId = -9999l;
		// Maps the exact text of a table-name line to its delete statement.
		HashMap<String, String> deleteStmtsMap = buildDeleteStatements();
		try {
			// read file content
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null; //to hold each line from file
			int lineCount = 0;			
			//for shared data find the pfvId tag in the first lines and 
			//get the pfv id from it.
			while ((line = bfo.readLine()) != null && lineCount <=5) {	
				if(line.startsWith("<pfvId>")) {
					isPfvData = true;
				}
				if(isPfvData && pfvId == -9999l) {
					pfvId = Long.parseLong(line.substring(7,line.indexOf("</pfvId>")));
					break;
				}
				lineCount++;
			}
		} finally {
			if (bfo != null)
				bfo.close();
			if (fo != null)
				fo.close();
		}
		//check file base file name with shared data file prefix file name			
		if (file.getName().toUpperCase().contains("ORACLE")
				|| file.getName().toUpperCase().contains("VALLAZA")
				|| file.getName().toUpperCase().contains("DELTEK") 
				|| file.getName().toUpperCase().contains("PEOPLESOFT")
				|| file.getName().toUpperCase().contains("SIEBEL")) {
			if(pfvId == -9999l) {
				isPfvData = false;
			}
			//for VALLAZA_SHARED_DATA the pfvId will not be present so hard code
			//and delete.
			if(file.getName().toUpperCase().contains("VALLAZA")) {
				pfvId = 0L;
			}			
		} else {
			isPfvData = false;
		}
		if (isPfvData) {
			String deleteSql = null;
            // Up to three statements; slots left null are skipped when executing.
            String [] deleteStatements = new String[3];			
			try {	
				// read file content
				fo = new FileReader(file);
				bfo = new BufferedReader(fo);
				String line = null; //to hold each line from file
				// Counting starts at 1, so lineCount 6 is the sixth line of the file.
				int lineCount = 1;			
				//the table name is on the 6th line; pick the delete 
				//statements for that table.
				while ((line = bfo.readLine()) != null) {	
					// Only the sixth line is compared, and it must equal the map key exactly, with
					// no surrounding whitespace. If it matches nothing, the loop ends with every
					// slot null and no rows are deleted.
					if(lineCount == 6) {
						System.out.println(line);
						if(deleteStmtsMap.containsKey(line)) {
							deleteStatements[0] = deleteStmtsMap.get(line);
							break;
						}else if(line.equals("<tnam>AM_LOVS</tnam>")) {
							deleteStatements[0] = "DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
							deleteStatements[1] = "DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
							deleteStatements[2] = "DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0";
						} break;	
					}
					lineCount++;
				}						
			} finally {
				if (bfo != null)
					bfo.close();
				if (fo != null)
					fo.close();
			}
			
			PreparedStatement pstmt = null;
			try {	
				lobjLogger.debug("Deleting shared data for pfvId="+pfvId);
				for (int i = 0; i < deleteStatements.length; i++) {
					deleteSql = deleteStatements[i];
					if(deleteSql != null) {
						pstmt = conn.prepareCall(deleteSql); 
						pstmt.setLong(1, pfvId);
						pstmt.executeUpdate();
						pstmt.close();
					}
				}
			} catch (Exception e) {
				lobjLogger.debug("Error occured while executing statement "
						+ deleteSql);
				throw e;
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		lobjLogger.debug("End method deletePfvDataForSplitMetaData");
	}

	protected String getSchemaFilePath() {
		// Names the schema file inside SCHEMA_DIR; the base class decides how it is used.
		return SCHEMA_DIR + File.separatorChar + "shared_format.xsd";
	}

	/**
	 * @see com.vallaza.metadata.imp.AbstractLoader#parseDocument(javax.xml.parsers.SAXParser)
	 */
	protected boolean parseDocument(SAXParser sp) {
		boolean lintResult = true;
		try {
			createSQLIdentityStatement();
			// With auto-commit off, commits here happen only in addToPreparedStatementBatch when a
			// flush runs. Rows executed at a table's end are not committed in this class.
			conn.setAutoCommit(false);
			// A file object set on the base class takes priority over the path.
			if(lobjXMLFile != null)
				sp.parse(lobjXMLFile, this);
			else
				sp.parse(new File(gstrFilePath), this);
			
			// pstmtInsert is still null only if no table reached its first row.
			if(pstmtInsert == null)
				gobjLogger.info("In " + this.getClass().getName() +" ------>"
									+ "No data found in file for Shared Import");
		} catch (SAXException se) {
			gobjLogger.error("Error in " + this.getClass().getName()
					+ ".parseDocument(): " + se.getMessage(), se);
			lintResult = false;
		} catch (IOException ie) {
			gobjLogger.error("Error in " + this.getClass().getName()
					+ ".parseDocument(): " + ie.getMessage(), ie);
			lintResult = false;
		}catch (Exception e) {
			gobjLogger.error("Error in " + this.getClass().getName()
					+ ".parseDocument(): " + e.getMessage(), e);
			lintResult = false;
		} finally {
			// The statements and the identity statement are closed whether or not the parse
			// succeeded.
			try {
				if(pstmtDelete != null)
					pstmtDelete.close();
				if(pstmtInsert != null)
					pstmtInsert.close();
			} catch (SQLException se) {
				gobjLogger.error("Error in " + this.getClass().getName()
						+ ".parseDocument(): " + se.getMessage(), se);
			}
			closeSQLIdentityStatement();
		}
		return lintResult;
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// tempVal collects the element text that endElement reads, so it is cleared at every start
		// tag.
		this.tempVal = "";
		this.tagOpen = true;

		// Each table gets new lists, so nothing from the previous table leaks into its columns,
		// keys or rows.
		if (qName.equalsIgnoreCase("table")) {
			gstrTableName = "";
			lobjColumnList = new ArrayList();
			lobjValueList = new ArrayList();
			larrTempValues = new ArrayList();
			lobjKeyNamesList = new ArrayList();
			firstRow = true;
		} else if (qName.equalsIgnoreCase("r")) {
			// Only this line is guarded by the size check; the firstRow block below runs
			// regardless.
			if(this.lobjColumnList != null && this.lobjColumnList.size() > 0)
			this.larrTempValues = new ArrayList(this.lobjColumnList.size());
				// Statements are built at the first r element, so the tnam, key_columns and all
				// cnam elements must come before any row. A SQLException becomes a SAXException,
				// which ends the parse.
				if(firstRow) {
					firstRow = false;
					try {
						getTableColumnData(lobjColumnList);
						prepareDeleteStatement();
						prepareInsertStatement();
					}catch(SQLException e) {
						gobjLogger.error("Update failed, unable to create prepared "
								+"statements for table "+gstrTableName);
						throw new SAXException(e);
					}
				}			
		} 
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		this.tagOpen = false;

		if (qName.equalsIgnoreCase("table")) {

			// A non-empty list means rows were queued since the last flush; both batches are
			// executed, deletes first, and then closed.
			if(lobjValueList.size() > 0) {
				try {
					pstmtDelete.executeBatch();
					pstmtInsert.executeBatch();
					pstmtDelete.close();
					pstmtInsert.close();
				}catch(Exception e) {
					gobjLogger.error("Update failed, unable to commit  prepared "
						+ "statement for table "+gstrTableName+"; exception is "
						+e.getMessage());
					throw new SAXException(e);
				}
			} else if(pstmtInsert != null) {
				try {
					pstmtDelete.close();
					pstmtInsert.close();
				}catch(SQLException e) {
					throw new SAXException(e);
				}
			}
			
			// On SQL Server, explicit identity insert is switched on when the table name is read
			// and switched off here at the table's end.
			if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					setExplicitIdentityInsertOFF(gstrTableName);
				} catch(Exception e) {
					throw new SAXException(e);
				}
			}
			
			// Resets the flush count, which is used only for logging, for the next table.
			counter = 0;			
		} else if (qName.equalsIgnoreCase("tnam")) {
			this.gstrTableName = this.tempVal;
			gobjLogger.info("Processing table "+this.gstrTableName);
			
			
			if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					setExplicitIdentityInsertON(gstrTableName);
				} catch(Exception e) {
					throw new SAXException(e);
				}
			}
		} else if (qName.equalsIgnoreCase("key_columns")) {
			// For example, "A, B" becomes the keys A and B.
			StringTokenizer st = new StringTokenizer(tempVal,",");
			while(st.hasMoreTokens()) {
				this.lobjKeyNamesList.add(((String)st.nextToken()).trim());
			}
			return;
		} else if (qName.equalsIgnoreCase("cnam")) {
			this.lobjColumnList.add(new TableColumn(this.tempVal));
		} else if (qName.equalsIgnoreCase("r")) {
			// The row is queued in both batches, delete first, so an existing row with the same
			// key is removed before it is inserted again. With gintMaxRows 500, the 501st queued
			// row makes the list size exceed 500. That triggers a flush of all 501 deletes and
			// inserts, a commit, and the log range 0 to 500. The list is then cleared for the next
			// count.
			this.lobjValueList.add(this.larrTempValues);
			try {
				if(this.lobjValueList.size() > gintMaxRows){
					addToPreparedStatementDeleteBatch(this.larrTempValues,true);
					addToPreparedStatementBatch(this.larrTempValues,true);
					gobjLogger.info("Executed Rows from "+(counter*gintMaxRows)+" to "+((counter+1)*(gintMaxRows)));
					counter++;
					lobjValueList.clear();
				} else {
					addToPreparedStatementDeleteBatch(this.larrTempValues,false);
					addToPreparedStatementBatch(this.larrTempValues,false);
				}
			}catch(Exception e) {
				gobjLogger.error("Update failed, unable to add values to "
						+"prepared statement for table "+gstrTableName
						+"; exception is "
						+e.getMessage());
				throw new SAXException(e);
			}
			
		} else if (qName.equalsIgnoreCase("c")) {
			// A blank or whitespace-only value is stored as "null"; any value equal to "null", in
			// any case, becomes SQL NULL on insert.
			if(this.tempVal != null && !this.tempVal.trim().equals("") )
			this.larrTempValues.add(this.tempVal);
			else
				this.larrTempValues.add("null");
			this.tempVal = "";
		} else if (qName.equals("where_clause")) {
			
		}
	}

	/**
	 * @param lobjValues
	 * @throws Exception
	 */
	private void addToPreparedStatementBatch(ArrayList lobjValues, boolean executeFlag)
			throws Exception {
		int count = 0;
		// A row whose value count differs from the column count fails with a SQLException, which
		// endElement turns into a SAXException.
		if (this.lobjColumnList.size() != lobjValues.size()) {
			throw new SQLException("Columns for table '" + gstrTableName
					+ "' missmatch their values.");
		}
		for (int i = 0; i < this.lobjColumnList.size(); i++) {
			TableColumn tableColumn = (TableColumn) this.lobjColumnList.get(i);
			String lstrColumnValue = (String) lobjValues.get(i);
			// JDBC parameters are 1-based and follow the column order used in
			// prepareInsertStatement.
			int insertIndex = i + 1;
			
			// String columns get a VARCHAR null; other columns use the SQL type held by the
			// TableColumn.
			if(lstrColumnValue.equalsIgnoreCase("null")) {
				if (tableColumn.getColumnClassName().equals("java.lang.String")) {
					pstmtInsert.setNull(insertIndex, Types.VARCHAR);
				} else {
					pstmtInsert.setNull(insertIndex, tableColumn.getColumnDataType());
				}
			}else {
				setValue(pstmtInsert, tableColumn, insertIndex, lstrColumnValue);
			}
		}
		pstmtInsert.addBatch();
		// Executing the insert batch is followed by a commit, which also commits the deletes
		// executed just before.
		if(executeFlag == true) {
			pstmtInsert.executeBatch();
			conn.commit();
		}	
	} 

	/**
	 * @param lobjValues
	 * @throws Exception
	 */
	private void addToPreparedStatementDeleteBatch(ArrayList lobjValues, boolean executeFlag)
			throws Exception {
		int insertIndex;
		if (this.lobjColumnList.size() != lobjValues.size()) {
			throw new SQLException("Columns for table '" + gstrTableName
					+ "' missmatch their values.");
		}
		insertIndex = 0;
		boolean columnValuesValid = true;
		// Only key columns are bound, each at its position in the key list. With keys "B,A" and
		// columns A, B, C, A binds to parameter 2, B to 1, and C is ignored.
		for (int i = 0; i < this.lobjColumnList.size(); i++) {
			TableColumn tableColumn = (TableColumn) this.lobjColumnList.get(i);
			String lstrColumnValue = (String) lobjValues.get(i);
			if(containsIgnoreCase(this.lobjKeyNamesList,tableColumn.getColumnName())){
				// bind at the key's place in the WHERE clause, which follows the key_columns order
				insertIndex = indexOfIgnoreCase(this.lobjKeyNamesList, tableColumn.getColumnName()) + 1;
				// A null key value cannot match "= ?", so the row is left out of the delete batch,
				// while its insert is still queued.
				if(lstrColumnValue.equalsIgnoreCase("null")) {
					columnValuesValid = false;
					break;
				}
				setValue(pstmtDelete, tableColumn, insertIndex, lstrColumnValue);
			}
		}
		if(columnValuesValid) {
			pstmtDelete.addBatch();
			// The delete batch is executed without a commit; the insert call that follows in
			// endElement commits.
			if(executeFlag == true) {
				pstmtDelete.executeBatch();
			}	
		}
	} 
	
	private void setValue(PreparedStatement lobjPStmt, TableColumn tableColumn, int insertIndex, String lstrColumnValue) throws Exception {
		// The Java class name on the TableColumn picks the setter. Numbers are parsed from the
		// text and throw on bad input, and dates and timestamps are parsed with the pattern
		// dd-MMM-yyyy.
		String columnClassName = tableColumn.getColumnClassName();
		if (columnClassName.equals("java.math.BigDecimal")) {
			lobjPStmt.setBigDecimal(insertIndex, new BigDecimal(
					lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Integer")) {
			lobjPStmt.setInt(insertIndex, Integer
					.parseInt(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Short")) {
			lobjPStmt.setShort(insertIndex, Short
					.parseShort(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Long")) {
			lobjPStmt.setLong(insertIndex, Long
					.parseLong(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Float")) {
			lobjPStmt.setFloat(insertIndex, Float
					.parseFloat(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.String")) {
			lobjPStmt.setString(insertIndex, lstrColumnValue);
		} else if (columnClassName.equals("java.sql.Date")) {
			lobjPStmt.setDate(insertIndex, AMUtil
							.getSQLDate(lstrColumnValue,
									"dd-MMM-yyyy"));
		} else if (columnClassName.equals("java.sql.Timestamp")) {
			lobjPStmt.setTimestamp(insertIndex, new Timestamp(AMUtil
							.getDate(lstrColumnValue, "dd-MMM-yyyy")
							.getTime()));
		} else {
			// Any class not listed stops the row with an exception naming the column and table.
			throw new Exception("Type of the column '"+tableColumn.getColumnName()
					+"'"+" for class '"+columnClassName+"'"+" for table '"+gstrTableName+"'"
					+" is not found.");
		}
	}

	/**
	 * 
	 * Prepare insert prepared statement.
	 * 
	 * @throws SQLException
	 */
	private void prepareInsertStatement() throws SQLException {
		String lstrColNames = "";
		String lstrColValues = "";
		// For columns A and B this builds "INSERT INTO T(A,B) VALUES (?,?)", with one placeholder
		// per column.
		for (int i = 0; i < this.lobjColumnList.size(); i++) {
			if (lstrColNames.equals("")) {
				lstrColNames = ((TableColumn) this.lobjColumnList.get(i))
						.getColumnName();
			} else {
				lstrColNames += "," + ((TableColumn) this.lobjColumnList.get(i))
						.getColumnName();
			}

			if (lstrColValues.equals("")) {
				lstrColValues = "?";
			} else {
				lstrColValues += ",?";
			}
		}
		pstmtInsert = conn.prepareStatement("INSERT INTO " + 
												gstrTableName + "(" +
												lstrColNames + ")"+
												" VALUES (" +
												lstrColValues + ")");
	}

	/**
	 * 
	 * Prepare delete prepared statement.
	 * 
	 * @throws SQLException
	 */
	private void prepareDeleteStatement() throws SQLException {
		String lstrWhere = "";
		String lstrColName = "";
		// For keys A and B this builds "DELETE FROM T WHERE A = ?  AND B = ? ", in key list order.
		for (int i = 0; i < this.lobjKeyNamesList.size(); i++) {
			lstrColName = (String) this.lobjKeyNamesList.get(i);
			if (lstrWhere.equals("")) {
				lstrWhere = lstrColName + " = ? ";
			} else {
				lstrWhere += " AND " +lstrColName + " = ? ";
			}
		}
		pstmtDelete = conn.prepareStatement("DELETE FROM " + gstrTableName + 
				 " WHERE " + lstrWhere);
	}

	/*
	 * Check whether the given values are available in the list of values.
	 */
	private boolean containsIgnoreCase(List iobjStringList,String istrValue) {
		// A null list is treated as containing nothing.
		if(iobjStringList != null) {
			for (int i=0;i< iobjStringList.size();i++) {
				if(((String)iobjStringList.get(i)).equalsIgnoreCase(istrValue)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Stand-alone runner: it connects through the Oracle JDBC driver, builds a loader with a
	 * commit interval of 500 and runs runInsertParsing. Errors are printed, and the connection is
	 * closed in any case.
	 */
	public static void main(String [] args) {
		
		Connection conn = null;
		try {
			java.lang.Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection
				("jdbc:oracle:thin:@203.0.113.10:1521:ORCL1023",
				"DB_USER","DB_PASSWORD");
			AMLogging lobjLogger = AMLogManager
										.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter(); // Add CONSOLE Writer
			conn.setAutoCommit(false);
			AMMetaDataLoader parser = 
				new AMMetaDataLoader("C:/Documents and Settings/user/Desktop/AM_PRODUCT_USER_ROLES.xml",500,lobjLogger, conn);
			System.out.println("running parse...");
			parser.runInsertParsing();
			System.out.println("parse finished.");
		} catch (Exception e) {
			System.out.println("parse Failed..."+e.getMessage());
		}finally {
			if(conn != null)
				try {
					conn.close();
				} catch (Exception e) {
					System.out.println("Error closing connection.");
				}
		}
	}
	
	/**
	 * Keys are whole table-name lines, as compared in deletePfvDataForSplitMetaData; AM_LOVS is
	 * handled separately there.
	 */
	private HashMap<String,String> buildDeleteStatements(){
		HashMap<String,String> hm = new HashMap<String,String>();
		
		hm.put("<tnam>AM_META_APPLICATIONS</tnam>", "DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_APPLICATION_TABLES</tnam>", "DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_SCHEMAS</tnam>", "DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0");
		hm.put("<tnam>AM_META_TABLES</tnam>", "DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0");
		hm.put("<tnam>AM_META_COLUMNS</tnam>", "DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0");
		hm.put("<tnam>AM_META_CONSTRAINTS</tnam>", "DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0");
		hm.put("<tnam>AM_META_CONSTRAINT_PRODUCTS</tnam>","DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0");
		hm.put("<tnam>AM_META_CONS_COLUMNS</tnam>", "DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0");
		hm.put("<tnam>AM_META_SQL_STATEMENTS</tnam>", "DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0");
		
		return hm;
	}

	private boolean isCombinedDataFile(String istrFilePath) throws Exception {
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);
		boolean isCombinedDataFile = false;
		boolean productFamilyTagFound = false;
		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null; //to hold each line from file
			int lineCount = 0;
			// check for AM_PRODUCT_FAMILY table tag in first 10 lines.
			while ((line = bfo.readLine()) != null && lineCount <=10) {	
				if(line.contains("<tnam>AM_PRODUCT_FAMILY</tnam>")) {
					productFamilyTagFound = true;
					break;
				}
				lineCount++;
			}
			// if AM_PRODUCT_FAMILY table tag found continue up to line 40 to reach AM_SECURITY_ELEMENT_TYPES table tag.
			if(productFamilyTagFound) {
				// The second phase keeps the line count where the first stopped and searches up to
				// count 40. The file counts as combined only when both tags are found in that
				// order.
				while ((line = bfo.readLine()) != null && lineCount <=40) {
					if(line.contains("<tnam>AM_SECURITY_ELEMENT_TYPES</tnam>")) {
						isCombinedDataFile = true;
						break;
					}
					lineCount++;
				}
			}								
		} finally {
			if (bfo != null)
				bfo.close();
			if (fo != null)
				fo.close();
		}		
		return isCombinedDataFile;
	}

}
