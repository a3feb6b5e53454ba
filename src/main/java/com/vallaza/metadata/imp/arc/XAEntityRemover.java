/*
 * Deletes metadata rows from the database for the ids listed in an XML export file. A FileScanner
 * is told which element and attribute pairs to collect, parses the file once, and then hands back
 * the collected id strings for each element name. Each id list becomes DELETE statements that
 * executeDelete runs on one shared connection with auto-commit switched off. A failed delete is
 * logged and rethrown, and the public method then rolls back and returns false. Nothing in this
 * class commits, so the deletes stay pending on the connection after a run that succeeds.
 */
package com.vallaza.metadata.imp.arc;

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
 * Holds the file path, logger and connection for one removal run. xaEntityRemove clears the full
 * set of listed elements, while xaXMLEntityRemove clears only the reference tables and constraints
 * of each entity.
 */
public class XAEntityRemover {

    /**
     * Receives progress messages and every error, including the failing SQL text and the file
     * path.
     */
    private AMLogging gobjLogger;
    private String gstrFilePath;
    /**
     * Wraps the JDBC connection; every delete and the rollback on failure go through it.
     */
    private AMConnection gobjAMConn;
    /**
     * Closed by closeStatement at the end of a successful run; each delete itself opens and closes
     * its own statement in executeDelete.
     */
    private Statement gobjStmt = null;
    /**
     * Flag read and written only through isXMLEntity and setXMLEntity; it starts false.
     */
    private boolean isXMLEntity = false;

    public XAEntityRemover(String istrFilePath, AMLogging iobjLogger, AMConnection iobjAMConn) {
        gstrFilePath = istrFilePath;
        gobjLogger = iobjLogger;
        gobjAMConn = iobjAMConn;
    }

    /**
     * Joins the values into comma-separated lists for an SQL IN clause, at most 1000 values per
     * list. For example, 2500 ids give three lists of 1000, 1000 and 500 values. An empty input
     * gives an empty result, so the callers run no statement.
     */
    private ArrayList getWhereClauses(ArrayList iobjElements, boolean isNumbers) {
        Iterator lobjElements = iobjElements.iterator();
        ArrayList result = new ArrayList();
        String whereClause = "";
        String devidor = "";
        // Text values are wrapped in single quotes, while numeric values are written bare.
        if (!isNumbers) {
            devidor = "'";
        }

        int counter = 0;

        while (lobjElements.hasNext()) {
            counter++;
            String lstrValue = (String) lobjElements.next();
            if (isNumbers) {
                // Normalizes each number and throws on a value that is not numeric, so no such
                // text reaches the SQL.
                lstrValue = toNumericLiteral(lstrValue);
            }
            else {
                // Doubles embedded quotes, so O'Neil becomes 'O''Neil' inside the quoted literal.
                lstrValue = lstrValue.replace("'", "''");
            }
            if (whereClause.equals("")) {
                whereClause = devidor + lstrValue + devidor;
            }
            else {
                whereClause += "," + devidor + lstrValue + devidor;
            }

            // start a new clause after every 1000 values
            if (counter > 999) {
                result.add(whereClause);
                whereClause = "";
                counter = 0;
            }
        }

        // Keeps the last, partly filled chunk. The check skips it when the count was an exact
        // multiple of 1000.
        if (!whereClause.equals(""))
            result.add(whereClause);

        return result;
    }

    /**
     * Trims the value, parses it as a BigDecimal and prints it without exponent. For example, "
     * 1E3 " becomes "1000" and " 42 " becomes "42". Text that is not numeric throws
     * NumberFormatException, which fails the whole removal.
     */
    private String toNumericLiteral(String istrValue) {
        return new BigDecimal(istrValue.trim()).toPlainString();
    }

