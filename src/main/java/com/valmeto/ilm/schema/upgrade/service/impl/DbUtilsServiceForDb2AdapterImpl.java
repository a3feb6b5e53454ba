/*
 * Reads sequence, index and tablespace details for a DB2 schema from the SYSIBM catalog tables and
 * maps rows into Schema.Sequence and Schema.Index objects. Each method prepares one parameterized
 * query, binds the schema name (matched to SEQSCHEMA or CREATOR) and the object name, reads the
 * result set, then closes the result set and the statement in a finally block. Methods not
 * overridden here, such as the table lookups and script execution, come from DbUtilsServiceImpl.
 * The two tablespace methods take no connection and use the inherited con and schema fields, so
 * those must be set before they are called. ILMServiceFactory picks this class for DbUtilsService
 * when a platform name without its version converts to Db2Adapter, e.g. db2_adapter.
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
import java.util.StringTokenizer;

/**
 * Utility service for returning information about various DB-schema objects for
 * DB2
 */
public class DbUtilsServiceForDb2AdapterImpl extends DbUtilsServiceImpl {

	/**
	 * Sequences are filtered by SEQSCHEMA, while indexes and tables below are filtered by CREATOR;
	 * the list query sorts by name.
	 */
	private static final String LIST_SEQUENCES_SQL = "SELECT SEQNAME, MINVALUE, MAXVALUE, INCREMENT, LASTASSIGNEDVAL FROM SYSIBM.SYSSEQUENCES WHERE SEQSCHEMA = ? ORDER BY SEQNAME ASC";
	private static final String SEQUENCE_EXISTS_SQL = "SELECT COUNT(*) FROM SYSIBM.SYSSEQUENCES WHERE SEQSCHEMA= ? AND SEQNAME = ?";
	private static final String GET_SEQUENCE_SQL = "SELECT SEQNAME, MINVALUE, MAXVALUE, INCREMENT, LASTASSIGNEDVAL FROM SYSIBM.SYSSEQUENCES WHERE SEQSCHEMA = ? AND SEQNAME = ?";

	private static final String LIST_INDEXES_SQL = "SELECT NAME, TBNAME, COLNAMES, UNIQUERULE FROM SYSIBM.SYSINDEXES WHERE CREATOR = ?";
	/**
	 * The third parameter is the UNIQUERULE code that the calling method derives from the index
	 * type string.
	 */
	private static final String INDEX_EXISTS_SQL = "SELECT COUNT(*) FROM SYSIBM.SYSINDEXES WHERE CREATOR = ? AND NAME = ? AND UNIQUERULE = ?";
	private static final String GET_INDEX_SQL = "SELECT NAME, TBNAME, COLNAMES, UNIQUERULE FROM SYSIBM.SYSINDEXES WHERE CREATOR = ? AND NAME = ? AND UNIQUERULE = ?";

	private static final String GET_DATA_TABLESPACE = "SELECT TBSPACE FROM SYSIBM.SYSTABLES WHERE CREATOR = ? AND NAME = ?";
	/**
	 * Both tablespace queries read the SYSTABLES row of a table. The index tablespace comes from
	 * that row's INDEX_TBSPACE column, so it is looked up by table name.
	 */
	private static final String GET_INDEX_TABLESPACE = "SELECT INDEX_TBSPACE FROM SYSIBM.SYSTABLES WHERE CREATOR = ? AND NAME = ?";

	@Override
	public boolean doesIndexExist(Connection con, String schemaName, String indexName,
			String indexType) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = con.prepareStatement(INDEX_EXISTS_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, indexName);
			// Only "unique", in any case, maps to 'U'. Every other value, including null, maps to
			// 'D' because equalsIgnoreCase(null) is false. This differs from getIndex, where a
			// null type throws.
			if (IndexType.UNIQUE.name().equalsIgnoreCase(indexType)) {
				pstmt.setString(3, "U"); // 'U' = unique, 'D' = duplicate
			} else {
				pstmt.setString(3, "D"); // 'U' = unique, 'D' = duplicate
			}

