/*
 * Generates DB2 DDL text for schema upgrades by overriding the generic script generator. It covers
 * table creation with tablespace clauses, index creation, integer sequences and drop statements
 * without cascade. A change to a table's columns or constraints is applied by rebuilding the
 * table: generateAlterTableScript renames the existing table to a backup name, creates the table
 * from the XML definition, copies rows across with INSERT ... SELECT (casting columns whose type
 * changed), then drops the backup. The change maps inherited from the base class are shared state:
 * they are filled by the two fetch calls, read by the emptiness check and the copy step, and
 * getCreateTableScript replaces the table's constraintsToAdd entry. DATE is mapped to TIMESTAMP
 * both when columns are created and when they are compared.
 */
package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.ConstraintType;
import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.TableType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.DropTable;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint;
import com.valmeto.ilm.schema.upgrade.factory.ILMServiceFactory;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScriptGeneratorServiceForDb2AdapterImpl extends
		ScriptGeneratorServiceImpl {

	@Override
	protected boolean doesTypeNeedsSize(String columnType) {
		// The input is upper-cased before the lookup, so "varchar" returns true while "INTEGER" or
		// "TIMESTAMP" return false and get no size suffix.
		String[] types = { "DECIMAL", "NUMERIC", "VARCHAR", "CHAR", "NVARCHAR", "NCHAR", "CLOB", "BLOB" };
		if (Arrays.asList(types).contains(columnType.toUpperCase())) {
			return true;
		}
		return false;
	}
	
	@Override
	public String generateAlterTableScript(Table dbTable, Table xmlTable) throws Exception {
		
		// These calls run first because the checks below and getCopyDataScript read the per-table
		// maps keyed by the XML table name; a map without an entry for that name would make get
		// return null and isEmpty throw.
		fetchColumnsChanges(dbTable, xmlTable);
		fetchConstraintChanges(dbTable, xmlTable);
		
		if (columnsToAdd.get(xmlTable.getName()).isEmpty()
				&& columnsToModify.get(xmlTable.getName()).isEmpty()
				&& columnsToDelete.get(xmlTable.getName()).isEmpty()
				&& constraintsToAdd.get(xmlTable.getName()).isEmpty()
				&& constraintsToDelete.get(xmlTable.getName()).isEmpty()) {
			// No differences in columns or constraints means no rebuild and an empty script.
			return "";
		}
		
		// The table is rebuilt: rename the old one, create the new one, copy the data, drop the old one
		String newName = getNewNameForTable(dbTable.getName());
		
		StringBuffer alterScript = new StringBuffer();
		
		alterScript.append(getRenameTableScript(dbTable, newName));
		
		// Tablespaces are looked up under the original table name so the recreated table is placed
		// in the same data and index tablespaces through its IN clauses.
		DbUtilsService dbUtilsService = 
				(DbUtilsService) ILMServiceFactory.get(DbUtilsService.class, getPlatformId());
		String tablespace = dbUtilsService.getDataTablespaceForTableFromDb(dbTable.getName());
		String indexTablespace = dbUtilsService.getIndexTablespaceFromDb(dbTable.getName());
		
		alterScript.append(getCreateTableScript(xmlTable, tablespace, indexTablespace));
		
		alterScript.append(getCopyDataScript(dbTable, xmlTable, newName));
		
		// The backup copy is dropped by its generated name once the data has been copied into the
		// new table.
		DropTable dropTable = new DropTable();
		dropTable.setName(newName);
		dropTable.setCascadeConstraints(false);
		alterScript.append(getDropTableScript(dropTable));
		
		return alterScript.toString();
	}

	@Override
	public String getCreateTableScript(Table xmlTable, String dataTablespace, 
			String indexTablespace) {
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
		if (TableType.TABLE.name().equalsIgnoreCase(xmlTable.getType()) 
				&& isStringEmpty(xmlTable.getOverrideSQL())) {
			for (Table.Column column : xmlTable.getColumn()) {
				// The first column is detected by the buffer still ending in "NAME (", so only
				// later columns are preceded by a comma.
				if (!createStatement.toString().endsWith(xmlTable.getName() + " (")) {
					createStatement.append(",\n");
				} else {
					createStatement.append("\n");
				}
				createStatement.append(("\"" + column.getName() + "\""));
				createStatement.append(" ");
				
				String platformSpecificType = getPlatformType(column.getType());
				createStatement.append(platformSpecificType);
				if (doesTypeNeedsSize(column.getType())) {
					// Size is emitted only for a positive precision, and scale only when it is
					// also positive. For example, DECIMAL with precision 10 and scale 2 gives
					// DECIMAL(10,2), VARCHAR with precision 40 gives VARCHAR(40), and precision 0
					// gives the bare type.
					if (column.getPrecision() > 0) {
						createStatement.append("(");
						createStatement.append(column.getPrecision());
						if (column.getScale() > 0) {
							createStatement.append(",");
							createStatement.append(column.getScale());
						}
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
			
			createStatement.append(")");
			// The index tablespace falls back to the data tablespace. For example, data "TS1" with
			// no index tablespace gives " IN TS1 INDEX IN TS1", and no data tablespace gives
			// neither clause.
			if (dataTablespace != null && !dataTablespace.isEmpty()) {
				createStatement.append(" IN ");
				createStatement.append(dataTablespace);
				createStatement.append(" INDEX IN ");
				if (indexTablespace != null && !indexTablespace.isEmpty()) {
					createStatement.append(indexTablespace);
				} else {
					createStatement.append(dataTablespace);
				}
			}
		} else if (TableType.VIEW.name().equalsIgnoreCase(xmlTable.getType())) {
			createStatement.append(getViewColumnString(xmlTable.getColumn(), null));
			createStatement.append(")\n");
		}
		
		if (!isStringEmpty(xmlTable.getOverrideSQL())) {
			// A TABLE with override SQL skips the column list, so the dangling " (" is cut off to
			// give "CREATE TABLE NAME AS <sql>". A view's column list ends in ")\n" and is kept.
			if (createStatement.toString().endsWith(" (")) {
				createStatement.setLength(createStatement.length() - 2);
			}
			createStatement.append(" AS ");
			createStatement.append(xmlTable.getOverrideSQL());
		}
		
		createStatement.append(";");
		createStatement.append("\n/* STATEMENT END */\n");
		// The XML constraints replace whatever fetchConstraintChanges stored for this table name,
		// but only PRIMARY constraints are emitted in this script.
		List<Constraint> constraints = new ArrayList<Constraint>();
		for (Constraint constraint : xmlTable.getConstraint()) {
			constraints.add(constraint);
		}
		constraintsToAdd.put(xmlTable.getName(), constraints);
		for (Constraint constraint : constraints) {
			if (ConstraintType.PRIMARY.name().equalsIgnoreCase(constraint.getType())) {
				createStatement.append(getAddConstraintScript(constraint, xmlTable.getName()));
			}
		}
		return createStatement.toString();
	}
	
	/**
	 * DROP TABLE takes no CASCADE CONSTRAINTS clause here; it drops the table's foreign keys itself.
	 */
	@Override
	public String getDropTableScript(DropTable xmlDropTable) {
		// A new object is built so the caller's DropTable is left unchanged while cascade is
		// forced off whatever it requested.
		DropTable dropTable = new DropTable();
		dropTable.setName(xmlDropTable.getName());
		dropTable.setCascadeConstraints(false);
		return super.getDropTableScript(dropTable);
	}
	
	@Override
	public String getCreateIndexScript(Index xmlIndex, String indexTablespace) {
		StringBuffer createStatement = new StringBuffer();
		
		createStatement.append("/* STATEMENT START */\n");
		createStatement.append("CREATE ");
		// UNIQUE is added only for an index type matching "unique" in any case; every other type
		// yields a plain index.
		if (IndexType.UNIQUE.name().equalsIgnoreCase(xmlIndex.getType())) {
			createStatement.append(" ");
			createStatement.append(IndexType.UNIQUE.name());
		}
		createStatement.append(" INDEX ");
		createStatement.append(xmlIndex.getName());
		createStatement.append(" ON ");
		createStatement.append(xmlIndex.getParentTable());
		createStatement.append("(");
		createStatement.append(xmlIndex.getIndexColumns());
		createStatement.append(");");
		createStatement.append("\n/* STATEMENT END */\n");
		return createStatement.toString();
	}
	
	private String getRenameTableScript(Table dbTable, String newName) {
		StringBuffer renameStatement = new StringBuffer();
		
		renameStatement.append("/* STATEMENT START */\n");
		renameStatement.append("RENAME TABLE ");
		renameStatement.append(dbTable.getName());
		renameStatement.append(" TO ");
		renameStatement.append(newName);
		renameStatement.append(";\n");
		renameStatement.append("/* STATEMENT END */\n");
		
		return renameStatement.toString();
	}
	
	private String getCopyDataScript(Table dbTable, Table xmlTable, String newName) {
		StringBuffer insertStatement = new StringBuffer();
		
		insertStatement.append("/* STATEMENT START */\n");
		insertStatement.append("INSERT INTO ");
		insertStatement.append(xmlTable.getName());
		insertStatement.append(" (");
		insertStatement.append(getViewColumnString(xmlTable.getColumn(), xmlTable.getName()));
		insertStatement.append(" )");
		insertStatement.append(" SELECT ");
		// When no column changed type, the plain derived-column list is selected; otherwise
		// changed columns are wrapped in casts.
		if (columnsWithModifiedType.get(xmlTable.getName()).isEmpty()) {
			insertStatement.append(getViewColumnStringWithDerivedColumn(
					xmlTable.getColumn(), xmlTable.getName()));
		} else {
			insertStatement.append(getViewColumnStringWithColumnCast(dbTable, xmlTable, newName));
		}
		insertStatement.append(" FROM ");
		insertStatement.append(newName);
		insertStatement.append(";\n");
		insertStatement.append("/* STATEMENT END */\n");
		
		return insertStatement.toString();
	}
	
	private String getViewColumnStringWithColumnCast(Table dbTable, Table xmlTable, String newName) {
		StringBuffer viewColumnString = new StringBuffer();
		List<Table.Column> tableColumnsWithModifiedType = columnsWithModifiedType.get(xmlTable.getName());
		for (Table.Column column : xmlTable.getColumn()) {
			// Only columns already present in the existing table are selected, because a new
			// column has no source data in the renamed table.
			Table.Column dbColumn = findColumn(dbTable.getColumn(), column.getName());
			boolean columnExists = false;
			if (dbColumn != null) {
				columnExists = true;
			}
			if (columnExists) {
				if (!viewColumnString.toString().isEmpty()) {
					viewColumnString.append(", ");
				}
				Table.Column modifiedColumn = findColumn(tableColumnsWithModifiedType, 
						column.getName());
				if (modifiedColumn != null) {
					viewColumnString.append("CAST(");
				}
				viewColumnString.append(column.getName());
				if (modifiedColumn != null) {
					// The cast uses the XML type as written rather than getPlatformType. For
					// example, AMOUNT changed to DECIMAL with precision 12 and scale 2 gives
					// CAST(AMOUNT AS DECIMAL(12,2)).
					viewColumnString.append(" AS " + column.getType());
					if (doesTypeNeedsSize(column.getType()) && column.getPrecision() != 0L) {
						viewColumnString.append("(" + column.getPrecision());
						if (column.getScale() != 0L) {
							viewColumnString.append("," + column.getScale());
						}
						viewColumnString.append(")");
					}
					viewColumnString.append(")");
				}
			}
		}
		return viewColumnString.toString();
	}
	
	@Override
	public String getCreateSequenceScript(Sequence xmlSequence){
		StringBuffer createStatement = new StringBuffer();
		
		createStatement.append("/* STATEMENT START */\n");
		createStatement.append("CREATE SEQUENCE ");
		createStatement.append(xmlSequence.getName());
		// Sequences are always INTEGER and restart at the recorded last number, so values already
		// issued are not skipped.
		createStatement.append(" AS INTEGER START WITH ");
		createStatement.append(xmlSequence.getLastNumber());
		createStatement.append(" INCREMENT BY ");
		createStatement.append(xmlSequence.getIncrementBy());
		createStatement.append(" NOCYCLE NOCACHE;");
		createStatement.append("\n/* STATEMENT END */\n");
		return createStatement.toString();
		
	}
	
	// Replaces the last six characters of the table name with a backup suffix
	private String getNewNameForTable(String tableName) {
		// A name of six characters or fewer keeps nothing but the suffix. For example,
		// "ORDERS_TABLE" (12 characters) keeps "ORDERS" and becomes "ORDERSAMBK1".
		String newName = tableName.substring(0, Math.max(0, tableName.length() - 6));
		// The suffix length is fixed, so two tables whose names differ only in their last six
		// characters get the same backup name.
		newName = newName + "AMBK1";
		return newName;
	}
	
	@Override
	protected boolean isPlatformTypeSimilarToGenericType(
			String platformType, String genericType) {
		// This pairing matches the mapping in getPlatformType, so a TIMESTAMP read from the
		// database counts as matching a generic DATE.
		if ("DATE".equalsIgnoreCase(genericType) && "TIMESTAMP".equalsIgnoreCase(platformType)) {
			return true;
		}
		return super.isPlatformTypeSimilarToGenericType(platformType, genericType);
	}
	
	@Override
	protected String getPlatformType(String genericDatabaseType) {
		// DATE maps to TIMESTAMP (case-insensitively); every other generic type is passed through
		// unchanged.
		if ("DATE".equalsIgnoreCase(genericDatabaseType)) {
			return "TIMESTAMP";
		}
		return genericDatabaseType;
	}
	
	@Override
	protected boolean isColumnModified(Column dbColumn, Column xmlColumn) {
		// Columns are created with DATE mapped to TIMESTAMP, so a TIMESTAMP column in the database
		// defined as DATE in the XML is never reported as modified; otherwise a DATE column would
		// differ from its XML type on every run.
		if ("TIMESTAMP".equalsIgnoreCase(dbColumn.getType())
				&& "DATE".equalsIgnoreCase(xmlColumn.getType())) {
			return false;
		}
		return super.isColumnModified(dbColumn, xmlColumn);
	}
	
}
