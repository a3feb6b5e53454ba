/*
 * Exports one product family version's metadata from the database into a set of XML files, one
 * file per table group, written into a given directory under a common file-name prefix.
 * extractMetaData first looks up the product family id and the first trigger id for the version.
 * It then opens each output file in turn, writes a tables element and the version id, and calls
 * printTable once per table through writeRows. printTable runs the SQL on a statement shared
 * across calls, writes the column names, and keeps only the rows that isIdValid accepts for the
 * mode set in the constructor. A table's SQL can depend on values read earlier, so the order of
 * the sections matters, and the shared statement is closed only when the whole export ends.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

/**
 * Subclass of AbstractExtractor whose output is driven by the per-section file switching in
 * extractMetaData rather than by one file. The writer, statement, connection and logger it uses
 * (bw, gobjStmt, gobjAMConn, gobjLogger) come from the superclass.
 */
public class AMMetaDataExtractor extends AbstractExtractor {

    /**
     * Element names written by printTable and extractMetaData: tables wraps a whole file, table
     * wraps one table, followed by its name, its key column list, one cnam per result column, then
     * one r element per row holding one c per column value in result-set order.
     */
    public static final String TABLES_TAG  = "tables";
    public static final String TABLE_TAG  = "table";
    public static final String TABLE_NAME_TAG  = "tnam";
    public static final String KEY_COLUMNS_TAG  = "key_columns";
    public static final String COLUMN_NAME_TAG  = "cnam";
    public static final String ROW_TAG    = "r";
    public static final String COLUMN_TAG = "c";

    /*
              Selects which rows are extracted:
              gintMode = 1 --> rows whose id is > 0 (or whose ORIGIN is 0)
              gintMode = 2 --> rows whose id is < 0 (or whose ORIGIN is not 0)
              gintMode = 3 --> all rows
             */
    protected int gintMode;

    /**
     * Prefix joined directly to every output file name with no separator added, so it must end
     * with a path separator, e.g. "d:\\" gives "d:\\MetaDataExtractor_Am_Lovs.xml".
     */
    private String directoryName;
    /**
     * Base name that each section in extractMetaData extends with its own suffix, such as
     * "_Am_Meta_Tables.xml".
     */
    private String originalFileName;

    /**
     * The path handed to the superclass is directory + name + ".xml". The section files that
     * extractMetaData writes are opened separately through openFile.
     */
    public AMMetaDataExtractor(String fileName, int iintMode, AMLogging iobjLogger, AMConnection iobjConn, String directoryName) {
        super(directoryName + fileName + ".xml", iobjLogger, iobjConn);
        gintMode = iintMode;
        this.directoryName = directoryName;
        this.originalFileName = fileName;
    }

