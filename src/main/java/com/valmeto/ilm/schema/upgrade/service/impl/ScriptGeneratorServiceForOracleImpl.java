package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.ConstraintType;
import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.TableType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Oracle scripts. The base class already writes Oracle's ALTER, DROP and MODIFY forms; this adds
 * the CREATE scripts (with their TABLESPACE clauses) and the change of a column's type.
 */
public class ScriptGeneratorServiceForOracleImpl extends ScriptGeneratorServiceImpl {

    @Override
    public String getCreateTableScript(Table xmlTable, String dataTablespace, String indexTablespace) {
        // A null table yields an empty script rather than a statement.
        if (xmlTable == null) {
            return "";
        }

        StringBuffer createStatement = new StringBuffer();
        createStatement.append("/* STATEMENT START */\n");
        createStatement.append("CREATE ");
        // The table's type is written upper-cased as the object keyword, so "table" gives CREATE
        // TABLE and "view" gives CREATE VIEW.
        createStatement.append(xmlTable.getType().toUpperCase());
        createStatement.append(" ");
        createStatement.append(xmlTable.getName());
        // Only a TABLE without override SQL gets its own column list. A TABLE with override SQL
        // skips this branch and reaches the AS clause below, so it becomes CREATE TABLE name AS
        // <query> with no column list and no tablespace.
        if (TableType.TABLE.name().equalsIgnoreCase(xmlTable.getType()) && isStringEmpty(xmlTable.getOverrideSQL())) {
            createStatement.append(" (");
            for (Column column : xmlTable.getColumn()) {
                // A comma goes before every column except the first, because the buffer ends with
                // "name (" only right after the opening bracket. For table T with columns A and B
                // the text becomes T (\n"A" ...,\n"B" ...).
                if (!createStatement.toString().endsWith(xmlTable.getName() + " (")) {
                    createStatement.append(",");
                }
                createStatement.append("\n");
                // Column names are written in double quotes, which in Oracle keeps their case
                // exactly as given.
                createStatement.append("\"" + column.getName() + "\" ");
                createStatement.append(getColumnTypeString(column));
                if (!isStringEmpty(column.getDefaultValue())) {
                    createStatement.append(" DEFAULT ");
                    createStatement.append(column.getDefaultValue());
                }
                if (!column.isNullable()) {
                    createStatement.append(" NOT NULL");
                }
            }
            createStatement.append(")");
            // The TABLESPACE clause follows the closing bracket only when a data tablespace is
            // given.
            if (!isStringEmpty(dataTablespace)) {
                createStatement.append(" TABLESPACE ");
                createStatement.append(dataTablespace);
            }
        } else if (TableType.VIEW.name().equalsIgnoreCase(xmlTable.getType())) {
            createStatement.append(" (");
            // A view lists its columns through getViewColumnString and then takes its query from
            // the AS clause below.
            createStatement.append(getViewColumnString(xmlTable.getColumn(), null));
            createStatement.append(")");
        }

        if (!isStringEmpty(xmlTable.getOverrideSQL())) {
            createStatement.append(" AS ");
            createStatement.append(xmlTable.getOverrideSQL());
        }
        createStatement.append(";");
        createStatement.append("\n/* STATEMENT END */\n");

        // As on the other platforms: every constraint is kept for getReferentialConstraintsScript,
        // and only the primary key is added here.
        List<Table.Constraint> constraints = new ArrayList<Table.Constraint>(xmlTable.getConstraint());
        constraintsToAdd.put(xmlTable.getName(), constraints);
        for (Table.Constraint constraint : constraints) {
            // The primary key's ADD statement is appended right after the CREATE, in the same
            // returned script.
            if (ConstraintType.PRIMARY.name().equalsIgnoreCase(constraint.getType())) {
                createStatement.append(getAddConstraintScript(constraint, xmlTable.getName()));
            }
        }
        return createStatement.toString();
    }

    @Override
    public String getCreateIndexScript(Index xmlIndex, String indexTablespace) {
        StringBuffer createStatement = new StringBuffer();
        createStatement.append("/* STATEMENT START */\n");
        createStatement.append("CREATE ");
        // Only an index type of UNIQUE, in any letter case, adds the UNIQUE keyword; every other
        // type yields a plain INDEX.
        if (IndexType.UNIQUE.name().equalsIgnoreCase(xmlIndex.getType())) {
            createStatement.append(IndexType.UNIQUE.name());
            createStatement.append(" ");
        }
        createStatement.append("INDEX ");
        createStatement.append(xmlIndex.getName());
        createStatement.append(" ON ");
        createStatement.append(xmlIndex.getParentTable());
        createStatement.append("(");
        // The index columns are inserted as the single string that getIndexColumns returns.
        createStatement.append(xmlIndex.getIndexColumns());
        createStatement.append(")");
        if (!isStringEmpty(indexTablespace)) {
            createStatement.append(" TABLESPACE ");
            createStatement.append(indexTablespace);
        }
        createStatement.append(";");
        createStatement.append("\n/* STATEMENT END */\n");
        return createStatement.toString();
    }

