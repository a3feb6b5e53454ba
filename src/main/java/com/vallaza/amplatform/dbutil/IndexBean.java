/*
 * Holds one index entry in fields named like the columns of JDBC DatabaseMetaData.getIndexInfo:
 * table, uniqueness, qualifier, index name, type and a single column. It also keeps a separate
 * columns list. The eight-argument constructor fills every scalar field, while the no-argument one
 * leaves them null, false or 0.
 */
package com.vallaza.amplatform.dbutil;

import java.util.ArrayList;

public class IndexBean {

	/**
	 * Copies each argument into its field. The columns list is not among them and stays the empty
	 * list created at field initialization.
	 */
	public IndexBean(String TABLE_CAT,
			String TABLE_SCHEM,
			String TABLE_NAME,
			boolean NON_UNIQUE,
			String INDEX_QUALIFIER,
			String INDEX_NAME,
			int TYPE,
			String COLUMN_NAME) {
		
		this.TABLE_CAT = TABLE_CAT;
		this.TABLE_SCHEM = TABLE_SCHEM;
		this.TABLE_NAME = TABLE_NAME;
		this.NON_UNIQUE = NON_UNIQUE;
		this.INDEX_QUALIFIER = INDEX_QUALIFIER;
		this.INDEX_NAME = INDEX_NAME;
		this.TYPE = TYPE;
		this.COLUMN_NAME = COLUMN_NAME;
		
	}
	
	public IndexBean() {
		super();
	}
	
	/**
	 * Prints the scalar fields as semicolon-separated NAME=value pairs. The columns list is left
	 * out, and unset strings print as null.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TABLE_CAT="+this.getTABLE_CAT());
		sb.append(";TABLE_SCHEM="+this.getTABLE_SCHEM());
		sb.append(";TABLE_NAME="+this.getTABLE_NAME());
		sb.append(";NON_UNIQUE="+this.isNON_UNIQUE());
		sb.append(";INDEX_QUALIFIER="+this.getINDEX_QUALIFIER());
		sb.append(";INDEX_NAME="+this.getINDEX_NAME());
		sb.append(";TYPE="+this.getTYPE());
		sb.append(";COLUMN_NAME="+this.getCOLUMN_NAME());
		
		return sb.toString();
	}
	
	private String TABLE_CAT;
	private String TABLE_SCHEM;
	private String TABLE_NAME;
	private boolean NON_UNIQUE;
	private String INDEX_QUALIFIER;
	private String INDEX_NAME;
	private int TYPE;
	private String COLUMN_NAME;
	/**
	 * Starts empty on every instance, so getColumns returns null only after setColumns(null). The
	 * getter hands out the live list, so additions by callers change this bean.
	 */
	private ArrayList columns = new ArrayList();

	public String getINDEX_NAME() {
		return INDEX_NAME;
	}

	public void setINDEX_NAME(String index_name) {
		INDEX_NAME = index_name;
	}

	public String getINDEX_QUALIFIER() {
		return INDEX_QUALIFIER;
	}

	public void setINDEX_QUALIFIER(String index_qualifier) {
		INDEX_QUALIFIER = index_qualifier;
	}

	public boolean isNON_UNIQUE() {
		return NON_UNIQUE;
	}

	public void setNON_UNIQUE(boolean non_unique) {
		NON_UNIQUE = non_unique;
	}

	public String getTABLE_CAT() {
		return TABLE_CAT;
	}

	public void setTABLE_CAT(String table_cat) {
		TABLE_CAT = table_cat;
	}

	public String getTABLE_NAME() {
		return TABLE_NAME;
	}

	public void setTABLE_NAME(String table_name) {
		TABLE_NAME = table_name;
	}

	public String getTABLE_SCHEM() {
		return TABLE_SCHEM;
	}

	public void setTABLE_SCHEM(String table_schem) {
		TABLE_SCHEM = table_schem;
	}

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int type) {
		TYPE = type;
	}

	public String getCOLUMN_NAME() {
		return COLUMN_NAME;
	}

	public void setCOLUMN_NAME(String column_name) {
		COLUMN_NAME = column_name;
	}

	public ArrayList getColumns() {
		return columns;
	}

	public void setColumns(ArrayList list) {
		columns = list;
	}

}