    /**
     * Decides whether a row is kept, given the value of its filter column. With origin false the
     * value is parsed as an integer and its sign is checked: in mode 1, "-84" fails and "12"
     * passes; in mode 2 the reverse holds. With origin true only the text is compared with "0":
     * mode 1 keeps "0", and mode 2 keeps anything else, including "". Mode 3 accepts everything,
     * and any other mode value accepts nothing.
     */
    private boolean isIdValid(String istrId, boolean origin) {
        if (!origin) {
            // An empty value (a NULL column becomes "") or a non-numeric one makes parseInt throw
            // here. printTable's generic catch turns that into a null result, so the whole table
            // counts as failed.
            int lintId = Integer.parseInt(istrId);
            if (gintMode == 3) {
                return true;
            }
            if (gintMode == 1 && lintId  > 0) {
                return true;
            }
            if (gintMode == 2 && lintId < 0) {
                return true;
            }
        }
        else {
            if (gintMode == 3) {
                return true;
            }
            if (gintMode == 1 && istrId.equals("0")) {
                return true;
            }
            if (gintMode == 2 && !istrId.equals("0")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the version id as its own element right after the opening tables tag, in every
     * section file except the product family one.
     */
    private void writePFVData(int pfvId) {
        fprintln(tagStart("pfvId") + pfvId + tagEnd("pfvId"));
    }

    /**
     * Wraps printTable with start and end log lines and turns its null-on-error result into false.
     * The column-to-return argument is null, so the successful "" result is ignored.
     */
    private boolean writeRows(String tableName, String keyName, String keyValue) {
        gobjLogger.info("Extracting " + tableName + "...");
        if (printTable(tableName, keyName, keyValue, null) == null) {
            gobjLogger.error("Error printing " + tableName + " table.");
            return false;
        }
        gobjLogger.info("Extracting " + tableName + " complete.");
        return true;
    }

    /**
     * Produces sixteen XML files in a fixed order and returns false as soon as one lookup, file
     * open or table fails. Files written before the failure stay on disk. Each section's
     * try/finally writes the closing tables tag and closes the file even when the section returns
     * early. The outer finally then closes the shared statement and restores the locale on every
     * exit.
     */
    public boolean extractMetaData(int iintProductFamilyVersionId) {
        Locale defaultLocale = Locale.getDefault();
        // Any formatting during the export that depends on the default locale, such as month
        // abbreviations, runs under US rules. The previous default is saved above and restored in
        // the outer finally.
        Locale.setDefault(Locale.US);

        try {

            // Kept in a variable because the same query is run both for the id lookup below and as
            // the AM_PRODUCT_FAMILY_VERSIONS table export.
            String lstrSqlPfv  = ExportSQLLib.getStatement("am_product_family_versions") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
            String lstrProductFamilyId = "0";
            String lstrTriggerId = "0";
            // For version 0 the lookup is skipped and the family id stays "0", so the family and
            // security element type queries filter on PRODUCT_FAMILY_ID = 0.
            if (iintProductFamilyVersionId != 0) {
                try {
                    List larrPFV = getEntries(lstrSqlPfv);
                    // Takes the third column of the first returned row as the product family id.
                    // An empty result makes get(0) throw, which ends the export here with false.
                    lstrProductFamilyId = ( (AbstractExtractor
                               .Column[]) larrPFV.get(0))[2].getValue();
                }
                catch (Exception e) {
                    gobjLogger.error("Error fetching product family id from am_product_family_versions table.");
                    return false;
                }
            }

            // No trigger rows for the version is not an error: the trigger id stays "0", and the
            // AM_META_DISABLE_TRIGGERS section later queries with META_TRIGGER_ID = 0.
            String lstrSqlTrigger = ExportSQLLib.getStatement("am_meta_triggers") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
            try {
                List larrTriggers = getEntries(lstrSqlTrigger);
                if (larrTriggers.size() > 0) {
                    lstrTriggerId = ( (AbstractExtractor.Column[]) larrTriggers.get(0))[0].getValue();
                }
            }
            catch (Exception e) {
                gobjLogger.error("Error fetching meta_trigger_id from am_meta_triggers table.");
                return false;
            }

            String lstrSql = "";

            try {         //AM_PRODUCT_FAMILY

                // Sections of this shape return false from inside the try, and the finally below
                // still writes the closing tables tag and closes the file.
                if (!openFile(directoryName + originalFileName + "_Am_Product_Family.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                lstrSql = ExportSQLLib.getStatement("am_product_family") + " WHERE PRODUCT_FAMILY_ID = " + lstrProductFamilyId;
                if (!writeRows("AM_PRODUCT_FAMILY", "PRODUCT_FAMILY_ID", lstrSql))
                    return false;

                if (!writeRows("AM_PRODUCT_FAMILY_VERSIONS", "PRODUCT_FAMILY_VERSION_ID", lstrSqlPfv))
                    return false;

                // AM_PRODUCT_PFV rows are exported only when the family id is 100 or negative. For
                // example, family "-3" includes them and "7" does not. A non-numeric id makes
                // parseInt throw out of extractMetaData.
                if ( (Integer.parseInt(lstrProductFamilyId) == 100) || (Integer.parseInt(lstrProductFamilyId) < 0)) {
                    lstrSql = ExportSQLLib.getStatement("am_product_pfv") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                    if (!writeRows("AM_PRODUCT_PFV", "PRODUCT_PFV_ID", lstrSql))
                        return false;
                }
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_SECURITY_ELEMENT_TYPES
                if (!openFile(directoryName + originalFileName + "_Am_Security_Element_Types.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_security_element_types") + " WHERE PRODUCT_FAMILY_ID = " + lstrProductFamilyId;
                if (!writeRows("AM_SECURITY_ELEMENT_TYPES", "SECURITY_ELEMENT_TYPE_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_APPLICATIONS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Applications.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_applications_2") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_APPLICATIONS", "META_APPLICATION_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_APPLICATION_TABLES

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Application_Tables.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_application_tables") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                // The combined key name never equals a single column name, but it does not need
                // to: printTable filters this table on ORIGIN. The string is only written into the
                // key_columns element.
                if (!writeRows("AM_META_APPLICATION_TABLES", "META_APPLICATION_ID,META_TABLE_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_SCHEMAS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Schemas.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                gobjLogger.info("Extracting AM_META_SCHEMAS...");

                lstrSql = ExportSQLLib.getStatement("am_meta_schemas") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_SCHEMAS", "META_SCHEMA_ID", lstrSql))
                    return false;

            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_TABLES

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Tables.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_tables") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_TABLES", "META_TABLE_ID", lstrSql))
                    return false;

            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_COLUMNS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Columns.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_columns") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_COLUMNS", "META_COLUMN_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_CONSTRAINTS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Constraints.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_constraints") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_CONSTRAINTS", "META_CONSTRAINT_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_CONSTRAINT_PRODUCTS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Constraint_Products.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_constraint_products") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_CONSTRAINT_PRODUCTS", "META_CONSTRAINT_PRODUCT_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_CONS_COLUMNS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Cons_Columns.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_cons_columns") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_CONS_COLUMNS", "META_CONS_COLUMN_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_TRIGGERS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Triggers.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_triggers") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_TRIGGERS", "META_TRIGGER_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_DISABLE_TRIGGERS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Disable_Triggers.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                // This is the only section keyed on the trigger id looked up at the start, not on
                // the version id.
                lstrSql = ExportSQLLib.getStatement("am_meta_disable_triggers") + " WHERE META_TRIGGER_ID = " + lstrTriggerId;
                if (!writeRows("AM_META_DISABLE_TRIGGERS", "META_TRIGGER_PRODUCT_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_META_SQL_STATEMENTS

                if (!openFile(directoryName + originalFileName + "_Am_Meta_Sql_Statements.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_meta_sql_statements") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_META_SQL_STATEMENTS", "META_SQL_STATEMENT_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_LOVS

                if (!openFile(directoryName + originalFileName + "_Am_Lovs.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);
                lstrSql = ExportSQLLib.getStatement("am_lovs") + " WHERE PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId;
                if (!writeRows("AM_LOVS", "LOV_ID", lstrSql))
                    return false;

                // LOV columns and tables have no version column of their own, so they are reached
                // through the LOV_IDs that AM_LOVS holds for this version. The same subquery is
                // used for the LOV_TABLES query below.
                lstrSql = ExportSQLLib.getStatement("am_lov_columns") + " WHERE LOV_ID  in (select LOV_ID from AM_LOVS where " +
                          " PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId + ")";
                if (!writeRows("AM_LOV_COLUMNS", "LOV_COLUMN_ID", lstrSql))
                    return false;

                lstrSql = ExportSQLLib.getStatement("am_lov_tables") + " WHERE LOV_ID  in (select LOV_ID from AM_LOVS where " +
                          " PRODUCT_FAMILY_VERSION_ID = " + iintProductFamilyVersionId + ")";
                if (!writeRows("AM_LOV_TABLES", "LOV_TABLE_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

            try {         //AM_ANNOTATIONS

                if (!openFile(directoryName + originalFileName + "_Am_Annotations.xml"))
                    return false;

                fprintln(tagStart(TABLES_TAG));
                writePFVData(iintProductFamilyVersionId);

                // Parent tables whose annotations are exported. Entry i pairs with entry i of
                // larrKeyColumns, so the two arrays must keep the same length and order.
                // AM_PRODUCT_PFV and the two trigger tables are not included.
                String[] larrTableNames = {
                          "AM_PRODUCT_FAMILY",
                          "AM_PRODUCT_FAMILY_VERSIONS",
                          "AM_SECURITY_ELEMENT_TYPES",
                          "AM_META_APPLICATIONS",
                          "AM_META_APPLICATION_TABLES",
                          "AM_META_SCHEMAS",
                          "AM_META_TABLES",
                          "AM_META_COLUMNS",
                          "AM_META_CONSTRAINTS",
                          "AM_META_CONSTRAINT_PRODUCTS",
                          "AM_META_CONS_COLUMNS",
                          "AM_META_SQL_STATEMENTS",
                          "AM_LOVS",
                          "AM_LOV_COLUMNS",
                          "AM_LOV_TABLES"
                };
                String[] larrKeyColumns = {
                          "PRODUCT_FAMILY_ID",
                          "PRODUCT_FAMILY_VERSION_ID",
                          "SECURITY_ELEMENT_TYPE_ID",
                          "META_APPLICATION_ID",
                          "META_APPLICATION_ID",
                          "META_SCHEMA_ID",
                          "META_TABLE_ID",
                          "META_COLUMN_ID",
                          "META_CONSTRAINT_ID",
                          "META_CONSTRAINT_PRODUCT_ID",
                          "META_CONS_COLUMN_ID",
                          "META_SQL_STATEMENT_ID",
                          "LOV_ID",
                          "LOV_COLUMN_ID",
                          "LOV_TABLE_ID"
                };

                // The version id is turned into text with "" + so it can be inserted into the
                // generated SQL like the family id string.
                lstrSql = getAnnotationsSql(larrTableNames, larrKeyColumns, "" + iintProductFamilyVersionId, lstrProductFamilyId);
                if (!writeRows("AM_ANNOTATIONS", "ANNOTATION_ID", lstrSql))
                    return false;
            }
            finally {
                fprintln(tagEnd(TABLES_TAG));
                closeFile();
            }

        }
        finally {
            // Runs after all sections, or on the first early return, so the statement that
            // printTable reuses stays open for every table of the export.
            closeStatement();
            Locale.setDefault(defaultLocale);
        }
        return true;
    }

    /**
     * Writes one table element to the current file and returns the escaped value of
     * istrColToReturn from the last row read. It returns "" when no column is named or no row has
     * that column, and null on any exception. Rows are buffered one at a time and written only if
     * their filter column passes isIdValid. The column-name header is written even when the query
     * returns no rows.
     */
    public String printTable(String istrTableName, String istrKeyColumns,
                             String istrSQL, String istrColToReturn){

        String colValue = "";
        ResultSet rs = null;
        int rowCounter = 0;
        try {
            // The statement is created on first use and then shared by every later call until
            // closeStatement runs, so queries made here run one after another on it.
            if (gobjStmt == null) {
                  gobjStmt = gobjAMConn.getConnection().createStatement(ResultSet.
                                  TYPE_FORWARD_ONLY,
                                  ResultSet.CONCUR_READ_ONLY);
            }

            fprintln(tagStart(TABLE_TAG));
            // The key column text is written as given, so a comma-joined key list appears in the
            // file unchanged.
            fprintln(tagStart(TABLE_NAME_TAG) + istrTableName + tagEnd(TABLE_NAME_TAG));
            fprintln(tagStart(KEY_COLUMNS_TAG) + istrKeyColumns + tagEnd(KEY_COLUMNS_TAG));

            String lstrColumnXML = "";
            rs = gobjStmt.executeQuery(istrSQL);
            ResultSetMetaData rsmd = rs.getMetaData();
            // Column names are joined with newlines and printed once as a header. Each later r
            // element lists its values in this same column order.
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
              if (lstrColumnXML.length() > 0) {
                lstrColumnXML += "\n";
              }
              lstrColumnXML += tagStart(COLUMN_NAME_TAG) + rsmd.getColumnName(i) + tagEnd(COLUMN_NAME_TAG);
            }
            fprintln(lstrColumnXML);

            while (rs.next()) {
                rowCounter++;
                // The counter is reset after a flush, so a flush happens on row 5001, then on row
                // 10002, and so on.
                if (rowCounter > 5000) {
                    flushBuffer();
                    rowCounter = 0;
                }
                String lstrRowData = tagStart(ROW_TAG);
                boolean insertRow  = false;
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    Object lobj = rs.getObject(i);
                    String lstrValue;
                    // Dates and timestamps are both written as day, abbreviated month and
                    // four-digit year, so a timestamp's time of day is dropped. NULL becomes an
                    // empty string.
                    if (lobj == null)
                        lstrValue = "";
                    else if (lobj instanceof Date)
                        lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", (Date)lobj);
                    else if (lobj instanceof Timestamp)
                        lstrValue = AMUtil.getFormattedDate("dd-MMM-yyyy", new Date(((Timestamp)lobj).getTime()));
                    else
                        lstrValue = String.valueOf(lobj);

                    // '&' must be replaced first; otherwise the '&' in the entities added below
                    // would be escaped again, e.g. "<" would end up as "&amp;lt;".
                    lstrValue = AMStringUtil.replaceAll(lstrValue, "&", "&amp;");
                    lstrValue = AMStringUtil.replaceAll(lstrValue, "<", "&lt;");
                    lstrValue = AMStringUtil.replaceAll(lstrValue, ">", "&gt;");
                    lstrValue = AMStringUtil.replaceAll(lstrValue, "\"", "&quot;");
                    lstrValue = AMStringUtil.replaceAll(lstrValue, "'", "&apos;");
                    lstrRowData += tagStart(COLUMN_TAG) + lstrValue + tagEnd(COLUMN_TAG);
                    // The returned value is the escaped text, e.g. a value a<b comes back as
                    // a&lt;b.
                    if (istrColToReturn != null && rsmd.getColumnName(i).equalsIgnoreCase(istrColToReturn) )
                        colValue = lstrValue;

                    //These two tables are filtered on their ORIGIN column,
                    //all others on the single key column passed in
                    if (istrTableName.equalsIgnoreCase("AM_META_SQL_STATEMENTS") ||
                      istrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES")){
                      // A row is kept if its ORIGIN column passes the text check in isIdValid. The
                      // key column argument is ignored for these two tables.
                      if ( rsmd.getColumnName(i).equalsIgnoreCase("ORIGIN") &&
                         isIdValid(lstrValue, true)) {
                        insertRow = true;
                      }
                    }
                    else {
                      // The match is case-insensitive. If no result column is named exactly
                      // istrKeyColumns, insertRow stays false and no row of the table is written.
                      if ( rsmd.getColumnName(i).equalsIgnoreCase(istrKeyColumns) &&
                         isIdValid(lstrValue, false)) {
                        insertRow = true;
                      }
                    }
                }
                lstrRowData += tagEnd(ROW_TAG);
                // Rows rejected by the filter are dropped, but the table element and its header
                // are still written.
                if (insertRow)
                    fprintln(lstrRowData);
            }
            fprintln(tagEnd(TABLE_TAG));
        }
        catch (java.sql.SQLException sqle) {
            // A null return makes writeRows log the table as failed, and extractMetaData then
            // stops.
            gobjLogger.error("SQLException in getEntries method: " + sqle.getMessage());
            return null;
        }
        catch(Exception ex){
            gobjLogger.error("Exception in getEntries method: " + ex.getMessage());
            return null;
        }
        finally {
            // The result set is closed on every path. A failure while closing is only logged and
            // does not change the return value.
            try {
                if (rs != null)
                    rs.close();
            }
            catch (Exception ex) {
                gobjLogger.error("Failed to close result set in AMMetaDataExtractor. Some tables might be locked.");
            }
        }
        // A table with zero rows or only filtered-out rows still returns "" here, which callers
        // treat as success.
        return colValue;
    }

    /**
     * Builds one query that UNIONs an am_annotations select per parent table. For two tables it
     * yields "<stmt> WHERE PARENT_TABLE_NAME = 'AM_PRODUCT_FAMILY' AND PARENT_ID = <pfId> UNION
     * <stmt> WHERE PARENT_TABLE_NAME = 'AM_PRODUCT_FAMILY_VERSIONS' AND PARENT_ID = <pfvId>".
     * UNION also drops duplicate rows.
     */
    private String getAnnotationsSql(String[] iarrTableNames, String[] iarrIdFields, String pfvId, String pfId){
        String lstrSql = "";

        // When the two arrays differ in length nothing is generated and the method returns an
        // empty string.
        if (iarrTableNames.length == iarrIdFields.length){
            for (int i = 0; i < iarrTableNames.length; i++){
                // The separator goes before every select except the first, so no trailing UNION is
                // left.
                if (i != 0)
                    lstrSql += " UNION ";
                lstrSql += ExportSQLLib.getStatement("am_annotations");
                lstrSql += " WHERE PARENT_TABLE_NAME = '" + iarrTableNames[i] + "'";
                // The family and version tables match PARENT_ID directly. Security element types
                // are found by family id, LOV columns and tables through AM_LOVS for the version,
                // and every other table through its own PRODUCT_FAMILY_VERSION_ID column. The two
                // LOV names are compared case-sensitively, the other three without case.
                if (iarrTableNames[i].equalsIgnoreCase("AM_PRODUCT_FAMILY"))
                  lstrSql += " AND PARENT_ID = " + pfId;
                else if (iarrTableNames[i].equalsIgnoreCase("AM_PRODUCT_FAMILY_VERSIONS"))
                   lstrSql += " AND PARENT_ID = " + pfvId;
                else if (iarrTableNames[i].equalsIgnoreCase("AM_SECURITY_ELEMENT_TYPES"))
                   lstrSql += " AND PARENT_ID IN (SELECT " + iarrIdFields[i] + " FROM AM_SECURITY_ELEMENT_TYPES WHERE " +
                           "PRODUCT_FAMILY_ID = " + pfId + ")";
                else if (iarrTableNames[i].equals("AM_LOV_COLUMNS") || iarrTableNames[i].equals("AM_LOV_TABLES"))
                   lstrSql += " AND PARENT_ID IN (SELECT " + iarrIdFields[i] + " FROM " + iarrTableNames[i] + " WHERE LOV_ID IN " +
                              "(SELECT LOV_ID FROM AM_LOVS " +
                              " WHERE PRODUCT_FAMILY_VERSION_ID = " + pfvId + " ))";
                else
                   lstrSql += " AND PARENT_ID IN (SELECT " + iarrIdFields[i] + " FROM " + iarrTableNames[i] +
                              " WHERE PRODUCT_FAMILY_VERSION_ID = " + pfvId + " )";

            }
        }
        // The caller passes this text straight to writeRows as the AM_ANNOTATIONS query.
        return lstrSql;
    }

    /**
     * Stand-alone run that connects through the Oracle thin JDBC driver, logs to the console, and
     * exports version -84 in mode 2, so only rows with negative ids or non-zero ORIGIN are
     * written. Any exception is printed, not rethrown.
     */
    public static void main(String[] args) {
        try {

          Class.forName("oracle.jdbc.OracleDriver");
          Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.139.63:1521:SKAMDB",
                  "<db_user>", "<db_password>");
          AMConnection amConn = new AMConnection(conn);
          AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
          lobjLogger.addConsoleWriter();
          // The last argument is the directory prefix, which already ends in a separator as the
          // file-name joining requires.
          AMMetaDataExtractor mdx = new AMMetaDataExtractor("MetaDataExtractor", 2, lobjLogger, amConn, "d:\\");
          mdx.extractMetaData(-84);
          System.out.println("Finished.");
        }
        catch (Exception e) {
            System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
        }

    }

    protected boolean openFile(String fileName) {
    try {
      // The writer is reassigned without closing the previous one here, so callers must call
      // closeFile before opening the next file, as every section's finally does.
      bw = new BufferedWriter(new FileWriter(fileName));
      java.util.Date curDate = new java.util.Date();
      fprintln("<!-- (c) Copyright " +
          AMUtil.getFormattedDate("yyyy", curDate) + " Example Software Corp. All rights reserved. -->");
      fprintln("<!-- File Created " + AMUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", curDate) + " -->");
      return true;
    }
    catch (IOException e) {
      // IOException covers failure to create or open the file. The catch below covers failures
      // while writing the header.
      gobjLogger.error("error opening file < " + gstrFileDir + " >: " + e.getMessage());
      return false;
    }
    catch (Exception e) {
      gobjLogger.error("error writing header to file < " + gstrFileDir + " >: " + e.getMessage());
      return false;
    }
  }

}
