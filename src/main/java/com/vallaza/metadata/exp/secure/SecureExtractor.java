/*
 * Exports masking metadata for one application as nested XML-style elements into the file opened
 * by the base class. secureApplicationUnload writes the product family, its version when the
 * application has one, and the meta application, then hands each entity id that passes the origin
 * filter to secureEntityUnload. secureEntityUnload descends from entities to rule sets, rules,
 * option parameter values and cascades, querying each level by the id in column 0 of the parent
 * row. Elements are opened by writeHeader or writeRow and closed by explicit fprintln calls after
 * their children, so the order of these calls defines the nesting. getMetaData separately writes
 * meta tables with their columns, constraints and constraint columns, skipping ids this instance
 * has already written.
 */
package com.vallaza.metadata.exp.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The id lists in the fields are never cleared in this class, so a second export on the same
 * instance still sees the ids recorded by the first.
 */
public class SecureExtractor extends AbstractExtractor
{
  /**
   * Origin code read by isEntityIdValid: 1 admits positive entity ids, 2 admits negative ones, 3
   * admits all, and any other value admits none.
   */
  protected int gintOrigin;
    /**
     * Static, so each construction overwrites the value seen by every instance.
     */
    protected static int gintComponent;
    /**
     * Maps a table name to the first-column ids that writeRows wrote for it, appending across
     * repeated calls for the same table.
     */
    private java.util.HashMap gobjAnnotationTables = new java.util.HashMap();
    /**
     * Ids of entities, rule sets, rules, option parameter values and cascades, appended in write
     * order by secureEntityUnload; duplicates are kept.
     */
    private java.util.ArrayList gobjXSEntityIds = new java.util.ArrayList();
    private java.util.ArrayList gobjXSEntityTableIds = new java.util.ArrayList();
    private java.util.ArrayList gobjXSRuleSetIds = new java.util.ArrayList();
    private java.util.ArrayList gobjXSRuleIds = new java.util.ArrayList();
    private java.util.ArrayList gobjXSOptionParamIds = new java.util.ArrayList();
    private java.util.ArrayList gobjXSCascadeIds = new java.util.ArrayList();
     /**
      * Ids already written by getMetaData, checked before writing columns, constraints and
      * constraint columns so each is emitted once per instance; table ids are recorded but not
      * checked.
      */
     private java.util.ArrayList gobjmetaTableIds = new java.util.ArrayList();
     private java.util.ArrayList gobjmetaColumnIds = new java.util.ArrayList();
     private java.util.ArrayList gobjmetaConstraintIds = new java.util.ArrayList();
     private java.util.ArrayList gobjmetaConstarintColumnIds = new java.util.ArrayList();

