/*
 * Plain holder for one primary-key column, with fields named like the columns JDBC
 * DatabaseMetaData.getPrimaryKeys returns. Each instance holds a single column name, so a
 * composite key needs one instance per column, with KEY_SEQ giving its position.
 */
package com.vallaza.amplatform.dbutil;

public class PKBean {

	private String TABLE_CAT;
	private String TABLE_SCHEM;
	private String TABLE_NAME;
	private String COLUMN_NAME;
  	/**
  	 * Position of this column within the key; it stays 0 until set.
  	 */
  	private int KEY_SEQ;
  	private String PK_NAME;

  	public String getCOLUMN_NAME() {
  		return COLUMN_NAME;
  	}

  	public void setCOLUMN_NAME(String column_name) {
  		COLUMN_NAME = column_name;
  	}

  	public int getKEY_SEQ() {
  		return KEY_SEQ;
  	}

  	public void setKEY_SEQ(int key_seq) {
  		KEY_SEQ = key_seq;
  	}

  	public String getPK_NAME() {
  		return PK_NAME;
  	}

  	public void setPK_NAME(String pk_name) {
  		PK_NAME = pk_name;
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

}