			rset = pstmt.executeQuery();
			// COUNT(*) returns one row, so the check is on its value: any count above zero means
			// the index exists.
			if (rset.next() && rset.getInt(1) > 0) {
				return true;
			}
		} catch (Exception e) {
			// Rethrown unchanged; the finally block still closes the result set before the
			// statement.
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}

		// Reached only when the count is zero.
		return false;
	}

	@Override
	public boolean doesSequenceExist(Connection con, String schemaName, String sequenceName)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = con.prepareStatement(SEQUENCE_EXISTS_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, sequenceName);
			rset = pstmt.executeQuery();
			if (rset.next() && rset.getInt(1) > 0) {
				return true;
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
		return false;
	}

	@Override
	public List<Schema.Sequence> getSequences(Connection con, String schemaName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// A fresh list is built on each call, and it is empty when the schema has no sequences.
		List<Schema.Sequence> sequences = new ArrayList<Schema.Sequence>();
		try {
			pstmt = con.prepareStatement(LIST_SEQUENCES_SQL);
			pstmt.setString(1, schemaName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Schema.Sequence sequence = new Schema.Sequence();
				sequence.setName(rset.getString("SEQNAME"));
				// Numeric columns are read as strings and parsed into BigInteger, so values
				// outside the long range keep their full size. A null column makes the BigInteger
				// constructor throw NullPointerException and ends the whole listing.
				sequence.setMaximumValue(new BigInteger(rset.getString("MAXVALUE")));
				sequence.setMinimumValue(new BigInteger(rset.getString("MINVALUE")));
				sequence.setIncrementBy(new BigInteger(rset.getString("INCREMENT")));
				sequence.setLastNumber(new BigInteger(rset.getString("LASTASSIGNEDVAL")));
				// Each sequence gets the same exist action, taken from the inherited
				// actionConstants.
				sequence.setExistAction(actionConstants.getSequenceExistsAction());

				sequences.add(sequence);
			}
			return sequences;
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

	}

	@Override
	public List<Schema.Index> getIndexes(Connection con, String schemaName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Schema.Index> indexes = new ArrayList<Schema.Index>();
		try {
			pstmt = con.prepareStatement(LIST_INDEXES_SQL);
			pstmt.setString(1, schemaName);
			rset = pstmt.executeQuery();
			// Only the first row for a given index name becomes an Index. findIndexByName returns
			// a match for later rows with the same name, and those rows are then skipped.
			while (rset.next()) {
				String indexName = rset.getString("NAME");
				Schema.Index index = findIndexByName(indexName, indexes);
				if (index == null) {
					index = new Schema.Index();

					index.setName(indexName);
					index.setExistAction(actionConstants.getIndexExistsAction());
					// A UNIQUERULE of 'U' in any case gives "unique". Any other code becomes
					// "nonunique".
					if ("U".equalsIgnoreCase(rset.getString("UNIQUERULE"))) {
						index.setType(IndexType.UNIQUE.name().toLowerCase());
					} else {
						index.setType(IndexType.NONUNIQUE.name().toLowerCase());
					}
					index.setParentTable(rset.getString("TBNAME"));

					// Order of the columns and etc are all important and hence
					// the conversion of data
					// returned from here needs to go through a basic mapping
					String indexColsFromDb = rset.getString("COLNAMES").substring(1); // remove "+" from beginning

					// Worked example: COLNAMES "+COL_A+COL_B" is cut by substring(1) to
					// "COL_A+COL_B", split on '+', then joined to "COL_A,COL_B" with the column
					// order kept. A null COLNAMES throws NullPointerException, and an empty one
					// throws StringIndexOutOfBoundsException.
					StringBuffer sbIndexCols = new StringBuffer();
					StringTokenizer tkz = new StringTokenizer(indexColsFromDb, "+");
					while (tkz.hasMoreTokens()) {
						// A comma goes before every token except the first. StringTokenizer drops
						// empty tokens, so "++A" still yields "A".
						if (!sbIndexCols.toString().isEmpty()) {
							sbIndexCols.append(",");
						}

						sbIndexCols.append(tkz.nextToken());
					}
					index.setIndexColumns(sbIndexCols.toString());

					indexes.add(index);
				}

			}
			// The order is the query's row order, since the index query has no ORDER BY.
			return indexes;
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

	}

	@Override
	public Schema.Sequence getSequence(Connection con, String schemaName, String sequenceName)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays null when no row matches, and null is what the caller gets back.
		Schema.Sequence sequence = null;
		try {
			pstmt = con.prepareStatement(GET_SEQUENCE_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, sequenceName);
			rset = pstmt.executeQuery();
			// Reads at most one row; the name filter is expected to match a single sequence.
			if (rset.next()) {
				sequence = new Schema.Sequence();
				sequence.setName(rset.getString("SEQNAME"));
				sequence.setMaximumValue(new BigInteger(rset.getString("MAXVALUE")));
				sequence.setMinimumValue(new BigInteger(rset.getString("MINVALUE")));
				sequence.setIncrementBy(new BigInteger(rset.getString("INCREMENT")));
				sequence.setLastNumber(new BigInteger(rset.getString("LASTASSIGNEDVAL")));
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
	public Schema.Index getIndex(Connection con, String schemaName, String indexName, String indexType)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Schema.Index index = null;
		try {

			pstmt = con.prepareStatement(GET_INDEX_SQL);
			pstmt.setString(1, schemaName);
			pstmt.setString(2, indexName);
			// "unique" and "nonunique" in any case map to 'U' and 'D'. Any other value is sent to
			// UNIQUERULE as a catalog code, e.g. "u" becomes "U". A null type throws.
			if (IndexType.UNIQUE.name().equalsIgnoreCase(indexType)) {
				pstmt.setString(3, "U");
			} else if (IndexType.NONUNIQUE.name().equalsIgnoreCase(indexType)) {
				pstmt.setString(3, "D");
			} else {
				pstmt.setString(3, indexType.toUpperCase());
			}

			rset = pstmt.executeQuery();
			// Each matching row builds a new Index, so if several rows match, the last one is
			// returned. If none match, the result is null.
			while (rset.next()) {
				index = new Schema.Index();
				// The name comes from the argument, not from the row.
				index.setName(indexName);
				index.setExistAction(actionConstants.getIndexExistsAction());

				if ("U".equalsIgnoreCase(rset.getString("UNIQUERULE"))) {
					index.setType(IndexType.UNIQUE.name().toLowerCase());
				} else {
					index.setType(IndexType.NONUNIQUE.name().toLowerCase());
				}

				index.setParentTable(rset.getString("TBNAME"));

				// Order of the columns and etc are all important and hence
				// the conversion of data
				// returned from here needs to go through a basic mapping
				String indexColsFromDb = rset.getString("COLNAMES").substring(1); // remove "+" from beginning

				StringBuffer sbIndexCols = new StringBuffer();
				StringTokenizer tkz = new StringTokenizer(indexColsFromDb, "+");
				while (tkz.hasMoreTokens()) {
					if (!sbIndexCols.toString().isEmpty()) {
						sbIndexCols.append(",");
					}
					sbIndexCols.append(tkz.nextToken());
				}
				index.setIndexColumns(sbIndexCols.toString());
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

	/**
	 * The table is looked up in the inherited schema over the inherited con. If con is null,
	 * prepareStatement throws NullPointerException.
	 */
	@Override
	public String getDataTablespaceForTableFromDb(String tableName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String tablespaceName = null;

		try {

			pstmt = con.prepareStatement(GET_DATA_TABLESPACE);
			pstmt.setString(1, schema);
			pstmt.setString(2, tableName);

			rset = pstmt.executeQuery();
			// Returns null when the table is not in the catalog. There is no catch here, but SQL
			// errors still propagate to the caller as in the other methods.
			if (rset.next()) {
				tablespaceName = rset.getString("TBSPACE");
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

	/**
	 * objectName is matched against SYSTABLES.NAME, so it must be a table name. The result is the
	 * index tablespace recorded for that table.
	 */
	@Override
	public String getIndexTablespaceFromDb(String objectName) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String tablespaceName = null;

		try {

			pstmt = con.prepareStatement(GET_INDEX_TABLESPACE);
			pstmt.setString(1, schema);
			pstmt.setString(2, objectName);

			rset = pstmt.executeQuery();
			if (rset.next()) {
				tablespaceName = rset.getString("INDEX_TBSPACE");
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
