package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AMClobDataLoader extends AbstractLoader {

	/* List containing the name of the columns in the current table. */
	private ArrayList lobjColumnList;

	/*
	 * List holding the values to be inserted into current table. Each element
	 * in this List will be a List.
	 */
	private ArrayList lobjValueList;

	/* List containing the name of the key columns in the current table. */
	private ArrayList lobjKeyNamesList;
	private ArrayList larrTempValues;

	/* Specifies the maximum rows to insert before commiting */
	private int gintMaxRows;

	/*
	 * Specifies the first row which is used in building prepared statements
	 * based on the column names.
	 */
	private boolean firstRow = false;

	/* PreparedStatement for insert operation */
	private PreparedStatement pstmtInsert = null;
	private PreparedStatement pstmtDelete = null;
	private int counter = 0;
	private HashMap<String, String> clobMap = null;

	/**
	 * Constructor for the AMClobDataLoader object
	 * 
	 * @param istrFilePath
	 *            Absolute file path of the XML data file.
	 * @param iintMaxRows
	 *            Maximum rows for insert operation.
	 * @param iobjLogger
	 *            logger
	 * @param conn
	 *            Connection to the database where data is inserted.
	 */
	public AMClobDataLoader(String istrFilePath, int iintMaxRows,
			AMLogging iobjLogger, Connection conn) {
		super(istrFilePath, iobjLogger, conn);

		lobjColumnList = new ArrayList();
		lobjValueList = new ArrayList();
		larrTempValues = new ArrayList();
		lobjKeyNamesList = new ArrayList();
		this.firstRow = false;

		String interval = System.getProperty("commit.interval");
		if (interval != null) {
			try {
				this.gintMaxRows = Integer.parseInt(interval);
			} catch (NumberFormatException nfe) {
				throw new RuntimeException(
						"commit.interval should be a numeric value", nfe);
			}
		} else {
			this.gintMaxRows = iintMaxRows;
		}
	}

	/**
	 * Return name of .xsd file for XML validation for Insert
	 * 
	 * @return the file path of the XML schema
	 */
	protected String getSchemaFilePath() {
		return SCHEMA_DIR + File.separatorChar + "shared_format.xsd";
	}

	/**
	 * Parses the XML data file with the given parser.
	 * 
	 * @param sp
	 *            The SAXParser to use.
	 * @return A boolean value. A value of 'true' means that the XML document
	 *         was successfully. A value of 'false' means that the XML file was
	 *         not able to be parsed successfully.
	 */
	protected boolean parseDocument(javax.xml.parsers.SAXParser sp) {
		boolean lintResult = true;

		try {
			createSQLIdentityStatement();
			// commit after each insert
			conn.setAutoCommit(false);

			if (lobjXMLFile != null)
				sp.parse(lobjXMLFile, this);
			else
				sp.parse(new File(gstrFilePath), this);

			if (pstmtInsert == null) {
				throw new Exception("No data found in file for Shared Import.");
			}
		} catch (SAXException se) {
			gobjLogger
					.error("Error in " + this.getClass().getName()
							+ ".parseDocument(): " + se.getMessage(), se);
			lintResult = false;
		} catch (IOException ie) {
			gobjLogger
					.error("Error in " + this.getClass().getName()
							+ ".parseDocument(): " + ie.getMessage(), ie);
			lintResult = false;
		} catch (Exception e) {
			gobjLogger
					.error("Error in " + this.getClass().getName()
							+ ".parseDocument(): " + e.getMessage(), e);
			lintResult = false;
		} finally {
			try {
				if (pstmtDelete != null)
					pstmtDelete.close();
				if (pstmtInsert != null)
					pstmtInsert.close();
			} catch (SQLException se) {
				gobjLogger.error("Error in " + this.getClass().getName()
						+ ".parseDocument(): " + se.getMessage(), se);
			}
			try {
				closeSQLIdentityStatement();
			} catch (Exception e) {
				gobjLogger.error("Error in " + this.getClass().getName()
						+ ".parseDocument(): " + e.getMessage(), e);
				lintResult = false;
			}
		}

		return lintResult;
	}

	// ////////////////////////////////////////////////////////////////////
	// Event handler methods
	// ////////////////////////////////////////////////////////////////////

	/**
	 * Receive notification of the start of an element.
	 * 
	 * @param uri
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param localName
	 *            The local name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @param attributes
	 *            The attributes attached to the element. If there are no
	 *            attributes, it shall be an empty Attributes object.
	 * @exception SAXException
	 *                Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tempVal = "";
		tagOpen = true;

		if (qName.equalsIgnoreCase("table")) {
			gstrTableName = "";
			lobjColumnList = new ArrayList();
			lobjValueList = new ArrayList();
			larrTempValues = new ArrayList();
			lobjKeyNamesList = new ArrayList();
			this.firstRow = true;
		} else if (qName.equalsIgnoreCase("r")) { // new row
			if (lobjColumnList != null && lobjColumnList.size() > 0)
				larrTempValues = new ArrayList(lobjColumnList.size());

			// if first row, create statement
			if (this.firstRow) {
				this.firstRow = false;
				try {
					getTableColumnData(lobjColumnList);
					prepareDeleteStatement();
					prepareInsertStatement();
				} catch (SQLException e) {
					gobjLogger
							.error("Update failed, unable to create prepared statements for table "
									+ gstrTableName);
					throw new SAXException(e);
				}

			}
		}
	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param uri
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param localName
	 *            The local name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @exception SAXException
	 *                Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagOpen = false;

		if (qName.equalsIgnoreCase("table")) { // end of table
			if (this.lobjValueList.size() > 0) {
				try {
					pstmtDelete.close();
					pstmtInsert.close();
				} catch (Exception e) {
					gobjLogger
							.error("Update failed, unable to commit  prepared statement for table "
									+ gstrTableName);
					throw new SAXException(e);
				}
			}
			if (gstrDBType != null && gstrDBType.equalsIgnoreCase("ORACLE")) {
				if (clobMap != null && !clobMap.isEmpty()) {
					// write the collected CLOB values into the inserted rows
					Set<String> keySet = clobMap.keySet();

					for (String key : keySet) {
						String[] keyParts = key.split(",", 4);
						String tableName = keyParts[0];
						String columnName = keyParts[1];
						String condition = keyParts[2] + " = ?";
						String conditionValue = keyParts[3];
						String clobString = clobMap.get(key);
						this.updateClob(tableName, columnName, condition,
								conditionValue, clobString);
					}
					clobMap = null;
				}
			}

			if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					this.setExplicitIdentityInsertOFF(gstrTableName);
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}

			this.counter = 0; // resetting counter
		} else if (qName.equalsIgnoreCase("tnam")) {
			// process table name
			gstrTableName = tempVal;
			gobjLogger.info("Processing table " + gstrTableName);

			if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					this.setExplicitIdentityInsertON(gstrTableName);
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}
		} else if (qName.equalsIgnoreCase("key_columns")) {
			// process key column names
			StringTokenizer st = new StringTokenizer(tempVal, ",");

			while (st.hasMoreTokens()) {
				lobjKeyNamesList.add(st.nextToken().trim());
			}
		} else if (qName.equalsIgnoreCase("cnam")) {
			// process column name
			lobjColumnList.add(new AbstractLoader.TableColumn(tempVal));
		} else if (qName.equalsIgnoreCase("r")) {
			// End of row (in Shared Import, row can be thought of as an entry
			// for a shared object),
			// so add data to prepared statement.
			lobjValueList.add(larrTempValues);

			Class columnClass;
			Class clobInterface = Clob.class;
			int deleteIndex = 0;
			int i = 0;
			HashMap<String, String> rowClobs = new HashMap<String, String>();

			try {
				// for each column in a row in list
				while (i < lobjColumnList.size()) {
					AbstractLoader.TableColumn tableColumn = (AbstractLoader.TableColumn) lobjColumnList
							.get(i);
					String lstrColumnValue = (String) larrTempValues.get(i);
					int insertIndex = i + 1;
					String columnClassName = tableColumn.getColumnClassName();
					columnClass = Class.forName(columnClassName);
					boolean setDelete = false;

					if(this.containsIgnoreCase(lobjKeyNamesList,
							tableColumn.getColumnName())){
						setDelete = true;
						deleteIndex = this.indexOfIgnoreCase(lobjKeyNamesList,
								tableColumn.getColumnName()) + 1;
						
					}
					
					// an empty <c/> was stored as "null"
					if (lstrColumnValue.equalsIgnoreCase("null")) {
						pstmtInsert.setNull(insertIndex, tableColumn.getColumnDataType());
						if(setDelete){
							pstmtDelete.setNull(deleteIndex, tableColumn.getColumnDataType());
						}
					// special stuff for lobs
					} else if (clobInterface.isAssignableFrom(columnClass)) {
						
						if (gstrDBType.equalsIgnoreCase("ORACLE")) {
							// insert an empty CLOB now, the content is written at the end of the table
							Class clobClass = Class.forName("oracle.sql.CLOB");
							Method emptyLobMethod = clobClass
									.getMethod("empty_lob");
							Object clob = emptyLobMethod.invoke(null);
							pstmtInsert.setObject(insertIndex, clob);
							
							if (clobMap == null) {
								clobMap = new HashMap<String, String>();
							}
							
							AbstractLoader.TableColumn keyColumn 
								= (AbstractLoader.TableColumn) this.lobjColumnList
										.get(0);
							String keyColumnName = keyColumn.getColumnName();
							String keyColumnValue = (String) this.larrTempValues
										.get(0);
							
							String mapKey = this.gstrTableName + "," 
								+ tableColumn.getColumnName() + "," 
								+ keyColumnName + "," + keyColumnValue;
							 
							rowClobs.put(mapKey, lstrColumnValue);
						}else{
							StringReader reader = new StringReader(lstrColumnValue);
							pstmtInsert.setCharacterStream(insertIndex, reader,
									lstrColumnValue.length());
						}
						
					} else if (columnClassName
							.equals("java.math.BigDecimal")) {
						pstmtInsert.setBigDecimal(insertIndex, new BigDecimal(
								lstrColumnValue));
						if(setDelete){
							pstmtDelete.setBigDecimal(deleteIndex, new BigDecimal(
									lstrColumnValue));
						}
					} else if (columnClassName
							.equals("java.lang.Integer")) {
						pstmtInsert.setInt(insertIndex, Integer
								.parseInt(lstrColumnValue));
						if(setDelete){
							pstmtDelete.setInt(deleteIndex, Integer
									.parseInt(lstrColumnValue));
						}
					} else if (columnClassName
							.equals("java.lang.Short")) {
						pstmtInsert.setShort(insertIndex, Short
								.parseShort(lstrColumnValue));
						if(setDelete){
							pstmtDelete.setShort(deleteIndex , Short
									.parseShort(lstrColumnValue));
						}
					} else if (columnClassName
							.equals("java.lang.Long")) {
						pstmtInsert.setLong(insertIndex, Long
								.parseLong(lstrColumnValue));
						if(setDelete){
							pstmtDelete.setLong(deleteIndex, Long
									.parseLong(lstrColumnValue));
						}
					} else if (columnClassName
							.equals("java.lang.Float")) {
						pstmtInsert.setFloat(insertIndex, Float
								.parseFloat(lstrColumnValue));
						if(setDelete){
							pstmtDelete.setFloat(deleteIndex, Float
									.parseFloat(lstrColumnValue));
						}
					} else if (columnClassName
							.equals("java.lang.String")) {
						pstmtInsert.setString(insertIndex, lstrColumnValue);
						if(setDelete){
							pstmtDelete.setString(deleteIndex, lstrColumnValue);
						}
					} else if (columnClassName
							.equals("java.sql.Date")) {
						pstmtInsert.setDate(insertIndex, AMUtil.getSQLDate(
								lstrColumnValue, "dd-MMM-yyyy"));
						if(setDelete){
							pstmtDelete.setDate(deleteIndex, AMUtil.getSQLDate(
									lstrColumnValue, "dd-MMM-yyyy"));
						}
					} else if (columnClassName
							.equals("java.sql.Timestamp")) {
						pstmtInsert
								.setTimestamp(insertIndex, new Timestamp(AMUtil
										.getDate(lstrColumnValue,
												"dd-MMM-yyyy").getTime()));
						if(setDelete){
							pstmtDelete
							.setTimestamp(deleteIndex, new Timestamp(AMUtil
									.getDate(lstrColumnValue,
											"dd-MMM-yyyy").getTime()));
						}
					} else
						throw new Exception("Type of the column '"
								+ tableColumn.getColumnName() + "'"
								+ " for class '"
								+ columnClassName
								+ "'" + " for table '"
								+ gstrTableName
								+ "' is not found.");

					++i;
				}
                                
				pstmtDelete.executeUpdate();
				
                pstmtInsert.executeUpdate();
                conn.commit();
                if (clobMap != null)
                    clobMap.putAll(rowClobs);
			} catch (Exception e) {
				gobjLogger.error("Update failed, unable to add values to "
						+ " prepared statement for table " + gstrTableName
						+ "; exception is " + e.getMessage());
				try {
					conn.rollback();
				} catch (SQLException se) {
					gobjLogger.error("Rollback failed for table " + gstrTableName
							+ "; exception is " + se.getMessage());
				}
				throw new SAXException(e);
			}
		} else if (qName.equalsIgnoreCase("c")) {
			// process column value
			if (tempVal != null && !tempVal.trim().equals("")) {
				larrTempValues.add(tempVal);
			} else {
				larrTempValues.add("null");
			}

			// reset value of temporary memory
			tempVal = "";
		}
	}

	///////////////////////////////////////////////////////////
	// METHODS THAT DO ACTUAL DATA IMPORT/EXPORT WORK
	///////////////////////////////////////////////////////////

	/**
	 * Constructs PeparedStatement for table specified in gstrTableName
	 * 
	 * @exception SQLException
	 *                If any error occurs.
	 */
	private void prepareInsertStatement() throws SQLException {
		String lstrColNames = "";
		String lstrColValues = "";

		for (int i = 0; i < lobjColumnList.size(); i++) {
			if (lstrColNames.equals("")) {
				lstrColNames = ((AbstractLoader.TableColumn) lobjColumnList
						.get(i)).getColumnName();
			} else {
				lstrColNames += ","
						+ ((AbstractLoader.TableColumn) lobjColumnList.get(i))
								.getColumnName();
			}

			if (lstrColValues.equals("")) {
				lstrColValues = "?";
			} else {
				lstrColValues += ",?";
			}
		}

		pstmtInsert = conn.prepareStatement("INSERT INTO " + gstrTableName
				+ "(" + lstrColNames + ") VALUES (" + lstrColValues + ")");
	}

	/**
	 * Prepares the delete statement
	 * 
	 * @exception SQLException
	 *                If any error occurs.
	 */
	private void prepareDeleteStatement() throws SQLException {
		String lstrWhere = "";
		String lstrColName = "";

		for (int i = 0; i < lobjKeyNamesList.size(); i++) {
			lstrColName = (String) lobjKeyNamesList.get(i);

			if (lstrWhere.equals("")) {
				lstrWhere = lstrColName + " = ? ";
			} else {
				lstrWhere += " AND " + lstrColName + " = ? ";
			}
		}

		pstmtDelete = conn.prepareStatement("DELETE FROM " + gstrTableName
				+ " WHERE " + lstrWhere);
	}

	
	private boolean containsIgnoreCase(List iobjStringList, String istrValue) {
		if (iobjStringList != null) {
			for (int i = 0; i < iobjStringList.size(); i++) {
				if (((String) iobjStringList.get(i))
						.equalsIgnoreCase(istrValue)) {
					return true;
				}
			}

			return false;
		}

		return false;
	}

	/**
	 * Runs AMClobDataLoader as a standalone application.
	 * 
	 * @param args
	 *            Arguments to this program (not used).
	 */
	public static void main(String[] args) {
		Connection conn = null;

		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection(
					"jdbc:oracle:thin:@203.0.113.10:1521:ORA9I", "DBUSER",
					"<password>");

			AMLogging lobjLogger = AMLogManager
					.createLogger("METADATA_MOVER_LOGGER");

			lobjLogger.addConsoleWriter();

			conn.setAutoCommit(false);

			AMClobDataLoader parser = new AMClobDataLoader(
							"C:/jdoe_subversion/Informia53/InformiaPlatform/src/xml/Copy of AM_META_API_TEXT.xml",
							500, lobjLogger, conn);

			System.out.println("running parse...");
			parser.runInsertParsing();
			System.out.println("parse finished.");
		} catch (Exception e) {
			System.out.println("parse Failed..." + e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					System.out.println("Error closing connection.");
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// CLOB UPDATER METHOD
	// //////////////////////////////////////////////////////////////////////////
	private void updateClob(String tableName, String columnName,
			String condition, String clobString) {
		updateClob(tableName, columnName, condition, null, clobString);
	}

	private void updateClob(String tableName, String columnName,
			String condition, String conditionValue, String clobString) {
		String selectStmt = "SELECT " + columnName + " FROM " + tableName
				+ " WHERE " + condition + " FOR UPDATE ";
		String updateStmt = "UPDATE " + tableName + " SET " + columnName
				+ " = ? WHERE " + condition;

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(selectStmt);
			if (conditionValue != null)
				pstmt.setString(1, conditionValue);
			rset = pstmt.executeQuery();
			rset.next();
			Object obj = rset.getObject(1);

			// use reflection to retrieve Writer
			Class clobClass = Class.forName("oracle.sql.CLOB");
			Method streamMethod = clobClass
					.getMethod("getCharacterOutputStream");
			Writer writer = (Writer) streamMethod.invoke(obj);

			// write to CLOB...
			writer.write(clobString);

			// close streams
			writer.close();
			rset.close();
			pstmt.close();

			pstmt = conn.prepareStatement(updateStmt);
			pstmt.setObject(1, obj);
			if (conditionValue != null)
				pstmt.setString(2, conditionValue);
			pstmt.executeUpdate();
			conn.commit();
			pstmt.close();
		} catch (Exception e) {
			try {
				if (rset != null)
					rset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			gobjLogger.error("Unable to write CLOB column " + columnName
					+ " of table " + tableName + "; exception is "
					+ e.getMessage(), e);
		}
	}

}
