/*
 * Deletes the subset-definition metadata rows whose ids are listed in an import file, including
 * driving tables, filter and truncate entries, constraints, columns, tables and schemas.
 * xaEntityRemove disables autocommit, registers element-to-attribute pairs with a FileScanner and
 * parses the file. It then calls executeDeleteStatement once per element. That method batches the
 * ids through getWhereClauses into IN lists and runs each delete via executeDelete. Any exception
 * rolls back and returns false; success returns true without committing.
 */
package com.vallaza.metadata.imp.subset;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class SubsetRemover {
	private AMLogging gobjLogger;
	private String gstrFilePath;
	private AMConnection gobjAMConn;
	private Statement gobjStmt = null;

	public SubsetRemover(String istrFilePath, AMLogging iobjLogger, AMConnection iobjAMConn) {
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}
	/**
	 * Builds IN-list bodies of at most 1000 literals, quoted only when isNumbers is false. For
	 * example, 1001 ids give one list of 1000 and one of a single id, and no ids give an empty
	 * result.
	 */
	private ArrayList getWhereClauses(ArrayList iobjElements, boolean isNumbers)
	// bool=0 need quotes.
	{
		Iterator lobjElements = iobjElements.iterator();

		ArrayList result = new ArrayList();
		String whereClause = "";
		String devidor = "";

		if (!isNumbers) {
			devidor = "'";
		}
		;
		int counter = 0;
		while (lobjElements.hasNext()) {
			counter++;
			// An empty running string means a new chunk is starting, so the first literal is
			// written without a leading comma.
			if (whereClause.equals("")) {
				whereClause = devidor + toLiteralValue((String) lobjElements.next(), isNumbers) + devidor;
			} else {
				whereClause = whereClause + "," + devidor + toLiteralValue((String) lobjElements.next(), isNumbers) + devidor;
			}
			;
			if (counter > 999) {
				result.add(whereClause);
				whereClause = "";
				counter = 0;
			}
			;
		}
		;
		if (!whereClause.equals("")) {
			result.add(whereClause);
		}
		;
		return result;
	}

	/**
	 * Numeric ids pass through BigDecimal, turning "0012" into 12 and throwing on anything
	 * non-numeric. Text values have single quotes doubled to stay inside the quoted literal.
	 */
	private String toLiteralValue(String istrValue, boolean isNumbers) {
		if (isNumbers) {
			return new BigDecimal(istrValue.trim()).toPlainString();
		}
		return istrValue.replace("'", "''");
	}
		
	
	/**
	 * Skips null or empty lists. Otherwise it issues one upper-cased DELETE per chunk, always as
	 * numeric literals, so a text id makes the removal fail.
	 */
	private void executeDeleteStatement (ArrayList iobjElementIds, String istrTableName, String istrTableId) throws Exception {
		if (!(iobjElementIds == null || iobjElementIds.size() == 0)) {
			ArrayList whereClauses = getWhereClauses(iobjElementIds, true);
			for (int i = 0; i < whereClauses.size(); i++){
				String lstrDeleteSql = "delete from " +
				istrTableName.toUpperCase() + " where " + istrTableId.toUpperCase() + " in (" + (String)whereClauses.get(i) + ")";
				gobjLogger.info("DELETE SQL: " + lstrDeleteSql); 
				this.executeDelete(lstrDeleteSql);							
			}
		}
	}
	
	private void closeStatement() {
		try {
			if (gobjStmt != null)
				gobjStmt.close();
		} catch (Exception e) {
			gobjLogger.error("Error closing Statement: " + e.getMessage());
		}
	}
	/**
	* Removes the subset metadata records listed in the file.
	*/
	public boolean xaEntityRemove() {
		try {
			gobjLogger.info("processing file: " + gstrFilePath);
			String lstrDeleteSql = null;
			/*
			 * Set AutoCommit(false)
			 */

			if (gobjAMConn.getConnection().getAutoCommit()) {
				gobjAMConn.getConnection().setAutoCommit(false);
			}

			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
			aefs.addElementToMonitor("productFamily", "product_family_id");
			aefs.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			aefs.addElementToMonitor("metaApplication", "meta_application_id");
			aefs.addElementToMonitor("metaTable", "meta_table_id");
			// Two elements share the driving_meta_table_id attribute, but their ids are deleted
			// from different tables further down.
			aefs.addElementToMonitor("metaProcessDrivingTable", "driving_meta_table_id");
			aefs.addElementToMonitor("metaTableColumn", "meta_column_id");
			aefs.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			aefs.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			aefs.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
			// The metaApplicationTable element is read through its meta_application_id attribute.
			aefs.addElementToMonitor("metaApplicationTable", "meta_application_id");
	        aefs.addElementToMonitor("metaFilterColumn", "meta_filter_column_id");
	        aefs.addElementToMonitor("metaTruncateTable", "meta_truncate_table_id");
	        aefs.addElementToMonitor("metaDisableConstraint", "disable_constraint_id");
	        aefs.addElementToMonitor("drivingMetaTable", "driving_meta_table_id");
	        aefs.addElementToMonitor("metaDrivingColumn", "driving_meta_column_id");

	        // these add the secondary tables. (end points).
			aefs.addElementToMonitor("referenceTable", "meta_table_id");
			aefs.addElementToMonitor("referenceTableColumn", "meta_column_id");
			aefs.addElementToMonitor("referenceTableConstraint", "meta_constraint_id");
			aefs.addElementToMonitor("referenceTableConstraintColumn", "meta_cons_column_id");
			aefs.addElementToMonitor("metaSchema", "meta_schema_id");

			// The document must be parsed after all elements are registered and before any id list
			// is read.
			aefs.parseDocument();
			
			// Delete order is fixed: driving, filter, truncate and disable-constraint rows first,
			// then constraint products, constraint columns, constraints, columns and tables, and
			// schemas last. An exception part way skips the remaining deletes.
			executeDeleteStatement(aefs.getElementAttributeValues("metaFilterColumn"), "dd_meta_filter_columns", "meta_filter_column_id");
	    	executeDeleteStatement(aefs.getElementAttributeValues("metaTruncateTable"), "dd_meta_truncate_tables", "meta_truncate_table_id");
	    	executeDeleteStatement(aefs.getElementAttributeValues("metaDisableConstraint"), "dd_meta_disable_constraints", "disable_constraint_id");
	    	executeDeleteStatement(aefs.getElementAttributeValues("metaDrivingColumn"), "dd_meta_driving_columns", "driving_meta_column_id");
	    	executeDeleteStatement(aefs.getElementAttributeValues("metaProcessDrivingTable"), "dd_meta_process_driving_tables", "driving_meta_table_id");
	    	executeDeleteStatement(aefs.getElementAttributeValues("drivingMetaTable"), "dd_meta_driving_tables", "driving_meta_table_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products", "meta_constraint_product_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns", "meta_cons_column_id");					
			// Reference ids go to the same table as the meta ids just before them, as a second
			// batch. An id in both lists matches no row the second time and deletes nothing.
			executeDeleteStatement(aefs.getElementAttributeValues("referenceTableConstraintColumn"), "am_meta_cons_columns", "meta_cons_column_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints", "meta_constraint_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("referenceTableConstraint"), "am_meta_constraints", "meta_constraint_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableColumn"), "am_meta_columns", "meta_column_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("referenceTableColumn"), "am_meta_columns", "meta_column_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTable"), "am_meta_tables", "meta_table_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("referenceTable"), "am_meta_tables", "meta_table_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaSchema"), "am_meta_schemas", "meta_schema_id");
		} catch (Exception e) {
			gobjLogger.error("Remove failed. " + e.getMessage());
			try {
				gobjAMConn.rollback();
			} catch (Exception e1) {
				gobjLogger.error("Rollback failed in XAEntityRemover. " + e1.getMessage());
			}
			return false;
		}

		closeStatement();
		return true;
	}
	/**
	 * Executes the SQL update.
	 */
	private void executeDelete(String istrSQL) throws Exception {
		// Each statement is created per delete and closed in finally. A failure is logged with the
		// SQL and file path and rethrown, and an error on close is rethrown too.
		Statement stmt = null;
		try {
			stmt = gobjAMConn.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, 1007);
			stmt.executeUpdate(istrSQL);

		} catch (Exception e) {
			gobjLogger.error("Error executing delete: " + e.getMessage());
			gobjLogger.error("Executed statement: " + istrSQL);
			gobjLogger.error("in file " + gstrFilePath);
			throw e;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				gobjLogger.error("Error closing Statement: " + ex.getMessage());
				throw ex;
			}
		}
	}
}
