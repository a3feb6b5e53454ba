/*
 * Deletes metadata rows from the database for every id listed in an extractor XML file. Each
 * remove method turns autocommit off, has FileScanner collect chosen attribute values per element
 * name, then issues DELETE statements through executeDelete, one statement per call. Bulk tables
 * go through executeDeleteStatement, which uses getWhereClauses to split ids into IN lists of at
 * most 1000 numeric literals. Entity rows are removed one id at a time, children before parents.
 * Any failure rolls back the connection and makes the method return false.
 */
package com.vallaza.metadata.imp.partition;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a utility class that is used to delete entity information from the
 * database. The input is an entity extractor file.
 * 
 * 
 */
public class XPEntityRemover {

	/**
	 * Receives every error and progress message, including those from executeDelete and
	 * closeStatement.
	 */
	private AMLogging gobjLogger = null;
	private String gstrFilePath = null;
	private AMConnection gobjAMConn = null;
	/**
	 * Shared statement that closeStatement closes at the end of a successful removal;
	 * executeDelete uses its own local statement instead.
	 */
	private Statement gobjStmt = null;
	private boolean isXMLEntity = false;

	/**
	 * Constructor that takes the input XML file.
	 * 
	 * @param istrFilePath
	 */
	public XPEntityRemover(String istrFilePath, AMLogging iobjLogger,
			AMConnection iobjAMConn) {
		// Only stores its inputs; the file is not read and no SQL runs until a remove method is
		// called.
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}

	/**
	 * This method will build the "IN" parsed list into blocks of 1000
	 * 
	 * @param iobjElements
	 * @return
	 */
	private ArrayList getWhereClauses(ArrayList iobjElements, boolean isNumbers) {
		// Builds comma-joined value lists of at most 1000 entries each, e.g. 2500 ids give three
		// strings of 1000, 1000 and 500 values, and an empty input gives an empty result.
		Iterator lobjElements = iobjElements.iterator();
		ArrayList result = new ArrayList();
		String whereClause = "";
		String devidor = "";

		// Text values are wrapped in single quotes, while numbers go in bare.
		if (isNumbers == false) {
			devidor = "'";
		}

		int counter = 0;

		while (lobjElements.hasNext()) {
			counter++;

			String lstrValue = (String) lobjElements.next();
			if (isNumbers) {
				// Numbers are normalised by BigDecimal, so a value that is not numeric throws here
				// and aborts the whole removal.
				lstrValue = toNumericLiteral(lstrValue);
			} else {
				// Doubling embedded quotes keeps a text value inside its literal, e.g. O'Neil
				// becomes 'O''Neil'.
				lstrValue = lstrValue.replace("'", "''");
			}

			if (whereClause.equals("")) {
				whereClause = devidor + lstrValue
						+ devidor;
			} else {
				whereClause += "," + devidor
						+ lstrValue + devidor;
			}

			// the limit of the where IN clause is 1000
			if (counter > 999) {
				result.add(whereClause);
				whereClause = "";
				counter = 0;
			}
		}
		// will catch remainders
		if (whereClause.equals("") == false) {
			result.add(whereClause);
		}
		return result;
	}

	/**
	 * Converts an id value to a plain numeric SQL literal.
	 * 
	 * @param istrValue
	 * @return the numeric literal
	 */
	private String toNumericLiteral(String istrValue) {
		// Trims and reprints the value in plain notation, e.g. " 007 " gives "7" and "1E+3" gives
		// "1000"; a null value fails on trim and text fails in the BigDecimal constructor.
		return new BigDecimal(istrValue.trim()).toPlainString();
	}

	/**
	 * This method will correctly build the parameter IN () list for use in the
	 * concatenated sql delete string.
	 * 
	 * @param iobjElementIds
	 * @param istrTableName
	 * @param istrTableId
	 * @throws Exception
	 */
	private void executeDeleteStatement(ArrayList iobjElementIds,
			String istrTableName, String istrTableId) throws Exception {

		// A null or empty id list issues no SQL, so element kinds absent from the file are simply
		// skipped.
		if ((iobjElementIds == null) || (iobjElementIds.size() == 0)) {
			return;
		}

		ArrayList lobjWhereClauses = getWhereClauses(iobjElementIds, true);
		String lstrDeleteSql;

		for (int i = 0; i < lobjWhereClauses.size(); i++) {
			// Runs one DELETE per chunk with the names upper-cased, e.g. ids 3 and 4 for
			// xa_tables/table_id give DELETE FROM XA_TABLES WHERE TABLE_ID IN (3,4).
			lstrDeleteSql = "DELETE FROM " + istrTableName.toUpperCase()
					+ " WHERE " + istrTableId.toUpperCase() + " IN " + "("
					+ (String) lobjWhereClauses.get(i) + ")";

			System.out.println("DELETE SQL: " + lstrDeleteSql);
			executeDelete(lstrDeleteSql);
		}
	}