    /**
     * Deletes every row whose id column matches one of the given ids, running one statement per
     * chunk of up to 1000 ids. Table and column names are upper-cased, so the lower-case names
     * passed in by callers refer to the same tables. Any failure propagates to the caller.
     */
    private void executeDeleteStatement(ArrayList iobjElementIds, String istrTableName, String istrTableId) throws Exception {
        if (iobjElementIds == null || iobjElementIds.size() == 0)
            return;
        
        ArrayList whereClauses = getWhereClauses(iobjElementIds, true);
         for (int i = 0; i < whereClauses.size(); i++) {
            String lstrDeleteSql = "DELETE FROM " + istrTableName.toUpperCase() + " WHERE " + istrTableId.toUpperCase() +
                " IN (" + (String) whereClauses.get(i) + ")";
            executeDelete(lstrDeleteSql);
        }
    }

    /**
     * Errors while closing are only logged, so a run that has already succeeded still returns
     * true.
     */
    private void closeStatement() {
        try {
            if (gobjStmt != null) {
                gobjStmt.close();
            }
        }
        catch (Exception e) {
            gobjLogger.error("Error closing Statement: " + e.getMessage());
        }
    }

    /**
     * Removes only the XA_ENTITY_REF_TABLES and XA_ENTITY_CONSTRAINTS rows of each entity listed
     * in the file. Returns true when all deletes ran. On any error it returns false after rolling
     * back.
     */
    public boolean xaXMLEntityRemove() {
        try {
            gobjLogger.info("processing file: " + gstrFilePath);
            String lstrDeleteSql = null;
            // Turning off auto-commit keeps all the deletes of this run in one transaction, so the
            // rollback below can undo them together.
            if (gobjAMConn.getConnection().getAutoCommit()) {
                gobjAMConn.getConnection().setAutoCommit(false);
            }
            FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
            aefs.addElementToMonitor("entity", "entity_id");
            aefs.parseDocument();
            ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
            for (int i = 0; i < lobjEntityIds.size(); i++) {
                // An entity_id that is not a whole number throws here, which lands in the catch
                // block and rolls back the deletes already made.
                long lintEntityId = Long.parseLong((String) lobjEntityIds.get(i));
                lstrDeleteSql = "DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = " + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = " + lintEntityId;
                executeDelete(lstrDeleteSql);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            gobjLogger.error("Remove failed. " + e.getMessage());
            try {
                gobjAMConn.rollback();
            }
            catch (Exception ex) {
                gobjLogger.error("Rollback failed in XAEntityRemover. " + ex.getMessage());
            }
            return false;
        }
        closeStatement();
        return true;
    }

    /**
     * Removes every kind of metadata listed in the file, entity by entity and table by table. The
     * rows are deleted in a fixed order, and any failure rolls back the whole run and returns
     * false.
     */
    public boolean xaEntityRemove() {

        try {
            gobjLogger.info("processing file: " + gstrFilePath);
            String lstrDeleteSql = null;
            if (gobjAMConn.getConnection().getAutoCommit()) {
                gobjAMConn.getConnection().setAutoCommit(false);
            }

            // Each element name is paired with the attribute that holds its id. Every pair must be
            // registered before parseDocument, because only registered pairs are collected.
            FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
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
            aefs.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
            aefs.addElementToMonitor("metaApplicationTable", "meta_application_id");
            aefs.addElementToMonitor("xmlLookup", "lookup_id");
            aefs.addElementToMonitor("xmlLookupDisplayColumn", "lookup_column_id");
            aefs.addElementToMonitor("annotation", "annotation_id");
            aefs.addElementToMonitor("xmlEntity", "entity_id");
            aefs.addElementToMonitor("xmlEntityParam", "entity_param_id");
            aefs.addElementToMonitor("refColumn", "ref_column_id");
            aefs.addElementToMonitor("refDisplayColumn", "ref_display_column_id");
            aefs.parseDocument();


            // Simple tables are cleared by id lists first; each call does nothing when the file
            // has no element of that kind.
            executeDeleteStatement(aefs.getElementAttributeValues("schema"), "XA_SCHEMAS", "schema_id");
            executeDeleteStatement(aefs.getElementAttributeValues("table"), "XA_TABLES", "table_id");
            executeDeleteStatement(aefs.getElementAttributeValues("lovTable"), "AM_LOV_TABLES",
                                   "lov_table_id");
            executeDeleteStatement(aefs.getElementAttributeValues("lovColumn"), "AM_LOV_COLUMNS",
                                   "lov_column_id");
            executeDeleteStatement(aefs.getElementAttributeValues("lov"), "AM_LOVS", "lov_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaSqlStatement"), "AM_META_SQL_STATEMENTS", "meta_sql_statement_id");
            executeDeleteStatement(aefs.getElementAttributeValues("refColumn"), "xa_ref_columns", "ref_column_id");
            executeDeleteStatement(aefs.getElementAttributeValues("refDisplayColumn"), "xa_ref_display_columns",
                                   "ref_display_column_id");
            ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
               
            // For each entity, rows are deleted through subqueries on XA_INTERIMS,
            // XA_ENTITY_PARAMS and XA_ENTITY_TABLE_EXT_COLS. Those subqueries must run before
            // their source rows are deleted, otherwise they would match nothing and leave the
            // dependent rows behind.
            for (int i = 0; i < lobjEntityIds.size(); i++) {
                long lintEntityId = Long.parseLong((String) lobjEntityIds.get(i));
                
                // Mapping parameters are reached through two joins, so they go before
                // XA_SQL_XREF_MAPPINGS, which this subquery reads.
                lstrDeleteSql = "DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN " +
                    "(SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi " +
                    "WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = " + lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN " +
                    "(SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                
                lstrDeleteSql = "DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN " +
                    "(SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN " +
                    "(SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN " +
                    "(SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                
                lstrDeleteSql = "DELETE FROM XA_INTERIMS WHERE ENTITY_ID =" + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID =" + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID =" + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql =
                        "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = " +
                        lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                lstrDeleteSql = "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID =" + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql =
                        "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = " +
                        lintEntityId + ")";
                executeDelete(lstrDeleteSql);
                lstrDeleteSql =
                        "DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID =  " + lintEntityId;
                executeDelete(lstrDeleteSql);
                lstrDeleteSql =
                        "DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID =  " + lintEntityId;
                executeDelete(lstrDeleteSql);
                // The entity row itself is deleted last, after every row that the statements above
                // find by its ENTITY_ID.
                lstrDeleteSql = "DELETE FROM XA_ENTITIES WHERE ENTITY_ID = " + lintEntityId;
                executeDelete(lstrDeleteSql);
            }

            executeDeleteStatement(aefs.getElementAttributeValues("xaApplication"), "xa_applications",
                                   "application_id");
            executeDeleteStatement(aefs.getElementAttributeValues("xmlEntity"), "xml_entities",
                                   "entity_id");
            executeDeleteStatement(aefs.getElementAttributeValues("xmlEntityParam"),
                                   "xml_entity_params", "entity_param_id");
            executeDeleteStatement(aefs.getElementAttributeValues("xmlLookup"), "xml_lookups",
                                   "lookup_id");
            executeDeleteStatement(aefs.getElementAttributeValues("xmlLookupDisplayColumn"),
                                   "xml_lookup_display_columns", "lookup_column_id");
            // Meta rows are cleared in order from constraint products through columns and tables
            // to schemas.
            executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintProduct"),
                                   "am_meta_constraint_products", "meta_constraint_product_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintColumn"),
                                   "am_meta_cons_columns", "meta_cons_column_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraint"),
                                   "am_meta_constraints", "meta_constraint_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaTableColumn"),
                                   "am_meta_columns", "meta_column_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaTable"), "am_meta_tables",
                                   "meta_table_id");
            executeDeleteStatement(aefs.getElementAttributeValues("metaSchema"), "am_meta_schemas",
                                   "meta_schema_id");
            executeDeleteStatement(aefs.getElementAttributeValues("annotation"), "am_annotations", "annotation_id");

            // Defaults to "0" when the file has no productFamilyVersion element, so the
            // application-table delete can still run. Only the first listed value is used.
            String lstrProductFamilyVersionId = "0";

            List pfvs = aefs.getElementAttributeValues("productFamilyVersion");
            
            if (pfvs.size() > 0)
            	lstrProductFamilyVersionId = (String) pfvs.get(0);
            // Only the first metaApplication id is taken, and it serves just as a gate. When it is
            // empty, no application-table rows are deleted.
            String lstrMetaApplicationId = "";
            List mas = aefs.getElementAttributeValues("metaApplication");
            if (mas.size() > 0)
            	lstrMetaApplicationId = (String) mas.get(0);
            // The same metaTable chunks feed the application-table deletes below. With no
            // metaTable ids the list is empty and the whole block is skipped.
            ArrayList lobjWhereClauses = getWhereClauses(aefs.getElementAttributeValues("metaTable"), true);

            if (!lstrMetaApplicationId.equals("") && !lstrProductFamilyVersionId.equals("") &&
                lobjWhereClauses.size() > 0) {

                // Each metaApplicationTable id replaces the gate value and is paired with every
                // chunk. For example, 2 ids and 1500 meta tables give 2 × 2 = 4 deletes.
                for (int j = 0; j < aefs.getElementAttributeValues("metaApplicationTable").size(); j++) {
                
                    lstrMetaApplicationId = (String)aefs.getElementAttributeValues("metaApplicationTable").get(j);
                 
                    for (int i = 0; i < lobjWhereClauses.size(); i++) {
                        // Both ids pass through toNumericLiteral, so a value that is not numeric
                        // throws before any SQL is built.
                        lstrDeleteSql =
                                "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID = " +
                                toNumericLiteral(lstrMetaApplicationId) + " AND PRODUCT_FAMILY_VERSION_ID = " +
                                toNumericLiteral(lstrProductFamilyVersionId) + " AND META_TABLE_ID IN (" +
                                (String)lobjWhereClauses.get(i) + ")";
                        executeDelete(lstrDeleteSql);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            gobjLogger.error("Remove failed. " + e.getMessage());
            try {
                gobjAMConn.rollback();
            }
            catch (Exception ex) {
                gobjLogger.error("Rollback failed in XAEntityRemover. " + ex.getMessage());
            }
            return false;
        }
        closeStatement();
        return true;
    }

    /**
     * Runs one SQL statement on a new Statement and always closes that statement. On failure it
     * logs the message, the SQL and the file path, then rethrows so that the calling method rolls
     * back.
     */
    private void executeDelete(String istrSQL) throws Exception {
        Statement stmt = null;
        try {
            stmt =
                    gobjAMConn.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt.executeUpdate(istrSQL);
        }
        catch (Exception e) {
            gobjLogger.error("Error executing delete: " + e.getMessage());
            gobjLogger.error("Executed statement: " + istrSQL);
            gobjLogger.error("in file " + gstrFilePath);
            throw e;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {
                gobjLogger.error("Error closing Statement: " + e.getMessage());
                // An exception thrown here leaves the finally block, so it replaces any exception
                // already in flight from executeUpdate.
                throw e;
            }
        }
    }

    /**
     * Runs a full removal from the command line against a fixed connection and file path. It
     * prints "Finished." once the connection has been closed.
     */
    public static void main(String[] arg) {
        try {
            // Loads the Oracle JDBC driver class so that DriverManager can open the thin-driver
            // URL below.
            Class.forName("oracle.jdbc.OracleDriver");
            Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:DEHOME", "amtest", "PASSWORD");
            AMConnection amConn = new AMConnection(conn);
            AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
            lobjLogger.addConsoleWriter();
            XAEntityRemover xer = new XAEntityRemover("C:\\EntityExtractor.xml", lobjLogger, amConn);
            // The connection is closed right after the call without a commit.
            xer.xaEntityRemove();
            conn.close();
            System.out.println("Finished.");
        }
        catch (Exception e) {
            System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
        }
    }

    /**
     * Returns the flag stored by setXMLEntity.
     */
    public boolean isXMLEntity() {
        return isXMLEntity;
    }

    public void setXMLEntity(boolean isXMLEntity) {
        this.isXMLEntity = isXMLEntity;
    }
}
