/*
 * Describes one kind of database as a record: vendor, name, release, driver class and type,
 * default port, admin name and a URL template. The full constructor fills every field through the
 * setters. getFormattedURL turns the template into a connection URL by replacing the $host, $port,
 * $sysid, $user and $password tokens. hasExternalCredentials reports whether the template uses the
 * user or password tokens at all. equals compares all eleven fields, so two records built from the
 * same arguments are equal.
 */
package com.vallaza.amplatform.dbknowledge;

// Need a database knowledge base that can store the following information for
// various database types
//
// 1) Database/Vendor name
// 2) Database driver needed to DB
// 3) Format String of URL connection 
//    - need the driver and URL to connect to DB

public class AMDatabaseType
{

  
 
  private String databaseVendor;    
  private String databaseName;    
  private String databaseDescription;  
  private String databaseDisplayText;  
  private String databaseRelease;   
  /**
   * Template holding $-prefixed tokens; both getFormattedURL and hasExternalCredentials read it
   * directly, so it must be set before either is called.
   */
  private String databaseUrlFormat;   
  private String databaseDriverName; 
  private String databaseDriverType;
  private int    databaseDefaultPortNumber;
  // to add database specific fields such as host,port,sysid,...
  private int    databaseRequiredFields;
  private String databaseDefaultAdminName;
 
  
  
  
  /**
   * Leaves every field null or 0; callers fill the record through the setters.
   */
  public AMDatabaseType()
  {
  }
  
    public AMDatabaseType(String vendor,String dbName,String desc,String displayText,String rel,String urlFormat,String driverClass,String driverType,int requiredFields,String adminName,int defaultPort)
 {
    setDatabaseVendor(vendor);
    setDatabaseName(dbName);
    setDatabaseDescription(desc);  
    setDatabaseDisplayText(displayText);  
    setDatabaseRelease(rel);
    setDatabaseUrlFormat(urlFormat);
    setDatabaseDriverName(driverClass);
    setDatabaseDriverType(driverType);
    setDatabaseRequiredFields(requiredFields);  
    setDatabaseDefaultAdminName(adminName);
    setDatabaseDefaultPortNumber(defaultPort);

  } 

    /**
     * Matches only objects of exactly the same runtime class, then compares the nine string fields
     * with equals and the two int fields with ==. Every string field of this object must be
     * non-null, because each one is dereferenced.
     */
    public boolean equals (Object obj)
    {
        if (obj==null || !obj.getClass().equals(this.getClass()))
            return false;
        AMDatabaseType iobjBean = (AMDatabaseType) obj;
        return ( this.getDatabaseVendor().equals(iobjBean.getDatabaseVendor()) && 
            this.getDatabaseName().equals(iobjBean.getDatabaseName()) && 
            this.getDatabaseDescription().equals(iobjBean.getDatabaseDescription()) && 
            this.getDatabaseDisplayText().equals(iobjBean.getDatabaseDisplayText()) &&
            this.getDatabaseRelease().equals(iobjBean.getDatabaseRelease()) && 
            this.getDatabaseUrlFormat().equals(iobjBean.getDatabaseUrlFormat()) && 
            this.getDatabaseDriverName().equals(iobjBean.getDatabaseDriverName()) && 
            this.getDatabaseDriverType().equals(iobjBean.getDatabaseDriverType()) && 
            this.getDatabaseRequiredFields() == (iobjBean.getDatabaseRequiredFields()) &&
            this.getDatabaseDefaultAdminName().equals(iobjBean.getDatabaseDefaultAdminName()) &&
            this.getDatabaseDefaultPortNumber() == (iobjBean.getDatabaseDefaultPortNumber()) );
    }
    
    /**
     * Returns one constant for every instance, so equal records always share a hash code.
     */
    public int hashCode()
    {
        return 0;
    }  
  public String getDatabaseDescription() {
    return databaseDescription;
  }
  public void setDatabaseDescription(String databaseDescription) {
    this.databaseDescription = databaseDescription;
  }
  public String getDatabaseDriverName() {
    return databaseDriverName;
  }
  public void setDatabaseDriverName(String databaseDriver) {
    this.databaseDriverName = databaseDriver;
  }
  public String getDatabaseName() {
    return databaseName;
  }
  
  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }
  public String getDatabaseRelease() {
    return databaseRelease;
  }
  public void setDatabaseRelease(String databaseRelease) {
    this.databaseRelease = databaseRelease;
  }
  public String getDatabaseUrlFormat() {
    return databaseUrlFormat;
  }
  
  public void setDatabaseUrlFormat(String databaseUrlFormat) {
    this.databaseUrlFormat = databaseUrlFormat;
  }
  public String getDatabaseVendor() {
    return databaseVendor;
  }
  
  public void setDatabaseVendor(String databaseVendor) {
    this.databaseVendor = databaseVendor;
  }
  public boolean hasExternalCredentials() {
    // if this is true, the URL of this database does not take
    // passwords or userids
    if ( databaseUrlFormat.indexOf("$user") == -1 && databaseUrlFormat.indexOf("$password") == -1 )
       return true; // does NOT have userid or password per URL format
    return false;
  }
  
  public String getFormattedURL(String host,String port,String sysId,String user,String password) {
     // The arrays are parallel: values[i] replaces every occurrence of tokens[i], and the tokens
     // are handled in this order.
     String[] tokens = {"$host","$port","$sysid","$user","$password"};
     String[] values = {host,port,sysId,user,password};
     // loop for each token and perform token substitution
     String url = databaseUrlFormat;
     for ( int i =0; i < tokens.length; i++ ) {
         // search for the token
         int index;
         while ( (index = url.indexOf(tokens[i])) != -1 ) {
           url = url.substring(0,index) + values[i] + url.substring(index+tokens[i].length());
         } 
     }
     return url;
    
  }

  /**
   * Returns a fixed version label for this class; the body itself never throws.
   */
  public static String getVersion ()
  throws Exception
  {
    
     return "12";
  }
  public String getDatabaseDriverType() {
    return databaseDriverType;
  }
  public void setDatabaseDriverType(String databaseDriverType) {
    this.databaseDriverType = databaseDriverType;
  }
  public int getDatabaseDefaultPortNumber() {
    return databaseDefaultPortNumber;
  }
  public void setDatabaseDefaultPortNumber(int databaseDefaultPortNumber) {
    this.databaseDefaultPortNumber = databaseDefaultPortNumber;
  }
  public String getDatabaseDefaultAdminName() {
    return databaseDefaultAdminName;
  }
  public void setDatabaseDefaultAdminName(String databaseDefaultAdminName) {
    this.databaseDefaultAdminName = databaseDefaultAdminName;
  }
  public String getDatabaseDisplayText() {
    return databaseDisplayText;
  }
  public void setDatabaseDisplayText(String databaseDisplayText) {
    this.databaseDisplayText = databaseDisplayText;
  }
  public int getDatabaseRequiredFields() {
    return databaseRequiredFields;
  }
  public void setDatabaseRequiredFields(int databaseRequiredFields) {
    this.databaseRequiredFields = databaseRequiredFields;
  }
}
