package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.ConstraintType;
import com.valmeto.ilm.schema.upgrade.ExistAction;
import com.valmeto.ilm.schema.upgrade.UnspecifiedColumnAction;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropConstraint;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropIndex;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropSequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropTable;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint.ConsColumn;
import com.valmeto.ilm.schema.upgrade.factory.ILMServiceFactory;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;
import com.valmeto.ilm.schema.upgrade.service.ScriptGeneratorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public class ScriptGeneratorServiceImpl implements ScriptGeneratorService {

  protected int platformId;

  /**
   * These maps are keyed by table name. Each fetch call replaces that table's entry. Entries for
   * other tables remain, so one instance gathers changes across every table it compares.
   */
  protected Map<String, List<Column>> columnsToAdd = new HashMap<String, List<Column>>();
  protected Map<String, List<Column>> columnsToDelete = new HashMap<String, List<Column>>();
  protected Map<String, List<Column>> columnsToModify = new HashMap<String, List<Column>>();
  protected Map<String, List<Column>> columnsWithModifiedType = new HashMap<String, List<Column>>();

  protected Map<String, List<Constraint>> constraintsToAdd = new HashMap<String, List<Constraint>>();
  protected Map<String, List<Constraint>> constraintsToDelete = new HashMap<String, List<Constraint>>();

  private static Logger log = Logger.getLogger(ScriptGeneratorServiceImpl.class);

  /**
   * get the alter Table script for a given table in the database with that of schema on disk
   */
  @Override
  public String generateAlterTableScript(Table dbTable, Table xmlTable) throws Exception {
    this.fetchColumnsChanges(dbTable, xmlTable);
    this.fetchConstraintChanges(dbTable, xmlTable);

    // The order is deliberate. Constraints are dropped first so that column changes and drops are
    // not blocked by them. Primary keys are added last, after their columns exist. Foreign keys
    // are not added here; getReferentialConstraintsScript emits them later for every table.
    StringBuffer alterStatement = new StringBuffer();

    // get the alter statement for deleting constraints
    alterStatement.append(getDeleteConstraintsScript(xmlTable));

    // get the alter statement for creating all the new columns
    alterStatement.append(getAddColumnsScript(xmlTable));

    // get the alter statement for modifying columns.
    alterStatement.append(getModifyColumnsScript(xmlTable));

    // get the alter statement to drop columns
    alterStatement.append(getDropColumnsScript(xmlTable));

    // get the alter statement to drop and recreate columns that got different datatype change
    alterStatement.append(getModifyColumnTypeScript(dbTable, xmlTable));

    // get the alter statement for recreating all the primary constraints
    List<Constraint> pkConstraintsToAdd = constraintsToAdd.get(xmlTable.getName());
    // fetchConstraintChanges always stores a list for this table name, so the list is never null
    // here. Only PRIMARY constraints are added in this step.
    for (Constraint constraint : pkConstraintsToAdd) {
      if (ConstraintType.PRIMARY.name().equalsIgnoreCase(constraint.getType()))
        alterStatement.append(getAddConstraintScript(constraint, xmlTable.getName()));
    }
    return alterStatement.toString();
  }

  /**
   * get the alter statement for columns with modified datatype
   */
  protected String getModifyColumnTypeScript(Table dbTable, Table xmlTable) throws Exception {
    // do nothing in base class
    return "";
  }

  /**
   *  return the drop table script for a table
   */
  @Override
  public String getDropTableScript(DropTable xmlDropTable) {
    StringBuffer dropTableStmt = new StringBuffer();

    // Every statement is framed by START and END marker comments. Keep each pair intact when
    // adding new statements.
    dropTableStmt.append("/* STATEMENT START */\n");
    dropTableStmt.append("DROP TABLE ");
    dropTableStmt.append(xmlDropTable.getName());
    if(xmlDropTable.isCascadeConstraints()){
      dropTableStmt.append(" CASCADE CONSTRAINTS;\n");
    }
    else{
      dropTableStmt.append(";\n");
    }
    dropTableStmt.append("\n/* STATEMENT END */\n");

    return dropTableStmt.toString();
  }

  /**
   *  return the drop constraint script for a table
   */
  @Override
  public String getDropConstraintScript(DropConstraint xmlDropConstraint) {
    StringBuffer dropConstraintStmt = new StringBuffer();

    dropConstraintStmt.append("/* STATEMENT START */\n");
    dropConstraintStmt.append("ALTER TABLE ");
    dropConstraintStmt.append(xmlDropConstraint.getParentTable());
    dropConstraintStmt.append(" DROP CONSTRAINT ");
    dropConstraintStmt.append(xmlDropConstraint.getName());
    dropConstraintStmt.append(";\n");
    dropConstraintStmt.append("\n/* STATEMENT END */\n");

    return dropConstraintStmt.toString();
  }

  /**
   *  return the drop index script for a table
   */
  @Override
  public String getDropIndexScript(DropIndex xmlDropIndex) {
    StringBuffer dropIndexStmt = new StringBuffer();

    dropIndexStmt.append("/* STATEMENT START */\n");
    dropIndexStmt.append("DROP INDEX ");
    dropIndexStmt.append(xmlDropIndex.getName());
    dropIndexStmt.append(";\n");
    dropIndexStmt.append("/* STATEMENT END */\n");

    return dropIndexStmt.toString();
  }

  /**
   *  return the drop sequence script for a sequence
   */
  @Override
  public String getDropSequenceScript(DropSequence xmlDropSequence) {
    StringBuffer dropSequenceStmt = new StringBuffer();

    dropSequenceStmt.append("/* STATEMENT START */\n");
    dropSequenceStmt.append("DROP SEQUENCE ");
    dropSequenceStmt.append(xmlDropSequence.getName());
    dropSequenceStmt.append(";\n");
    dropSequenceStmt.append("/* STATEMENT END */\n");

    return dropSequenceStmt.toString();
  }

  /**
   * The base class returns null. Platform subclasses supply the actual CREATE script.
   */
  @Override
  public String getCreateTableScript(Table xmlTable, String dataTablespace, String indexTablespace) {
    // return nothing for base implementation
    return null;
  }

  @Override
  public String getCreateIndexScript(Index xmlIndex, String indexTablespace) {
    // return nothing for base implementation
    return null;
  }

  @Override
  public String getCreateSequenceScript(Sequence xmlSequence) {
    // return nothing for base implementation
    return null;
  }

  /**
   * This reads constraintsToAdd for every table compared since the last call. Call it after
   * generateAlterTableScript has run for all tables, so each referenced table and key already
   * exists.
   */
  @Override
  public String getReferentialConstraintsScript() {
    StringBuffer alterScript = new StringBuffer();
    for (Entry<String, List<Constraint>> entry : constraintsToAdd.entrySet()) {
      List<Constraint> constraints = entry.getValue();
      for (Constraint constraint : constraints) {
        // Add only foreign key constraints
        if (ConstraintType.FOREIGN.name().equalsIgnoreCase(constraint.getType()))
          alterScript.append(getAddConstraintScript(constraint, entry.getKey()));
      }
    }
    // the instance is shared by every schema file: the next file must not add these again
    constraintsToAdd.clear();
    return alterScript.toString();
  }

  /**
   * get the alter statement for deleting constraints
   */
  protected String getDeleteConstraintsScript(Table xmlTable) {
    List<Constraint> tableConsToDelete = constraintsToDelete.get(xmlTable.getName());
    if (tableConsToDelete == null || tableConsToDelete.isEmpty())
      return "";

    StringBuffer alterStatement = new StringBuffer();
    for (Constraint constraint : tableConsToDelete) {
      alterStatement.append("/* STATEMENT START */\n");
      alterStatement.append("ALTER TABLE ");
      alterStatement.append(xmlTable.getName());
      alterStatement.append(" DROP CONSTRAINT ");
      alterStatement.append(constraint.getName());
      alterStatement.append(";\n");
      alterStatement.append("\n/* STATEMENT END */\n");
    }
    return alterStatement.toString();
  }

  /**
   * get the alter statement for creating all the new columns
   */
  protected String getAddColumnsScript(Table xmlTable) {
    List<Column> tableColsToAdd = columnsToAdd.get(xmlTable.getName());
    if (tableColsToAdd == null || tableColsToAdd.isEmpty())
      return "";

    List<Column> columnsWithDerivedValue = new ArrayList<Column>();

    StringBuffer alterStatement = new StringBuffer();
    alterStatement.append("/* STATEMENT START */\n");
    alterStatement.append("ALTER TABLE ");
    alterStatement.append(xmlTable.getName());
    alterStatement.append(" ADD (");
    for (Column column : tableColsToAdd) {
      if(column.getDerivedValue() != null && !column.getDerivedValue().isEmpty())
        columnsWithDerivedValue.add(column);
      
      // The buffer ending with " ADD (" marks the first column, which takes no leading comma. For
      // example: ALTER TABLE T ADD (\nA NUMBER(10,2),\nB VARCHAR(20) NOT NULL);
      if (!alterStatement.toString().endsWith(" ADD ("))
        alterStatement.append(",\n");
      else
        alterStatement.append("\n");
      
      alterStatement.append(column.getName());
      alterStatement.append(" ");
      alterStatement.append(getPlatformType(column.getType()));
      if (doesTypeNeedsSize(column.getType())) {
        // A precision of 0 leaves out the size entirely. Scale is appended only when it is above
        // 0, so NUMBER(10) is written rather than NUMBER(10,0).
        if(column.getPrecision() > 0) {
          alterStatement.append("(");
          alterStatement.append(column.getPrecision());
          if(column.getScale() > 0) {
            alterStatement.append(",");
            alterStatement.append(column.getScale());
          }
          alterStatement.append(")");
        }
      }
      if (!column.isNullable())
        alterStatement.append(" NOT NULL");
      if (!isStringEmpty(column.getDefaultValue())) {
        alterStatement.append(" DEFAULT ");
        alterStatement.append(column.getDefaultValue());
      }
    }
    alterStatement.append(");\n");
    alterStatement.append("\n/* STATEMENT END */\n");

    // The UPDATE runs after the ADD, so derived values fill the columns that were just created.
    // All derived columns are set in one statement.
    if(!columnsWithDerivedValue.isEmpty())
    {
      alterStatement.append("/* STATEMENT START */\n");
      alterStatement.append("UPDATE ");
      alterStatement.append(xmlTable.getName());
      alterStatement.append(" SET ");
      for (Column column : columnsWithDerivedValue) {
       
        if (!alterStatement.toString().endsWith(" SET "))
          alterStatement.append(", ");
        
        alterStatement.append(column.getName());
        alterStatement.append(" = ");
        // A derived value that starts with SELECT is wrapped as a scalar subquery. For example, C
        // = ( SELECT MAX(X) FROM T2).
        if(column.getDerivedValue().toUpperCase().startsWith("SELECT"))
          alterStatement.append("( ");
        alterStatement.append(column.getDerivedValue());
        if(column.getDerivedValue().toUpperCase().startsWith("SELECT"))
          alterStatement.append(")");
      }
      alterStatement.append(";");
      alterStatement.append("\n/* STATEMENT END */\n");
    }
    return alterStatement.toString();
  }

  /**
   * get the alter statement for modifying columns.
   */
  protected String getModifyColumnsScript(Table xmlTable) {
    List<Column> tableColsToModify = columnsToModify.get(xmlTable.getName());
    if (tableColsToModify == null || tableColsToModify.isEmpty())
      return "";
    StringBuffer alterStatement = new StringBuffer();
    alterStatement.append("/* STATEMENT START */\n");
    alterStatement.append("ALTER TABLE ");
    alterStatement.append(xmlTable.getName());
    alterStatement.append(" MODIFY (");

    for (Column column : tableColsToModify) {
      Column dbColumn = null;
      // If the lookup fails, the error is only logged. dbColumn stays null and no NULL or NOT NULL
      // clause is written.
      try {
        dbColumn = getDbColumn(xmlTable.getName(), column.getName());
      }
      catch (Exception e) {
        log.error("Error fetching dbColumn: ", e);
      }
      if (!alterStatement.toString().endsWith(" MODIFY ("))
        alterStatement.append(",\n");
      else
        alterStatement.append("\n");
      alterStatement.append(column.getName());
      alterStatement.append(" ");
      alterStatement.append(column.getType());
      if (doesTypeNeedsSize(column.getType())) {
        alterStatement.append("(");
        alterStatement.append(column.getPrecision());
        if(column.getScale() > 0) {
          alterStatement.append(",");
          alterStatement.append(column.getScale());
        }
        alterStatement.append(")");
      }
      // A nullability clause is written only when nullability actually changes between the
      // database and the XML.
      if (dbColumn != null) {
        if (dbColumn.isNullable() == true && column.isNullable() == false)
          alterStatement.append(" NOT NULL");
        if (dbColumn.isNullable() == false && column.isNullable() == true)
          alterStatement.append(" NULL");
      }

      if (!isStringEmpty(column.getDefaultValue())) {
        alterStatement.append(" DEFAULT ");
        alterStatement.append(column.getDefaultValue());
      }

    }

    alterStatement.append(");\n");
    alterStatement.append("\n/* STATEMENT END */\n");

    return alterStatement.toString();
  }

  /**
   * get the alter statement to drop columns
   *
   */
  protected String getDropColumnsScript(Table xmlTable) {
    List<Column> tableColsToDelete = columnsToDelete.get(xmlTable.getName());
    if (tableColsToDelete == null || tableColsToDelete.isEmpty())
      return "";

    StringBuffer alterStatement = new StringBuffer();
    for (Column column : tableColsToDelete) {
      alterStatement.append("/* STATEMENT START */\n");
      alterStatement.append("ALTER TABLE ");
      alterStatement.append(xmlTable.getName());
      alterStatement.append(" DROP COLUMN ");
      alterStatement.append(column.getName());
      alterStatement.append(";\n");
      alterStatement.append("\n/* STATEMENT END */\n");
    }
    return alterStatement.toString();
  }

  /**
   * get the alter statement for creating/recreating the given constraint
   */
  protected String getAddConstraintScript(Constraint constraint, String tableName) {
    StringBuffer alterStatement = new StringBuffer();
    alterStatement.append("/* STATEMENT START */\n");
    alterStatement.append("ALTER TABLE ");
    alterStatement.append(tableName);
    alterStatement.append(" ADD CONSTRAINT ");
    alterStatement.append(constraint.getName());
    if (ConstraintType.PRIMARY.name().equalsIgnoreCase(constraint.getType()))
      alterStatement.append(" PRIMARY KEY (");
    else if (ConstraintType.FOREIGN.name().equalsIgnoreCase(constraint.getType()))
      alterStatement.append(" FOREIGN KEY (");
    for (ConsColumn consColumn : constraint.getConsColumn()) {
      if (!alterStatement.toString().endsWith(" KEY ("))
        alterStatement.append(",");
      alterStatement.append(consColumn.getName());
    }
    alterStatement.append(")");
    if (ConstraintType.FOREIGN.name().equalsIgnoreCase(constraint.getType())) {
      alterStatement.append(" REFERENCES ");
      alterStatement.append(constraint.getReferringTable());
      alterStatement.append("(");
      for (ConsColumn consColumn : constraint.getConsColumn()) {
        // The first referenced column follows directly after "Table(". Referenced columns keep the
        // same order as the constraint columns. For example: FOREIGN KEY (A,B) REFERENCES P(X,Y).
        if (!alterStatement.toString().endsWith(constraint.getReferringTable() + "("))
          alterStatement.append(",");
        alterStatement.append(consColumn.getRefColName());
      }
      alterStatement.append(")");
    }

    alterStatement.append(";\n");
    alterStatement.append("\n/* STATEMENT END */\n");

    return alterStatement.toString();
  }

  /**
   * get the differences in column level between two tables
   */
  protected void fetchColumnsChanges(Table dbTable, Table xmlTable) throws Exception {

    // check if both tables have the same name
    if (!dbTable.getName().equals(xmlTable.getName()))
      throw (new Exception("Tables being compared do not have the same name"));

    List<Column> tableColumnsToAdd = new ArrayList<Column>();
    List<Column> tableColumnsToDelete = new ArrayList<Column>();
    List<Column> tableColumnsToModify = new ArrayList<Column>();
    List<Column> tableColumnsWithModifiedType = new ArrayList<Column>();

    // check for newly added columns or columns modified in xml table.
    for (Column xmlColumn : xmlTable.getColumn()) {
      Column dbColumn = findColumn(dbTable.getColumn(), xmlColumn.getName());
      if (dbColumn == null) {
        tableColumnsToAdd.add(xmlColumn);
      }
      else {
        // A type mismatch is recorded separately from a size change. The same column can end up in
        // both the modified-type list and the modify list.
        if (!isPlatformTypeSimilarToGenericType(dbColumn.getType(), xmlColumn.getType()))
          tableColumnsWithModifiedType.add(xmlColumn);
        if (isColumnModified(dbColumn, xmlColumn))
          tableColumnsToModify.add(xmlColumn);
      }

    }

    // check for columns that should be deleted from database if not present
    // in xml
    if (!UnspecifiedColumnAction.SKIP.name().equalsIgnoreCase(xmlTable.getUnspecifiedColumnAction())) {
      for (Column dbColumn : dbTable.getColumn()) {
        Column xmlColumn = findColumn(xmlTable.getColumn(), dbColumn.getName());
        if (xmlColumn == null) {
          tableColumnsToDelete.add(dbColumn);
        }
      }
    }

    // build the column list for specified table
    columnsToAdd.put(xmlTable.getName(), tableColumnsToAdd);
    columnsToDelete.put(xmlTable.getName(), tableColumnsToDelete);
    columnsToModify.put(xmlTable.getName(), tableColumnsToModify);
    columnsWithModifiedType.put(xmlTable.getName(), tableColumnsWithModifiedType);
  }

  /**
   * check if there is a difference in column level by comparing two columns
   */
  protected boolean isColumnModified(Column dbColumn, Column xmlColumn) {
    if ("NUMERIC".equals(dbColumn.getType()) && dbColumn.getPrecision() == 0)
      return false;
    if (dbColumn.getPrecision() > xmlColumn.getPrecision())
      return false;
    else if (dbColumn.getPrecision() < xmlColumn.getPrecision())
      return true;
    else if (dbColumn.getScale() < xmlColumn.getScale())
      return true;
    return false;
  }

  /**
   * get the differences in constraint level between two tables
   */
  protected void fetchConstraintChanges(Table dbTable, Table xmlTable) throws Exception {

    // check if both tables have the same name
    if (!dbTable.getName().equals(xmlTable.getName()))
      throw (new Exception("Tables being compared do not have the same name"));

    List<Constraint> tableConstraintsToAdd = new ArrayList<Constraint>();
    List<Constraint> tableConstraintsToDelete = new ArrayList<Constraint>();

    // check for newly added or changed constraints
    for (Constraint xmlConstraint : xmlTable.getConstraint()) {
      Constraint dbConstraint = findConstraint(dbTable.getConstraint(), xmlConstraint.getName());
      if (dbConstraint == null) {
        // add to create list
        tableConstraintsToAdd.add(xmlConstraint);
      }
      else {
        // With SKIP, an existing constraint is left as it is, even if its type or columns differ.
        // This calls getExistAction() on the XML constraint, so that value must be set whenever a
        // constraint of the same name exists in the database.
        if (xmlConstraint.getExistAction().equalsIgnoreCase(ExistAction.SKIP.name()))
          continue;

        if (!xmlConstraint.getType().equalsIgnoreCase(dbConstraint.getType())) {
          // add to create list and add the existing one to delete list
          tableConstraintsToAdd.add(xmlConstraint);
          tableConstraintsToDelete.add(dbConstraint);
        }

        else if (isConstraintModified(dbConstraint, xmlConstraint)) {
          // add to create list and add the existing one to delete list
          tableConstraintsToAdd.add(xmlConstraint);
          tableConstraintsToDelete.add(dbConstraint);
        }

        // RECREATE always drops and re-adds the constraint. The XML constraint is put on the
        // delete list, but the drop script uses only its name, which matches the database
        // constraint's name.
        else if (ExistAction.RECREATE.name().equalsIgnoreCase(xmlConstraint.getExistAction())) {
          tableConstraintsToAdd.add(xmlConstraint);
          // delete the existing one
          tableConstraintsToDelete.add(xmlConstraint);
        }
      }
    }

    // build the constraint list for specified table
    constraintsToAdd.put(xmlTable.getName(), tableConstraintsToAdd);
    constraintsToDelete.put(xmlTable.getName(), tableConstraintsToDelete);
  }

  /**
   * check if a constraint is modified in XML by comparing it with its existing version in the
   * database.
   */
  protected boolean isConstraintModified(Constraint dbConstraint, Constraint xmlConstraint) {
    // check if there is any change in referring parent table
    if (ConstraintType.FOREIGN.name().equalsIgnoreCase(xmlConstraint.getType())) {
      if (!xmlConstraint.getReferringTable().equals(dbConstraint.getReferringTable())) {
        return true;
      }
    }

    // check if there is any change in column or a column is added
    for (ConsColumn xmlConsColumn : xmlConstraint.getConsColumn()) {
      ConsColumn dbConsColumn = findConsColumn(dbConstraint.getConsColumn(), xmlConsColumn.getName());
      if (dbConsColumn == null) {
        return true;
      }
      else {
        if (ConstraintType.FOREIGN.name().equalsIgnoreCase(xmlConstraint.getType())) {
          // check if the column is referring to a different column
          if (!dbConsColumn.getRefColName().equals(xmlConsColumn.getRefColName())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * returns the Column with given name from specified list of columns
   */
  protected Column findColumn(List<Column> columns, String columnName) {
    // Matching is exact and case-sensitive. columnName must not be null.
    for (Column column : columns) {
      if (columnName.equals(column.getName()))
        return column;
    }
    return null;
  }

  /**
   * returns the Constraint with given name from specified list of constraints
   */
  protected Constraint findConstraint(List<Constraint> constraints, String constraintName) {
    for (Constraint constraint : constraints) {
      if (constraintName.equals(constraint.getName()))
        return constraint;
    }
    return null;
  }

  /**
   * returns the consColumn with given name from specified list of consColumns
   */
  protected ConsColumn findConsColumn(List<ConsColumn> consColumns, String consColumnName) {
    for (ConsColumn consColumn : consColumns) {
      if (consColumnName.equals(consColumn.getName()))
        return consColumn;
    }
    return null;
  }

  /**
   * returns true if the type in generic column is mapped to platform type that could take a size
   *
   */
  protected boolean doesTypeNeedsSize(String columnType) {
    // Matching is exact and case-sensitive, so "varchar" does not count as sized.
    String[] types =
        new String[] { "DECIMAL", "NUMERIC", "NUMBER", "VARCHAR", "VARCHAR2", "CHAR", "NVARCHAR", "NCHAR" };
    if (Arrays.asList(types).contains(columnType))
      return true;
    else
      return false;
  }

  /**
   * returns the comma separated view column string, keeping only the columns present in the actual
   * table when a table name is provided
   */
  protected String getViewColumnString(List<Column> viewColumns, String tableName) {
    StringBuffer viewColumnString = new StringBuffer();
    boolean columnExists = false;
    // When tableName is null, every column is kept. When it is set, only existing columns are
    // kept. For columns A, B and C on a table that has only A and C, the result is "A, C". A
    // failed existence check counts as a missing column.
    DbUtilsService dbUtils = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, platformId);
    for (Column column : viewColumns) {
      try {
        columnExists = dbUtils.doesColumnExist(dbUtils.getDefaultConnection(), dbUtils.getDefaultSchema(), tableName, column.getName());
      }
      catch (Exception e) {
        columnExists = false;
      }
      if (tableName != null && !columnExists)
        continue;
      if (!viewColumnString.toString().isEmpty())
        viewColumnString.append(", ");
      viewColumnString.append(column.getName());
    }
    return viewColumnString.toString();
  }

  /**
   * returns the comma separated view column string, keeping only the columns present in the actual
   * table when a table name is provided. Also uses the derived value of a column for columns
   * missing in the table
   */
  protected String getViewColumnStringWithDerivedColumn(List<Column> viewColumns, String tableName) {
    StringBuffer viewColumnString = new StringBuffer();
    boolean columnExists = false;
    DbUtilsService dbUtils = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, platformId);
    for (Column column : viewColumns) {
      try {
        columnExists = dbUtils.doesColumnExist(dbUtils.getDefaultConnection(), dbUtils.getDefaultSchema(), tableName, column.getName());
      }
      catch (Exception e) {
        columnExists = false;
      }
      // A missing column is replaced by its derived value when one is present, ignoring blank
      // values. Otherwise the column is left out entirely.
      if (tableName != null && !columnExists) {
        if (column.getDerivedValue() != null && !column.getDerivedValue().trim().isEmpty()) {
          if (!viewColumnString.toString().isEmpty())
            viewColumnString.append(", ");
          viewColumnString.append(column.getDerivedValue());
        }
        continue;
      }
      if (!viewColumnString.toString().isEmpty())
        viewColumnString.append(", ");
      viewColumnString.append(column.getName());
    }
    return viewColumnString.toString();
  }

  /**
   * Whitespace-only strings are not empty. A blank default still produces a DEFAULT clause.
   */
  protected boolean isStringEmpty(String string) {
    if (string == null || string.isEmpty())
      return true;
    return false;
  }

  /**
   * @return the platform id
   */
  @Override
  public int getPlatformId() {
    return platformId;
  }

  /**
   * @param platformId the platform id
   */
  @Override
  public void setPlatformId(int platformId) {
    this.platformId = platformId;
  }

  /**
   * return if the type in Generic column and Type in the actual column can be inferred to be the
   * same
   */
  protected boolean isPlatformTypeSimilarToGenericType(String platformType, String genericType) {
    // Because && binds tighter than ||, the two VARCHAR/CHAR pairs are alternatives, and CHAR and
    // VARCHAR match in either direction. NUMERIC matches INTEGER or DECIMAL. All other types are
    // compared against the mapped platform type, ignoring case.
    if ("NUMERIC".equalsIgnoreCase(genericType)) {
      if ("INTEGER".equalsIgnoreCase(platformType) || "DECIMAL".equalsIgnoreCase(platformType))
        return true;
    }
    else if ("VARCHAR".equalsIgnoreCase(genericType) && "CHAR".equalsIgnoreCase(platformType)
        || "VARCHAR".equalsIgnoreCase(platformType) && "CHAR".equalsIgnoreCase(genericType)) {
      return true;
    }
    if (platformType.equalsIgnoreCase(getPlatformType(genericType)))
      return true;
    return false;
  }

  /**
   * This reloads the whole table from the database on every call, which means once per modified
   * column. It returns null when the column is not found.
   */
  private Column getDbColumn(String tableName, String columnName) throws Exception {
    DbUtilsService dbUtils = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, getPlatformId());
    Table dbTable = dbUtils.getTable(dbUtils.getDefaultConnection(), dbUtils.getDefaultSchema(), tableName);
    for (Column column : dbTable.getColumn()) {
      if (columnName.equals(column.getName()))
        return column;
    }
    return null;
  }

  /**
   * The base class maps each type to itself. Subclasses override this so that generic types become
   * platform types in ADD scripts and in type comparison.
   */
  protected String getPlatformType(String genericDatabaseType) {
    // return the generic type unchanged in base class
    return genericDatabaseType;
  }
}
