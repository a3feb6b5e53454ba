package com.vallaza.metadata.exp.arc;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMEntityExtractor;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metadata.exp.xml.XMLEntityExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Writes the archive (arc) entities of one application as nested XML, the form XAEntityLoader and
 * XAEntityRemover read: product family, optional version and application, then the application's
 * xa applications, xa schemas and tables, the meta schemas of those tables (AMEntityExtractor), the
 * ref columns, LOVs and SQL statements the entities use, each entity with its parameters, tables,
 * interims, steps, external columns and driving tables, and last the annotations of what was
 * written. For XML archive entities the XML entity rows go with each entity, and their reference
 * tables and constraints go to a second file (xmlFilePath), which the loader reads as a file archive.
 */
public class XAEntityExtractor extends AbstractExtractor
{
  protected int gintOrigin;
  /**
   * Each instance keeps its own component value.
   */
  protected int gintComponent;
  private boolean gboolXmlArchiveEntity;
  private String gstrXmlFilePath;
  private HashMap gobjAnnotationTables = new HashMap();

  public XAEntityExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin, int iintComponent,
      AMConnection iobjAMConn, boolean xmlArchiveEntity, String xmlFilePath)
  {
    super(istrFileDir, iobjLogger, iobjAMConn);
    gintOrigin = iintOrigin;
    gintComponent = iintComponent;
    gboolXmlArchiveEntity = xmlArchiveEntity;
    gstrXmlFilePath = xmlFilePath;
  }

  /**
   * Origin 3 accepts every id, origin 1 only positive ids and origin 2 only negative ids.
   */
  private boolean isEntityIdValid(String istrEntityId)
  {
    int entityId = Integer.parseInt(istrEntityId);
    if (gintOrigin == 3)
      return true;
    else if (gintOrigin == 1 && entityId > 0)
      return true;
    else if (gintOrigin == 2 && entityId < 0)
      return true;
    else
      return false;
  }

  /**
   * Exports the given entities of the application (all its entities with COMP_ALL), keeping the
   * ids the origin option allows. Returns false, with the failure logged, when the application has
   * no row or any query fails.
   */
  public boolean xaEntityUnload(String applicationId, List entities)
  {
    Locale defaultLocale = Locale.getDefault();
    Locale.setDefault(Locale.US);
    try
    {
      if (!openFile())
      {
        return false;
      }
      String lstrAppId = toNumericLiteral(applicationId);
      String productFamilyVersionId = writeApplicationStart(lstrAppId);

      // COMP_ALL takes every entity defined for the application, COMP_ARCHIVE the ones passed in.
      List lobjCandidates = entities;
      if (gintComponent == 3)
      {
        lobjCandidates = new ArrayList();
        ArrayList lobjAll = getEntries(ExportSQLLib.getStatement("xa_entities")
            + " WHERE xe.META_APPLICATION_ID = " + lstrAppId);
        for (int i = 0; i < lobjAll.size(); i++)
          lobjCandidates.add(((Column[]) lobjAll.get(i))[0].getValue());
      }
      ArrayList lobjEntityIds = new ArrayList();
      for (Iterator entity = lobjCandidates.iterator(); entity.hasNext();)
      {
        String lstrEntityId = toNumericLiteral(String.valueOf(entity.next()));
        if (isEntityIdValid(lstrEntityId))
          lobjEntityIds.add(lstrEntityId);
      }
      String lstrIds = toIdList(lobjEntityIds);

      writeRows("xaApplications", "xa_applications", "xaApplication",
          getEntries(ExportSQLLib.getStatement("xa_applications") + " WHERE xa.AM_META_APPLICATION_ID = "
              + lstrAppId));

      // The xa schemas of the entities' tables; their ids are also the meta schema ids.
      ArrayList lobjSchemaIds = getEntries(ExportSQLLib.getStatement("xa_schema_id")
          + " WHERE xe.ENTITY_ID IN (" + lstrIds + ") AND xet.ENTITY_ID = xe.ENTITY_ID"
          + " AND xt.TABLE_ID = xet.META_TABLE_ID AND xs.SCHEMA_ID = xt.SCHEMA_ID"
          + " AND xa.AM_META_APPLICATION_ID = xe.META_APPLICATION_ID");
      ArrayList lobjSchemaIdList = new ArrayList();
      for (int i = 0; i < lobjSchemaIds.size(); i++)
        lobjSchemaIdList.add(((Column[]) lobjSchemaIds.get(i))[0].getValue());
      ArrayList lobjSchemas = getEntries(ExportSQLLib.getStatement("xa_schemas") + " WHERE xs.SCHEMA_ID IN ("
          + toIdList(lobjSchemaIdList) + ")");
      writeHeader("schemas", "xa_schemas");
      for (int i = 0; i < lobjSchemas.size(); i++)
        writeRow("schema", (Column[]) lobjSchemas.get(i), true);
      fprintln("</schemas>");
      writeRows("tables", "xa_tables", "table", getEntries(ExportSQLLib.getStatement("xa_tables")
          + " WHERE xt.TABLE_ID = xet.META_TABLE_ID AND xet.ENTITY_ID IN (" + lstrIds + ")"));

      // One AMEntityExtractor per schema: it closes its statement when it finishes.
      AMEntityExtractor lobjAMExtractor = null;
      for (int i = 0; i < lobjSchemaIdList.size(); i++)
      {
        lobjAMExtractor = new AMEntityExtractor(bw, gobjLogger, gobjAMConn);
        if (!lobjAMExtractor.extractMetaData(productFamilyVersionId, (String) lobjSchemaIdList.get(i),
            lstrAppId))
        {
          return false;
        }
        addAnnotationIds(lobjAMExtractor.getAnnotationTables());
      }

      writeRows("refColumns", "xa_ref_columns", "refColumn", getEntries(ExportSQLLib.getStatement("xa_ref_columns")
          + " WHERE META_COLUMN_ID IN (" + toIdList((ArrayList) gobjAnnotationTables.get("am_meta_columns")) + ")"));
      writeRows("refDisplayColumns", "xa_ref_display_columns", "refDisplayColumn",
          getEntries(ExportSQLLib.getStatement("xa_ref_display_columns") + " WHERE REF_COLUMN_ID IN ("
              + toIdList((ArrayList) gobjAnnotationTables.get("xa_ref_columns")) + ")"));

      // LOVs of the entity parameters and SQL statements of the interims, before the entities
      // that use them.
      String lstrLovIds = "SELECT LOV_ID FROM XA_ENTITY_PARAMS WHERE ENTITY_ID IN (" + lstrIds + ")";
      writeRows("lovs", "am_lovs", "lov", getEntries(ExportSQLLib.getStatement("am_lovs") + " WHERE LOV_ID IN ("
          + lstrLovIds + ")"));
      writeRows("lovTables", "am_lov_tables", "lovTable", getEntries(ExportSQLLib.getStatement("am_lov_tables")
          + " WHERE alt.LOV_ID IN (" + lstrLovIds + ")"));
      writeRows("lovColumns", "am_lov_columns", "lovColumn", getEntries(ExportSQLLib.getStatement("am_lov_columns")
          + " WHERE alc.LOV_ID IN (" + lstrLovIds + ")"));
      writeRows("statements", "am_meta_sql_statements", "metaSqlStatement",
          getEntries(ExportSQLLib.getStatement("am_meta_sql_statements") + " WHERE AMSS.META_SQL_STATEMENT_ID IN "
              + "(SELECT META_SQL_STATEMENT_ID FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN "
              + "(SELECT INTERIM_ID FROM XA_INTERIMS WHERE ENTITY_ID IN (" + lstrIds + ")))"));

      XMLEntityExtractor lobjXMLExtractor = new XMLEntityExtractor(bw, gobjLogger, gobjAMConn);
      writeHeader("entities", "xa_entities");
      for (int i = 0; i < lobjEntityIds.size(); i++)
      {
        if (!xaEntityUnload((String) lobjEntityIds.get(i), lobjXMLExtractor))
          return false;
      }
      fprintln("</entities>");

      if (lobjAMExtractor == null)
        lobjAMExtractor = new AMEntityExtractor(bw, gobjLogger, gobjAMConn);
      writeRows("annotations", "am_annotations", "annotation", lobjAMExtractor.getAllAnnotations(gobjAnnotationTables));
      writeApplicationEnd(productFamilyVersionId);

      if (gboolXmlArchiveEntity && gstrXmlFilePath != null)
      {
        closeFile();
        return xmlEntityUnload(lstrAppId, lobjEntityIds);
      }
      return true;
    }
    catch (Exception e)
    {
      gobjLogger.error("Export of Arc Data for xa_entities of application with id = " + applicationId
          + " failed: " + e.getMessage() + "\n" + AMException.getStackTrace(e));
      return false;
    }
    finally
    {
      closeFile();
      closeStatement();
      Locale.setDefault(defaultLocale);
    }
  }

  /**
   * Writes one entity with everything that hangs off it. Returns false on the first failure.
   */
  private boolean xaEntityUnload(String entityId, XMLEntityExtractor iobjXMLExtractor)
  {
    try
    {
      ArrayList xaEntities = getEntries(ExportSQLLib.getStatement("xa_entities") + " WHERE xe.ENTITY_ID = " + entityId);
      for (int intIndex = 0; intIndex < xaEntities.size(); intIndex++)
      {
        addAnnotationId("xa_entities", entityId);
        writeRow("entity", (Column[]) xaEntities.get(intIndex), false);

        ArrayList params = getEntries(ExportSQLLib.getStatement("xa_entity_params") + " WHERE xep.ENTITY_ID = " + entityId);
        writeHeader("parameters", "xa_entity_params");
        for (int i = 0; i < params.size(); i++)
        {
          Column[] larrParamRow = (Column[]) params.get(i);
          writeRow("parameter", larrParamRow, false);
          writeRows("securityTypes", "xa_security_parameter_xref", "securityType",
              getEntries(ExportSQLLib.getStatement("xa_security_parameter_xref") + " WHERE xsp.ENTITY_PARAM_ID = "
                  + larrParamRow[0].getValue()));
          fprintln("</parameter>");
        }
        fprintln("</parameters>");

        writeRows("entityTables", "xa_entity_tables", "entityTable",
            getEntries(ExportSQLLib.getStatement("xa_entity_tables") + " WHERE xet.ENTITY_ID = " + entityId));

        ArrayList interims = getEntries(ExportSQLLib.getStatement("xa_interims") + " WHERE xi.ENTITY_ID = " + entityId);
        writeHeader("interims", "xa_interims");
        for (int i = 0; i < interims.size(); i++)
        {
          Column[] larrInterimRow = (Column[]) interims.get(i);
          String interimId = larrInterimRow[0].getValue();
          writeRow("interim", larrInterimRow, false);
          writeRows("interimColumns", "xa_interim_columns", "interimColumn",
              getEntries(ExportSQLLib.getStatement("xa_interim_columns") + " WHERE xic.INTERIM_ID = " + interimId));
          writeRows("interimDefaultColumns", "xa_interim_default_columns", "interimDefaultColumn",
              getEntries(ExportSQLLib.getStatement("xa_interim_default_columns") + " WHERE xidc.INTERIM_ID = " + interimId));
          writeRows("interimIndexes", "xa_interim_indexes", "interimIndex",
              getEntries(ExportSQLLib.getStatement("xa_interim_indexes") + " WHERE xii.INTERIM_ID = " + interimId));
          ArrayList mappings = getEntries(ExportSQLLib.getStatement("xa_sql_xref_mappings") + " WHERE XSXM.INTERIM_ID = "
              + interimId);
          writeHeader("interimSqlXrefMappings", "xa_sql_xref_mappings");
          for (int j = 0; j < mappings.size(); j++)
          {
            Column[] larrMappingRow = (Column[]) mappings.get(j);
            writeRow("interimSqlXrefMapping", larrMappingRow, false);
            writeRows("interimSqlParamMappings", "xa_sql_param_mapping", "interimSqlParamMapping",
                getEntries(ExportSQLLib.getStatement("xa_sql_param_mapping") + " WHERE XSPM.SQL_XREF_MAPPING_ID = "
                    + larrMappingRow[0].getValue()));
            fprintln("</interimSqlXrefMapping>");
          }
          fprintln("</interimSqlXrefMappings>");
          fprintln("</interim>");
        }
        fprintln("</interims>");

        // Steps point at entity tables and interims, so they follow both.
        writeRows("steps", "xa_entity_steps", "step",
            getEntries(ExportSQLLib.getStatement("xa_entity_steps") + " WHERE xes.ENTITY_ID = " + entityId));

        ArrayList externalCols = getEntries(ExportSQLLib.getStatement("xa_entity_table_ext_cols")
            + " WHERE xetec.ENTITY_ID = " + entityId);
        writeHeader("externalCols", "xa_entity_table_ext_cols");
        for (int i = 0; i < externalCols.size(); i++)
        {
          Column[] larrExtColRow = (Column[]) externalCols.get(i);
          writeRow("externalCol", larrExtColRow, false);
          writeRows("externalColsParams", "xa_entity_table_ext_col_par", "externalColsParam",
              getEntries(ExportSQLLib.getStatement("xa_entity_table_ext_col_par") + " WHERE xetecp.EXT_COL_ID = "
                  + larrExtColRow[0].getValue()));
          fprintln("</externalCol>");
        }
        fprintln("</externalCols>");

        writeRows("additionalDrivingTables", "xa_entity_driving_tables_ext", "additionalDrivingTable",
            getEntries(ExportSQLLib.getStatement("xa_entity_driving_tables_ext") + " WHERE ENTITY_ID = " + entityId));

        if (gboolXmlArchiveEntity)
        {
          writeRows("xmlEntities", "xml_entities", "xmlEntity", iobjXMLExtractor.getXmlEntity(entityId));
          writeRows("xmlEntityParams", "xml_entity_params", "xmlEntityParam", iobjXMLExtractor.getEntityParams(entityId));
        }
        fprintln("</entity>");
      }
      return true;
    }
    catch (Exception e)
    {
      gobjLogger.error("Export of Arc Data for xa_entities with id = " + entityId + " failed: "
          + e.getMessage() + "\n" + AMException.getStackTrace(e));
      return false;
    }
  }

  /**
   * Writes the file archive part of XML archive entities to xmlFilePath: each entity row with its
   * reference tables and constraints. The loader recognises such a file by its entityRefTables
   * lines and then only replaces those two tables.
   */
  private boolean xmlEntityUnload(String applicationId, List entityIds) throws Exception
  {
    gstrFileDir = gstrXmlFilePath;
    if (!openFile())
    {
      return false;
    }
    String productFamilyVersionId = writeApplicationStart(applicationId);
    writeHeader("entities", "xa_entities");
    for (int i = 0; i < entityIds.size(); i++)
    {
      String entityId = (String) entityIds.get(i);
      ArrayList xaEntities = getEntries(ExportSQLLib.getStatement("xa_entities") + " WHERE xe.ENTITY_ID = " + entityId);
      for (int j = 0; j < xaEntities.size(); j++)
      {
        writeRow("entity", (Column[]) xaEntities.get(j), false);
        writeRows("entityRefTables", "xa_entity_ref_tables", "entityRefTable",
            getEntries(ExportSQLLib.getStatement("xa_entity_ref_tables") + " WHERE xert.ENTITY_ID = " + entityId));
        writeRows("entityConstraints", "xa_entity_constraints", "entityConstraint",
            getEntries(ExportSQLLib.getStatement("xa_entity_constraints") + " WHERE xec.ENTITY_ID = " + entityId));
        fprintln("</entity>");
      }
    }
    fprintln("</entities>");
    writeApplicationEnd(productFamilyVersionId);
    return true;
  }

  /**
   * Opens productFamily, productFamilyVersion (unless the version id is "0") and metaApplication
   * and returns the application's product family version id. Throws when the application has no
   * row.
   */
  private String writeApplicationStart(String applicationId) throws Exception
  {
    ArrayList metaApplications = getEntries(ExportSQLLib.getStatement("am_meta_applications")
        + " WHERE ama.META_APPLICATION_ID = " + applicationId);
    String productFamilyVersionId = ((Column[]) metaApplications.get(0))[1].getValue();
    ArrayList larrPFV = null;
    String lobjPfId = "0";
    if (!productFamilyVersionId.equals("0"))
    {
      larrPFV = getEntries(ExportSQLLib.getStatement("am_product_family_versions")
          + " WHERE product_family_version_id = " + toNumericLiteral(productFamilyVersionId));
      lobjPfId = ((Column[]) larrPFV.get(0))[2].getValue();
    }
    writeHeader("productFamilies", "am_product_family");
    writeRow("productFamily", getEntries(ExportSQLLib.getStatement("am_product_family")
        + " WHERE product_family_id = " + toNumericLiteral(lobjPfId)), 0);
    if (!productFamilyVersionId.equals("0"))
    {
      writeHeader("productFamilyVersions", "am_product_family_versions");
      writeRow("productFamilyVersion", larrPFV, 0);
    }
    writeHeader("metaApplications", "am_meta_applications");
    writeRow("metaApplication", metaApplications, 0);
    return productFamilyVersionId;
  }

  private void writeApplicationEnd(String productFamilyVersionId)
  {
    fprintln("</metaApplication>");
    fprintln("</metaApplications>");
    if (!productFamilyVersionId.equals("0"))
    {
      fprintln("</productFamilyVersion>");
      fprintln("</productFamilyVersions>");
    }
    fprintln("</productFamily>");
    fprintln("</productFamilies>");
  }

  private void addAnnotationId(String istrTableName, String istrId)
  {
    ArrayList lobjIds = (ArrayList) gobjAnnotationTables.get(istrTableName);
    if (lobjIds == null)
    {
      lobjIds = new ArrayList();
      gobjAnnotationTables.put(istrTableName, lobjIds);
    }
    lobjIds.add(istrId);
  }

  private void addAnnotationIds(HashMap iobjTables)
  {
    for (Iterator keys = iobjTables.keySet().iterator(); keys.hasNext();)
    {
      String lstrTableName = (String) keys.next();
      ArrayList lobjIds = (ArrayList) iobjTables.get(lstrTableName);
      for (int i = 0; i < lobjIds.size(); i++)
        addAnnotationId(lstrTableName, (String) lobjIds.get(i));
    }
  }

  /**
   * Joins numeric ids with commas for an IN list; an empty or missing list gives NULL, which
   * matches nothing.
   */
  private static String toIdList(List iobjIds)
  {
    if (iobjIds == null || iobjIds.size() == 0)
      return "NULL";
    String lstrIds = "";
    for (int i = 0; i < iobjIds.size(); i++)
      lstrIds += (i > 0 ? "," : "") + toNumericLiteral((String) iobjIds.get(i));
    return lstrIds;
  }

  /**
   * Writes the rows as self-closing elements inside a wrapper and records their column-0 ids for
   * the annotation export.
   */
  protected void writeRows(String istrOuterTagName, String istrTableName, String istrTagName,
      List iobjData)
  {
    writeHeader(istrOuterTagName, istrTableName);
    for (int lintIndex = 0; lintIndex < iobjData.size(); lintIndex++)
    {
      Column[] larrRow = (Column[]) iobjData.get(lintIndex);
      addAnnotationId(istrTableName, larrRow[0].getValue());
      writeRow(istrTagName, larrRow, true);
    }
    fprintln("</" + istrOuterTagName + ">");
  }
}
