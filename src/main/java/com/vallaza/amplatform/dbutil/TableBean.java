/*
 * Mutable description of one table: its schema and name, an optional primary key, column beans
 * kept in the order they were added, and an optional list of data rows. pkey and dataList start
 * null while columns starts empty, so addColumn works at once on a new bean.
 */
package com.vallaza.amplatform.dbutil;

import java.util.ArrayList;

public class TableBean {
	
	
	private String TABLE_SCHEMA;
	private String TABLE_NAME;
	private PKBean pkey = null;
	private ArrayList columns = new ArrayList();
	private ArrayList dataList = null;
	
	public void addColumn(ColumnBean col) {
		this.columns.add(col);
	}

	public ArrayList getColumns() {
		return columns;
	}

	public void setColumns(ArrayList list) {
		columns = list;
	}

	public String getTABLE_NAME() {
		return TABLE_NAME;
	}

	public void setTABLE_NAME(String table_name) {
		TABLE_NAME = table_name;
	}

	public PKBean getPkey() {
		return pkey;
	}

	public void setPkey(PKBean pkBean) {
		pkey = pkBean;
	}

	public String getTABLE_SCHEMA() {
		return TABLE_SCHEMA;
	}

	public void setTABLE_SCHEMA(String table_schema) {
		TABLE_SCHEMA = table_schema;
	}

	public ArrayList getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList list) {
		dataList = list;
	}

}