	/**
	 * Close an open statement if there is one
	 * 
	 */
	private void closeStatement() {
		try {
			if (gobjStmt != null) {
				gobjStmt.close();
			}
		} catch (Exception e) {
			// A close failure is only logged, so the caller's success result still stands.
			gobjLogger.error("Error closing Statement: " + e.getMessage());
		}
	}
	
	/**
	 * Deletes the entity constraints of the entities in the file.
	 * 
	 * @return true on success, false if the removal failed
	 */
	public boolean xaXMLEntityRemove() {
		try {
			gobjLogger.info("processing file: " + gstrFilePath);
			String lstrDeleteSql = null;

			// turn autocommit off if it is on
			if (gobjAMConn.getConnection().getAutoCommit()) {
				gobjAMConn.getConnection().setAutoCommit(false);
			}

			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);

			// register elements and attributes that need to retrieved during
			// parsing
			aefs.addElementToMonitor("entity", "entity_id");
			// Must follow the addElementToMonitor call, since only registered element/attribute
			// pairs are collected while parsing.
			aefs.parseDocument();

			/*
			 * Delete the XP_ENTITY_CONSTRAINTS for XML Lists
			 */
			ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
			long lintEntityId;
			
			for (int i = 0; i < lobjEntityIds.size(); i++) {
				// Parsing to long both validates the id and keeps the concatenated SQL numeric; a
				// non-numeric id throws and leads to rollback.
				lintEntityId = Long.parseLong((String) lobjEntityIds.get(i));
				
				lstrDeleteSql = "DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = "
					+ lintEntityId;
				executeDelete(lstrDeleteSql);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			try {
				// Rolls back every delete made so far in this call; if the rollback itself fails,
				// that is logged and false is still returned.
				gobjAMConn.rollback();
			} catch (Exception ex) {
				gobjLogger.error("Rollback failed in XAEntityRemover. "
						+ ex.getMessage());
			}
			return false;
		}
		closeStatement();
		return true;
	}

	/**
	 * Process a file.
	 * 
	 * @return true on success, false if the removal failed
	 */

