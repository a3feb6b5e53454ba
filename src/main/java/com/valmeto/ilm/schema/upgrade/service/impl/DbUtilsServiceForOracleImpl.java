/*
 * Reads Oracle sequences and indexes for one owner from the ALL_SEQUENCES, ALL_INDEXES and
 * ALL_IND_COLUMNS views into Schema objects, and looks up the tablespace of a table or index. The
 * list, get and exists methods take the owner as schemaName and use the connection they are given.
 * The two tablespace methods instead use the con and schema fields inherited from
 * DbUtilsServiceImpl, so those fields must be set before those methods are called. Index queries
 * return one row per indexed column, which getIndexes and getIndex fold into one Schema.Index with
 * a comma-joined column list.
 */
package com.valmeto.ilm.schema.upgrade.service.impl;

import com.valmeto.ilm.schema.upgrade.IndexType;
import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The Object definition for DB object - DbUtilsServiceForOracleImpl
 * Purpose: Implementation Class for Oracle
 */
public class DbUtilsServiceForOracleImpl extends DbUtilsServiceImpl {
	/**
	 * The ascending name order makes getSequences return sequences alphabetically.
	 */
	private static final String LIST_SEQUENCES_SQL = "SELECT SEQUENCE_NAME, MIN_VALUE, MAX_VALUE, INCREMENT_BY, LAST_NUMBER FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? ORDER BY SEQUENCE_NAME ASC";
	private static final String SEQUENCE_EXISTS_SQL = "SELECT COUNT(*) FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER= ? AND SEQUENCE_NAME = ?";
	/**
	 * Sequence names are unique within an owner, so at most one row comes back.
	 */
	private static final String GET_SEQUENCE_SQL = "SELECT SEQUENCE_NAME, MIN_VALUE, MAX_VALUE, INCREMENT_BY, LAST_NUMBER FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? AND SEQUENCE_NAME = ?";
	/**
	 * Rows are ordered by index name and column position, so an index's columns are joined in their defined order.
	 */
	private static final String LIST_INDEXES_SQL = "SELECT A.INDEX_NAME, A.TABLE_NAME, B.COLUMN_NAME, A.UNIQUENESS FROM ALL_INDEXES A, ALL_IND_COLUMNS B WHERE A.INDEX_NAME = B.INDEX_NAME AND A.OWNER = B.INDEX_OWNER AND B.INDEX_OWNER = ? ORDER BY B.INDEX_NAME, B.COLUMN_POSITION";
	/**
	 * Oracle reports UNIQUENESS as UNIQUE or NONUNIQUE, and it is matched against the upper-cased
	 * indexType.
	 */
	private static final String INDEX_EXISTS_SQL = "SELECT COUNT(*) FROM ALL_INDEXES WHERE OWNER = ? AND INDEX_NAME = ? AND UNIQUENESS = ?";
	/**
	 * Works like LIST_INDEXES_SQL for one index, ordered by column position so the joined column
	 * list follows the index definition.
	 */
	private static final String GET_INDEX_SQL = "SELECT A.INDEX_NAME, A.TABLE_NAME, B.COLUMN_NAME, A.UNIQUENESS FROM ALL_INDEXES A, ALL_IND_COLUMNS B WHERE A.INDEX_NAME = B.INDEX_NAME AND A.OWNER = B.INDEX_OWNER AND B.INDEX_OWNER = ? AND A.INDEX_NAME = ? AND A.UNIQUENESS = ? ORDER BY B.COLUMN_POSITION";
	/**
	 * The owner placeholder takes the inherited schema field, not a method argument.
	 */
	private static final String GET_DATA_TABLESPACE = "SELECT TABLESPACE_NAME FROM ALL_TABLES WHERE OWNER = ? AND TABLE_NAME = ?";
	private static final String GET_INDEX_TABLESPACE = "SELECT TABLESPACE_NAME FROM ALL_INDEXES WHERE OWNER = ? AND INDEX_NAME = ?";

