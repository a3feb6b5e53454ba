package com.vallaza.amplatform.dbutil;

//    TABLE_CAT String => table catalog (may be null)
//    TABLE_SCHEM String => table schema (may be null)
//    TABLE_NAME String => table name
//    COLUMN_NAME String => column name
//    DATA_TYPE int => SQL type from java.sql.Types
//    TYPE_NAME String => Data source dependent type name, for a UDT the type name is fully qualified
//    COLUMN_SIZE int => column size. For char or date types this is the maximum number of characters, for numeric or decimal types this is precision.
//    BUFFER_LENGTH is not used.
//    DECIMAL_DIGITS int => the number of fractional digits
//    NUM_PREC_RADIX int => Radix (typically either 10 or 2)
//    NULLABLE int => is NULL allowed.
//        * columnNoNulls - might not allow NULL values
//        * columnNullable - definitely allows NULL values
//        * columnNullableUnknown - nullability unknown
//    REMARKS String => comment describing column (may be null)
//    COLUMN_DEF String => default value (may be null)
//    SQL_DATA_TYPE int => unused
//    SQL_DATETIME_SUB int => unused
//    CHAR_OCTET_LENGTH int => for char types the maximum number of bytes in the column
//    ORDINAL_POSITION int => index of column in table (starting at 1)
//    IS_NULLABLE String => ISO rules are used to determine the nullability for a column.
//        * YES --- if the parameter can include NULLs
//        * NO --- if the parameter cannot include NULLs
//        * empty string --- if the nullability for the parameter is unknown
//    SCOPE_CATLOG String => catalog of table that is the scope of a reference attribute (null if DATA_TYPE isn't REF)
//    SCOPE_SCHEMA String => schema of table that is the scope of a reference attribute (null if the DATA_TYPE isn't REF)
//    SCOPE_TABLE String => table name that this the scope of a reference attribure (null if the DATA_TYPE isn't REF)
//    SOURCE_DATA_TYPE short => source type of a distinct type or user-generated Ref type, SQL type from java.sql.Types (null if DATA_TYPE isn't DISTINCT or user-generated REF)
//    IS_AUTOINCREMENT String => Indicates whether this column is auto incremented
//        * YES --- if the column is auto incremented
//        * NO --- if the column is not auto incremented
//        * empty string --- if it cannot be determined whether the column is auto incremented parameter is unknown



public class ColumnBean {
  /**
   * One column's metadata, with fields named after the getColumns result columns listed above.
   * Every value is held as a String, including DATA_TYPE, COLUMN_SIZE and ORDINAL_POSITION, so
   * callers parse them. An unset field reads as null.
   */
  private String TABLE_NAME;
  private String COLUMN_NAME;
  private String TYPE_NAME;
  private String ORDINAL_POSITION;
  private String DATA_TYPE;
  private String COLUMN_SIZE;
  private String CHAR_OCTET_LENGTH;
  private String DECIMAL_DIGITS;
  /**
   * FORMULA has no counterpart in the getColumns result. It stays null until setFORMULA is called.
   */
  private String FORMULA = null;

  /**
   * Holds whatever string the caller stores. Under the listing above that would be "YES", "NO" or
   * empty, but nothing here checks it.
   */
  private String IS_NULLABLE;

  public ColumnBean() {
  }
  public String getCHAR_OCTET_LENGTH() {
    return CHAR_OCTET_LENGTH;
  }
  public void setCHAR_OCTET_LENGTH(String char_octet_length) {
    CHAR_OCTET_LENGTH = char_octet_length;
  }
  public String getCOLUMN_NAME() {
    return COLUMN_NAME;
  }
  public String getFORMULA() {
    return FORMULA;
  }
  public void setFORMULA(String formula) {
    FORMULA = formula;
  }
  public void setCOLUMN_NAME(String column_name) {
    COLUMN_NAME = column_name;
  }
  public String getCOLUMN_SIZE() {
    return COLUMN_SIZE;
  }
  public void setCOLUMN_SIZE(String column_size) {
    COLUMN_SIZE = column_size;
  }
  public String getDATA_TYPE() {
    return DATA_TYPE;
  }
  public void setDATA_TYPE(String data_type) {
    DATA_TYPE = data_type;
  }
  public String getDECIMAL_DIGITS() {
    return DECIMAL_DIGITS;
  }
  public void setDECIMAL_DIGITS(String decimal_digits) {
    DECIMAL_DIGITS = decimal_digits;
  }
  public String getORDINAL_POSITION() {
    return ORDINAL_POSITION;
  }
  public void setORDINAL_POSITION(String ordinal_position) {
    ORDINAL_POSITION = ordinal_position;
  }
  public String getTABLE_NAME() {
    return TABLE_NAME;
  }
  public void setTABLE_NAME(String table_name) {
    TABLE_NAME = table_name;
  }
  public String getTYPE_NAME() {
    return TYPE_NAME;
  }
  public void setTYPE_NAME(String type_name) {
    TYPE_NAME = type_name;
  }
  
  public String getIS_NULLABLE() {
    return IS_NULLABLE;
  }
  public void setIS_NULLABLE(String is_nullable) {
    IS_NULLABLE = is_nullable;
  }
}