    @Override
    public String getCreateSequenceScript(Sequence xmlSequence) {
        StringBuffer createStatement = new StringBuffer();
        createStatement.append("/* STATEMENT START */\n");
        createStatement.append("CREATE SEQUENCE ");
        createStatement.append(xmlSequence.getName());
        createStatement.append(" START WITH ");
        // The new sequence starts at the recorded last number, so numbering continues from there.
        createStatement.append(xmlSequence.getLastNumber());
        createStatement.append(" INCREMENT BY ");
        createStatement.append(xmlSequence.getIncrementBy());
        if (xmlSequence.getMinimumValue() != null) {
            createStatement.append(" MINVALUE ");
            createStatement.append(xmlSequence.getMinimumValue());
        }
        if (xmlSequence.getMaximumValue() != null) {
            createStatement.append(" MAXVALUE ");
            createStatement.append(xmlSequence.getMaximumValue());
        }
        // NOCYCLE and NOCACHE are written for every sequence, whatever the source recorded.
        createStatement.append(" NOCYCLE NOCACHE;");
        createStatement.append("\n/* STATEMENT END */\n");
        return createStatement.toString();
    }

    /**
     * As on SQL Server: the old column is renamed, a column of the new type is added under the
     * original name, the values are copied over with CAST, and the renamed column is dropped.
     */
    @Override
    protected String getModifyColumnTypeScript(Table dbTable, Table xmlTable) throws Exception {
        StringBuffer script = new StringBuffer();
        for (Column xmlColumn : columnsWithModifiedType.get(xmlTable.getName())) {
            int length = xmlColumn.getName().length();
            // The temporary name drops the last six characters and appends AMBK1. For example,
            // CUSTOMER_NAME (13 characters) keeps its first 7, CUSTOME, and becomes CUSTOMEAMBK1,
            // which is one character shorter. A name of six characters or fewer, such as ID,
            // becomes just AMBK1.
            String newColumnName = xmlColumn.getName().substring(0, Math.max(0, length - 6)) + "AMBK1";
            script.append("/* STATEMENT START */\n");
            script.append("ALTER TABLE " + xmlTable.getName() + " RENAME COLUMN " + xmlColumn.getName() + " TO "
                    + newColumnName + ";");
            script.append("\n/* STATEMENT END */\n");
            script.append("/* STATEMENT START */\n");
            // The new column is added without NOT NULL so that rows already in the table can take
            // it empty. The constraint is applied only after the UPDATE below has filled in the
            // values.
            script.append("ALTER TABLE " + xmlTable.getName() + " ADD (" + xmlColumn.getName() + " "
                    + getColumnTypeString(xmlColumn) + ");");
            script.append("\n/* STATEMENT END */\n");
            script.append("/* STATEMENT START */\n");
            // CAST converts each row's value in the renamed column to the new type, using the same
            // type string as the ADD above.
            script.append("UPDATE " + xmlTable.getName() + " SET " + xmlColumn.getName() + " = CAST(" + newColumnName
                    + " AS " + getColumnTypeString(xmlColumn) + ");");
            script.append("\n/* STATEMENT END */\n");
            if (!xmlColumn.isNullable()) {
                script.append("/* STATEMENT START */\n");
                script.append("ALTER TABLE " + xmlTable.getName() + " MODIFY (" + xmlColumn.getName() + " NOT NULL);");
                script.append("\n/* STATEMENT END */\n");
            }
            script.append("/* STATEMENT START */\n");
            // The renamed column is dropped last, after its values have been copied.
            script.append("ALTER TABLE " + xmlTable.getName() + " DROP COLUMN " + newColumnName + ";");
            script.append("\n/* STATEMENT END */\n");
        }
        return script.toString();
    }

    /**
     * The driver reports a DATE column as TIMESTAMP, so the two match.
     */
    @Override
    protected boolean isPlatformTypeSimilarToGenericType(String platformType, String genericType) {
        // Only this direction matches: a generic DATE against a platform TIMESTAMP. Every other
        // pair is decided by the base class.
        if ("DATE".equalsIgnoreCase(genericType) && "TIMESTAMP".equalsIgnoreCase(platformType)) {
            return true;
        }
        return super.isPlatformTypeSimilarToGenericType(platformType, genericType);
    }

    /**
     * The type with its size: precision above 0 writes (precision) or (precision,scale).
     */
    private String getColumnTypeString(Column column) {
        String type = getPlatformType(column.getType());
        // Precision and scale are compared as numbers, so a null would fail on unboxing; readXML
        // sets both to 0 when a file omits them. For a type that takes a size, precision 10 with
        // scale 2 gives TYPE(10,2), scale 0 gives TYPE(10), and precision 0 writes no size.
        if (doesTypeNeedsSize(column.getType()) && column.getPrecision() > 0) {
            type += "(" + column.getPrecision() + (column.getScale() > 0 ? "," + column.getScale() : "") + ")";
        }
        return type;
    }
}
