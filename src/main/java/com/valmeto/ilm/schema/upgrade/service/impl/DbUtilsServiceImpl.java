/*
 * Reads table, column and key metadata through JDBC DatabaseMetaData and builds Schema domain
 * objects from it. It also runs generated SQL scripts that are split into statements by marker
 * lines. getTables and getTable walk a table result set and, for each table, call getColumns and
 * getConstraints. Those draw their rows from protected helpers and getDataType, which subclasses
 * can override. Every metadata result set is closed together with its statement in a finally
 * block. The default connection, schema and platform id fields are only read back by their
 * getters; the metadata methods use the connection and schema passed to them.
 */
package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.ConstraintType;
import com.valmeto.ilm.schema.upgrade.TableType;
import com.valmeto.ilm.schema.upgrade.domain.ActionConstants;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Index;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Sequence;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Column;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema.Table.Constraint.ConsColumn;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * It defines common methods for getting details about DB and executing sql against the DB.
 */
public class DbUtilsServiceImpl implements DbUtilsService {
	/**
	 * Singleton supplying the exist-action values stamped on every table and constraint built
	 * here.
	 */
	protected ActionConstants actionConstants = ActionConstants.getInstance();
	
	private static Logger log = Logger.getLogger(DbUtilsServiceImpl.class);
	protected int platformId;
	protected Connection con;
	protected String schema;
	
	public DbUtilsServiceImpl() {
	}

	@Override
	public List<Table> getTables(Connection con, String schemaName) throws Exception {		
		// The "%" pattern matches every table name, so N tables cost 1 + 3N metadata queries: one
		// for columns and two for keys per table. TABLE_TYPE is lowercased, so "TABLE" becomes
		// "table".
		ResultSet rs = null;
		Table table = null;
		List<Table> tables = new ArrayList<Table>();
		
		try {
			rs = getTablesResultSet(schemaName, con, "%");
			while (rs.next()) {
				table = new Table();
				table.setName(rs.getString("TABLE_NAME"));
				table.setType(rs.getString("TABLE_TYPE").toLowerCase());
				List<Column> columns = getColumns(con, schemaName, table.getName());
				table.setColumns(columns);
				List<Constraint> constraints = getConstraints(con, schemaName, table.getName());
				table.setConstraints(constraints);
				table.setExistAction(this.actionConstants.getTableExistsAction());
				table.setUnspecifiedColumnAction(this.actionConstants.getTableUnspecifiedColumnAction());
				tables.add(table);
            }			
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// The statement is closed before the result set; the null check matters because JDBC
			// lets result sets produced by DatabaseMetaData report no statement.
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}
		return tables;
	}
	