	public boolean xaEntityRemove() {
		try {
			gobjLogger.info("processing file: " + gstrFilePath);
			String lstrDeleteSql = null;

			// turn autocommit off if it is on
			if (gobjAMConn.getConnection().getAutoCommit()) {
				gobjAMConn.getConnection().setAutoCommit(false);
			}

			// Reads the same file as xaXMLEntityRemove but registers many more element kinds, each
			// mapped to the attribute holding its id.
			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);

			// register elements and attributes that need to retrieved during
			// parsing
			aefs.addElementToMonitor("schema", "schema_id");
			aefs.addElementToMonitor("table", "table_id");
			aefs.addElementToMonitor("entity", "entity_id");
			aefs.addElementToMonitor("lovTable", "lov_table_id");
			aefs.addElementToMonitor("lovColumn", "lov_column_id");
			aefs.addElementToMonitor("lov", "lov_id");
			aefs.addElementToMonitor("metaSqlStatement", "meta_sql_statement_id");
			aefs.addElementToMonitor("xaApplication", "application_id");

			aefs.addElementToMonitor("productFamily", "product_family_id");
			aefs.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			aefs.addElementToMonitor("metaApplication", "meta_application_id");
			aefs.addElementToMonitor("metaSchema", "meta_schema_id");
			aefs.addElementToMonitor("metaTable", "meta_table_id");
			aefs.addElementToMonitor("metaTableColumn", "meta_column_id");
			aefs.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			aefs.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			aefs.addElementToMonitor("metaTableConstraintProduct",
					"meta_constraint_product_id");
			// Uses the same attribute name as metaApplication, so these values are application ids
			// that feed the AM_META_APPLICATION_TABLES deletes at the end.
			aefs.addElementToMonitor("metaApplicationTable", "meta_application_id");
			
			aefs.addElementToMonitor("xmlLookup", "lookup_id");
			aefs.addElementToMonitor("xmlLookupDisplayColumn", "lookup_column_id");
			
			aefs.addElementToMonitor("annotation", "annotation_id");
			aefs.addElementToMonitor("xmlEntity", "entity_id");	
			aefs.addElementToMonitor("xmlEntityParam", "entity_param_id");
			
			aefs.addElementToMonitor("refColumn", "ref_column_id");
			aefs.addElementToMonitor("refDisplayColumn", "ref_display_column_id");

			// parse the document and build the required collections
			aefs.parseDocument();

			executeDeleteStatement(aefs.getElementAttributeValues("schema"),
					"XA_SCHEMAS", "schema_id");

			executeDeleteStatement(aefs.getElementAttributeValues("table"),
					"XA_TABLES", "table_id");

			executeDeleteStatement(aefs.getElementAttributeValues("lovTable"),
					"AM_LOV_TABLES", "lov_table_id");

			executeDeleteStatement(aefs.getElementAttributeValues("lovColumn"),
					"AM_LOV_COLUMNS", "lov_column_id");

			executeDeleteStatement(aefs.getElementAttributeValues("lov"),
					"AM_LOVS", "lov_id");

			executeDeleteStatement(
					aefs.getElementAttributeValues("metaSqlStatement"),
					"AM_META_SQL_STATEMENTS", "meta_sql_statement_id");
			
			/*
			 * Delete the dependent rows of every entity, then the entity itself
			 */
			
			ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
			long lintEntityId;
			
			// For each entity, the rows that point to it are removed first and the XA_ENTITIES row
			// last.
			for (int i = 0; i < lobjEntityIds.size(); i++) {
				lintEntityId = Long.parseLong((String) lobjEntityIds.get(i));
				
				// This subquery joins through XA_SQL_XREF_MAPPINGS and XA_INTERIMS, so it has to
				// run before either of those tables is cleared for the entity, or it would match
				// nothing.
				lstrDeleteSql = "DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN (SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = "
						+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				lstrDeleteSql = "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = "
						+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);

				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = "
						+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = "
					+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = "
					+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				// Interims are deleted only after the four statements above, whose subqueries find
				// their rows through XA_INTERIMS.ENTITY_ID.
				lstrDeleteSql = "DELETE FROM XA_INTERIMS WHERE ENTITY_ID ="
						+ lintEntityId;
				executeDelete(lstrDeleteSql);			
				

				lstrDeleteSql = "DELETE FROM XP_ENTITY_TABLES WHERE ENTITY_ID ="	+ lintEntityId;
				executeDelete(lstrDeleteSql);

				lstrDeleteSql = "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID ="	+ lintEntityId;
				executeDelete(lstrDeleteSql);

				// Security cross references are found through XA_ENTITY_PARAMS, so they go before
				// the params delete below.
				lstrDeleteSql = "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = "
						+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID ="
						+ lintEntityId;
				executeDelete(lstrDeleteSql);
				
				// Same pattern: parameters of extension columns are located through
				// XA_ENTITY_TABLE_EXT_COLS before that table is cleared.
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = "
						+ lintEntityId + ")";
				executeDelete(lstrDeleteSql);

				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID =  "
						+ lintEntityId;
				executeDelete(lstrDeleteSql);

				lstrDeleteSql = "DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID =  "
						+ lintEntityId;
				executeDelete(lstrDeleteSql);

				lstrDeleteSql = "DELETE FROM XA_ENTITIES WHERE ENTITY_ID = "
						+ lintEntityId;
				executeDelete(lstrDeleteSql);
			}

			executeDeleteStatement(
					aefs.getElementAttributeValues("xaApplication"),
					"xa_applications", "application_id");
			
			executeDeleteStatement(
					aefs.getElementAttributeValues("xmlEntity"),
					"xml_entities", "entity_id");
			
			executeDeleteStatement(
					aefs.getElementAttributeValues("xmlEntityParam"),
					"xml_entity_params", "entity_param_id");
			
			executeDeleteStatement(
					aefs.getElementAttributeValues("xmlLookup"),
					"xml_lookups", "lookup_id");
			
			executeDeleteStatement(
					aefs.getElementAttributeValues("xmlLookupDisplayColumn"),
					"xml_lookup_display_columns", "lookup_column_id");

			// The meta model is cleared in the order constraint products, constraint columns,
			// constraints, columns, tables, schemas.
			executeDeleteStatement(
					aefs
							.getElementAttributeValues("metaTableConstraintProduct"),
					"am_meta_constraint_products",
					"meta_constraint_product_id");

			executeDeleteStatement(aefs
					.getElementAttributeValues("metaTableConstraintColumn"),
					"am_meta_cons_columns", "meta_cons_column_id");

			executeDeleteStatement(aefs
					.getElementAttributeValues("metaTableConstraint"),
					"am_meta_constraints", "meta_constraint_id");

			executeDeleteStatement(aefs
					.getElementAttributeValues("metaTableColumn"),
					"am_meta_columns", "meta_column_id");

