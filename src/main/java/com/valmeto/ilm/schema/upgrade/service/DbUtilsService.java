/*
 * Lists catalog objects (tables, sequences, indexes) of a schema, checks whether single objects
 * exist, fetches them one at a time, runs scripts and looks up tablespaces. ILMServiceFactory
 * returns one cached implementation per platform id and class, so the default connection and
 * schema set here are shared by every caller that gets the service for that platform id. The two
 * tablespace methods take no connection or schema.
 */
package com.valmeto.ilm.schema.upgrade.service;

import com.valmeto.ilm.schema.upgrade.domain.impl.Schema;

import java.sql.Connection;
import java.util.List;

public interface DbUtilsService extends Service {
	public List<Schema.Table> getTables(Connection con, String schemaName) throws Exception;

	public List<Schema.Sequence> getSequences(Connection con, String schemaName) throws Exception;

	public List<Schema.Index> getIndexes(Connection con, String schemaName) throws Exception;

	public boolean doesTableExist(Connection con, String schemaName, String tableName) throws Exception;

	public boolean doesColumnExist(Connection con, String schemaName, String tableName,
			String columnName) throws Exception;

	public boolean doesConstraintExist(Connection con, String schemaName, String tableName,
			String constraint) throws Exception;

	/**
	 * The DB2 implementation compares indexType with "unique" ignoring case.
	 */
	public boolean doesIndexExist(Connection con, String schemaName, String indexName,
			String indexType) throws Exception;

	public boolean doesSequenceExist(Connection con, String schemaName, String sequenceName)
			throws Exception;

	public Schema.Table getTable(Connection con, String schemaName, String tableName) throws Exception;

	public Schema.Sequence getSequence(Connection con, String schemaName, String sequenceName)
			throws Exception;

	public Schema.Index getIndex(Connection con, String schemaName, String indexName, String indexType)
			throws Exception;

	public void executeScript(Connection con, String scriptContents) throws Exception;

	/**
	 * Use the default connection and schema, so these must be set first.
	 */
	public String getDataTablespaceForTableFromDb(String tableName) throws Exception;

	public String getIndexTablespaceFromDb(String objectName) throws Exception;

	public void setDefaultConnection(Connection con);

	public void setDefaultSchema(String schema);

	public Connection getDefaultConnection();

	public String getDefaultSchema();
}
