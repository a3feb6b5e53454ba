package com.vallaza.amplatform.dbknowledge;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;

public class AMDBKnowledgeBase
{
  /**
   * The KB_ values are distinct bits that are OR'ed into each entry's mask of mandatory
   * attributes. For example PORT|HOST|SID|USER|PSWD = 1+2+4+8+16 = 31, and adding SCHEMA gives 63
   * for the DB2 entries.
   */
  public static final int KB_PORT = 1;
  public static final int KB_HOST = 2;
  public static final int KB_SID = 4;
  public static final int KB_USER = 8;
  public static final int KB_PSWD = 16;
  public static final int KB_SCHEMA = 32;
  /**
   * These tags serve two purposes: they are the release values in the Oracle entries, and they are
   * the substrings parseDatabaseRelease searches for. Changing one side breaks getDatabaseType
   * lookups by release.
   */
  public static final String ORACLE8I = "8i";
  public static final String ORACLE9I = "9i";
  public static final String ORACLE10G = "10g";
  public static final String ORACLE11G = "11g";

  /**
   * Every lookup scans this array in order and returns the first match, so entry order decides
   * ties. Both MySQL entries have the display text "Open Source DB product", so a lookup by
   * display name always yields the 5.0 entry. In the URL templates, $host, $port and $sysid are
   * placeholders. The custom JDBC entry puts the whole URL in $host and the driver class in
   * $sysid. The Teradata entry has no port in its URL, no KB_PORT bit, and a default port of 0.
   */
  private AMDatabaseType databases[] = {

    new AMDatabaseType(
          "Oracle corp.",//Database Vendor
          "ORACLE",
          "Oracle\'s 8i DB product",
          "Oracle 8i - Oracle Type 4 Driver", // Database
          ORACLE8I,  //Version
          "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$host)(PORT=$port)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$sysid)))",  //Our DataBase driver url format
          "oracle.jdbc.driver.OracleDriver",   //Driver
               "4",  //Driver Type
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_SID  | //for the
               KB_USER | //Database specific
               KB_PSWD, //instance being setup.
              "system",1521
     ),
    new AMDatabaseType(
          "Oracle corp.", //Database Vendor
          "ORACLE",
          "Oracle\'s 9i DB product",
          "Oracle 9i - Oracle Type 4 Driver", //Database
      ORACLE9I,  //Version
      "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$host)(PORT=$port)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$sysid)))",  //Our DataBase driver url format
          "oracle.jdbc.OracleDriver",   //Driver
               "4",  //Driver Type
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_SID  | //for the
               KB_USER | //Database specific
               KB_PSWD, //instance being setup.
              "system",1521
     ),
    new AMDatabaseType(
          "Oracle corp.",//Database Vendor
          "ORACLE",
          "Oracle\'s 10g DB product",
          "Oracle 10g - Oracle Type 4 Driver", //Database
        ORACLE10G,  //Version
              "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$host)(PORT=$port)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$sysid)))",  //Our DataBase driver url format
              "oracle.jdbc.OracleDriver",   //Driver
               "4",  //Driver Type
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_SID  | //for the
               KB_USER | //Database specific
               KB_PSWD, //instance being setup.
              "system",1521
     ),
    new AMDatabaseType(
          "Oracle corp.",//Database Vendor
          "ORACLE",
          "Oracle\'s 11g DB product",
          "Oracle 11g - Oracle Type 4 Driver", //Database
        ORACLE11G,  //Version
              "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$host)(PORT=$port)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$sysid)))",  //Our DataBase driver url format
              "oracle.jdbc.OracleDriver",   //Driver
               "4",  //Driver Type
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_SID  | //for the
               KB_USER | //Database specific
               KB_PSWD, //instance being setup.
              "system",1521
            ),
    new AMDatabaseType(
        "MySql corp.",
         "MYSQL","Open Source DB product","MySQL 5.0 - Type 4 Driver",
         "5.0", //version
         "jdbc:mysql://$host:$port/$sysid",
         "com.mysql.jdbc.Driver",
         "4",
         KB_PORT |
               KB_HOST | //Mandotory
               KB_SID  | //Attributes
               KB_USER | //for the Database specific
               KB_PSWD, //instance being setup.
              "root",
              3306),
   new AMDatabaseType(
        "MySql corp.",
         "MYSQL","Open Source DB product","MySQL 4.1 - Type 4 Driver",
         "4.1", //version
         "jdbc:mysql://$host:$port/$sysid",
         "com.mysql.jdbc.Driver",
         "4",
         KB_PORT |
               KB_HOST | //Mandotory
               KB_SID  | //Attributes
               KB_USER | //for the Database specific
               KB_PSWD, //instance being setup.
              "root",
              3306),
    new AMDatabaseType(
          "IBM corp.",//Database Vendor
          "DB2","IBM\'s 8.x DB Product Type 4","DB2/UDB 8.x - IBM Type 4 Driver",
               "8", //version
               "jdbc:db2://$host:$port/$sysid",//URL for db2 driver
               "com.ibm.db2.jcc.DB2Driver", //Driver
               "4", //4 for ibm type 4
               KB_PORT |
               KB_HOST | //Mandotory
               KB_SID  | //Attributes
               KB_USER | //for the
               KB_PSWD | //Database specific
              KB_SCHEMA, //instance being setup.
              "db2inst1",
              50000
     ),
     new AMDatabaseType(
          "IBM corp.",//Database Vendor
          "DB2ZOS","IBM\'s DB2 z/OS Product Type 4","DB2 z/OS 8.x - IBM Type 4 Driver",
               "z/OS rel 8", //version
               "jdbc:db2://$host:$port/$sysid",//URL for db2 driver
               "com.ibm.db2.jcc.DB2Driver", //Driver
               "4", //4 for ibm type 4
               KB_PORT |
               KB_HOST | //Mandotory
               KB_SID  | //Attributes
               KB_USER | //for the
               KB_PSWD | //Database specific
              KB_SCHEMA, //instance being setup.
              "db2inst1",
              50000
     ),
    //###########################
    // microsoft

    new AMDatabaseType(
          "MicroSoft corp.",//Database Vendor
          "MICROSOFT_SQL_SERVER","MS-SQL Server 2008","MS-SQL Server 2008 - Type 4 Driver",
               "2008", //version
               "jdbc:sqlserver://$host\\$sysid:$port",//URL for MS-SQL Server driver
               "com.microsoft.sqlserver.jdbc.SQLServerDriver", //Driver
               "4", //4 for type 4 driver
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_USER | //for the Database specific
               KB_PSWD, //instance being setup.
              "sa",
              1433

          ),
     new AMDatabaseType(
          "MicroSoft corp.",//Database Vendor
          "MICROSOFT_SQL_SERVER","MS-SQL Server 2005","MS-SQL Server 2005 - Type 4 Driver",
               "2005", //version
               "jdbc:sqlserver://$host\\$sysid:$port",//URL for MS-SQL Server driver
               "com.microsoft.sqlserver.jdbc.SQLServerDriver", //Driver
               "4", //4 for type 4 driver
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_USER | //for the Database specific
               KB_PSWD, //instance being setup.
              "sa",
              1433

               ),
     new AMDatabaseType(
          "MicroSoft corp.",//Database Vendor
          "MICROSOFT_SQL_SERVER","MS-SQL Server 2000","MS-SQL Server 2000 - Type 4 Driver",
               "2000", //version
               "jdbc:sqlserver://$host\\$sysid:$port",//URL for MS-SQL Server driver
               "com.microsoft.sqlserver.jdbc.SQLServerDriver", //Driver
               "4", //4 for type 4 driver
               KB_PORT |
               KB_HOST | //Mandotory Attributes
               KB_USER | //for the Database specific
               KB_PSWD, //instance being setup.
              "sa",
              1433

               ),

    //-----------------------------------------------------------------------

  new AMDatabaseType(
        "Legacy Application Adapter",//Connector  //DB Vendor
     "LEGACY_DB",  //Product
     "Legacy DB",  //Product display text
     "Legacy Application Adapter",// Driver Name
     "-",           //Release tag
     "jdbc:eda://$host:$port;server=$sysid", //URL for LAA  Connector
     "ibi.jdbc.EdaDriver",             //Driver
     "4",            //Driver Type Tag (4 for type 4)
     KB_PORT |
     KB_HOST | //Mandotory
     KB_SID  | //Attributes
     KB_USER | //for the
     KB_PSWD, //Database specific
     "admin",
      1111
     ),
   //------------------------------------------------------------------------------------------------
    new AMDatabaseType(
        "AS400",//Connector  //DB Vendor
      "AS400_DB",  //Product
      "AS400 DB",  //Product display text
      "AS400 DB",// Driver Name
      "AS400",           //Release tag
      "jdbc:as400://$host", //URL for AS400Connector
      "com.ibm.as400.access.AS400JDBCDriver",             //Driver
      "4",            //Driver Type Tag (4 for type 4)
      KB_PORT |
      KB_HOST | //Mandotory
      KB_SID  | //Attributes
      KB_USER | //for the
      KB_PSWD, //Database specific
      "admin",
      1111
      ),
       new AMDatabaseType(
           "Teradata Connector",//Connector  //DB Vendor
        "TERADATA",  //Product
        "Teradata 1.3.1",  //Product display text
        "Teradata 1.3.1 Type 4 Driver",// Driver Name
        "1.3.1",           //Release tag
        "jdbc:teradata://$host/DATABASE=$sysid,TMODE=ANSI,CHARSET=UTF16", //URL for Teradata 1.3.1 Connector
        "com.teradata.jdbc.TeraDriver",             //Driver
        "4",            //Driver Type Tag (4 for type 4)
        KB_HOST | //Mandotory
        KB_SID  | //Attributes
        KB_USER | //for the
        KB_PSWD, //Database specific
        "dbc",
        0
        ),
       new AMDatabaseType(
              "Custom JDBC Connector",//Connector  //DB Vendor
           "CUSTOM_JDBC",  //Product
           "CUSTOM_JDBC",  //Product display text
           "CUSTOM_JDBC",// Driver Name
           "CUSTOM_JDBC",           //Release tag
           "$host", //URL for Custom JDBC Connector
           "$sysid",             //Driver
           "4",            //Driver Type Tag (4 for type 4)
           KB_PORT |
           KB_HOST | //Mandotory
           KB_SID  | //Attributes
           KB_USER | //for the
           KB_PSWD, //Database specific
           "admin",
           1111
           )


  };

