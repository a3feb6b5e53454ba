package com.valmeto.installer.constraintManagement.bean;

import java.util.List;

/**
 * This class holds information about an index, as read to drop it and create it again.
*/
public class IndexBean {

	/** Name of the index.
	 */
	private String indexName;
	
	/** Name of the table the index is on.
	 */
	private String tableName;
	
	/** Kind of index as the DAO reads it, e.g. "NORMAL", "CLUSTERED" or a JDBC index type as text.
	 */
	private String indexType;
	
	/** Uniqueness as the DAO reads it, e.g. "UNIQUE"/"NONUNIQUE" or "true"/"false".
	 */
	private String uniqueRule;
	
	/** Owner of the index.
	 */
	private String owner;
	
	/** Column names of the index, in index order.
	 */
	private List<String> indexColumns;
	
	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getIndexType() {
		return indexType;
	}
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}
	public String getUniqueRule() {
		return uniqueRule;
	}
	public void setUniqueRule(String uniqueRule) {
		this.uniqueRule = uniqueRule;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public List<String> getIndexColumns() {
		return indexColumns;
	}
	public void setIndexColumns(List<String> indexColumns) {
		this.indexColumns = indexColumns;
	}
}
