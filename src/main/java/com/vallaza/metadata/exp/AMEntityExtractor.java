/*
 * Exports the metadata rows of one meta schema and product family version as nested XML to a
 * shared writer, then fetches the annotation rows that refer to the exported records.
 * extractMetaData walks from schema to tables, then columns, optional XML lookups and their
 * display columns, then constraints with their products and columns, and finally application
 * tables. It issues one query per parent row through the inherited getEntries and writes each row
 * as an element whose attributes are its column names and values. While walking it gathers the
 * first-column id of every row per source table, and on success stores these lists in a map that
 * getAnnotationTables exposes and getAllAnnotations consumes, so extraction must run first. Both
 * public query methods call the inherited closeStatement in a finally block.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.xml.XMLEntityExtractor;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AMEntityExtractor extends AbstractExtractor
{
    /**
     * Maps a source table name such as am_meta_tables to the ArrayList of ids exported from it. It
     * is empty until extractMetaData succeeds, and each successful run replaces all nine entries.
     */
    private HashMap gobjAnnotationTables;
    /**
     * Used here only to ask whether ILM is enabled, which decides whether XML lookups are exported
     * under each column.
     */
    private XMLEntityExtractor xmlExtractor;

    /**
     * Gives the XML extractor the same writer, logger and connection, so both work on one output
     * and one connection.
     */
    public AMEntityExtractor(BufferedWriter iobjBW, AMLogging iobjLogger, AMConnection iobjAMConn)
    {
        super(iobjBW, iobjLogger, iobjAMConn);
        xmlExtractor = new XMLEntityExtractor(iobjBW, iobjLogger, iobjAMConn);
        gobjAnnotationTables = new HashMap();
    }

    /**
     * Returns true once the whole tree has been written and the id lists stored. Returns false,
     * after logging, if any query yields null or anything throws. On a false return the XML
     * written so far stays in the writer with its open elements unclosed, and the annotation map
     * is not touched.
     */
    public boolean extractMetaData(String istrProductFamilyVersionId, String schemaId, String applicationId)
    {
        try
        {
            // The schema query filters on both schemaId and the version id, and the loop below
            // handles however many rows match.
            ArrayList lobjAMS = getAMSchemas(istrProductFamilyVersionId, schemaId);
            if (lobjAMS == null)
            {
                gobjLogger.error("Error retrieving am meta schemas");
                return false;
            }
            // One id list per exported table. They accumulate across all schemas, tables and
            // columns and reach the map only after the walk finishes.
            ArrayList lobjTableIds = new ArrayList();
            ArrayList lobjColumnIds = new ArrayList();
            ArrayList lobjSchemaIds = new ArrayList();
            ArrayList lobjLookupIds = new ArrayList();
            ArrayList lobjLDCIds = new ArrayList();
            ArrayList lobjConstraintIds = new ArrayList();
            ArrayList lobjConstrProductIds = new ArrayList();
            ArrayList lobjConstrColumnIds = new ArrayList();
            ArrayList lobjAppTableIds = new ArrayList();
            String lstrMetaApplicationId = "";
            // Each collection element names its source table in db_table_name, and every nested
            // collection below does the same.
            fprintln("<metaSchemas db_table_name=\"am_meta_schemas\">");
            for (int intAMSIndex = 0; intAMSIndex < lobjAMS.size(); intAMSIndex++)
            {
                ((Column[]) lobjAMS.get(intAMSIndex))[0].getValue();
                Column[] larrAMSRow1 = ((Column[]) lobjAMS.get(intAMSIndex));
                lstrMetaApplicationId = larrAMSRow1[2].getValue();
                String metaSchemaId = larrAMSRow1[0].getValue();
                lobjSchemaIds.add(metaSchemaId);
                String lstrRecord = "<metaSchema ";
                // Every column of the row becomes an attribute in the row's column order. For
                // example, META_SCHEMA_ID=3 and NAME=x give <metaSchema META_SCHEMA_ID="3"
                // NAME="x" >.
                for (int rowIndex = 0; rowIndex < larrAMSRow1.length; rowIndex++)
                {
                    lstrRecord += larrAMSRow1[rowIndex].getName() + "=\"" + larrAMSRow1[rowIndex].getValue() +
                                  "\" ";
                }
                // Opened with '>' because child elements follow. The matching close tag is written
                // after the schema's tables and application tables.
                lstrRecord += ">";
                fprintln(lstrRecord);

                // Tables are filtered by this schema id and again by the product family version,
                // so the same version id restricts both levels.
                ArrayList lobjAMT = getAMTables(istrProductFamilyVersionId, metaSchemaId);
                if (lobjAMT == null)
                {
                    gobjLogger.error("Error retrieving am meta tables");
                    return false;
                }
                fprintln("<metaTables db_table_name=\"am_meta_tables\">");
                for (int intAMTIndex = 0; intAMTIndex < lobjAMT.size(); intAMTIndex++)
                {
                    Column[] larrAMTRow = (Column[]) (lobjAMT.get(intAMTIndex));
                    String lstrTableId = larrAMTRow[0].getValue();
                    lobjTableIds.add(lstrTableId);
                    lstrRecord = "<metaTable ";
                    for (int rowIndex = 0; rowIndex < larrAMTRow.length; rowIndex++)
                    {
                        lstrRecord += larrAMTRow[rowIndex].getName() + "=\"" + larrAMTRow[rowIndex].getValue() +
                                      "\" ";
                    }
                    lstrRecord += ">";
                    fprintln(lstrRecord);

                    // Columns and later constraints are both keyed by the table id taken from the
                    // first attribute of the table row.
                    ArrayList lobjAMTC = getAMTableColumns(lstrTableId);
                    if (lobjAMTC == null)
                    {
                        gobjLogger.error("Error retrieving am meta columns");
                        return false;
                    }
                    fprintln("<metaTableColumns db_table_name=\"am_meta_columns\">");
                    for (int intAMTCIndex = 0; intAMTCIndex < lobjAMTC.size(); intAMTCIndex++)
                    {
                        Column[] larrAMTCRow = (Column[]) (lobjAMTC.get(intAMTCIndex));
                        String lstrColId = larrAMTCRow[0].getValue();
                        lobjColumnIds.add(lstrColId);
                        lstrRecord = "<metaTableColumn ";
                        for (int rowIndex = 0; rowIndex < larrAMTCRow.length; rowIndex++)
                        {
                            lstrRecord += larrAMTCRow[rowIndex].getName() + "=\"" +
                                          larrAMTCRow[rowIndex].getValue() + "\" ";
                        }
                        lstrRecord += ">";
                        fprintln(lstrRecord);

                        // When ILM is off, no xmlLookups element is written and the lookup and
                        // display-column id lists stay empty.
                        if (xmlExtractor.isIlmEnabled())
                        {
                            ArrayList lobjXMLLkps = getXMLLkps(lstrColId);
                            if (lobjXMLLkps == null)
                            {
                                gobjLogger.error("Error retrieving XML Lookups");
                                return false;
                            }
                            fprintln("<xmlLookups db_table_name=\"xml_lookups\">");
                            for (int intXMLLkpIndex = 0; intXMLLkpIndex < lobjXMLLkps.size(); intXMLLkpIndex++)
                            {
                                Column[] larrXMLLkpRow = (Column[]) (lobjXMLLkps.get(intXMLLkpIndex));
                                String lstrXMLLkpId = larrXMLLkpRow[0].getValue();
                                lobjLookupIds.add(lstrXMLLkpId);
                                lstrRecord = "<xmlLookup ";
                                for (int rowIndex = 0; rowIndex < larrXMLLkpRow.length; rowIndex++)
                                {
                                    lstrRecord += larrXMLLkpRow[rowIndex].getName() + "=\"" +
                                                  larrXMLLkpRow[rowIndex].getValue() + "\" ";
                                }
                                lstrRecord += ">";
                                fprintln(lstrRecord);

                                ArrayList lobjXMLLDC = getXMLLDCs(lstrXMLLkpId);
                                if (lobjXMLLDC == null)
                                {
                                    gobjLogger.error("Error retrieving XML Lookup Display Columns");
                                    return false;
                                }
                                fprintln("<xmlLookupDisplayColumns db_table_name=\"xml_lookup_display_columns\">");
                                for (int intXMLLDCIndex = 0;
                                     intXMLLDCIndex < lobjXMLLDC.size();
                                     intXMLLDCIndex++)
                                {
                                    Column[] larrXMLLDCRow = (Column[]) (lobjXMLLDC.get(intXMLLDCIndex));
                                    // Display columns record their id for annotation lookup even
                                    // though nothing nests under them.
                                    lobjLDCIds.add(larrXMLLDCRow[0].getValue());
                                    lstrRecord = "<xmlLookupDisplayColumn ";
                                    for (int rowIndex = 0; rowIndex < larrXMLLDCRow.length; rowIndex++)
                                    {
                                        lstrRecord += larrXMLLDCRow[rowIndex].getName() + "=\"" +
                                                      larrXMLLDCRow[rowIndex].getValue() + "\" ";
                                    }
                                    // Display columns have no children, so they are self-closed.
                                    // Constraint products, constraint columns and application
                                    // tables are written the same way.
                                    lstrRecord += "/>";
                                    fprintln(lstrRecord);
                                }
                                fprintln("</xmlLookupDisplayColumns>");
                                fprintln("</xmlLookup>");
                            }
                            fprintln("</xmlLookups>");
                        }
                        fprintln("</metaTableColumn>");
                    }
                    fprintln("</metaTableColumns>");
                    // Constraints are written after the columns element closes, as its sibling
                    // inside the same metaTable.
                    ArrayList lobjAMTConstr = getAMTableConstraints(lstrTableId);
                    if (lobjAMTConstr == null)
                    {
                        gobjLogger.error("Error retrieving am meta constraints");
                        return false;
                    }
                    fprintln("<metaTableConstraints db_table_name=\"am_meta_constraints\">");
                    for (int intAMTConstrIndex = 0; intAMTConstrIndex < lobjAMTConstr.size(); intAMTConstrIndex++)
                    {
                        Column[] larrAMTConstrRow = (Column[]) (lobjAMTConstr.get(intAMTConstrIndex));
                        String lstrConstrId = larrAMTConstrRow[0].getValue();
                        lstrRecord = "<metaTableConstraint ";
                        lobjConstraintIds.add(lstrConstrId);
                        for (int rowIndex = 0; rowIndex < larrAMTConstrRow.length; rowIndex++)
                        {
                            lstrRecord += larrAMTConstrRow[rowIndex].getName() + "=\"" +
                                          larrAMTConstrRow[rowIndex].getValue() + "\" ";
                        }
                        lstrRecord += ">";
                        fprintln(lstrRecord);

                        // The products and the columns of each constraint are fetched by the
                        // constraint id, one query each.
                        ArrayList lobjConstrProd = getAMConstraintsProducts(lstrConstrId);
                        if (lobjConstrProd == null)
                        {
                            gobjLogger.error("Error retrieving am meta constraint products");
                            return false;
                        }
                        fprintln("<metaTableConstraintProducts db_table_name=\"am_meta_constraint_products\">");
                        for (int intConstrProdIndex = 0;
                             intConstrProdIndex < lobjConstrProd.size();
                             intConstrProdIndex++)
                        {
                            Column[] larrConstrProdRow =
                                (Column[])
                                (lobjConstrProd.get(intConstrProdIndex));
                            lobjConstrProductIds.add(larrConstrProdRow[0].getValue());
                            lstrRecord = "<metaTableConstraintProduct ";
                            for (int rowIndex = 0; rowIndex < larrConstrProdRow.length; rowIndex++)
                            {
                                lstrRecord += larrConstrProdRow[rowIndex].getName() + "=\"" +
                                              larrConstrProdRow[rowIndex].getValue() + "\" ";
                            }
                            lstrRecord += "/>";
                            fprintln(lstrRecord);
                        }
                        fprintln("</metaTableConstraintProducts>");

                        ArrayList lobjConstrCol = getAMConstraintsColumns(lstrConstrId);
                        if (lobjConstrCol == null)
                        {
                            gobjLogger.error("Error retrieving am meta constraint products");
                            return false;
                        }
                        fprintln("<metaTableConstraintColumns db_table_name=\"am_meta_cons_columns\">");
                        for (int intConstrColIndex = 0;
                             intConstrColIndex < lobjConstrCol.size();
                             intConstrColIndex++)
                        {
                            Column[] larrConstrColRow = (Column[]) (lobjConstrCol.get(intConstrColIndex));
                            lobjConstrColumnIds.add(larrConstrColRow[0].getValue());
                            lstrRecord = "<metaTableConstraintColumn ";
                            for (int rowIndex = 0; rowIndex < larrConstrColRow.length; rowIndex++)
                            {
                                lstrRecord += larrConstrColRow[rowIndex].getName() + "=\"" +
                                              larrConstrColRow[rowIndex].getValue() + "\" ";
                            }
                            lstrRecord += "/>";
                            fprintln(lstrRecord);
                        }
                        fprintln("</metaTableConstraintColumns>");
                        fprintln("</metaTableConstraint>");
                    }
                    fprintln("</metaTableConstraints>");
                    fprintln("</metaTable>");
                }
                fprintln("</metaTables>");
                // Application tables are matched by application id, version id and a subquery
                // limiting them to this schema's tables, not by the table ids gathered above.
                ArrayList lobjMetaAppTables = getMetaAppTables(applicationId, istrProductFamilyVersionId, metaSchemaId);
                if (lobjMetaAppTables == null)
                {
                    gobjLogger.error("Error retrieving am meta application tables");
                    return false;
                }
                fprintln("<metaApplicationTables db_table_name=\"am_meta_application_tables\">");
                for (int intMetaAppIntex = 0; intMetaAppIntex < lobjMetaAppTables.size(); intMetaAppIntex++)
                {
                    Column[] larrConstrColRow = (Column[]) (lobjMetaAppTables.get(intMetaAppIntex));
                    lobjAppTableIds.add(larrConstrColRow[0].getValue());
                    lstrRecord = "<metaApplicationTable ";
                    for (int rowIndex = 0; rowIndex < larrConstrColRow.length; rowIndex++)
                    {
                        lstrRecord += larrConstrColRow[rowIndex].getName() + "=\"" +
                                      larrConstrColRow[rowIndex].getValue() + "\" ";
                    }
                    lstrRecord += "/>";
                    fprintln(lstrRecord);
                }
                fprintln("</metaApplicationTables>");
                fprintln("</metaSchema>");
            }
            fprintln("</metaSchemas>");
            // Reached only when every level succeeded, so a failed run leaves ids from an earlier
            // successful run in place.
            gobjAnnotationTables.put("am_meta_schemas", lobjSchemaIds);
            gobjAnnotationTables.put("am_meta_tables", lobjTableIds);
            gobjAnnotationTables.put("am_meta_columns", lobjColumnIds);
            gobjAnnotationTables.put("xml_lookups", lobjLookupIds);
            gobjAnnotationTables.put("xml_lookup_display_columns", lobjLDCIds);
            gobjAnnotationTables.put("am_meta_constraints", lobjConstraintIds);
            gobjAnnotationTables.put("am_meta_constraint_products", lobjConstrProductIds);
            gobjAnnotationTables.put("am_meta_cons_columns", lobjConstrColumnIds);
            gobjAnnotationTables.put("am_meta_application_tables", lobjAppTableIds);
            return true;
        }
        catch (Exception e)
        {
            // Exceptions from any query or write end up here. Only the message is logged, and the
            // caller sees false.
            gobjLogger.error("Export of metadata for product family version with id = " +
                             istrProductFamilyVersionId + " failed: " + e.getMessage());
            return false;
        }
        finally
        {
            // Runs on every exit, including the early false returns, so the inherited statement is
            // closed once per extraction.
            closeStatement();
        }
    }

    /**
     * Selects application table rows for one application and version whose table belongs to the
     * given schema, through an IN subquery on AM_META_TABLES. The ids are spliced into the SQL as
     * unquoted literals, so they must be numeric strings.
     */
    private ArrayList getMetaAppTables(String istrMetaAppId,
                                       String istrProductFamilyVersionId,
                                       String metaSchemaId) throws Exception
    {
        String lstrSql =
            ExportSQLLib.getStatement("am_meta_application_tables") + " WHERE META_APPLICATION_ID = " + istrMetaAppId +
            " AND PRODUCT_FAMILY_VERSION_ID = " + istrProductFamilyVersionId + " AND META_TABLE_ID in (SELECT META_TABLE_ID FROM AM_META_TABLES WHERE META_SCHEMA_ID = " +
            metaSchemaId + ")";
        return getEntries(lstrSql);
    }

    /**
     * Variant that takes explicit table ids instead of a schema. An empty list returns an empty
     * result without querying, since an empty IN list is not valid SQL.
     */
    private ArrayList getMetaAppTables(String istrMetaAppId,
                                       String istrProductFamilyVersionId, ArrayList lobjTableIds) throws Exception
    {
        if (lobjTableIds.size() == 0)
        {
            return new ArrayList();
        }
        String lstrTableIds = "";
        // Joins the ids with commas and no spaces, so [4, 8, 15] becomes 4,8,15.
        for (int i = 0; i < lobjTableIds.size(); i++)
        {
            if (lstrTableIds.equals(""))
            {
                lstrTableIds = (String) lobjTableIds.get(i);
            }
            else
            {
                lstrTableIds = lstrTableIds + "," + (String) lobjTableIds.get(i);
            }
        }
        String lstrSql =
            ExportSQLLib.getStatement("am_meta_application_tables") + " WHERE META_APPLICATION_ID = " + istrMetaAppId +
            " AND PRODUCT_FAMILY_VERSION_ID = " + istrProductFamilyVersionId + " AND META_TABLE_ID in (" +
            lstrTableIds + ")";
        return getEntries(lstrSql);
    }

    /**
     * Each lookup from here on appends one WHERE clause to the base statement ExportSQLLib returns
     * for the named table and hands the SQL to getEntries. extractMetaData treats a null result
     * from it as failure.
     */
    private ArrayList getAMConstraintsColumns(String istrMetaConstrId) throws Exception
    {
        String lstrSql =
            ExportSQLLib.getStatement("am_meta_cons_columns") + " WHERE meta_constraint_id = " + istrMetaConstrId;
        return getEntries(lstrSql);
    }

    private ArrayList getAMConstraintsProducts(String istrMetaConstrId) throws Exception
    {
        String lstrSql =
            ExportSQLLib.getStatement("am_meta_constraint_products") + " WHERE meta_constraint_id = " +
            istrMetaConstrId;
        return getEntries(lstrSql);
    }

    private ArrayList getAMTableConstraints(String istrMetaTableId) throws Exception
    {
        // Filters only on the table id, so the constraints belong to whatever table row produced
        // that id.
        String lstrSql = ExportSQLLib.getStatement("am_meta_constraints") + " WHERE meta_table_id = " + istrMetaTableId;
        return getEntries(lstrSql);
    }

    private ArrayList getAMTableColumns(String istrMetaTableId) throws Exception
    {
        String lstrSql = ExportSQLLib.getStatement("am_meta_columns") + " WHERE meta_table_id = " + istrMetaTableId;
        return getEntries(lstrSql);
    }

    private ArrayList getAMTables(String istrProductFamilyVersionId, String istrMetaSchemaId) throws Exception
    {

        String lstrSql =
            ExportSQLLib.getStatement("am_meta_tables") + " WHERE META_SCHEMA_ID = " + istrMetaSchemaId +
            " AND PRODUCT_FAMILY_VERSION_ID = " + istrProductFamilyVersionId;
        return getEntries(lstrSql);
    }

    private ArrayList getAMSchemas(String istrProductFamilyVersionId, String schemaId) throws Exception
    {

        // Both ids must match, so a schema id belonging to another product family version yields
        // no rows.
        String lstrSql =
            ExportSQLLib.getStatement("am_meta_schemas") + " WHERE META_SCHEMA_ID = " + schemaId +
            " AND PRODUCT_FAMILY_VERSION_ID = " +
            istrProductFamilyVersionId;
        return getEntries(lstrSql);
    }

    private ArrayList getXMLLkps(String istrColumnsId) throws Exception
    {

        // Lookups hang off a single meta column id taken from the first attribute of the column
        // row.
        String lstrSql = ExportSQLLib.getStatement("xml_lookups") + " WHERE META_COLUMN_ID = " + istrColumnsId;
        return getEntries(lstrSql);
    }

    private ArrayList getXMLLDCs(String istrLkpId) throws Exception
    {

        // Display columns are keyed by the lookup id taken from the first attribute of the lookup
        // row.
        String lstrSql = ExportSQLLib.getStatement("xml_lookup_display_columns") + " WHERE LOOKUP_ID = " + istrLkpId;
        return getEntries(lstrSql);
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller show in later reads.
     * It is the input getAllAnnotations expects.
     */
    public HashMap getAnnotationTables()
    {
        return gobjAnnotationTables;
    }

    /**
     * Keys are table names and values are ArrayLists of ids. A null value would throw when its
     * size is read. Results are appended in the map's key iteration order.
     */
    public ArrayList getAllAnnotations(HashMap map) throws Exception
    {
        Iterator iKeys = map.keySet().iterator();
        ArrayList lobjAnnotations = new ArrayList();
        // Clears the inherited statement field before the first query.
        gobjStmt = null;
        try
        {
        while (iKeys.hasNext())
        {
            String lstrTableName = (String) iKeys.next();
            ArrayList ids = (ArrayList) map.get(lstrTableName);
            // Lists of more than 1000 ids are queried in chunks, so no IN list holds more than
            // 1000 values.
            if (ids.size() > 1000)
            {
                // The chunk count is size/1000 plus one. 2500 ids give 3 chunks, [0,1000),
                // [1000,2000) and [2000,2500). 2000 ids also give 3 chunks, the last empty, and
                // getAnnotations answers that empty chunk with an empty list and no query.
                int iIdsLen = (ids.size() / 1000) + 1;
                ArrayList subList = null;
                for (int i = 0; i < iIdsLen; i++)
                {
                    // The upper bound is clamped to the list size so the last chunk stops at the
                    // final id.
                    int upperLimit = ((i + 1) * 1000) > ids.size() ? ids.size() : ((i + 1) * 1000);
                    int lowerLimit = (i * 1000);
                    // Copies the subList view into a new ArrayList because getAnnotations takes an
                    // ArrayList.
                    subList = new ArrayList(ids.subList(lowerLimit, upperLimit));

                    lobjAnnotations.addAll(getAnnotations(lstrTableName, subList));
                }
            }
            else
            {
                lobjAnnotations.addAll(getAnnotations(lstrTableName, ids));
            }
        }
        }
        finally
        {
            // Runs even when a chunk's query throws, before the exception reaches the caller.
            closeStatement();
        }

        return lobjAnnotations;
    }

    /**
     * Returns the annotation rows whose parent is one of the given ids in the named table, or an
     * empty list when no ids are given.
     */
    private ArrayList getAnnotations(String istrTableName, ArrayList ids) throws Exception
    {
        ArrayList lobjAnnotations = new ArrayList();
        String lstrIds = "";
        // Ids are joined with a comma and a space, so [3, 9] becomes "3, 9".
        for (int index = 0; index < ids.size(); index++)
        {
            if (index > 0)
            {
                lstrIds += ", ";
            }
            lstrIds += ids.get(index);
        }
        if (!lstrIds.equals(""))
        {
            // The table name is uppercased to match PARENT_TABLE_NAME, so am_meta_columns is
            // looked up as 'AM_META_COLUMNS'. The ids go in unquoted, like the other queries.
            String lstrSql =
                ExportSQLLib.getStatement("am_annotations") + " WHERE PARENT_TABLE_NAME = '" +
                istrTableName.toUpperCase() + "' and PARENT_ID IN (" + lstrIds + ")";
            lobjAnnotations.addAll(getEntries(lstrSql));
        }
        return lobjAnnotations;
    }

    /**
     * Loads the Oracle JDBC driver, opens a connection and closes it straight away, then prints
     * "Finished." or the error message. It exports nothing.
     */
    public static void main(String[] args)
    {
        try
        {
            Class.forName("oracle.jdbc.OracleDriver");
            Connection conn =
                DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1521:DEHOME", "<db-user>", "<db-password>");
            conn.close();
            System.out.println("Finished.");
        }
        catch (Exception e)
        {
            System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
        }
    }
}