  /**
   * This returns the array itself, not a copy, so a caller that changes it changes what every
   * lookup on this instance sees.
   */
  public AMDatabaseType[] getAllDatabaseTypes()
  {
    return databases;
  }

  /**
   * Maps the DB type and the release string reported by the driver to the release tag used in the
   * table. The DB type is compared ignoring case. Every DB2 variant maps to "8" except DB2ZOS,
   * which maps to "z/OS rel 8", and the Microsoft branch always yields "2005".
   */
  public static String parseDatabaseRelease(String istrDBType,String istrRelease) throws Exception
  {
    /**
     * TODO Expand this function for almost each release.
     */
    // debug output of the detected database info
    if(AMConnection.gboolSystemOut)
    {
      // These debug lines print only when gboolSystemOut is set. The release prints in the Oracle
      // branch are unconditional.
      System.out.println("<------DBINFO------>");
      System.out.println("istrDBType: "+istrDBType+" istrRelease: "+istrRelease);
      System.out.println("<------DBINFO------>");
    }
    // For Oracle, "8i" and "9i" are tried first, then "11g", and everything else is treated as
    // "10g". If none of the tags appears in the string, indexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    if(istrDBType.equalsIgnoreCase("ORACLE"))
    {
      int strloc = 0;
      // The assignment inside the condition keeps the position of whichever tag matched. "9i" is
      // searched only when "8i" is absent, so a string containing both yields "8i".
      if((strloc = istrRelease.indexOf(AMDBKnowledgeBase.ORACLE8I)) != -1
                    ||
         (strloc = istrRelease.indexOf(AMDBKnowledgeBase.ORACLE9I)) != -1
        )
      {
    	System.out.println("Release String -: " + istrRelease);
        // Two characters for "8i"/"9i". For example, "Oracle9i Enterprise Edition" has "9i" at 6,
        // giving substring(6,8) = "9i".
        return istrRelease.substring(strloc,strloc+2);
      }
      else if(istrRelease.indexOf(AMDBKnowledgeBase.ORACLE11G) != -1){
    	System.out.println("Release String 11g: " + istrRelease);
        // Three characters, since "11g" and "10g" are one character longer than "8i"/"9i".
        return istrRelease.substring(istrRelease.indexOf(AMDBKnowledgeBase.ORACLE11G),istrRelease.indexOf(AMDBKnowledgeBase.ORACLE11G)+3);
      	}
      else {
    	System.out.println("Release String 10g: " + istrRelease);
      	return istrRelease.substring(istrRelease.indexOf(AMDBKnowledgeBase.ORACLE10G),istrRelease.indexOf(AMDBKnowledgeBase.ORACLE10G)+3);
      	}
    }

    else if(istrDBType.equalsIgnoreCase("DB2"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
      return "8";
    }
    else if(istrDBType.equalsIgnoreCase("DB2ZOS"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
      return "z/OS rel 8";
    }
    else if(istrDBType.equalsIgnoreCase("DB2/NT"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
      return "8";
    }
    else if(istrDBType.equalsIgnoreCase("DB2/LINUX"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
      return "8";
    }
    else if(istrDBType.equalsIgnoreCase("UDB"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
     return "8";
    }
    else if(istrDBType.equalsIgnoreCase("DB2/6000"))
    {
    /**
     * TODO this is hardcode, but how to make it more generic?
     */
      return "8";
    }
    else if(istrDBType.toUpperCase().startsWith("DB2/"))
    {
      // the DB2/<platform> names of the other platforms (DB2/LINUXX8664, DB2/NT64 …)
      return "8";
    }
    else if(istrDBType.toUpperCase().indexOf("MICROSOFT") != -1)
    {
      /**
       * TODO this is hardcode, but how to make it more generic?
       */
      return "2005";
    }
    else
    {
      // DB types matched by no branch above end here.
      throw new AMException("Driver " + istrDBType + " not supported!");
    }
  }

  /**
   * All three fields are matched ignoring case, after trimming the arguments. Returns null when no
   * entry matches. A null argument throws NullPointerException.
   */
  public AMDatabaseType getDatabaseType(String product,String release,
      String istrDriverType)
  {
    for(int i = 0; i < databases.length;++i){
      if(databases[i].getDatabaseName().equalsIgnoreCase(product.trim()) &&
        databases[i].getDatabaseRelease().equalsIgnoreCase(release.trim()) &&
        databases[i].getDatabaseDriverType().equalsIgnoreCase(istrDriverType.trim())
       )
      {
        return databases[i];
      }
    }
    return null;
  }


  /**
   * Nothing is trimmed here, and the driver type must be exactly "4". Every entry uses "4", so in
   * practice this matches on product and release only.
   */
  public AMDatabaseType getDatabaseType(String product,String release)
  {
    for(int i = 0; i < databases.length;++i){
      if(databases[i].getDatabaseName().equalsIgnoreCase(product) &&
        databases[i].getDatabaseRelease().equalsIgnoreCase(release) &&
        databases[i].getDatabaseDriverType().equals("4")
       )
      {
        return databases[i];
      }
    }
    return null;
  }

  /**
   * The first entry with matching display text wins, ignoring case. Returns null if none matches.
   */
  public AMDatabaseType getDatabaseType(String istrDisplayName){

    for(int i = 0; i < databases.length;++i){
        if(databases[i].getDatabaseDisplayText().equalsIgnoreCase(istrDisplayName))
          return databases[i];
    }
    return null;
  }

  /**
   * One name per entry, in array order, with duplicates kept.
   */
  public String[] getAllDisplayNames()
  {
    String[] aDisplayNames = new String[databases.length];

    for(int i = 0; i < databases.length;++i){
        aDisplayNames[i] = databases[i].getDatabaseDisplayText();
    }
    return aDisplayNames;
  }

	public static String getVersion() throws Exception
	{
		return "58";
	}


}
