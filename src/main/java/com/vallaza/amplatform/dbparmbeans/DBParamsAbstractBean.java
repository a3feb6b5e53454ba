/*
 * Carries the connection settings for one database as strings: URL, host, port, name, user,
 * password, type, driver, release, driver type and schema, plus an optional knowledge-base record.
 * Every string field starts empty, so equals can dereference the fields unless a setter has stored
 * null. Most setters pass the value to AppliAssert.ASSERT before storing it. setDBType instead
 * normalises its value through the JDBCDBTYPES mapping. Subclasses fill the fields, and clone
 * gives a field-by-field copy.
 */
package com.vallaza.amplatform.dbparmbeans;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.util.AppliAssert;
import com.vallaza.constant.JDBCDBTYPES;

public abstract class DBParamsAbstractBean implements Cloneable {
private String DBURL = "";
private String DBHost = "";
private String DBPort = "";
private String DBName = "";
private String DBUserid = "";
private String DBPswd = "";
private String DBType = "";
private String DBDriver="";
private String DBCommonName="";
private String DBRelease = "";
private String DBReleaseNum = "";
private String DBDriverType = "";
private String DBSchemaName = "";


/**
 * Knowledge-base record the settings came from; it is null until set, and equals treats two nulls
 * as a match.
 */
private AMDatabaseType dbKBObj = null;

 /**
  * Puts each setting on its own line and prints a fixed mask instead of the password, so the
  * password text never appears in the output. DBCommonName and the knowledge-base record are left
  * out.
  */
 public String toString()
 {
   StringBuffer sb = new StringBuffer();
   sb.append("\nDBURL="+DBURL+";");
   sb.append("\nDBHost="+DBHost+";");
   sb.append("\nDBPort="+DBPort+";");
   sb.append("\nDBName="+DBName+";");
   sb.append("\nDBUserid="+DBUserid+";");
   sb.append("\nDBPswd=xxxxxx;");
   sb.append("\nDBType="+DBType+";");
   sb.append("\nDBDriver="+DBDriver+";");
   sb.append("\nDBRelease="+DBRelease+";");
   sb.append("\nDBReleaseNum="+DBReleaseNum+";");
   sb.append("\nDBDriverType="+DBDriverType+";");
   sb.append("\nDBSchemaName="+DBSchemaName+";");
   return sb.toString();
  
 }
 public boolean equals (Object obj)
 {
     if (obj==null || !obj.getClass().equals(this.getClass()))
         return false;
     // After the exact-class check the object is cast to DBParamsBean, and the thirteen string
     // fields and then the knowledge-base record are compared in turn.
     DBParamsBean iobjBean = (DBParamsBean) obj;
     // The knowledge-base object is compared last; two unset (null) objects compare as equal.
     return ( this.getURL().equals(iobjBean.getURL()) && 
         this.getDBHost().equals(iobjBean.getDBHost()) && 
         this.getDBPort().equals(iobjBean.getDBPort()) && 
         this.getDBName().equals(iobjBean.getDBName()) && 
         this.getDBUserid().equals(iobjBean.getDBUserid()) && 
         this.getDBPswd().equals(iobjBean.getDBPswd()) && 
         this.getDBType().equals(iobjBean.getDBType()) && 
         this.getDBDriver().equals(iobjBean.getDBDriver()) && 
         this.getDBCommonName().equals(iobjBean.getDBCommonName()) && 
         this.getDBRelease().equals(iobjBean.getDBRelease()) && 
         this.getDBReleaseNum().equals(iobjBean.getDBReleaseNum()) && 
         this.getDBDriverType().equals(iobjBean.getDBDriverType()) && 
         this.getDBSchemaName().equals(iobjBean.getDBSchemaName()) &&
	 (this.getDbKnowledgeBaseObj() == null ? iobjBean.getDbKnowledgeBaseObj() == null : this.getDbKnowledgeBaseObj().equals(iobjBean.getDbKnowledgeBaseObj()))  
	 );
 }

 /**
  * Returns one constant for every instance, so equal beans always share a hash code.
  */
 public int hashCode()
 {
     return 0;
 }

public String getDBCommonName() {
	return DBCommonName;
}

public void setDBCommonName(String commonName) {
	AppliAssert.ASSERT(commonName);
	DBCommonName = commonName;
}

public String getDBRelease() {
	return DBRelease;
}

public void setDBRelease(String dbrelease) {
	AppliAssert.ASSERT(dbrelease);
	DBRelease = dbrelease;
}

public String getDBReleaseNum() {
	return DBReleaseNum;
}

public void setDBReleaseNum(String iobjDBreleaseNum) {
	AppliAssert.ASSERT(iobjDBreleaseNum);
	DBReleaseNum = iobjDBreleaseNum;
}

public String getDBHost() {
	return DBHost;
}

public void setDBHost(String host) {
	AppliAssert.ASSERT(host);
	DBHost = host;
}

public String getDBName() {
	return DBName;
}

public void setDBName(String name) {
	AppliAssert.ASSERT(name);
	DBName = name;
}

public String getDBPort() {
	return DBPort;
}

public void setDBPort(String port) {
	AppliAssert.ASSERT(port);
	DBPort = port;
}

public String getDBPswd() {
	return DBPswd;
}

public void setDBPswd(String pswd) {
	AppliAssert.ASSERT(pswd);
	DBPswd = pswd;
}

public String getDBUserid() {
	return DBUserid;
}

public void setDBUserid(String userid) {
	AppliAssert.ASSERT(userid);
	DBUserid = userid;
}

public String getURL() {
	return DBURL;
}

public void setURL(String url) {
	AppliAssert.ASSERT(url);
	DBURL = url;
}

public String getDBDriver() {
	return DBDriver;
}

public void setDBDriver(String driver) {
	AppliAssert.ASSERT(driver);
	DBDriver = driver;
}

public String getDBType() {
	return DBType;
}

public void setDBType(String type) {
	// Upper-cases the input before the lookup, so callers may pass any case; a null type throws
	// NullPointerException at toUpperCase. A mapped value of "A B" would be stored as "A_B".
	DBType = JDBCDBTYPES.getDBTypeMappedValue(type.toUpperCase());		  
	// mapped values may contain spaces; use underscores instead
	DBType = DBType.replaceAll(" ","_");
}

public String getDBDriverType() {
	return DBDriverType;
}

public void setDBSchemaName(String istrSchemaName) {
	DBSchemaName = istrSchemaName;
}
public String getDBSchemaName() {
	return DBSchemaName;
}
public void setDBDriverType(String dbDriverType) {
	AppliAssert.ASSERT(dbDriverType);
	DBDriverType = dbDriverType;
}

/**
 * Object.clone makes a shallow copy, so the original and the copy share the same knowledge-base
 * record.
 */
public Object clone() throws CloneNotSupportedException {
	return super.clone();
}

/**
 * @return Returns the version.
 */
public static String getVersion() throws Exception {
	return "4";
}

public AMDatabaseType getDbKnowledgeBaseObj() {
	return dbKBObj;
}

public void setDbKnowledgeBaseObj(AMDatabaseType dbKBObj) {
	this.dbKBObj = dbKBObj;
}

}
