/*
 * Maps the type strings reported for DB2 variants to the single DBTYPES.DB2 value, using a static
 * table filled once when the class loads.
 */
package com.valmeto.installer.constant;

import java.util.HashMap;

public class JDBCDBTYPES {

      public static final String DB2_NT         = "DB2/NT";
      public static final String DB2_LINUX      = "DB2/LINUX";
      public static final String UDB            = "UDB";
      public static final String DB2_6000       = "DB2/6000";
      
      private static HashMap<String, String> gobjHm = new HashMap<String,String>();
      static 
      {
    	  gobjHm.put(DB2_NT, DBTYPES.DB2);
    	  gobjHm.put(DB2_LINUX, DBTYPES.DB2);
    	  gobjHm.put(UDB, DBTYPES.DB2);
    	  gobjHm.put(DB2_6000, DBTYPES.DB2);
      }
      
      /**
       * Looks the input up in the table: DB2/LINUX gives DB2, while an unmapped value such as
       * ORACLE comes back unchanged. A null input also comes back as null, because the table holds
       * no null key.
       */
      public static String getDBTypeMappedValue(String istrDBType)
      {
    	  String lstr = gobjHm.get(istrDBType);
    	  if(lstr != null)
    	  {
    		   return lstr;
    	  }
    	  
    	  return istrDBType;
      } 
      
      private String getClassName(){
          return getClass().getName();
      }

      public static String getVersion() throws Exception{
          return "7";
      }
}
