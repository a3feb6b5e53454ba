/*
 * Builds Microsoft SQL Server script text for schema upgrades by overriding hooks of the generic
 * script generator, wrapping every statement between START and END marker comments. Column
 * rendering in the create, add, modify and type-change paths relies on getPlatformType and
 * doesTypeNeedsSize to choose the type name and decide whether a size suffix follows. Pending
 * per-table work is read from inherited maps keyed by table name (columnsToAdd, columnsToModify,
 * columnsWithModifiedType), so those must be filled before the matching script method runs, while
 * getCreateTableScript itself writes constraintsToAdd. getDropIndexScript is the only method that
 * reaches the live database, doing so through DbUtilsService to learn an index's parent table.
 */
package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.ConstraintType;
import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.TableType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropIndex;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropTable;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;
import com.valmeto.ilm.schema.upgrade.factory.ILMServiceFactory;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class ScriptGeneratorServiceForMicrosoftSqlServerImpl extends ScriptGeneratorServiceImpl {
    /**
     * Shared logger; getDropIndexScript uses it to report a failed index lookup instead of
     * throwing.
     */
    private static Logger log = Logger.getLogger(ScriptGeneratorServiceForMicrosoftSqlServerImpl.class);

    /**
     * Matches the upper-cased type name against six sized types, so "varchar" and "VARCHAR" both
     * return true and "INT" returns false; a null type throws because of toUpperCase.
     */
    @Override
    protected boolean doesTypeNeedsSize(String columnType) {
        String types[] = { "DECIMAL", "NUMERIC", "VARCHAR", "CHAR", "NVARCHAR", "NCHAR" };
        if (Arrays.asList(types).contains(columnType.toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for a null table; otherwise emits CREATE TABLE or CREATE VIEW, then
     * appends the primary key constraint script after the END marker.
     */
    @Override
    public String getCreateTableScript(Table xmlTable, String dataTablespace, String indexTablespace) {
        if (xmlTable == null) {
            return "";
        }

        StringBuffer createStatement = new StringBuffer();
        createStatement.append("/* STATEMENT START */\n");
        createStatement.append("CREATE ");
        createStatement.append(xmlTable.getType().toUpperCase());
        createStatement.append(" ");
        createStatement.append(xmlTable.getName());
        createStatement.append(" (");
        // Columns are listed only for a plain TABLE with no override SQL; a table with override
        // SQL skips this block and becomes a CREATE ... AS statement below.
        if (TableType.TABLE.name().equalsIgnoreCase(xmlTable.getType()) && isStringEmpty(xmlTable.getOverrideSQL())) {
            for (Table.Column column : xmlTable.getColumn()) {
                // The buffer ends with "name (" only before the first column is written, so this
                // check puts a comma before every column except the first.
                if (!createStatement.toString().endsWith(xmlTable.getName() + " (")) {
                    createStatement.append(",");
                    createStatement.append("\n");
                } else {
                    createStatement.append("\n");
                }
                // Column names are double-quoted here, while the ALTER paths below write them
                // bare.
                createStatement.append("\"" + column.getName() + "\"");
                createStatement.append(" ");
                String platformSpecificType = getPlatformType(column.getType());
                createStatement.append(platformSpecificType);
                // The size suffix is added only for sized types with positive precision; precision
                // 10 with scale 2 gives (10,2), and scale 0 gives just (10).
                if (doesTypeNeedsSize(column.getType()) && column.getPrecision() > 0) {
                    createStatement.append("(");
                    createStatement.append(column.getPrecision());
                    if (column.getScale() > 0) {
                        createStatement.append(",");
                        createStatement.append(column.getScale());
                    }
                    createStatement.append(")");
                }
                if (column.isIdentity()) {
                    createStatement.append(" IDENTITY");
                    // A bare IDENTITY is written unless both seed and increment are set; seed 1
                    // and increment 1 give IDENTITY(1,1).
                    if (column.getSeed() != null && column.getIncrement() != null) {
                        createStatement.append("(");
                        createStatement.append(column.getSeed());
                        createStatement.append(",");
                        createStatement.append(column.getIncrement());
                        createStatement.append(")");
                    }
                }
                if (!column.isNullable()) {
                    createStatement.append(" NOT NULL");
                }
                if (!isStringEmpty(column.getDefaultValue())) {
                    createStatement.append(" DEFAULT ");
                    createStatement.append(column.getDefaultValue());
                }

            }
            createStatement.append(") ");
        } else if (TableType.VIEW.name().equalsIgnoreCase(xmlTable.getType())) {
            createStatement.append(getViewColumnString(xmlTable.getColumn(), null));
            createStatement.append(")\n");
        }

        // When override SQL exists, a dangling " (" left by an unlisted table is cut off, so
        // "CREATE TABLE T (" becomes "CREATE TABLE T AS <sql>"; a view keeps its column list
        // before AS.
        if (!isStringEmpty(xmlTable.getOverrideSQL())) {
            if (createStatement.toString().endsWith(" (")) {
                createStatement.setLength(createStatement.length() - 2);
            }
            createStatement.append(" AS ");
            createStatement.append(xmlTable.getOverrideSQL());
        }
        createStatement.append(";");
        createStatement.append("\n/* STATEMENT END */\n");

        // The full constraint list, not only the primary key, is copied and stored under the table
        // name, replacing any earlier entry for that name.
        List<Table.Constraint> constraints = new ArrayList<Table.Constraint>();
        for (Table.Constraint constraint : xmlTable.getConstraint()) {
            constraints.add(constraint);
        }
        constraintsToAdd.put(xmlTable.getName(), constraints);

        // only the PK constraint is added while creating the table
        for (Table.Constraint constraint : constraints) {
            if (ConstraintType.PRIMARY.name().equalsIgnoreCase(constraint.getType())) {
                createStatement.append(getAddConstraintScript(constraint, xmlTable.getName()));
            }
        }

        return createStatement.toString();
    }

    /**
     * Writes a single CREATE INDEX statement, adding UNIQUE only when the type matches that name
     * case-insensitively; the tablespace argument is not used for this platform.
     */
    @Override
    public String getCreateIndexScript(Index xmlIndex, String indexTablespace) {
        StringBuffer createStatement = new StringBuffer();
        createStatement.append("/* STATEMENT START */\n");
        createStatement.append("CREATE ");
        // The extra space gives "CREATE  UNIQUE INDEX", with two spaces after CREATE, which the
        // database accepts.
        if (IndexType.UNIQUE.name().equalsIgnoreCase(xmlIndex.getType())) {
            createStatement.append(" ");
            createStatement.append(IndexType.UNIQUE.name());
        }
        createStatement.append(" INDEX ");
        createStatement.append(xmlIndex.getName());
        createStatement.append(" ON ");
        createStatement.append(xmlIndex.getParentTable());
        createStatement.append("(");
        // getIndexColumns is written verbatim between the parentheses, so it must already be a
        // comma-separated column list.
        createStatement.append(xmlIndex.getIndexColumns());
        createStatement.append(") ");
        createStatement.append(";");
        createStatement.append("\n/* STATEMENT END */\n");
        return createStatement.toString();
    }

    /**
     * Returns an empty string when the table has no pending new columns; otherwise emits one ALTER
     * TABLE ... ADD for all of them, followed by one UPDATE filling every column that carries a
     * derived value.
     */
    @Override
    protected String getAddColumnsScript(Table xmlTable) {
        List<Table.Column> tableColsToAdd = columnsToAdd.get(xmlTable.getName());

        if (tableColsToAdd == null || tableColsToAdd.isEmpty()) {
            return "";
        }

        List<Table.Column> columnsWithDerivedValue = new ArrayList<Table.Column>();

        StringBuffer alterStatement = new StringBuffer();
        alterStatement.append("/* STATEMENT START */\n");
        alterStatement.append("ALTER TABLE ");
        alterStatement.append(xmlTable.getName());
        alterStatement.append(" ADD ");

        for (Table.Column column : tableColsToAdd) {
            // Columns with a non-empty derived value are collected here so that the UPDATE can run
            // after the ALTER has created them.
            if (column.getDerivedValue() != null && !column.getDerivedValue().isEmpty()) {
                columnsWithDerivedValue.add(column);
            }
            // Same first-item test as in create: only the first column follows the bare " ADD "
            // text and gets no leading comma.
            if (!alterStatement.toString().endsWith(" ADD ")) {
                alterStatement.append(",");
                alterStatement.append("\n");
            } else {
                alterStatement.append("\n");
            }
            alterStatement.append(column.getName());
            alterStatement.append(" ");
            alterStatement.append(getPlatformType(column.getType()));
            if (doesTypeNeedsSize(column.getType()) && column.getPrecision() > 0) {
                alterStatement.append("(");
                alterStatement.append(column.getPrecision());
                if (column.getScale() > 0) {
                    alterStatement.append(",");
                    alterStatement.append(column.getScale());
                }
                alterStatement.append(")");
            }
            if (!column.isNullable()) {
                alterStatement.append(" NOT NULL");
            }
            if (!isStringEmpty(column.getDefaultValue())) {
                alterStatement.append(" DEFAULT ");
                alterStatement.append(column.getDefaultValue());
            }
        }
        alterStatement.append(";\n");
        alterStatement.append("\n/* STATEMENT END */\n");

        if (!columnsWithDerivedValue.isEmpty()) {
            alterStatement.append("/* STATEMENT START */\n");
            alterStatement.append("UPDATE ");
            alterStatement.append(xmlTable.getName());
            alterStatement.append(" SET ");
            for (Table.Column column : columnsWithDerivedValue) {
                if (!alterStatement.toString().endsWith(" SET ")) {
                    alterStatement.append(", ");
                }
                alterStatement.append(column.getName());
                alterStatement.append(" = ");
                // A derived value starting with SELECT (any case) is wrapped as a scalar subquery,
                // so "SELECT MAX(X) FROM Y" becomes "COL = ( SELECT MAX(X) FROM Y)"; other values
                // such as expressions or literals are written as is.
                if (column.getDerivedValue().toUpperCase().startsWith("SELECT")) {
                    alterStatement.append("( ");
                }
                alterStatement.append(column.getDerivedValue());
                if (column.getDerivedValue().toUpperCase().startsWith("SELECT")) {
                    alterStatement.append(")");
                }
            }
            alterStatement.append(";");
            alterStatement.append("\n/* STATEMENT END */\n");
        }
        return alterStatement.toString();
    }

    /**
     * Emits one ALTER TABLE ... ALTER COLUMN statement per pending column, returning an empty
     * string when the table has none.
     */
    @Override
    protected String getModifyColumnsScript(Table xmlTable) {

        List<Table.Column> tableColsToModify = columnsToModify.get(xmlTable.getName());

        if (tableColsToModify == null || tableColsToModify.isEmpty()) {
            return "";
        }

        StringBuffer alterStatement = new StringBuffer();

        for (Table.Column column : tableColsToModify) {
            alterStatement.append("/* STATEMENT START */\n");
            alterStatement.append("ALTER TABLE ");
            alterStatement.append(xmlTable.getName());
            alterStatement.append(" ALTER COLUMN ");
            alterStatement.append(column.getName());
            alterStatement.append(" ");
            // The type is written as given in the column definition, without the getPlatformType
            // mapping used when creating or adding columns.
            alterStatement.append(column.getType());
            if (doesTypeNeedsSize(column.getType())) {
                alterStatement.append("(");
                alterStatement.append(column.getPrecision());
                if (column.getScale() > 0) {
                    alterStatement.append(",");
                    alterStatement.append(column.getScale());
                }
                alterStatement.append(")");
            }

            // NULL is written explicitly because ALTER COLUMN applies the stated nullability;
            // leaving it out would not keep the column's current setting.
            if (column.isNullable()) {
                alterStatement.append(" NULL");
            } else {
                alterStatement.append(" NOT NULL");
            }

            // ALTER COLUMN takes no DEFAULT; the column keeps the default constraint it has.
            alterStatement.append(";\n");
            alterStatement.append("\n/* STATEMENT END */\n");
        }

        return alterStatement.toString();
    }

    /**
     * Changes a column's type by renaming the old column with sp_RENAME, adding
     * a new column with the new type, copying the data over with CAST and
     * dropping the renamed column.
     */
    @Override
    protected String getModifyColumnTypeScript(Table dbTable, Table xmlTable) throws Exception {
        StringBuffer script = new StringBuffer();
        // Per column the steps run in a fixed order: rename the old column to a backup, add the
        // new column, copy and cast the data, set NOT NULL if needed, commit, then drop the
        // backup.
        List<Table.Column> tableColumnsWithModifiedType = columnsWithModifiedType.get(xmlTable.getName());

        for (Column xmlColumn : tableColumnsWithModifiedType) {
            int length = xmlColumn.getName().length();
            // The backup name drops the last six characters (all of a shorter name) and appends
            // AMBK1; e.g. CUSTOMER_STATUS (15 chars) becomes
            // CUSTOMER_AMBK1. The table must have an entry in columnsWithModifiedType.
            String newColumnName = xmlColumn.getName().substring(0, Math.max(0, length - 6)) + "AMBK1";

            // sp_RENAME 'testILMChangeColCase.STATUS', 'my', 'COLUMN';
            script.append("/* STATEMENT START */\n");
            script.append("sp_RENAME '" + xmlTable.getName() + "." + xmlColumn.getName() + "', '" + newColumnName
                    + "', 'COLUMN';");
            script.append("\n/* STATEMENT END */\n");
            // alter table testILMChangeColCase add STATUS varchar(240);
            script.append("/* STATEMENT START */\n");
            // The new column is added without NOT NULL because the table may already hold rows
            // with nothing to fill it until the UPDATE below has run.
            script.append("ALTER TABLE " + xmlTable.getName() + " ADD " + xmlColumn.getName() + " "
                    + xmlColumn.getType());
            if (doesTypeNeedsSize(xmlColumn.getType()) && xmlColumn.getPrecision() != 0) {
                script.append("(" + xmlColumn.getPrecision());
                if (xmlColumn.getScale() != 0) {
                    script.append("," + xmlColumn.getScale());
                }
                script.append(")");
            }
            script.append(";");
            script.append("\n/* STATEMENT END */\n");

            // update testILMChangeColCase set STATUS = CAST(my AS varchar(240));
            script.append("/* STATEMENT START */\n");
            // Every row gets its value from the backup column converted to the new type; with type
            // VARCHAR and precision 240 the cast reads CAST(backup AS VARCHAR(240)).
            script.append("UPDATE " + xmlTable.getName() + " SET " + xmlColumn.getName() + " = CAST(" + newColumnName
                    + " AS " + xmlColumn.getType());
            if (doesTypeNeedsSize(xmlColumn.getType()) && xmlColumn.getPrecision() != 0) {
                script.append("(" + xmlColumn.getPrecision());
                if (xmlColumn.getScale() != 0) {
                    script.append("," + xmlColumn.getScale());
                }
                script.append(")");
            }
            script.append(");");
            script.append("\n/* STATEMENT END */\n");
            // NOT NULL is applied only after the copy has filled the column, repeating the type
            // and size since ALTER COLUMN needs them.
            if (!xmlColumn.isNullable()) {
                script.append("/* STATEMENT START */\n");
                script.append("ALTER TABLE " + xmlTable.getName() + " ALTER COLUMN " + xmlColumn.getName() + " "
                        + xmlColumn.getType());
                if (doesTypeNeedsSize(xmlColumn.getType()) && xmlColumn.getPrecision() != 0) {
                    script.append("(" + xmlColumn.getPrecision());
                    if (xmlColumn.getScale() != 0) {
                        script.append("," + xmlColumn.getScale());
                    }
                    script.append(")");
                }
                script.append(" NOT NULL;");
                script.append("\n/* STATEMENT END */\n");
            }
            // commit;
            script.append("/* STATEMENT START */\n");
            script.append("commit;");
            script.append("\n/* STATEMENT END */\n");
            // alter table testILMChangeColCase drop column my
            script.append("/* STATEMENT START */\n");
            // The backup column is dropped last, so until then the old data stays available under
            // the backup name.
            script.append("ALTER TABLE " + xmlTable.getName() + " DROP COLUMN " + newColumnName + ";");
            script.append("\n/* STATEMENT END */\n");
        }
        return script.toString();
    }

    /**
     * Treats a database-reported type as matching the generic type when it equals the SQL Server
     * mapping; for example "CLOB" with generic "CLOB" maps to TEXT and matches. All other pairs go
     * to the superclass rule.
     */
    @Override
    protected boolean isPlatformTypeSimilarToGenericType(String platformType, String genericType) {
        if ("DATE".equalsIgnoreCase(platformType) && "DATETIME".equalsIgnoreCase(getPlatformType(genericType))) {
            return true;
        } else if ("CLOB".equalsIgnoreCase(platformType) && "TEXT".equalsIgnoreCase(getPlatformType(genericType))) {
            return true;
        } else if ("BLOB".equalsIgnoreCase(platformType) && "IMAGE".equalsIgnoreCase(getPlatformType(genericType))) {
            return true;
        }
        return super.isPlatformTypeSimilarToGenericType(platformType, genericType);
    }

    /**
     * Maps DATE to DATETIME, BLOB to IMAGE and CLOB to TEXT, ignoring case; every other type name
     * is resolved by the superclass.
     */
    @Override
    protected String getPlatformType(String genericDatabaseType) {
        if ("DATE".equalsIgnoreCase(genericDatabaseType)) {
            return "DATETIME";
        } else if ("BLOB".equalsIgnoreCase(genericDatabaseType)) {
            return "IMAGE";
        } else if ("CLOB".equalsIgnoreCase(genericDatabaseType)) {
            return "TEXT";
        }

        return super.getPlatformType(genericDatabaseType);
    }

    /**
     * DROP TABLE takes no CASCADE CONSTRAINTS clause here.
     */
    @Override
    public String getDropTableScript(DropTable xmlDropTable) {
        // A new DropTable is built so the caller's object stays unchanged; only the name is
        // carried over and cascade is forced off.
        DropTable dropTable = new DropTable();
        dropTable.setName(xmlDropTable.getName());
        dropTable.setCascadeConstraints(false);
        return super.getDropTableScript(dropTable);
    }

    @Override
    public String getDropIndexScript(DropIndex xmlDropIndex) {
        // The utility service is looked up per call for the inherited platformId and is used to
        // find the index in the default schema over the default connection.
        DbUtilsService dbUtils = (DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, platformId);
        StringBuffer dropIndexStmt = new StringBuffer();

        try {

            // Unique indexes are searched first and non-unique ones second, since the lookup is
            // filtered by index type.
            Index ix = dbUtils.getIndex(dbUtils.getDefaultConnection(), dbUtils.getDefaultSchema(),
                    xmlDropIndex.getName(), IndexType.UNIQUE.toString());
            if (ix == null) {
                ix = dbUtils.getIndex(dbUtils.getDefaultConnection(), dbUtils.getDefaultSchema(),
                        xmlDropIndex.getName(), IndexType.NONUNIQUE.toString());
            }

            // The throw comes before anything is appended, so a missing index is logged and the
            // method returns an empty string.
            if (ix == null) {
                throw new Exception("No Index with name " + xmlDropIndex.getName() + " found in the database.");
            }

            dropIndexStmt.append("/* STATEMENT START */\n");
            dropIndexStmt.append("DROP INDEX ");
            // The index is named through its parent table as table.index, taking the table name
            // from the database rather than from the drop request.
            dropIndexStmt.append(ix.getParentTable());
            dropIndexStmt.append(".");
            dropIndexStmt.append(xmlDropIndex.getName());
            dropIndexStmt.append(";");
            dropIndexStmt.append("\n/* STATEMENT END */\n");
        } catch (Exception e) {
            log.error("Error fetching Index script:", e);
        }
        return dropIndexStmt.toString();
    }

}