			executeDeleteStatement(aefs.getElementAttributeValues("metaTable"),
					"am_meta_tables", "meta_table_id");

			executeDeleteStatement(
					aefs.getElementAttributeValues("metaSchema"),
					"am_meta_schemas", "meta_schema_id");
			
			// annotations
			executeDeleteStatement(aefs.getElementAttributeValues("annotation"),
					"am_annotations", "annotation_id");
			
			// get the product family version id from the file
			String lstrProductFamilyVersionId = "0";
			List pfvs = aefs.getElementAttributeValues("productFamilyVersion");
			if (pfvs.size() > 0) {
				lstrProductFamilyVersionId = (String) pfvs.get(0);
			}
			//AM_META_APPLICATION_TABLES
			String lstrMetaApplicationId = "";
			List mas = aefs.getElementAttributeValues("metaApplication");
			if (mas.size() > 0) {
				// Only checked for being non-empty below; inside the loop the variable is reused
				// for each metaApplicationTable id.
				lstrMetaApplicationId = (String) mas.get(0);
			}
			int j = 0;
			// Reuses the metaTable ids, already deleted from am_meta_tables above, to limit which
			// application-table links are removed.
			ArrayList lobjWhereClauses = getWhereClauses(aefs.getElementAttributeValues("metaTable"), true);
			// The link deletes run only if the file has a metaApplication element and at least one
			// metaTable id.
			if((!lstrMetaApplicationId.equals("")) && (!lstrProductFamilyVersionId.equals("")) && (lobjWhereClauses.size() > 0)){
				// Every metaApplicationTable id is paired with every chunk, e.g. 2 ids and 1500
				// meta tables give 2 × 2 = 4 DELETE statements.
				while(j < aefs.getElementAttributeValues("metaApplicationTable").size()){
					lstrMetaApplicationId = toNumericLiteral((String) aefs.getElementAttributeValues("metaApplicationTable").get(j));
					
					for (int i = 0; i < lobjWhereClauses.size(); i++) {
						lstrDeleteSql = "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID = " +
						lstrMetaApplicationId + " AND PRODUCT_FAMILY_VERSION_ID = " + toNumericLiteral(lstrProductFamilyVersionId)
						+ " AND META_TABLE_ID IN (" + (String) lobjWhereClauses.get(i) + ")";
						executeDelete(lstrDeleteSql);
					}	
					j++;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			try {
				gobjAMConn.rollback();
			} catch (Exception ex) {
				gobjLogger.error("Rollback failed in XAEntityRemover. "
						+ ex.getMessage());
			}
			return false;
		}
		closeStatement();
		return true;
	}

	/**
	 * Execute a delete statement.
	 * 
	 * @param istrSQL
	 * @throws Exception
	 */
	private void executeDelete(String istrSQL) throws Exception {
		Statement stmt = null;
		try {
			// A fresh statement per call keeps each delete independent; it still runs on the
			// shared connection, so it joins the transaction left open by the caller.
			stmt = gobjAMConn.getConnection().createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			stmt.executeUpdate(istrSQL);
		} catch (Exception e) {
			gobjLogger.error("Error executing delete: " + e.getMessage());
			gobjLogger.error("Executed statement: " + istrSQL);
			gobjLogger.error("in file " + gstrFilePath);
			// Rethrowing after logging the SQL and file makes the calling remove method roll back
			// and return false.
			throw e;
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e2) {
				gobjLogger.error("Error closing Statement: " + e2.getMessage());
				// A close failure is rethrown as well; if the delete already failed, this
				// exception propagates in place of the original.
				throw e2;
			}
		}
	}

	/**
	 * Standalone run: opens a JDBC connection, wraps it for the remover, logs to the console,
	 * removes the entities of one fixed file and closes the connection.
	 */
	public static void main(String[] args) {
		try {
			Class.forName("oracle.jdbc.OracleDriver");

			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:DEHOME", "USERNAME", "PASSWORD");
			AMConnection amConn = new AMConnection(conn);
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter();

			XPEntityRemover xer = new XPEntityRemover("C:\\EntityExtractor.xml", lobjLogger, amConn);
			// The boolean result is ignored here, so a failed removal is visible only through the
			// logger output.
			xer.xaEntityRemove();

			conn.close();
			System.out.println("Finished.");
		} catch (Exception e) {
			System.out.println("Error in Main AM EntityMover class. :"
					+ e.getMessage());
		}
	}

	public boolean isXMLEntity() {
		return isXMLEntity;
	}

	public void setXMLEntity(boolean isXMLEntity) {
		this.isXMLEntity = isXMLEntity;
	}

}
