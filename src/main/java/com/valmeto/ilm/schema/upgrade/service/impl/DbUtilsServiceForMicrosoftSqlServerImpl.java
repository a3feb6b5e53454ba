/*
 * Reads SQL Server table columns, keys and indexes into Schema model objects, and hands the
 * tablespace lookups to the DbUtilsServiceImpl base class. Column, table and key lookups go
 * through JDBC DatabaseMetaData, while index lookups query the sys catalog views with the SQL
 * constants below. Each index query returns one row per indexed column. The index methods fold
 * those rows into one Schema.Index whose column list is comma-joined. Every statement and result
 * set is opened and closed within the method call that uses it.
 */
package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.TableType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Object definition for DB object - DbUtilsServiceForMicrosoftSqlServerImpl
 * Purpose: Implementation Class for Microsoft SQL Server
 */
public class DbUtilsServiceForMicrosoftSqlServerImpl extends DbUtilsServiceImpl {
	/**
	 * Returns one row per index column, joined through sys.index_columns and sys.all_columns; rows
	 * with index_id 0 are left out. Ordering by index name and then key_ordinal keeps an index's
	 * rows together and in key order, and getIndexes relies on that when it folds rows.
	 */
	private static final String LIST_INDEXES_SQL = "SELECT a.name \"INDEX_NAME\", b.name \"TABLE_NAME\", d.name \"COLUMN_NAME\", a.is_unique \"UNIQUENESS\" FROM sys.indexes a, sys.objects b, sys.index_columns c, sys.all_columns d WHERE a.object_id > 100 and a.index_id > 0  AND a.object_id = b.object_id AND b.object_id = c.object_id AND c.object_id = d.object_id AND a.index_id = c.index_id AND c.column_id = d.column_id ORDER BY a.name, c.key_ordinal";
	/**
	 * is_unique is bound as the text true or false, built in doesIndexExist.
	 */
	private static final String INDEX_EXISTS_SQL = "SELECT COUNT(*) FROM sys.indexes WHERE name = ? AND is_unique = ?";
	/**
	 * Both placeholders take the same table name, and the query returns that table's identity seed
	 * and increment.
	 */
	private static final String IDENTITY_SEED_SQL = "SELECT IDENT_SEED(?) \"SEED\", IDENT_INCR(?) \"INCR\"";
	/**
	 * Uses the same join as LIST_INDEXES_SQL, narrowed to one index name and uniqueness flag, and
	 * is ordered by key_ordinal so the columns are joined in key order.
	 */
	private static final String GET_INDEX_SQL = "SELECT a.name \"INDEX_NAME\", b.name \"TABLE_NAME\", d.name \"COLUMN_NAME\", a.is_unique \"UNIQUENESS\" FROM sys.indexes a, sys.objects b, sys.index_columns c, sys.all_columns d WHERE a.object_id > 100 and a.index_id > 0  AND a.object_id = b.object_id AND b.object_id = c.object_id AND c.object_id = d.object_id AND a.index_id = c.index_id AND c.column_id = d.column_id AND a.name = ? and a.is_unique = ? ORDER BY a.name, c.key_ordinal";

