package com.vallaza.metadata.exp.subset;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Writes one application's metadata subset as nested XML: product family, optional version,
 * application, then each driving table with its meta table, columns, constraints and, for
 * component 3, referencing tables. Many elements are opened in one place and closed much later, so
 * opening and closing writes must stay paired in the same order.
 */
public class SubSetExtractor extends AbstractExtractor {

	/**
	 * The origin value passed in by the caller.
	 */
	protected int gintOrigin;

	/**
	 * The component value used to indicate which tables will be
	 * unloaded.
	 */
	protected int gintComponent;

	/**
	 * Used to track what data has already been unloaded based on 
	 * the DB table it is from.
	 */
	private HashMap gobjAnnotationTables = new HashMap();

	/**
	 * Store all ids for records that have been 
	 * exported.
	 */
	private ArrayList gobjPfIds = new ArrayList(); // Product Family
	private ArrayList gobjPFVIds = new ArrayList();  // Product Family Versions
	private ArrayList gobjAppIds = new ArrayList();	//Applicationid
	private ArrayList gobjXAAppIds = new ArrayList();	//XAApplicationid
	private ArrayList gobjDrivingIds = new ArrayList();//DrivingTables
	private ArrayList gobjDrivingColumnIds = new ArrayList();//Truncate tables
	private ArrayList gobjDrivingFilterIds = new ArrayList();//Driving Filter
	private ArrayList gobjDisableConstraintIds = new ArrayList();//Disable Constraints
	private ArrayList gobjmetaColumnIds = new ArrayList();// Meta Column IDs
	private ArrayList gobjmetaConstraintIds = new ArrayList();// Constraint IDs
	private ArrayList gobjmetaTableIds = new ArrayList();// Table IDs
	private ArrayList gobjmetaReferenceIds = new ArrayList();
	private ArrayList gobjmetaConstraintColumnIds = new ArrayList();// Constraint columns
	private ArrayList gobjmetaReferenceConstarintColumnIds = new ArrayList();