	/**
	 * Builds one Column per row of the driver's column metadata, with the type reduced by
	 * getDataType.
	 */
	public List<Column> getColumns(Connection con, String schemaName, String tableName) throws Exception {
		ResultSet rs = null;
		List<Column> columns = new ArrayList<Column>();
		
		try {
			rs = getColumnsResultSet(schemaName, con, tableName, "%");
			while (rs.next()) {
				Column column = new Column();
				column.setName(rs.getString("COLUMN_NAME"));
				column.setType(getDataType(rs.getInt("DATA_TYPE"), rs));
				column.setColSeq(rs.getInt("ORDINAL_POSITION"));
				// Identity is never detected from metadata here, so every column starts as
				// non-identity.
				column.setIdentity(false);
				// Only "YES", in any case, marks a column nullable; "NO" and the empty string JDBC
				// uses for unknown both give false.
				if("YES".equalsIgnoreCase(rs.getString("IS_NULLABLE"))) {
					column.setNullable(true);
				}
				else {
					column.setNullable(false);
				}
				// getLong returns 0 for SQL NULL, so a column without a size or decimal digits
				// gets 0 here.
				column.setPrecision(rs.getLong("COLUMN_SIZE"));
				column.setScale(rs.getLong("DECIMAL_DIGITS"));
				columns.add(column);
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}

		return columns;
	}

	/**
	 * Collects primary-key rows first, then imported foreign-key rows, merging rows that share a
	 * constraint name through the case-insensitive findConstraintByName. For a two-column key
	 * PK_ORDERS, two rows yield one constraint holding two ConsColumns with keySeq 1 and 2.
	 */
	public List<Constraint> getConstraints(Connection con, String schemaName, String tableName) throws Exception {
		ResultSet rs = null;
		List<Constraint> constraints = new ArrayList<Constraint>();
		
		try {
			rs = getPKResultSet(schemaName, con, tableName);
			while(rs.next()) {
				String constraintName = rs.getString("PK_NAME");
				Constraint constraint = findConstraintByName(constraintName, constraints);
				if(constraint==null) {
					constraint = new Constraint();
					constraint.setName(constraintName);
					constraint.setType(ConstraintType.PRIMARY.name().toLowerCase());
					List<ConsColumn> consColumns = new ArrayList<Constraint.ConsColumn>();
					constraint.setConsColumns(consColumns);
					constraint.setExistAction(this.actionConstants.getConstraintExistsAction());
					constraints.add(constraint);
				}
				ConsColumn consColumn = new ConsColumn();
				consColumn.setName(rs.getString("COLUMN_NAME"));
				consColumn.setKeySeq(rs.getInt("KEY_SEQ"));
				constraint.getConsColumn().add(consColumn);
			}
			
			// The primary-key result set must be closed here because rs is reassigned below and
			// the finally block only sees the foreign-key one.
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
			
			rs = getFKResultSet(schemaName, con, tableName);
			while(rs.next()) {
				String constraintName = rs.getString("FK_NAME");
				Constraint constraint = findConstraintByName(constraintName, constraints);
				if(constraint==null) {
					constraint = new Constraint();
					constraint.setName(constraintName);
					constraint.setType(ConstraintType.FOREIGN.name().toLowerCase());
					List<ConsColumn> consColumns = new ArrayList<Constraint.ConsColumn>();
					constraint.setConsColumns(consColumns);
					// The referenced table is read only from the first row of each foreign key,
					// since all its rows name the same primary-key table.
					constraint.setReferringTable(rs.getString("PKTABLE_NAME"));
					constraint.setExistAction(this.actionConstants.getConstraintExistsAction());
					constraints.add(constraint);
				}
				ConsColumn consColumn = new ConsColumn();
				consColumn.setName(rs.getString("FKCOLUMN_NAME"));
				consColumn.setKeySeq(rs.getInt("KEY_SEQ"));
				// Each foreign-key column records which primary-key column it points at, paired by
				// KEY_SEQ.
				consColumn.setRefColName(rs.getString("PKCOLUMN_NAME"));
				constraint.getConsColumn().add(consColumn);
			}
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}

		return constraints;
	}

	@Override
	public List<Sequence> getSequences(Connection con, String schemaName) throws Exception {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
	
	@Override
	public List<Index> getIndexes(Connection con, String schemaName) throws Exception {
		return null;
	}

	@Override
	public boolean doesTableExist(Connection con, String schemaName, String tableName) throws Exception {
		ResultSet rs = null;
		
		try {
			rs = getTablesResultSet(schemaName, con, tableName);
			if (!rs.next()) {
				return false;
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}
		
		return true;
	}
	
	@Override
	public boolean doesColumnExist(Connection con, String schemaName, String tableName, String columnName) throws Exception {
		ResultSet rs = null;
		
		try {
			rs = getColumnsResultSet(schemaName, con, tableName, columnName);
			if (!rs.next()) {
				return false;
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}
		
		return true;
	}
	
	@Override
	public boolean doesConstraintExist(Connection con, String schemaName, String tableName, String constraintName) throws Exception {		
		try {
			List<Constraint> constraints = getConstraints(con, schemaName, tableName);
			for (Constraint constraint : constraints) {
				if(constraintName.equals(constraint.getName())) {
					return true;
				}
			}			
		}
		catch(Exception e) {
			throw e;
		}
		
		return false;
	}
	
	@Override
	public boolean doesIndexExist(Connection con, String schemaName, String indexName, String indexType) throws Exception {
		return true;
	}

	@Override
	public boolean doesSequenceExist(Connection con, String schemaName, String sequenceName) throws Exception {
		return true;
	}

	@Override
	public Table getTable(Connection con, String schemaName, String tableName) throws Exception {
		ResultSet rs = null;
		Table table = null;
		
		try {
			rs = getTablesResultSet(schemaName, con, tableName);
			if (rs.next()) {
				table = new Table();
				table.setName(rs.getString("TABLE_NAME"));
				table.setType(rs.getString("TABLE_TYPE").toLowerCase());
				List<Column> columns = getColumns(con, schemaName, table.getName());
				table.setColumns(columns);
				List<Constraint> constraints = getConstraints(con, schemaName, table.getName());
				table.setConstraints(constraints);
				table.setExistAction(actionConstants.getTableExistsAction());
				table.setUnspecifiedColumnAction(actionConstants.getTableUnspecifiedColumnAction());
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (rs!=null) {
				if (rs.getStatement()!=null) {
					rs.getStatement().close();
				}
				rs.close();
			}
		}
		
		return table;
	}
	
	@Override
	public Sequence getSequence(Connection con, String schemaName, String sequenceName) throws Exception {
		return null;
	}
	
	@Override
	public Index getIndex(Connection con, String schemaName, String indexName, String indexType) throws Exception {
		return null;
	}
	
	@Override
	public void executeScript(Connection con, String sqlScriptFromGenerator) throws Exception {
		BufferedReader reader = new BufferedReader(new StringReader(sqlScriptFromGenerator));
		String line;
		StringBuffer script = new StringBuffer();
		PreparedStatement pstmt = null;
		try {
			while ((line = reader.readLine()) != null) {
				if ("/* STATEMENT START */".equalsIgnoreCase(line)) {
					script = new StringBuffer();
					continue;
				}
				if ("/* STATEMENT END */".equalsIgnoreCase(line)) {
					// drop the trailing statement terminator before executing
					String strScript = script.toString();
					// Exactly one trailing character is removed, whatever it is. A START
					// immediately followed by END leaves an empty buffer, and substring then
					// throws StringIndexOutOfBoundsException.
					strScript = strScript.substring(0, strScript.length()-1);
					log.debug(strScript);
					// Each statement runs and is closed before the next line is read. Commit
					// behaviour is left to the connection's settings.
					pstmt = con.prepareStatement(strScript);
					pstmt.execute();
					pstmt.close();
				}
				// The END marker line is also appended here; the next START line discards it by
				// resetting the buffer. Blank lines add no line break, so the terminator stays last.
				if (script.length() > 0 && line.length() > 0) {
					script.append('\n');
				}
				script.append(line);
			}
		}
		catch(Exception e) {			
			throw e;		
		}	
		finally{
			// pstmt still refers to the last statement prepared; closing an already closed JDBC
			// statement has no effect.
			if(pstmt != null )
				pstmt.close();
		}
	}
	
	/**
	 * Returns the first case-insensitive name match, or null when the list is null or has no
	 * match.
	 */
	protected Constraint findConstraintByName(String constraintName, List<Constraint> constraints) {
		if (constraints!=null) {
			for (Constraint constraint : constraints) {
				if(constraintName.equalsIgnoreCase(constraint.getName())) {
					return constraint;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first case-insensitive name match, or null when the list is null or has no
	 * match.
	 */
	protected Index findIndexByName(String indexName, List<Index> indexes) {
		if (indexes!=null) {
			for (Index index : indexes) {
				if(indexName.equalsIgnoreCase(index.getName())) {
					return index;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reduces JDBC type codes to a small set of generic names: all integer and floating types
	 * become NUMERIC, BIT becomes CHAR and TIME becomes DATE. rset must be positioned on a
	 * column-metadata row, because unmatched codes fall back to its TYPE_NAME.
	 */
	protected String getDataType(int type, ResultSet rset) throws Exception {
		String dataType = "";
		switch (type) {
			case Types.BIT:
				dataType = "CHAR";
				break;
			case Types.SMALLINT:
				dataType = "NUMERIC";
				break;
			case Types.INTEGER:
				dataType = "NUMERIC";
				break;
			case Types.BIGINT:
				dataType = "NUMERIC";
				break;
			case Types.FLOAT:
				dataType = "NUMERIC";
				break;
			case Types.REAL:
				dataType = "NUMERIC";
				break;
			case Types.DOUBLE:
				dataType = "NUMERIC";
				break;
			case Types.NUMERIC:
				dataType = "NUMERIC";
				break;				
			case Types.DECIMAL:
				dataType = "NUMERIC";
				break;
			case Types.CHAR:
				dataType = "CHAR";
				break;
			case Types.VARCHAR:
				dataType = "VARCHAR";
				break;
			case Types.LONGVARCHAR:
				dataType = "CLOB";
				break;				
			case Types.DATE:
				dataType = "DATE";
				break;
			case Types.TIME:
				dataType = "DATE";
				break;							
			case Types.TIMESTAMP:
				dataType = "TIMESTAMP";
				break;
			case Types.LONGVARBINARY:
				dataType = "BLOB";
				break;	
			case Types.BLOB:
				dataType = "BLOB";
				break;
			case Types.CLOB:
				dataType = "CLOB";
				break;
			default:
				// Vendor numeric names reported under other codes are also mapped to NUMERIC. For
				// example, a column whose TYPE_NAME is "int identity" yields NUMERIC, while "xml"
				// is returned as "xml".
				if ("NUMBER".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"INTEGER".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"DECIMAL".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"INT".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"INT IDENTITY".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"BIGINT".equalsIgnoreCase(rset.getString("TYPE_NAME")) ||
						"BIGINT IDENTITY".equalsIgnoreCase(rset.getString("TYPE_NAME"))) {
					dataType = "NUMERIC";
				}
				else {
					dataType = rset.getString("TYPE_NAME");
				}
				break;
		}
		return dataType;
	}

	@Override
	public String getDataTablespaceForTableFromDb(String tableName) throws Exception {
		return null;
	}
	
	@Override
	public String getIndexTablespaceFromDb(String objectName) throws Exception {
		return null;
	}
	
	protected ResultSet getTablesResultSet(String schemaName, Connection con, String tableName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		// A null catalog leaves the catalog unrestricted, and the type filter limits results to
		// tables and views.
		return metadata.getTables(null, schemaName, tableName, new String[] { TableType.TABLE.name(), TableType.VIEW.name()});
	}
	
	protected ResultSet getColumnsResultSet(String schemaName, Connection con, String tableName, String columnName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		return metadata.getColumns(null, schemaName, tableName, columnName);
	}
	
	protected ResultSet getPKResultSet(String schemaName, Connection con, String tableName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		// Unlike the table and column lookups, getPrimaryKeys takes an exact table name rather
		// than a pattern.
		return metadata.getPrimaryKeys(null, schemaName, tableName);
	}
	
	protected ResultSet getFKResultSet(String schemaName, Connection con, String tableName) throws SQLException {
		DatabaseMetaData metadata = con.getMetaData();
		// Imported keys are this table's foreign keys that point at other tables' primary keys,
		// with one row per column.
		return metadata.getImportedKeys(null, schemaName, tableName);		
	}
	
	@Override
	public int getPlatformId() {
		return platformId;
	}
	
	@Override
	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
	
	@Override
	public void setDefaultConnection(Connection con) {
		// Stored only for callers to read back; the methods above use the connection passed to
		// them.
		this.con = con;
	}

	@Override
	public void setDefaultSchema(String schema) {
		this.schema = schema;
	}
	
	@Override
	public Connection getDefaultConnection() {
		return this.con;
	}

	@Override
	public String getDefaultSchema() {
		return this.schema;
	}	
	
}
