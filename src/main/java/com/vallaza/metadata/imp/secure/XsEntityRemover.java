/*
 * Deletes from the database the masking and table-metadata rows whose ids appear in an import
 * file. xaEntityRemove turns off autocommit and has a FileScanner collect the id attribute of each
 * monitored element. It then deletes option parameter values one rule at a time, and runs batched
 * IN-list deletes per table through executeDeleteStatement, getWhereClauses and executeDelete. Any
 * exception rolls back the connection and returns false. On success the transaction is left open
 * and true is returned.
 */
package com.vallaza.metadata.imp.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class XsEntityRemover {
	private AMLogging gobjLogger;
	private String gstrFilePath;
	private AMConnection gobjAMConn;
	private Statement gobjStmt = null;

	public XsEntityRemover(String istrFilePath, AMLogging iobjLogger, AMConnection iobjAMConn) {
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}
	/**
	 * Splits the id strings into comma-separated lists of at most 1000 literals each, wrapping
	 * each literal in single quotes when isNumbers is false. For 2500 ids the counter reaches 1000
	 * twice, giving lists of 1000, 1000 and 500 entries. An empty input gives an empty result.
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
			if (whereClause.equals("")) {
				whereClause = devidor + toLiteralValue((String) lobjElements.next(), isNumbers) + devidor;
			} else {
				whereClause = whereClause + "," + devidor + toLiteralValue((String) lobjElements.next(), isNumbers) + devidor;
			}
			;
			// Flushing right after the 1000th element caps every IN list at 1000 entries and
			// restarts the comma logic for the next chunk.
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
	 * Numbers are normalised through BigDecimal, so " 007 " becomes 7 and 1E+3 becomes 1000. A
	 * non-numeric string throws NumberFormatException, which aborts the whole removal. Text has
	 * each quote doubled, so O'Neil becomes O''Neil.
	 */
	private String toLiteralValue(String istrValue, boolean isNumbers) {
		if (isNumbers) {
			return new BigDecimal(istrValue.trim()).toPlainString();
		}
		return istrValue.replace("'", "''");
	}
		
	
	/**
	 * A null or empty id list issues no SQL; otherwise one delete per chunk is logged and run,
	 * with ids always treated as numbers.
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
	* Removes all Entity, Mask Rule Set, Mask Rule, Mask Cascade  records.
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
			aefs.addElementToMonitor("entity", "entity_id");
			aefs.addElementToMonitor("ruleSet", "mask_rule_set_id");
			aefs.addElementToMonitor("rule", "mask_rule_id");
			aefs.addElementToMonitor("maskCascade", "mask_cascade_id");
			aefs.addElementToMonitor("metaTable", "meta_table_id");
			aefs.addElementToMonitor("metaTableColumn", "meta_column_id");
			aefs.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			aefs.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			aefs.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
			aefs.addElementToMonitor("productFamily", "product_family_id");
			aefs.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			aefs.addElementToMonitor("metaApplication", "meta_application_id");
			
			aefs.parseDocument();
			aefs.getElementAttributeValues("entity");
			
			// Each rule id is parsed as a long, so a non-numeric value throws and rolls back.
			// Option parameter values are deleted per rule before the rule rows themselves are
			// deleted further down.
			ArrayList ruleIds = aefs.getElementAttributeValues("rule");
			for (int i = 0; i < ruleIds.size(); i++) {
				long ruleId = Long.parseLong((String)ruleIds.get(i));
				lstrDeleteSql = "delete from XS_MASK_OPTION_PARAM_VALUES where MASK_RULE_ID = " + ruleId;
				executeDelete(lstrDeleteSql);							
			}
			
			// Tables are emptied in this fixed sequence; a failure part way stops the remaining
			// deletes.
			executeDeleteStatement(aefs.getElementAttributeValues("maskCascade"), "xs_mask_cascades", "mask_cascade_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("rule"), "xs_mask_rules", "mask_rule_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("ruleSet"), "xs_mask_rule_sets", "mask_rule_set_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("entity"), "xs_entities", "entity_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products", "meta_constraint_product_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns", "meta_cons_column_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints", "meta_constraint_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableColumn"), "am_meta_columns", "meta_column_id");					
			executeDeleteStatement(aefs.getElementAttributeValues("metaTable"), "am_meta_tables", "meta_table_id");					
			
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
		// Each delete gets its own statement, closed in finally. Errors are logged with the SQL
		// and file path and then rethrown, so the caller rolls back.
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
