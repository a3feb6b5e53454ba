/*
 * Lists the database type values the installer tells apart, as string constants; most values match
 * their field names, with the exceptions noted below.
 */
package com.valmeto.installer.constant;

public final class DBTYPES
{

      public static final String ORACLE         = "ORACLE";
      /**
       * The value is MICROSOFT_SQL_SERVER, not the field name SQL_SERVER.
       */
      public static final String SQL_SERVER     = "MICROSOFT_SQL_SERVER";
      public static final String MYSQL          = "MYSQL";
      public static final String DB2            = "DB2";
      public static final String DB2ZOS         = "DB2ZOS";
      /**
       * Holds DB2/NT, the same text as JDBCDBTYPES.DB2_NT, so getDBTypeMappedValue turns it into
       * DB2; JDBCDBTYPES.UDB is a different value, plain UDB.
       */
      public static final String UDB            = "DB2/NT";
      public static final String LEGACY_DB      = "LEGACY_DB";
      public static final String CUSTOM_JDBC    = "CUSTOM_JDBC";
      public static final String AS400_DB       = "AS400_DB";
      
    private String getClassName(){
        return getClass().getName();
    }

    public static String getVersion() throws Exception{
        return "10";
    }
}