  /**
   * The base class receives the output directory, logger and connection; the origin and component
   * codes are kept here.
   */
  public SecureExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin,
      int iintComponent, AMConnection iobjAMConn)
  {
    super(istrFileDir, iobjLogger, iobjAMConn);
    gintOrigin = iintOrigin;
    gintComponent = iintComponent;
  }

  /**
   * Decides whether an entity id passes the origin filter. Examples: origin 1 with "5" passes and
   * with "-5" fails; origin 2 with "-5" passes; zero fails under both 1 and 2; origin 3 passes
   * anything. A non-numeric string throws NumberFormatException.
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
   * Returns false when the file cannot be opened, when an entity export fails, or on any
   * exception, which is logged.
   */
  public boolean secureApplicationUnload(int applicationId, java.util.List<Integer> entities)
  {
    Locale defaultLocale = Locale.getDefault();
    // The default locale is process-wide; it is switched to US for the export and restored in the
    // finally block even on failure.
    Locale.setDefault(Locale.US);
    try
    {
      if (!openFile())
      {
        return false;
      }
      // Only the first returned row is used; an empty result throws IndexOutOfBoundsException,
      // which the catch below logs.
      ArrayList lobjXAApps = getAMMetaApplication(applicationId );
      // Column 1 of the meta application row holds the product family version id, and "0" means
      // the application has no version.
      String productFamilyVersionId = ((Column[])lobjXAApps.get(0))[1].getValue();
      ArrayList larrPFV = null;
      String lobjPfId="0";
      // With no version, larrPFV stays null and the family is looked up with id "0"; otherwise the
      // family id comes from column 2 of the version row.
      if (!productFamilyVersionId.equals("0"))
      {
        larrPFV = getAMPFV(productFamilyVersionId);

       lobjPfId= ((Column[])larrPFV.get(0))[2].getValue();

      }

      ArrayList larrPF =getAMPF(lobjPfId);

       // Tags opened here are closed in reverse order at the end of the method, giving
       // productFamilies, productFamily, productFamilyVersions, productFamilyVersion,
       // metaApplications, metaApplication and entities from outside in.
       writeHeader("productFamilies", "am_product_family");
       writeRow("productFamily", larrPF, 0);
       // The version level is written only when a version exists, and the same test guards its
       // closing tags below, so the two checks must change together.
       if (!productFamilyVersionId.equals("0"))
       {
         writeHeader("productFamilyVersions", "am_product_family_versions");
         writeRow("productFamilyVersion", larrPFV, 0);
       }


       // Queried again with the version id added to the filter, and this row, not the first
       // lookup, is the one written.
       ArrayList  metaApplications = getAMMetaApplication( applicationId, productFamilyVersionId);
       ((Column[])metaApplications.get(0))[0].getValue();
      // write metaapplication
      writeHeader("metaApplications", "am_meta_applications");
      writeRow("metaApplication", metaApplications, 0);

      // The entities element stays open while secureEntityUnload appends each entity inside it.
      writeHeader("entities", "xs_entities");

      // Ids failing the origin rule are skipped silently. A failing entity is logged inside
      // secureEntityUnload, and the export then stops and returns false.
      for (Iterator entity = entities.iterator(); entity.hasNext();)
      {
        String lstrEntityId = String.valueOf(entity.next());
        if(isEntityIdValid(lstrEntityId) && !secureEntityUnload(lstrEntityId))   return false;
      }

      // Closes the elements opened above in reverse order; the entities element is closed even
      // when no entity passed the filter.
      fprintln("</entities>");
      fprintln("</metaApplication>");
      fprintln("</metaApplications>");

      if (!productFamilyVersionId.equals("0"))
      {
      
           gobjLogger.info("befor closing productFamilyVersion");
        fprintln("</productFamilyVersion>");
        fprintln("</productFamilyVersions>");
     }
     fprintln("</productFamily>");
     fprintln("</productFamilies>");

      return true;
    }
    catch (Exception e)
    {
      gobjLogger.error("Export of Secure Data for xs_entities with id = " + applicationId
          + " failed: " + e.getMessage() + "\n" + AMException.getStackTrace(e));
      return false;
    }
    finally
    {
        // Runs after every return and exception, so the file and statement are closed even when
        // the export stopped part way.
        closeFile();
      closeStatement();
      Locale.setDefault(defaultLocale);
    }
  }

  /**
   * Writes each matching entity with its rule sets, rules, option parameter values and cascades.
   * When no entity row matches, nothing is written and true is returned; on any exception it logs
   * and returns false, leaving whatever was already written in the file.
   */
  public boolean secureEntityUnload(String entityId)
  {
    try
    {
      ArrayList xsEntities = getXsEntities(entityId);
             for ( int intXSIndex = 0; intXSIndex < xsEntities.size(); intXSIndex++)
                {
                  String lstrEntityId = ((Column[])xsEntities.get(intXSIndex))[0].getValue();
                  // Column 0 of each row is the id used as the key for the next level down.
                  gobjXSEntityIds.add( lstrEntityId);
                  Column[] larrEntityRow =  (Column[])xsEntities.get(intXSIndex);
                  // Written with false, the element is left open; its closing tag is printed after
                  // its children at the end of the loop body.
                  writeRow( "entity",  larrEntityRow, false);

                     ArrayList xsRuleSets = getXsRuleSets( lstrEntityId);

                    // The ruleSets wrapper is written even when the entity has no rule sets,
                    // giving an empty element.
                    writeHeader( "ruleSets","xs_mask_rule_sets");
                     for ( int intXSRuleSetIndex = 0; intXSRuleSetIndex < xsRuleSets.size(); intXSRuleSetIndex++)
                     {
                       String maskRuleSetId = ((Column[])xsRuleSets.get(intXSRuleSetIndex))[0].getValue();
                       gobjXSRuleSetIds.add( maskRuleSetId);
                       Column[] larrRuleSetRow =  (Column[])xsRuleSets.get(intXSRuleSetIndex);
                       writeRow( "ruleSet",  larrRuleSetRow, false);

                          // Each rule set's rules are queried by the rule set id just read.
                          ArrayList xsRules = getXsRules( maskRuleSetId);
                          writeHeader( "rules","xs_mask_rules");
                           for ( int intXSRuleIndex = 0; intXSRuleIndex< xsRules.size(); intXSRuleIndex++)
                           {
                             String maskRuleId = ((Column[])xsRules.get(intXSRuleIndex))[0].getValue();
                             gobjXSRuleIds.add( maskRuleId);
                             Column[] larrRuleRow =  (Column[])xsRules.get(intXSRuleIndex);
                             writeRow( "rule",  larrRuleRow, false);

                                // Parameter values and cascades are both children of the same
                                // rule, written one after the other before the rule is closed.
                                ArrayList xsParamValues = getXsParamValues( maskRuleId);
                                writeHeader( "maskOptionParamValues","xs_mask_option_param_values");
                                 for ( int intXSParamIndex = 0; intXSParamIndex< xsParamValues.size(); intXSParamIndex++)
                                 {
                                   String maskOptionParamId = ((Column[])xsParamValues.get(intXSParamIndex))[0].getValue();
                                   gobjXSOptionParamIds.add( maskOptionParamId);
                                   Column[] larrParamRow =  (Column[])xsParamValues.get(intXSParamIndex);
                                   writeRow( "maskOptionParamValue",  larrParamRow, false);
                                   // These leaf rows have no children, so each is closed right
                                   // after it is written.
                                   fprintln("</maskOptionParamValue>");
                                 }

                                 fprintln("</maskOptionParamValues>");

                                    ArrayList maskCascades = getCascades( maskRuleId);
                                    writeHeader( "maskCascades","xs_mask_cascades");
                                     for ( int intXSCascadeIndex = 0; intXSCascadeIndex< maskCascades.size(); intXSCascadeIndex++)
                                     {
                                       String maskCascadeId = ((Column[])maskCascades.get(intXSCascadeIndex))[0].getValue();
                                       gobjXSCascadeIds.add( maskCascadeId);
                                       Column[] larrCascadeRow =  (Column[])maskCascades.get(intXSCascadeIndex);
                                       writeRow( "maskCascade",  larrCascadeRow, false);
                                       fprintln("</maskCascade>");
                                     }
                                     fprintln("</maskCascades>");
                               // Closing mirrors the opening order: the rule here, then rules and
                               // ruleSet after the rule loop, then ruleSets and entity, all inside
                               // the entity loop.
                               fprintln("</rule>");
             }
             fprintln("</rules>");
            fprintln("</ruleSet>");
             }
    fprintln("</ruleSets>");

           fprintln("</entity>");

      }

      return true;
    }
    catch (Exception e)
    {
      gobjLogger.error("Export of Secure Data for xs_entities with id = " + entityId + " failed: "
          + e.getMessage() + "\n" + AMException.getStackTrace(e));
      return false;
    }
  }

  /**
   * Each query helper appends a WHERE clause to the base statement that ExportSQLLib returns for
   * the given key, and returns every row from getEntries as a Column array.
   */
  private ArrayList getAMPFV(String istrPfvId) throws Exception
      {
          // Get the column values
          String lstrSql =ExportSQLLib.getStatement("am_product_family_versions") + " WHERE "
            + "product_family_version_id = " + toNumericLiteral(istrPfvId);
          return getEntries(lstrSql);
      }

   private ArrayList getAMPF(String istrPfId) throws Exception
    {
        // Get the column values
        String lstrSql = ExportSQLLib.getStatement("am_product_family") + " WHERE "
          + "product_family_id = " + toNumericLiteral(istrPfId);

        return getEntries(lstrSql);
    }

    /**
     * The int id is concatenated directly, while the string-id helpers pass their ids through
     * toNumericLiteral.
     */
    private ArrayList getAMMetaApplication(int  istrAppId) throws Exception
    {
        String lstrSql = ExportSQLLib.getStatement("am_meta_applications-secure")
             + " WHERE "+ " META_APPLICATION_ID = " + istrAppId ;

        return getEntries(lstrSql);
    }

     /**
      * Same query as above with the version id added as a second condition.
      */
     private ArrayList getAMMetaApplication(int  istrAppId, String pfv) throws Exception
    {
        String lstrSql = ExportSQLLib.getStatement("am_meta_applications-secure")
             + " WHERE "+ " META_APPLICATION_ID = " + istrAppId + " AND "+ " PRODUCT_FAMILY_VERSION_ID = " + toNumericLiteral(pfv);

        return getEntries(lstrSql);
    }

  private ArrayList getXsEntityTables(String entityId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_entity_tables") + " WHERE " + " ENTITY_ID = "
        + toNumericLiteral(entityId);
    return getEntries(lstrSql);
  }

  private ArrayList getXsRuleSets(String entityId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_mask_rule_sets") + " WHERE " + " ENTITY_ID = "
        + toNumericLiteral(entityId);
    return getEntries(lstrSql);
  }

  private ArrayList getXsRules(String maskRuleSetId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_mask_rules") + " WHERE "
        + " MASK_RULE_SET_ID = " + toNumericLiteral(maskRuleSetId);
    return getEntries(lstrSql);
  }

  private ArrayList getXsParamValues(String maskRuleId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_mask_option_param_values") + " WHERE "
        + " MASK_RULE_ID = " + toNumericLiteral(maskRuleId);
    return getEntries(lstrSql);
  }

  private ArrayList getCascades(String maskRuleId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_mask_cascades") + " WHERE "
        + " MASK_RULE_ID = " + toNumericLiteral(maskRuleId);
    return getEntries(lstrSql);
  }

  /**
   * Selects the meta table by id, limited by two nested subqueries to the product family versions
   * of applications that own the given entity.
   */
  private ArrayList getMetaTables(String entityId, int tableId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("am_meta_tables") + " WHERE "
        + " META_TABLE_ID  = " + tableId + " " + " AND "
        + " PRODUCT_FAMILY_VERSION_ID IN "
        + " (SELECT PRODUCT_FAMILY_VERSION_ID FROM AM_META_APPLICATIONS "
        + " WHERE META_APPLICATION_ID IN "
        + " (SELECT APPLICATION_ID FROM XS_ENTITIES WHERE ENTITY_ID = '" + toNumericLiteral(entityId) + "'" + " ) "
        + " ) ";

    return getEntries(lstrSql);
  }

  private ArrayList getMetaColumn(String metaTableId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("am_meta_columns") + " where META_TABLE_ID = "
        + toNumericLiteral(metaTableId);
    return getEntries(lstrSql);
  }

  private ArrayList getMetaConstraint(String metaTableId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("am_meta_constraints") + " where META_TABLE_ID = "
        + toNumericLiteral(metaTableId);
    return getEntries(lstrSql);
  }

  public ArrayList getMetaConstraintColumn(String lstrConstraintId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("am_meta_cons_columns")
        + " WHERE META_CONSTRAINT_ID = " + toNumericLiteral(lstrConstraintId);

    return getEntries(lstrSql);
  }

  private ArrayList getXsEntities(String entityId) throws Exception
  {
    // Get the column values
    String lstrSql = ExportSQLLib.getStatement("xs_entities") + " WHERE " + " ENTITY_ID = "
        + toNumericLiteral(entityId);
    return getEntries(lstrSql);
  }

  /**
   * Writes a wrapper element and one row per entry, recording each row's first column under the
   * table name. Example: two calls for the same table with 2 rows and then 3 rows leave 5 ids in
   * its list. Rows are written with true, and no separate closing tag is printed for them.
   */
  protected void writeRows(String istrOuterTagName, String istrTableName, String istrTagName,
      List iobjData)
  {
    writeHeader(istrOuterTagName, istrTableName);
    ArrayList lobjIds = null;
    if (gobjAnnotationTables.containsKey(istrTableName))
    {
      lobjIds = (ArrayList) gobjAnnotationTables.get(istrTableName);
    }
    else
    {
      lobjIds = new ArrayList();
    }
    for (int lintIndex = 0; lintIndex < iobjData.size(); lintIndex++)
    {
      Column[] larrRow = (Column[]) iobjData.get(lintIndex);
      lobjIds.add(larrRow[0].getValue());
      writeRow(istrTagName, larrRow, true);
    }
    // Putting the list back matters only for a new table; an existing list was already updated in
    // place.
    gobjAnnotationTables.put(istrTableName, lobjIds);
    fprintln("</" + istrOuterTagName + ">");
  }

  /**
   * Writes the metatable with the given id, its columns, constraints
   * and constraint columns for the given entity
   * 
   * @param lstrEntityId -
   *            Entity Id for which the metatable details are
   *            to be fetched
   * @param tableId -
   *            id of the metatable
   */
  public void getMetaData(String lstrEntityId, int tableId)
  {
    // Any exception is logged with its detail and rethrown unchecked, so the caller learns that
    // the export stopped part way.
    try
    {
      // Populating the Meta Table details for the EntityId
      ArrayList metaTables = getMetaTables(lstrEntityId, tableId);
      // One metaTables wrapper holds every matching table, and each table opens its own columns
      // and constraints wrappers.
      writeHeader("metaTables", "am_meta_tables");

      for (int intmetaIndex = 0; intmetaIndex < metaTables.size(); intmetaIndex++)
      {
        String lstrmetaTableId = ((Column[]) metaTables.get(intmetaIndex))[0].getValue();
        Column[] larrmetaTableRow = (Column[]) metaTables.get(intmetaIndex);
        // Tables are not checked against earlier ids, so a table requested twice is written twice,
        // while its columns and constraints are skipped the second time.
        gobjmetaTableIds.add(lstrmetaTableId);
        writeRow("metaTable", larrmetaTableRow, false);

        // Populate the Meta Table Columns for each metatable

        ArrayList colList = getMetaColumn(lstrmetaTableId);
        writeHeader("metaTableColumns", "am_meta_columns");

        for (int intColumnIndex = 0; intColumnIndex < colList.size(); intColumnIndex++)
        {
          String lstrColumnId = ((Column[]) colList.get(intColumnIndex))[0].getValue();
          Column[] larrMetaColumnRow = (Column[]) colList.get(intColumnIndex);
          // A column written by an earlier call on this instance is skipped, which can leave an
          // empty metaTableColumns wrapper.
          if (!gobjmetaColumnIds.contains(lstrColumnId))
          {
            gobjmetaColumnIds.add(lstrColumnId);
            writeRow("metaTableColumn", larrMetaColumnRow, false);
            fprintln("</metaTableColumn>");
          }
        }
        fprintln("</metaTableColumns>");
        // Populating the Constraint information for each
        // metatable

        ArrayList constraintList = getMetaConstraint(lstrmetaTableId);
        writeHeader("metaTableConstraints", "am_meta_constraints");

        for (int intConstraintIndex = 0; intConstraintIndex < constraintList.size(); intConstraintIndex++)
        {
          String lstrConstraintId = ((Column[]) constraintList.get(intConstraintIndex))[0]
              .getValue();
          Column[] larrMetaConstraintRow = (Column[]) constraintList.get(intConstraintIndex);
          // A skipped constraint still has its constraint columns queried and their wrapper
          // written.
          if (!gobjmetaConstraintIds.contains(lstrConstraintId))
          {
            gobjmetaConstraintIds.add(lstrConstraintId);
            writeRow("metaTableConstraint", larrMetaConstraintRow, false);
            fprintln("</metaTableConstraint>");
          }

          // Populate the details of Columns for each
          // Constraint
          ArrayList constraintColumnList = getMetaConstraintColumn(lstrConstraintId);
          // Constraint columns go inside metaTableConstraints as a sibling after the constraint
          // element, not inside it, because the constraint was already closed above.
          writeHeader("metaTableConstraintColumns", "am_meta_cons_columns");

          for (int intConstraintColumnIndex = 0; intConstraintColumnIndex < constraintColumnList
              .size(); intConstraintColumnIndex++)
          {
            String lstrConstraintColumnId = ((Column[]) constraintColumnList
                .get(intConstraintColumnIndex))[0].getValue();
            Column[] larrMetaConstraintColumnRow = (Column[]) constraintColumnList
                .get(intConstraintColumnIndex);
            if (!gobjmetaConstarintColumnIds.contains(lstrConstraintColumnId))
            {
              gobjmetaConstarintColumnIds.add(lstrConstraintColumnId);
              writeRow("metaTableConstraintColumn", larrMetaConstraintColumnRow, false);
              fprintln("</metaTableConstraintColumn>");
            }
          }
          fprintln("</metaTableConstraintColumns>");

        }

        fprintln("</metaTableConstraints>");
        fprintln("</metaTable>");
      }
      fprintln("</metaTables>");

    }
    catch (Exception e)
    {
      gobjLogger.error("Export of Shared Data failed: " + e.getMessage() + "\n"
          + AMException.getStackTrace(e));
      throw new RuntimeException(e);
    }
  }
}