	@Override
	public List<Schema.Sequence> getSequences(Connection con, String schemaName)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Schema.Sequence> sequences = new ArrayList<Schema.Sequence>();
		try {
			pstmt = con.prepareStatement(LIST_SEQUENCES_SQL);
			pstmt.setString(1, schemaName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Schema.Sequence sequence = new Schema.Sequence();
				sequence.setName(rset.getString("SEQUENCE_NAME"));
				// Values are read as text and parsed into BigInteger because Oracle sequence
				// bounds can exceed the range of long.
				sequence.setMaximumValue(new BigInteger(rset
						.getString("MAX_VALUE")));
				sequence.setMinimumValue(new BigInteger(rset
						.getString("MIN_VALUE")));
				sequence.setIncrementBy(new BigInteger(rset
						.getString("INCREMENT_BY")));
				sequence.setLastNumber(new BigInteger(rset.getString("LAST_NUMBER")));
				// Every sequence gets the exists action configured in actionConstants.
				sequence.setExistAction(actionConstants.getSequenceExistsAction());
				sequences.add(sequence);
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

		return sequences;

	}

	@Override
	public boolean doesSequenceExist(Connection con, String schemaName,
			String sequenceName) throws Exception {

		// Starts as true and is cleared only when the count is zero or no row returns.
		boolean isSequenceExist = true;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = con.prepareStatement(SEQUENCE_EXISTS_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, sequenceName);
			rset = pstmt.executeQuery();

			if (rset.next()) {
				if (rset.getInt(1) <= 0) {
					isSequenceExist = false;
				}
			} else {
				isSequenceExist = false;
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

		return isSequenceExist;
	}

	@Override
	public List<Schema.Index> getIndexes(Connection con, String schemaName)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Schema.Index> indexes = new ArrayList<Schema.Index>();
		try {
			pstmt = con.prepareStatement(LIST_INDEXES_SQL);
			pstmt.setString(1, schemaName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String indexName = rset.getString("INDEX_NAME");
				// Rows for one index arrive together. A null result starts a new entry that takes
				// its name, type and parent table from the first row.
				Schema.Index index = findIndexByName(indexName,
						indexes);
				if (index == null) {
					index = new Schema.Index();
					index.setName(indexName);
					index.setExistAction(actionConstants.getIndexExistsAction());
					// Any value other than UNIQUE, with case ignored, becomes the nonunique type.
					if("UNIQUE".equalsIgnoreCase(rset.getString("UNIQUENESS"))){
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
			pstmt.setString(1, schemaName);
			pstmt.setString(2, indexName);
			// Upper-casing lets callers pass the lower-case type names these methods produce:
			// "unique" becomes UNIQUE and "nonunique" becomes NONUNIQUE.
			pstmt.setString(3, indexType.toUpperCase());
			rset = pstmt.executeQuery();
			// A zero count, or no row, returns false. A positive count reaches the return true
			// after the finally block.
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
	public Schema.Sequence getSequence(Connection con, String schemaName,
			String sequenceName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Schema.Sequence sequence = null;
		try {
			pstmt = con.prepareStatement(GET_SEQUENCE_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, sequenceName);
			rset = pstmt.executeQuery();

			// Reads only the first row. With no row, the method returns null.
			if (rset.next()) {
				sequence = new Schema.Sequence();
				sequence.setName(rset.getString("SEQUENCE_NAME"));
				sequence.setMaximumValue(new BigInteger(rset
						.getString("MAX_VALUE")));
				sequence.setMinimumValue(new BigInteger(rset
						.getString("MIN_VALUE")));
				sequence.setIncrementBy(new BigInteger(rset
						.getString("INCREMENT_BY")));
				sequence.setLastNumber(new BigInteger(rset.getString("LAST_NUMBER")));
				sequence.setExistAction(actionConstants.getSequenceExistsAction());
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
		return sequence;
	}
	
	@Override
	public Schema.Index getIndex(Connection con, String schemaName, String indexName,
			String indexType) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Schema.Index index = null;
		try {
			pstmt = con.prepareStatement(GET_INDEX_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, indexName);
			pstmt.setString(3, indexType.toUpperCase());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// The first row creates the index, and its name comes from the argument. Because
				// the query already filters on UNIQUENESS, the type set here matches the type
				// requested.
				if (index == null) {
					index = new Schema.Index();
					index.setName(indexName);
					index.setExistAction(actionConstants.getIndexExistsAction());
					if("UNIQUE".equalsIgnoreCase(rset.getString("UNIQUENESS"))){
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
	public String getDataTablespaceForTableFromDb(String tableName)
			throws Exception {
		String tablespaceName = null;

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			// Uses the inherited connection and schema. It returns the first row's
			// TABLESPACE_NAME, or null when that owner has no such table.
			pstmt = con.prepareStatement(GET_DATA_TABLESPACE); 
			pstmt.setString(1, schema);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				tablespaceName = rset.getString("TABLESPACE_NAME");
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}

		return tablespaceName;
	}

	@Override
	public String getIndexTablespaceFromDb(String objectName) throws Exception {
		String tablespaceName = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			// Uses the inherited connection and schema, as the data tablespace lookup does. It
			// returns null when that owner has no index of this name.
			pstmt = con.prepareStatement(GET_INDEX_TABLESPACE); 
			pstmt.setString(1, schema);
			pstmt.setString(2, objectName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				tablespaceName = rset.getString("TABLESPACE_NAME");
			}
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tablespaceName;
	}
}
