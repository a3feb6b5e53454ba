/*
 * Base SAX handler for loaders that read an XML export file and write its rows to a database over
 * one JDBC connection. The constructor works out the database type from the driver name.
 * runInsertParsing then builds a parser that skips external entities, sets the US locale and hands
 * the parser to the subclass's parseDocument, while characters() gathers element text into
 * tempVal. For SQL Server, createSQLIdentityStatement must run before
 * setExplicitIdentityInsertON/OFF, which otherwise throw, and ON records in hasIdentity whether
 * OFF has anything to undo. getTableColumnData fills TableColumn objects with type data for the
 * table named in gstrTableName.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogging;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractLoader extends DefaultHandler {

	/**
	 * The export folder under the working directory, e.g. /opt/app/export when user.dir is
	 * /opt/app on Unix.
	 */
	protected static final String SCHEMA_DIR = System.getProperty("user.dir") + File.separatorChar + "export";

	protected String gstrTableName;
	protected File lobjXMLFile;
	protected String gstrFilePath;
	/**
	 * While set, characters() appends each chunk to tempVal instead of replacing it, so element
	 * text the parser splits across several callbacks stays whole.
	 */
	protected boolean tagOpen = false;
	/**
	 * Set by setExplicitIdentityInsertON and read by setExplicitIdentityInsertOFF, so the two must
	 * be called for the same table, in that order.
	 */
	protected boolean hasIdentity = false;
	protected String tempVal;
	protected Connection conn = null;
	/**
	 * Created only by createSQLIdentityStatement and only for SQL Server, so it stays null on
	 * other databases.
	 */
	protected Statement stmt = null;
	protected static final String DBTYPE_ORACLE = "ORACLE"; // getDBType() assumes this - change getDBType() if modifying.
	protected static final String DBTYPE_SQLSERVER = "SQLSERVER"; // getDBType() use this value if database is identified to be SQL Server
	/**
	 * Holds ORACLE, SQLSERVER, the upper-cased driver name for any other database, or null if the
	 * lookup in getDBType failed.
	 */
	protected String gstrDBType;
	protected String midVal = "";
	protected final AMLogging gobjLogger;
	// The table each element of this file names in its db_table_name attribute.
	protected HashMap<String,String> fileTagTableMap = new HashMap<String,String>();

	// Constructors
	protected AbstractLoader(String istrFilePath, AMLogging iobjLogger, Connection conn) {
		super();
		gstrTableName = "";
		tagOpen = false;
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		this.conn = conn;
		getDBType(conn);
	}

	/**
	 * Closing a table's element gives the rows that follow the table of the nearest enclosing
	 * element that names one. openElements holds the elements still open, innermost last.
	 */
	protected void restoreEnclosingTable(String qName, List<String> openElements) {
		// The loop runs only when the closing element itself names a table, and it walks outward
		// from the innermost open element. For example, closing "step" (table T2) with ["entities"
		// (T1), "entity"] open sets gstrTableName to T1. If no open element names a table,
		// gstrTableName keeps its value.
		for (int i = openElements.size() - 1; fileTagTableMap.get(qName) != null && i >= 0; i--) {
			if (fileTagTableMap.get(openElements.get(i)) != null) {
				gstrTableName = fileTagTableMap.get(openElements.get(i));
				break;
			}
		}
	}

	/**
	 * The position of istrValue in the list of names, ignoring case, or -1.
	 */
	protected int indexOfIgnoreCase(List iobjStringList, String istrValue) {
		for (int i = 0; i < iobjStringList.size(); i++) {
			// Each entry is cast to String, so a list holding anything else throws
			// ClassCastException. For example, ["ID", "Name"] searched for "name" gives 1.
			if (((String) iobjStringList.get(i)).equalsIgnoreCase(istrValue)) {
				return i;
			}
		}
		return -1;
	}

	public static String getVersion() throws Exception {
		String lstrVersion = "3";
		return lstrVersion;
	}

	public boolean runInsertParsing() throws Exception {

		long startTime = new Date().getTime();
		boolean lboolResult = false;
		Locale defaultLocale = Locale.getDefault();
		// Locale.setDefault is JVM-wide, so every thread sees US formatting until the finally
		// block restores the saved locale, even when parsing throws.
		Locale.setDefault(Locale.US); // parse with US locale

		try { // Get parser factory plus parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();

			// If no parser is made, nothing is parsed and the method returns false.
			if (parser != null) {
				lboolResult = parseDocument(parser);
				long endTime = new Date().getTime();
				gobjLogger.debug("File processed. Time elapsed: " + (endTime - startTime) + " milliseconds.");
			}
		} finally {
			Locale.setDefault(defaultLocale); // restore locale to original setting.
		}

		return lboolResult;
	}

	protected abstract String getSchemaFilePath();

	/**
	 * Subclasses parse the file with the given parser and report success, and runInsertParsing
	 * returns that result unchanged.
	 */
	protected abstract boolean parseDocument(SAXParser saxparser);

	public void characters(char ch[], int start, int length) throws SAXException {

		midVal = new String(ch, start, length);
		if (tagOpen) {
			tempVal = tempVal + midVal;
		} else {
			tempVal = midVal;
		}
	}

	protected void getDBType(Connection conn) {
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			// The driver name is upper-cased before matching, e.g. "Oracle JDBC driver" contains
			// ORACLE. SQL Server is matched on "SQL SERVER" with a space, not on the
			// DBTYPE_SQLSERVER value.
			if (dbmd.getDriverName().toUpperCase().indexOf(DBTYPE_ORACLE) != -1) {
				gstrDBType = DBTYPE_ORACLE;
			} else if (dbmd.getDriverName().toUpperCase().indexOf("SQL SERVER") != -1) {
				gstrDBType = DBTYPE_SQLSERVER;
			} else { // database type is not known
				gstrDBType = dbmd.getDriverName().toUpperCase();
			}
		} catch (Exception e) {
			// A failure is only logged. gstrDBType keeps its prior value, which is null right
			// after construction, and that turns off both the SQL Server identity handling and the
			// Oracle timestamp mapping.
			gobjLogger.error(
				"Error in " + this.getClass().getName() + "getDBType() " +
					"failed to get DB Type: " + e.getMessage(), e);
		}
	}

	protected void createSQLIdentityStatement() {
		// Other databases get no statement, so the identity methods then throw "Statement is
		// null".
		if (gstrDBType != null && gstrDBType.equalsIgnoreCase(DBTYPE_SQLSERVER)) {
			try {
				stmt = conn.createStatement();
			} catch (SQLException e) {
				gobjLogger.error(
					"Error in " + this.getClass().getName() + " createSQLIdentityStatement()" +
						"failed to create statement for sql server used to set table identity columns to accept explicit values: "
						+ e.getMessage(), e);
				stmt = null;
			}
		}
	}

	protected void closeSQLIdentityStatement() {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				gobjLogger.error(
					"Error in " + this.getClass().getName() + " closeSQLIdentityStatement()" +
						"failed to close statement for sql server used to set table identity columns to accept explicit values: "
						+ e.getMessage(), e);
				stmt = null;
			}
		}
	}

	protected void setExplicitIdentityInsertON(String istrTableName) throws SQLException {

		if (stmt != null) {
			try {
				// Reset first, so a table without an identity column does not inherit the flag
				// from the previous table.
				hasIdentity = false;
				PreparedStatement lobjIdentityPS =
					conn.prepareStatement("Select OBJECTPROPERTY(OBJECT_ID(?), 'TableHasIdentity')");
				// OBJECT_ID gets the upper-cased name, and OBJECTPROPERTY yields 1 when the table
				// has an identity column. Any other result, including no row, leaves hasIdentity
				// false.
				lobjIdentityPS.setString(1, istrTableName.toUpperCase());
				ResultSet rs = lobjIdentityPS.executeQuery();
				if (rs.next()) {
					if (rs.getInt(1) == 1) {
						hasIdentity = true;
					}
				}
				rs.close();
				lobjIdentityPS.close();
				if (hasIdentity) {
					// SQL Server allows IDENTITY_INSERT ON for only one table per session, so
					// setExplicitIdentityInsertOFF must run for this table before the next table
					// is switched on.
					stmt.execute("SET IDENTITY_INSERT " + quoteTableName(istrTableName) + " ON"); // enable explicit insert to identity column
				}
			} catch (SQLException e) {
				gobjLogger.error("Error in setExplicitIdentityInsertON. Failed to set identity cololumn explicit insert to on for table: "
					+ istrTableName);
				// Rethrown after logging, so the caller sees the failure for this table.
				throw e;
			}
		} else {
			throw new SQLException("Error in setExplicitIdentityInsertON - Statement is null");
		}
	}

	protected void setExplicitIdentityInsertOFF(String istrTableName) throws SQLException {

		if (stmt != null) {
			try {
				// Does nothing when the last ON call found no identity column.
				if (hasIdentity) {
					stmt.execute("SET IDENTITY_INSERT " + quoteTableName(istrTableName) + " OFF"); // disable explicit insert to identity column
				}
			} catch (SQLException e) {
				gobjLogger.error("Error in setExplicitIdentityInsertOFF. Failed to set identity cololumn explicit insert to off for table: "
					+ istrTableName);
				throw e;
			}
		} else {
			throw new SQLException("Error in setExplicitIdentityInsertOFF - Statement is null");
		}
	}

	private String quoteTableName(String istrTableName) throws SQLException {
		String lstrQuote = conn.getMetaData().getIdentifierQuoteString();
		// Falls back to a double quote when the driver reports none or only a blank; JDBC reports
		// a space when quoting is unsupported.
		if (lstrQuote == null || lstrQuote.trim().length() == 0) {
			lstrQuote = "\"";
		}
		lstrQuote = lstrQuote.trim();
		// The -1 limit keeps empty parts. Each part is upper-cased, wrapped in quotes and has
		// inner quote characters doubled, so with " the name dbo.My_Tab becomes "DBO"."MY_TAB".
		// Because quoting stops the database folding case, the name is looked up exactly in upper
		// case.
		String[] lstrParts = istrTableName.toUpperCase().split("\\.", -1);
		StringBuilder lobjName = new StringBuilder();
		for (int i = 0; i < lstrParts.length; i++) {
			if (i > 0) {
				lobjName.append('.');
			}
			lobjName.append(lstrQuote).append(lstrParts[i].replace(lstrQuote, lstrQuote + lstrQuote)).append(lstrQuote);
		}
		return lobjName.toString();
	}

	protected void getTableColumnData(ArrayList iobjColumnList) throws SQLException {

		PreparedStatement lobjPS = null;
		try {
			lobjPS =
				conn.prepareStatement("SELECT * FROM " + quoteTableName(gstrTableName) + " WHERE 1 > 2");
			ResultSet rs = lobjPS.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int numcols = rsmd.getColumnCount();

			boolean foundColumn;
			TableColumn tableColumn = null;

			// for each column that we have found, look it up on the table and get info.
			for (int i = 0; i < iobjColumnList.size(); i++) {
				foundColumn = false;

				// JDBC numbers columns from 1, and the requested name is compared, ignoring case,
				// against every column of the table.
				for (int j = 1; j <= numcols; j++) {
					tableColumn = (TableColumn) iobjColumnList.get(i);

					if (tableColumn.getColumnName().equalsIgnoreCase(rsmd.getColumnName(j))) {

						// On Oracle, map timestamp to java date class.
						if (gstrDBType != null
							&& gstrDBType.equals(DBTYPE_ORACLE)
							&& rsmd.getColumnClassName(j) != null
							&& rsmd.getColumnClassName(j).equals("java.sql.Timestamp")) {
							tableColumn.setColumnClassName("java.sql.Date");

						} else {
							tableColumn.setColumnClassName(rsmd.getColumnClassName(j));
						}
						// The java.sql.Types code and the scale are copied as the driver reports
						// them.
						tableColumn.setColumnDataType(rsmd.getColumnType(j));
						tableColumn.setScale(rsmd.getScale(j));
						foundColumn = true;
					}
				}
				// The first requested column missing from the table ends the lookup with an
				// SQLException that names it. Columns already processed keep the data set on them.
				if (!foundColumn) {
					rs.close();
					lobjPS.close();
					throw new SQLException("column name '"
						+ tableColumn.getColumnName()
						+ "' not found in table '"
						+ gstrTableName
						+ "'.");
				}
			}
			rs.close();
			lobjPS.close();
		} catch (SQLException e) {
			// Closing the statement also closes its result set under JDBC. The error is then
			// logged with the table name and rethrown.
			if (lobjPS != null) {
				try {
					lobjPS.close();
				} catch (SQLException e2) {
					// keep the original exception
				}
			}
			gobjLogger.error("Exception in getTableColumnData: " + e.getMessage() + "for table name '" + gstrTableName
				+ "'");
			throw e;
		}
	}

	/**
	 * An inner, non-static class, so it is created through a loader instance, e.g. loader.new
	 * TableColumn("ID"). The class name "" and type 0 stand until getTableColumnData fills them.
	 */
	public class TableColumn {

		private String columnName;
		private String columnClassName;
		private int columnDataType;
		private int scale;

		public TableColumn(String columnName) {
			this.columnName = columnName;
			columnClassName = "";
			columnDataType = 0;
			scale = 0;
		}

		public String getColumnClassName() {
			return columnClassName;
		}

		public void setColumnClassName(String columnClassName) {
			this.columnClassName = columnClassName;
		}

		public int getColumnDataType() {
			return columnDataType;
		}

		public void setColumnDataType(int columnDataType) {
			this.columnDataType = columnDataType;
		}

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String toString() {
			// Returns just the name, so a printed list of columns reads as their names.
			return getColumnName();
		}

		public int getScale() {
			return scale;
		}

		public void setScale(int i) {
			scale = i;
		}

	}
}