	/**
	 * @param istrFileDir
	 * @param iobjLogger
	 * @param iintOrigin
	 * @param iintComponent
	 * @param iobjAMConn
	 */
	public SubSetExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin, int iintComponent, AMConnection iobjAMConn) {
		super(istrFileDir, iobjLogger, iobjAMConn);
		gintOrigin = iintOrigin;
		// Each instance keeps its own component value.
		gintComponent = iintComponent;

		gobjPfIds = new ArrayList();
		gobjPFVIds = new ArrayList();
		gobjAppIds = new ArrayList();
		gobjXAAppIds = new ArrayList();
		gobjDrivingIds = new ArrayList();
		gobjDrivingColumnIds = new ArrayList();
		gobjDrivingFilterIds = new ArrayList();
		gobjDisableConstraintIds = new ArrayList();
		gobjmetaColumnIds = new ArrayList();// Meta Column IDs
		gobjmetaConstraintIds = new ArrayList();// Constraint IDs
	}

	/**
	 * This method retrieves data from database for metatable
	 *
	 */
	public boolean subsetUnload(String iStrApplicationId,String pfv){
		// If the file cannot be opened, the method returns before the locale is changed and before
		// the try, so the finally block does not run.
		if (!openFile()) return false; // Try to open the file

		Locale locale  = Locale.getDefault();
		// Switches the JVM-wide default locale to US for the whole export. The saved locale is
		// restored in the finally block, on success and on failure alike.
		Locale.setDefault(Locale.US);
		
		try{
			String lobjan="";
			String metaTableId="";
			String metaAppID="";
			//Retrieve AM_META Applications
			ArrayList lobjXAApps = getAMMetaApplication(iStrApplicationId,pfv);
			gobjLogger.info("after application id");
			// Only the first matching application row is used. If no row matches, get(0) throws,
			// the catch block logs the failure, and the method returns false.
			AbstractExtractor.Column[] larrXAAppRow = (AbstractExtractor.Column[]) lobjXAApps.get(0);
			// Column 1 holds the product family version id and column 2 the table owner passed to
			// getDrivingIds. A version id of "0" means there is no version.
			String lstrProductFamilyVersionId = larrXAAppRow[1].getValue();
			lobjan=larrXAAppRow[2].getValue();
			gobjLogger.info(lobjan);
			
			
			ArrayList larrPFV = null;
			// Stays "0" when there is no version, so the product family lookup then asks for id
			// '0'.
			String lobjPfId = "0";

			//Retrieve AM_PRODUCT_FAMILY_VERSIONS
			if(!lstrProductFamilyVersionId.equals("0")) {
			larrPFV = getAMPFV(lstrProductFamilyVersionId);
			AbstractExtractor.Column[] larrPFVRow = (AbstractExtractor.Column[]) larrPFV.get(0);
			lobjPfId = larrPFVRow[2].getValue();
			
			gobjLogger.info(lobjPfId);
			}
			gobjPfIds.add(lobjPfId);
			gobjPFVIds.add(lstrProductFamilyVersionId);
			gobjAppIds.add(iStrApplicationId);

			//Retrieve AM_PRODUCT_FAMILIES
			ArrayList larrPF = getAMPF(lobjPfId);
			writeHeader("productFamilies","am_product_family");
			// Index 0 with an open tag: productFamily stays open until the closing lines at the
			// end, so every element after it nests inside it.
			writeRow("productFamily",larrPF,0);
			// This test must match the one before the closing tags, or productFamilyVersion would
			// be left open or closed twice.
			if(!lstrProductFamilyVersionId.equals("0")){
				writeHeader("productFamilyVersions","am_product_family_versions");
				writeRow("productFamilyVersion",larrPFV,0);	
				
				ArrayList lobjmetaFilterColumnId = getDrivingFilter(lstrProductFamilyVersionId);
				// Write DD_META_FILTER_COLUMNS on xml file
				writeHeader("metaFilterColumns","dd_meta_filter_columns");
				// Filter, truncate and disable-constraint rows are written as open elements and
				// closed right after, inside the still-open productFamilyVersion.
				for(int intFilterIndex=0; intFilterIndex<lobjmetaFilterColumnId.size(); intFilterIndex++){
					String lstrColumnId = ((AbstractExtractor.Column[]) lobjmetaFilterColumnId.get(intFilterIndex))[0].getValue();
					gobjDrivingFilterIds.add(lstrColumnId);
					metaTableId = ((AbstractExtractor.Column[]) lobjmetaFilterColumnId.get(intFilterIndex))[2].getValue();
					AbstractExtractor.Column[] larrDrivingColumnRow = (AbstractExtractor.Column[]) lobjmetaFilterColumnId.get(intFilterIndex);

					writeRow("metaFilterColumn",larrDrivingColumnRow,false); 
					fprintln("</metaFilterColumn>");
				}
				fprintln("</metaFilterColumns>");
				//Retrieve DD_META_TRUNCATE_TABLES
				ArrayList lobjDrivingColumn = getDrivingColumn(lstrProductFamilyVersionId);
				writeHeader("metaTruncateTables","dd_meta_truncate_tables");
				// Write DD_META_TRUNCATE_TABLES on xml file
				for(int intColumnIndex=0; intColumnIndex<lobjDrivingColumn.size(); intColumnIndex++){
					String lstrColumnId = ((AbstractExtractor.Column[]) lobjDrivingColumn.get(intColumnIndex))[0].getValue();
					gobjLogger.info(lstrColumnId);
					gobjLogger.info(Integer.valueOf(lobjDrivingColumn.size()));
					gobjDrivingColumnIds.add(lstrColumnId);
					AbstractExtractor.Column[] larrDrivingColumnRow = (AbstractExtractor.Column[]) lobjDrivingColumn.get(intColumnIndex);
					writeRow("metaTruncateTable",larrDrivingColumnRow,false);
					gobjLogger.info("after driving meta column");
					fprintln("</metaTruncateTable>");
				}
				fprintln("</metaTruncateTables>");
				//Retrieve DD_META_DISABLE_CONSTRAINTS details
				ArrayList lobjdisableConstraintId = getConstraintId(lstrProductFamilyVersionId);
				writeHeader("metaDisableConstraints","dd_meta_disable_constraints");
				for(int intConstraintIndex=0; intConstraintIndex<lobjdisableConstraintId.size(); intConstraintIndex++){
					String lstrColumnId = ((AbstractExtractor.Column[]) lobjdisableConstraintId.get(intConstraintIndex))[0].getValue();
					gobjDisableConstraintIds.add(lstrColumnId);
					AbstractExtractor.Column[] larrDrivingColumnRow = (AbstractExtractor.Column[]) lobjdisableConstraintId.get(intConstraintIndex);
					writeRow("metaDisableConstraint",larrDrivingColumnRow,false);
					fprintln("</metaDisableConstraint>");
				}
				fprintln("</metaDisableConstraints>");
			}


			// Retrieve AM_META_APPLICATION details
			ArrayList larrAPP = getAMMetaApplication(iStrApplicationId,pfv);
			writeHeader("metaApplications","am_meta_applications");
			writeRow("metaApplication",larrAPP,0);
			AbstractExtractor.Column[] larrAppMetaRow = (AbstractExtractor.Column[]) larrAPP.get(0);
			metaAppID = larrAppMetaRow[0].getValue();
			AbstractExtractor.Column[] larrXAAPPRow = (AbstractExtractor.Column[]) lobjXAApps.get(0);
			gobjXAAppIds.add(larrXAAPPRow[0].getValue());

			// Retrieve DD_META_DRIVING_TABLES details
			ArrayList lobjDrivingIds = getDrivingIds(lstrProductFamilyVersionId,lobjan);
			writeHeader("drivingMetaTables","dd_meta_driving_tables");
			// Write DD_META_DRIVING_TABLES on xml file
			for(int intDrivingIndex=0; intDrivingIndex<lobjDrivingIds.size(); intDrivingIndex++){
				String lstrDrivingTableId = ((AbstractExtractor.Column[]) lobjDrivingIds.get(intDrivingIndex))[0].getValue();
				gobjDrivingIds.add(lstrDrivingTableId);
				AbstractExtractor.Column[] larrDrivingRow = (AbstractExtractor.Column[]) lobjDrivingIds.get(intDrivingIndex);
				writeRow("drivingMetaTable",larrDrivingRow,false);
				gobjLogger.info(lstrDrivingTableId);
				/**
				 * Retrieve and write the DD_META_PROCESS_DRIVING_TABLES details
				 */
				writeHeader("metaProcessDrivingTables","dd_meta_process_driving_tables");
				List iobjData = getProcessDrivingTbls(lstrDrivingTableId);
				// Write DD_META_PROCESS_DRIVING_TABLES on xml file
				for (int lintIndex = 0; lintIndex < iobjData.size(); lintIndex++) {
					AbstractExtractor.Column[] larrRow = (AbstractExtractor.Column[]) iobjData.get(lintIndex);
					writeRow("metaProcessDrivingTable",larrRow,false);
					fprintln("</metaProcessDrivingTable>");
				}
				fprintln("</metaProcessDrivingTables>");
				
				
				//Retrieve Tables		
				ArrayList metaTableList = getMetaTable(lstrDrivingTableId);
				writeHeader("metaTables","am_meta_tables");

				//Writing Meta Table values using metaTableList
				for(int intColumnIndex=0; intColumnIndex<metaTableList.size(); intColumnIndex++){
					String lstrColumnId = ((AbstractExtractor.Column[]) metaTableList.get(intColumnIndex))[0].getValue();
					gobjmetaTableIds.add(lstrColumnId);
					AbstractExtractor.Column[] larrMetaTableRow = (AbstractExtractor.Column[]) metaTableList.get(intColumnIndex);
					writeRow("metaTable",larrMetaTableRow,false);
					if (intColumnIndex < metaTableList.size() - 1) fprintln("</metaTable>");
				}


				// Component 3 adds the tables that reference this one. An empty metaTableList
				// makes get(0) throw and fails the whole export.
				if(gintComponent == 3) {
					AbstractExtractor.Column[] lstrMetaTableRow = (AbstractExtractor.Column[]) metaTableList.get(0);
					String metaId =lstrMetaTableRow[0].getValue();
					writeHeader("referenceTables","am_meta_tables");
					writeXML(metaId);
					fprintln("</referenceTables>");
				}

				//Retrieve Driving Column Details
				ArrayList lobjMetaDrivingColumnIds = getMetaDrivingColumn(lstrDrivingTableId);
				writeHeader("metaDrivingColumns","dd_meta_driving_columns");
				// Write DD_META_DRIVING_COLUMNS on xml file
				for(int intDrivingIndexCol=0; intDrivingIndexCol<lobjMetaDrivingColumnIds.size(); intDrivingIndexCol++){
					String lstrColumnId = ((AbstractExtractor.Column[]) lobjMetaDrivingColumnIds.get(intDrivingIndexCol))[0].getValue();
					gobjDrivingFilterIds.add(lstrColumnId);
					metaTableId = ((AbstractExtractor.Column[]) lobjMetaDrivingColumnIds.get(intDrivingIndexCol))[1].getValue();
					AbstractExtractor.Column[] larrDrivingColumnRow = (AbstractExtractor.Column[]) lobjMetaDrivingColumnIds.get(intDrivingIndexCol);

					writeRow("metaDrivingColumn",larrDrivingColumnRow,false); 
					fprintln("</metaDrivingColumn>");
				}
				fprintln("</metaDrivingColumns>");


				
				
				//Writing Meta column values using colList
				ArrayList colList = getMetaColumn(lstrDrivingTableId);
				writeHeader("metaTableColumns","am_meta_columns");
				for(int intColumnIndex=0; intColumnIndex<colList.size(); intColumnIndex++){
					String lstrColumnId = ((AbstractExtractor.Column[]) colList.get(intColumnIndex))[0].getValue();
					gobjmetaColumnIds.add(lstrColumnId);
					AbstractExtractor.Column[] larrMetaColumnRow = (AbstractExtractor.Column[]) colList.get(intColumnIndex);
					writeRow("metaTableColumn",larrMetaColumnRow,false); 
					fprintln("</metaTableColumn>");	
				}
				fprintln("</metaTableColumns>");

				// Component 2 leaves out constraints and their columns.
				if(gintComponent != 2) {
				//Writing Meta constraint values using constraintList
				ArrayList constraintList = getMetaConstraint(lstrDrivingTableId);
				writeHeader("metaTableConstraints","am_meta_constraints");
				for(int intConstraintIndex=0; intConstraintIndex<constraintList.size(); intConstraintIndex++){
					String lstrConstraintId = ((AbstractExtractor.Column[]) constraintList.get(intConstraintIndex))[0].getValue();
					gobjmetaConstraintIds.add(lstrConstraintId);
					AbstractExtractor.Column[] larrMetaConstraintRow = (AbstractExtractor.Column[]) constraintList.get(intConstraintIndex);
					writeRow("metaTableConstraint",larrMetaConstraintRow,false); 
					// Each constraint element is closed before its columns are written, so
					// metaTableConstraintColumns follows each constraint as a sibling, not as a
					// child.
					fprintln("</metaTableConstraint>");		
						//Writing Meta ConstraintColumn values using ConstraintList
						ArrayList constraintColumnList = getMetaConstraintColumn(lstrConstraintId);
						writeHeader("metaTableConstraintColumns","am_meta_cons_columns");
						for(int intConstraintColumnIndex=0; intConstraintColumnIndex<constraintColumnList.size(); intConstraintColumnIndex++){
							String lstrrefferenceConstraintColumnId = ((AbstractExtractor.Column[]) constraintColumnList.get(intConstraintColumnIndex))[0].getValue();
							gobjmetaReferenceConstarintColumnIds.add(lstrrefferenceConstraintColumnId);
							AbstractExtractor.Column[] larrMetaConstraintColumnRow = (AbstractExtractor.Column[]) constraintColumnList.get(intConstraintColumnIndex);
							writeRow("metaTableConstraintColumn",larrMetaConstraintColumnRow,false);
							fprintln("</metaTableConstraintColumn>");	
						}
						fprintln("</metaTableConstraintColumns>");
					}
				fprintln("</metaTableConstraints>");
				}
				if (!metaTableList.isEmpty()) fprintln("</metaTable>");
				fprintln("</metaTables>");
				fprintln("</drivingMetaTable>");

			}
			fprintln("</drivingMetaTables>");
			fprintln("</metaApplication>");
			fprintln("</metaApplications>");
			if(!lstrProductFamilyVersionId.equals("0")){
				gobjLogger.info("befor closing productFamilyVersion");
				fprintln("</productFamilyVersion>");	
				fprintln("</productFamilyVersions>");	
			}
			fprintln("</productFamily>");
			fprintln("</productFamilies>");
			return true;
		}catch (Exception aobjException) {
			gobjLogger.error(
					"Export of Driving Classes for AM_META_APPLICATION with id = " +
					iStrApplicationId + " failed: " +
					aobjException.getMessage() + "\n" +
					AMException.getStackTrace(aobjException));

			return false;
		}
		finally {// Close the file that we are working with
			closeFile();
			closeStatement();
			Locale.setDefault(locale);
		}
	}

	/**
	 * This method retrieves data from DD_META_DISABLE_CONSTRAINTS table
	 */
	public ArrayList getConstraintId(String lstrEntityId)
	throws Exception {
		// Each finder appends a WHERE clause to the base statement from ExportSQLLib, so that base
		// statement must not carry its own WHERE. Every value is passed through escapeSqlLiteral
		// before it is quoted.
		String lstrSql = ExportSQLLib.getStatement("dd_meta_disable_constraints") + " WHERE PRODUCT_FAMILY_VERSION_ID = '" + escapeSqlLiteral(lstrEntityId) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves data from DD_META_FILTER_COLUMNS table
	 */
	public ArrayList getDrivingFilter(String lstrEntityId) 
	throws Exception {
		String lstrSql = ExportSQLLib.getStatement("dd_meta_filter_columns") + " WHERE PRODUCT_FAMILY_VERSION_ID = '" + escapeSqlLiteral(lstrEntityId) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves AM_PRODUCT_FAMILY_VERSIONS
	 */
	private ArrayList getAMPFV(String istrPfvId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("am_product_family_versions") + " WHERE " + "product_family_version_id = '" + escapeSqlLiteral(istrPfvId) + "'";

		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves the AM_PRODUCT_FAMILY data from the database.
	 */
	private ArrayList getAMPF(String istrPfId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("am_product_family") + " WHERE " + "product_family_id = '" + escapeSqlLiteral(istrPfId) + "'";
		return getEntries(lstrSql);
	}


	/**
	 * This method retrieves the AM_META_APPLICATIONS data for the application
	 * and product family version.
	 */
	private ArrayList getAMMetaApplication(String istrAppId,String pfv)
	throws Exception {

		// Matches on both the application id and the version, so the same application id under
		// another version is not exported.
		String lstrSql = ExportSQLLib.getStatement("am_meta_applications-subset") + " WHERE " + " META_APPLICATION_ID = '" + escapeSqlLiteral(istrAppId) +
		"' AND PRODUCT_FAMILY_VERSION_ID = '" + escapeSqlLiteral(pfv) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves Driving ids from Driving Table
	 */
	private ArrayList getDrivingIds(String pfv,String lobjan)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("dd_meta_driving_tables") + " WHERE " + "product_family_version_id = '" + 
		escapeSqlLiteral(pfv) +"' AND "+" META_TABLE_OWNER='"+escapeSqlLiteral(lobjan)+"'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves DD_META_TRUNCATE_TABLES details
	 * @param lstrEntityId
	 */
	private ArrayList getDrivingColumn(String lstrEntityId) 
	throws Exception {
		String lstrSql = ExportSQLLib.getStatement("dd_meta_truncate_tables") + " where " + 
		" PRODUCT_FAMILY_VERSION_ID = '" + escapeSqlLiteral(lstrEntityId) + "'";
		return getEntries(lstrSql);
	}



	/**
	 * Do the work of writing the data to XML.
	 */
	protected void writeRows(String istrOuterTagName,String istrTableName,
			String istrTagName, List iobjData) {

		// Rows are written self-closed, so only the outer tag needs closing here.
		writeHeader(istrOuterTagName,istrTableName); //Write DB table name

		ArrayList lobjIds = null;
		// If the table has already been unloaded, get the list of exported 
		// ids
		lobjIds = (gobjAnnotationTables.containsKey(istrTableName)) ?
				(ArrayList) gobjAnnotationTables.get(istrTableName) :
					new ArrayList();

				// Write the columns and values of each row as XML, and add the id in
				// Column[0] for each row to our list of exported ids.
				for (int lintIndex = 0; lintIndex < iobjData.size(); lintIndex++) {
					AbstractExtractor.Column[] larrRow = (AbstractExtractor.Column[]) iobjData.get(lintIndex);

					// Add the id to our list
					lobjIds.add(larrRow[0].getValue());

					// Write the data as xml
					writeRow(istrTagName,larrRow,true);
				}

				// Add the updated list of ids back to the hashmap
				gobjAnnotationTables.put(istrTableName,lobjIds);

				// End the XML tag for this table
				fprintln("</" + istrOuterTagName + ">");
	}

	/**
	 * Write the opening XML tag for a table, including an attribute
	 * containing the table name.
	 *
	 * @param istrOuterTagName The name of the XML tag
	 * @param istrTableName The name of the DB table
	 */
	protected void writeHeader(String istrOuterTagName, String istrTableName) {
		// Opens an element carrying the DB table name. The caller must write the matching close
		// tag.
		fprintln("<" + istrOuterTagName + " db_table_name=\"" + istrTableName + "\">");
	}

	/**
	 * Writes a single row of data as XML. The data is grabbed from iobjData based on
	 * the index. If the data list does not have the index, issue a warning.
	 */
	protected void writeRow(String istrTagName, List iobjData, int iintIndex) {

		// A missing index writes nothing and only logs a warning, without throwing. The caller
		// still writes its own close tag afterwards.
		if (iobjData.size() > iintIndex) {
			AbstractExtractor.Column[] larrRow = (AbstractExtractor.Column[]) iobjData.get(iintIndex);
			writeRow(istrTagName, larrRow, false);
		} else {
			gobjLogger.warn("Couldn't write row for " + istrTagName +
					": data list doesn't have index " + iintIndex);
		}
	}

	/**
	 * Writes a single record (row) to file as XML.
	 */
	protected void writeRow(String istrTagName, AbstractExtractor.Column[] iarrRow, boolean iblnCloseTag) {

		String lstrRecord = "<" + istrTagName + " ";

		// Append the element/column names and values
		for (int rowIndex = 0; rowIndex < iarrRow.length; rowIndex++) {
			// Attributes appear in column order, each followed by a space, e.g. <metaTable
			// META_TABLE_ID="7" NAME="X" >.
			lstrRecord += iarrRow[rowIndex].getName() + "=\"" + iarrRow[rowIndex].getValue() + "\" ";
		}

		// false leaves the element open for nested content, and the caller must close it with the
		// same tag name.
		lstrRecord += (iblnCloseTag) ? "/>" : ">";
		fprintln(lstrRecord);
		// Flushing after every row keeps the rows already written in the file if a later query
		// fails.
		flushBuffer();
	}

	/**
	 * This method retrieves the AM_META_COLUMNS data for a meta table.
	 */
	private ArrayList getMetaColumn(String lstrDrivingTableId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("am_meta_columns") + " where META_TABLE_ID = '" + escapeSqlLiteral(lstrDrivingTableId) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves meta constraints list
	 */
	private ArrayList getMetaConstraint(String lstrDrivingTableId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("am_meta_constraints") + " where META_TABLE_ID = '" + escapeSqlLiteral(lstrDrivingTableId) + "'";

		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves meta table
	 */
	private ArrayList getMetaTable(String lstrDrivingTableId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("am_meta_tables") + " where META_TABLE_ID = '" + escapeSqlLiteral(lstrDrivingTableId) + "'";

		return getEntries(lstrSql);
	}
	

	/**
	 * Retrieve the meta tables whose constraints reference an enabled primary or
	 * unique constraint of the given table.
	 * @return array of the referencing meta tables.
	 */
	private ArrayList getRefferenceTables(String lstrDrivingTableId)
	throws Exception {

		String status = "ENABLED";
		// Child tables are those holding a constraint whose R_META_CONSTRAINT_ID points at an
		// ENABLED primary ('P') or unique ('U') constraint of the given table.
		String lstrSql = 	ExportSQLLib.getStatement("am_meta_tables") + " where " +
		" META_TABLE_ID IN " +
		" ( "+
		" select meta_table_id from am_meta_constraints "+
		" WHERE R_META_CONSTRAINT_ID IN "+
		" (SELECT META_CONSTRAINT_ID FROM AM_META_CONSTRAINTS "+
		"  WHERE META_TABLE_ID = '"+ escapeSqlLiteral(lstrDrivingTableId) +"'"+
		" AND "+"  META_CONSTRAINT_TYPE IN ('P','U') "+
		"  AND STATUS='"+status+"'"+" ) "+
		" ) ";
		gobjLogger.info(lstrSql);
		return getEntries(lstrSql);
	}

	/**
	 * This method creates xml for child refference tables.
	 * @param table_Id
	 */
	public void writeXML(String table_Id) throws Exception {

		//Retrieve ReffernceTables
		ArrayList refferenceTables = getRefferenceTables(table_Id);

		if (refferenceTables.size()==0) {
			gobjLogger.info("no child tables");
		}

		//Writing reffernceTables
		for(int intrefferenceIndex=0; intrefferenceIndex<refferenceTables.size(); intrefferenceIndex++) {
			String lstrReffernceId = ((AbstractExtractor.Column[]) refferenceTables.get(intrefferenceIndex))[0].getValue();
			AbstractExtractor.Column[] larrReferrenceTableRow = (AbstractExtractor.Column[]) refferenceTables.get(intrefferenceIndex);
			// Only write tables that have not been written yet
			if (!gobjmetaReferenceIds.contains(lstrReffernceId)){
			writeRow("referenceTable",larrReferrenceTableRow,false); 

			//Writing Meta column values using colList
			ArrayList colList = getMetaColumn(lstrReffernceId);
			writeHeader("referenceTableColumns","am_meta_columns");
			for(int intrefferenceColumnIndex=0; intrefferenceColumnIndex<colList.size(); intrefferenceColumnIndex++){
				String lstrreffernceColumnId = ((AbstractExtractor.Column[]) colList.get(intrefferenceColumnIndex))[0].getValue();
				gobjmetaColumnIds.add(lstrreffernceColumnId);
				AbstractExtractor.Column[] larrMetaColumnRow = (AbstractExtractor.Column[]) colList.get(intrefferenceColumnIndex);
				writeRow("referenceTableColumn",larrMetaColumnRow,false); 
				fprintln("</referenceTableColumn>");	 
			}
			fprintln("</referenceTableColumns>");

			//Writing Meta constraint values using constraintList
			ArrayList constraintList = getMetaConstraint(lstrReffernceId);
			writeHeader("referenceTableConstraints","am_meta_constraints");
			for(int intConstraintIndex=0; intConstraintIndex<constraintList.size(); intConstraintIndex++){
				String lstrrefferenceConstraintId = ((AbstractExtractor.Column[]) constraintList.get(intConstraintIndex))[0].getValue();
				gobjmetaConstraintIds.add(lstrrefferenceConstraintId);
				AbstractExtractor.Column[] larrMetaConstraintRow = (AbstractExtractor.Column[]) constraintList.get(intConstraintIndex);
				writeRow("referenceTableConstraint",larrMetaConstraintRow,false); 
				fprintln("</referenceTableConstraint>");	

					//Writing Meta ConstraintColumn values using ConstraintList
					ArrayList constraintColumnList = getMetaConstraintColumn(lstrrefferenceConstraintId);
					writeHeader("referenceTableConstraintColumns","am_meta_cons_columns");
					for(int intConstraintColumnIndex=0; intConstraintColumnIndex<constraintColumnList.size(); intConstraintColumnIndex++){
						String lstrrefferenceConstraintColumnId = ((AbstractExtractor.Column[]) constraintColumnList.get(intConstraintColumnIndex))[0].getValue();
						gobjmetaReferenceConstarintColumnIds.add(lstrrefferenceConstraintColumnId);
						AbstractExtractor.Column[] larrMetaConstraintColumnRow = (AbstractExtractor.Column[]) constraintColumnList.get(intConstraintColumnIndex);
						writeRow("referenceTableConstraintColumn",larrMetaConstraintColumnRow,false);
						fprintln("</referenceTableConstraintColumn>");	
					}
					fprintln("</referenceTableConstraintColumns>");
				}
			fprintln("</referenceTableConstraints>");
			fprintln("</referenceTable>");
			}

			//writing child tables data tag
			if (gobjmetaReferenceIds.contains(lstrReffernceId)) {
				gobjLogger.info("Already Retrieved data for table with id: " +
						lstrReffernceId);
			} else { // There is data to be unloaded
				// The id is added before recursing, so a table that references itself, or a cycle
				// back to it, is skipped rather than recursing again.
				gobjmetaReferenceIds.add(lstrReffernceId); // add the id
				// Unload the child tables of this table
				writeXML(lstrReffernceId);
			}
		}
	}

	/**
	 * This method retrieves the DD_META_DRIVING_COLUMNS of a driving table
	 * @param lstrDrivingTableId
	 */
	public ArrayList getMetaDrivingColumn(String lstrDrivingTableId) 
	throws Exception {
		String lstrSql = ExportSQLLib.getStatement("dd_meta_driving_columns") + " WHERE DRIVING_META_TABLE_ID = '" + escapeSqlLiteral(lstrDrivingTableId) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * This method retrieves the AM_META_CONS_COLUMNS of a constraint
	 * @param lstrConstraintId
	 */
	public ArrayList getMetaConstraintColumn(String lstrConstraintId) 
	throws Exception {
		String lstrSql = ExportSQLLib.getStatement("am_meta_cons_columns") + " WHERE META_CONSTRAINT_ID = '" + escapeSqlLiteral(lstrConstraintId) + "'";
		return getEntries(lstrSql);
	}
	
	/**
	 * Get the DD_META_PROCESS_DRIVING_TABLES entries of a driving table
	 *
	 * @throws Exception Pass the Exception out to the method that called this.
	 */
	private ArrayList getProcessDrivingTbls(String drivingTblId)
	throws Exception {

		String lstrSql = ExportSQLLib.getStatement("dd_meta_process_driving_tables") + " where " +
		 " DRIVING_META_TABLE_ID = '" + escapeSqlLiteral(drivingTblId) + "'";
		return getEntries(lstrSql);
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String istrValue) {
		// Doubles single quotes, e.g. O'Neil becomes O''Neil. A null is returned as null, and
		// concatenation then puts the text null between the quotes.
		return (istrValue == null) ? null : istrValue.replace("'", "''");
	}
}