	@Override
	public List<Schema.Table.Column> getColumns(Connection con, String schemaName,
			String tableName) throws Exception {
		ResultSet rs = null;
		List<Schema.Table.Column> columns = new ArrayList<Schema.Table.Column>();
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try {
			// The "%" column pattern matches every column of the table.
			rs = getColumnsResultSet(schemaName, con, tableName, "%");

			while (rs.next()) {
				Schema.Table.Column column = new Schema.Table.Column();
				column.setName(rs.getString("COLUMN_NAME"));
				column.setType(getDataType(rs.getInt("DATA_TYPE"), rs));
				column.setColSeq(rs.getInt("ORDINAL_POSITION")); //one-based
				// Identity columns are detected by their TYPE_NAME: for example, "int identity"
				// upper-cases to INT IDENTITY and marks the column.
				column.setIdentity(rs.getString("TYPE_NAME").toUpperCase()
						.contains("IDENTITY"));
				//get the seed and increment
				if(column.isIdentity()){
					// A new statement is prepared for each identity column and closed in the same
					// iteration. The finally block closes the last one again, which JDBC treats as
					// a no-op on a closed object.
					pstmt = con.prepareStatement(IDENTITY_SEED_SQL);
					pstmt.setString(1, tableName);
					pstmt.setString(2, tableName);
					rset = pstmt.executeQuery();
					// If no row comes back, the seed and increment are not set.
					if(rset.next()){
						column.setSeed(rset.getInt("SEED"));
						column.setIncrement(rset.getInt("INCR"));
					}
					rset.close();
					pstmt.close();
				}
				
				// JDBC reports IS_NULLABLE as YES, NO, or empty when unknown; only YES, with case
				// ignored, makes the column nullable.
				if ("YES".equalsIgnoreCase(rs.getString("IS_NULLABLE"))) {
					column.setNullable(true);
				} else {
					column.setNullable(false);
				}
				column.setPrecision(rs.getLong("COLUMN_SIZE"));
				// DECIMAL_DIGITS can be SQL NULL for non-numeric types, and getLong then returns
				// 0.
				column.setScale(rs.getLong("DECIMAL_DIGITS"));
				columns.add(column);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			if (rs != null) {
				// A result set produced by DatabaseMetaData may report no statement, hence the
				// null check. When it does report one, that statement is closed along with the
				// result set.
				if(rs.getStatement() != null){
					rs.getStatement().close();
				}
				rs.close();
			}
		}
		return columns;
	}
	
	@Override
	protected ResultSet getTablesResultSet(String schemaName, Connection con,
			String tableName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		// schemaName is passed as the catalog and the schema pattern is null, so the lookup is not
		// narrowed by schema; both tables and views match.
		return metadata.getTables(schemaName, null, tableName,
				new String[] { TableType.TABLE.name(), TableType.VIEW.name() });
	}

	@Override
	protected ResultSet getColumnsResultSet(String schemaName, Connection con,
			String tableName, String columnName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		return metadata.getColumns(schemaName, null, tableName, columnName);
	}

	@Override
	protected ResultSet getPKResultSet(String schemaName, Connection con,
			String tableName) throws SQLException {

		DatabaseMetaData metadata = con.getMetaData();

		return metadata.getPrimaryKeys(schemaName, null, tableName);
	}

	@Override
	protected ResultSet getFKResultSet(String schemaName, Connection con,
			String tableName) throws SQLException {

		DatabaseMetaData metadata = con.getMetaData();
		String actualSchema = null;		
		// schemaName is passed as the catalog, with a null schema. Imported keys are this table's
		// foreign-key columns and the primary keys they reference.
		return metadata.getImportedKeys(schemaName, actualSchema,
				tableName);
	}
	
	@Override
	public List<Schema.Index> getIndexes(Connection con, String schemaName)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Schema.Index> indexes = new ArrayList<Schema.Index>();
		try {
			pstmt = con.prepareStatement(LIST_INDEXES_SQL);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String indexName = rset.getString("INDEX_NAME");
				// Returns the entry already built for this name, or null. On null, a new index is
				// started and takes its name, type and parent table from this first row.
				Schema.Index index = findIndexByName(indexName,
						indexes);
				if (index == null) {
					index = new Schema.Index();
					index.setName(indexName);
					index.setExistAction(actionConstants.getIndexExistsAction());
					if(rset.getBoolean("UNIQUENESS")){
						index.setType(IndexType.UNIQUE.name().toLowerCase());
					}else{
						index.setType(IndexType.NONUNIQUE.name().toLowerCase());						
					}
					index.setParentTable(rset
							.getString("TABLE_NAME"));
					index.setIndexColumns("");
					indexes.add(index);
				}
				// append colum comma
				if (!"".equals(index.getIndexColumns())) {
					index.setIndexColumns(index.getIndexColumns() + ",");
				}
				index.setIndexColumns(index.getIndexColumns()
						+ rset.getString("COLUMN_NAME"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}

		return indexes;

	}
	
	@Override
	public boolean doesIndexExist(Connection con, String schemaName,
			String indexName, String indexType) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = con.prepareStatement(INDEX_EXISTS_SQL);
			pstmt.setString(1, indexName);
			// "unique", with case ignored, gives "true"; nonunique, any other text or null gives
			// "false".
			String strIndexType = String.valueOf("UNIQUE".equalsIgnoreCase(indexType));
			pstmt.setString(2, strIndexType);
			rset = pstmt.executeQuery();
			// A count of zero, or no row at all, means the index is absent. A positive count falls
			// through to return true after the finally block.
			if (rset.next()) {
				if (rset.getInt(1) <= 0) {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return true;
	}
	
	@Override
	public Schema.Index getIndex(Connection con, String schemaName, String indexName,
			String indexType) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays null when no row matches, so callers receive null for a missing index.
		Schema.Index index = null;
		try {
			pstmt = con.prepareStatement(GET_INDEX_SQL);
			pstmt.setString(1, indexName);
			String strIndexType = String.valueOf("UNIQUE".equalsIgnoreCase(indexType));
			pstmt.setString(2, strIndexType);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (index == null) {
					index = new Schema.Index();
					// The name comes from the argument, not the row. Uniqueness is read as text,
					// and only "true", with case ignored, gives a unique type.
					index.setName(indexName);
					index.setExistAction(actionConstants.getIndexExistsAction());
					if("true".equalsIgnoreCase(rset.getString("UNIQUENESS"))){
						index.setType(IndexType.UNIQUE.name().toLowerCase());
					}else{
						index.setType(IndexType.NONUNIQUE.name().toLowerCase());						
					}
					index.setParentTable(rset
							.getString("TABLE_NAME"));
					index.setIndexColumns("");

				}
				// append colum comma
				if (!"".equals(index.getIndexColumns())) {
					index.setIndexColumns(index.getIndexColumns() + ",");
				}
				index.setIndexColumns(index.getIndexColumns()
						+ rset.getString("COLUMN_NAME"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}

		return index;
	}
	
	@Override
	public String getDataTablespaceForTableFromDb(String tableName) throws Exception {
		return super.getDataTablespaceForTableFromDb(tableName);
	}
	
	@Override
	public String getIndexTablespaceFromDb(String objectName) throws Exception {
		return super.getIndexTablespaceFromDb(objectName);
	}


	@Override
	protected String getDataType(int type, ResultSet rset) throws Exception {
		// A TYPE_NAME of DATETIME is reported as DATE. Every other type is mapped by the base
		// class from the JDBC type code.
		if ("DATETIME".equalsIgnoreCase(rset.getString("TYPE_NAME")))
			return "DATE";
		else
			return super.getDataType(type, rset);
	}
}
