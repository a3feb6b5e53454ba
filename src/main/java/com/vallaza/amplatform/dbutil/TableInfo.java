/*
 * Holds a table's name, schema and type. The name and type setters pass the value through
 * AppliAssert.ASSERT first. Any exception there is logged to the platLog logger and rethrown, and
 * the field keeps its old value because the assignment comes after the check. The schema setter
 * assigns any value, including null.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AppliAssert;

public class TableInfo {
	private String TableName = null;

	private String TableType = null;

	private String TableSchema = null;

	private static AMLogging gobjLog = AMLogManager
			.createLogger("platLog");

	/**
	 * Returns the constant 3 and never actually throws despite the declaration.
	 */
	public static String getVersion() throws Exception {
		return "3";
	}

	public TableInfo() {
		super();
	}

	public static void main(String[] args) {

	}

	public String getTableName() {
		return TableName;
	}

	public void setTableName(String tableName) throws Exception {
		try {
			AppliAssert.ASSERT(tableName);
			TableName = tableName;
		} catch (Exception ex) {
			gobjLog.error(this.getClass().getName(), ex.fillInStackTrace());
			throw ex;
		}
	}

	public String getTableSchema() {
		return TableSchema;
	}

	public void setTableSchema(String tableSchema) throws Exception {
		try {
			this.TableSchema = tableSchema;
		} catch (Exception ex) {
			gobjLog.error(this.getClass().getName(), ex.fillInStackTrace());
			throw ex;
		}
	}

	public String getTableType() {
		return TableType;
	}

	public void setTableType(String tableType) throws Exception {
		try {
			AppliAssert.ASSERT(tableType);

			TableType = tableType;
		} catch (Exception ex) {
			gobjLog.error(this.getClass().getName(), ex.fillInStackTrace());
			throw ex;
		}
	}

	/**
	 * Returns three lines, each a label, a tab and the value; unset fields print as null.
	 */
	public String toString() {
		super.toString();
		return "TableName:\t" + TableName + "\n" + "TableSchema:\t"
				+ TableSchema + "\n" + "TableType:\t" + TableType;
	}

	// Table name without the "_ALL" suffix and anything after it
	public String getNameTrim_ALL() {
		// Cuts at the first _ALL, so ORDERS_ALL_V gives ORDERS and a name without _ALL is returned
		// whole. It throws NullPointerException if no name was set.
		if (this.TableName.indexOf("_ALL") > -1) {
			return this.TableName.substring(0, this.TableName.indexOf("_ALL"));
		} else {
			return this.TableName;
		}
	}
}
