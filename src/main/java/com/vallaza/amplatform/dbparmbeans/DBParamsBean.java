/*
 * Builds a full set of connection settings from one of three sources: a properties stream or file,
 * explicit type and release strings, or a ready knowledge-base record. Property keys are prefixed
 * by a numeric target id or by a home name. Every path ends in the setDBInfo overload that takes
 * an AMDatabaseType; the string overloads first look that record up in a new AMDBKnowledgeBase.
 * That overload stores the credentials and location, then calls setDBUrlInfo, which renders the
 * URL from the record's template and copies the driver details from the record.
 */
package com.vallaza.amplatform.dbparmbeans;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DBParamsBean extends DBParamsAbstractBean
{
	/**
	 * Defaults to HomeBase; the base class equals and toString do not include it.
	 */
	private String gstrHomeLocatorId = "HomeBase";


	public DBParamsBean() {
	}

	/**
	 * Reads keys of the form id.name, for example 3.DBHost for target 3. A missing key is passed
	 * on as null, and no schema key is read, so the schema stays empty.
	 */
	public DBParamsBean( InputStream is , int iintTargetId)
	throws Exception
	{
		Properties p = new Properties();
		p.load(is);
		String lstrDBHost = p.getProperty(iintTargetId+"."+"DBHost");
		String lstrDBName = p.getProperty(iintTargetId+"."+"DBName");
		String lstrDBPort = p.getProperty(iintTargetId+"."+"DBPort");
		String lstrDBPswd= p.getProperty(iintTargetId+"."+"DBPswd");
		String lstrDBUserid= p.getProperty(iintTargetId+"."+"DBUserid");
		String lstrDBType = p.getProperty(iintTargetId+"."+"DBType");
		String lstrDBRelease = p.getProperty(iintTargetId+"."+"DBRelease");
		String lstrDBDriverType = p.getProperty(iintTargetId+"."+"DBDriverType");
		setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost, lstrDBPort, lstrDBName, lstrDBDriverType);

	}

	public DBParamsBean( String istrPropertieFilePath, int iintTargetId)
	throws Exception
	{
		this( readFileFully(istrPropertieFilePath), iintTargetId);
	}

	/**
	 * Copies the file into memory and closes it before returning, because the delegating
	 * constructors must call this(...) first and so have no place to close a stream.
	 */
	private static InputStream readFileFully(String istrPath) throws Exception
	{
		try (FileInputStream fis = new FileInputStream(istrPath))
		{
			return new ByteArrayInputStream(fis.readAllBytes());
		}
	}

	public DBParamsBean( InputStream is , String istrHomeName)
	throws Exception
	{
		Properties p = new Properties();
		p.load(is);
		String lstrDBHost = p.getProperty(istrHomeName+"."+"DBHost");
		String lstrDBName = p.getProperty(istrHomeName+"."+"DBName");
		String lstrDBPort = p.getProperty(istrHomeName+"."+"DBPort");
		String lstrDBPswd= p.getProperty(istrHomeName+"."+"DBPswd");
		String lstrDBUserid= p.getProperty(istrHomeName+"."+"DBUserid");
		String lstrDBType = p.getProperty(istrHomeName+"."+"DBType");
		String lstrDBRelease = p.getProperty(istrHomeName+"."+"DBRelease");
		String lstrDBDriverType = p.getProperty(istrHomeName+"."+"DBDriverType");
		String lstrDBSchema = p.getProperty(istrHomeName+"."+"DBSchema"); 
                // The schema is used only when the DBSchema key exists; otherwise the
                // eight-argument overload stores an empty schema.
                if ( lstrDBSchema == null )
		{
			setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost, lstrDBPort, lstrDBName, lstrDBDriverType);
		}
		else
		{
			setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost, lstrDBPort, lstrDBName, lstrDBDriverType, lstrDBSchema);
		}

	}

	public DBParamsBean( String istrPropertieFilePath, String istrHomeName)
	throws Exception
	{
		this( readFileFully(istrPropertieFilePath), istrHomeName);
	}


	/**
	 * Looks the record up by display name and leaves the schema empty.
	 */
	public DBParamsBean( String istrDisplayName, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName)
	{
		AMDBKnowledgeBase lobjAMdbk = new AMDBKnowledgeBase();
		AMDatabaseType lobjAMDatabaseType = lobjAMdbk.getDatabaseType( istrDisplayName );
		setDBInfo(lobjAMDatabaseType, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, "");
	}

	public DBParamsBean( String istrDBtype, String istrDBRelease, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName)
	{
		// The driver type defaults to "4" when the caller gives none.
		setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, "4");
	}
	
	public DBParamsBean( String istrDBtype, String istrDBRelease, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType)
	{
		setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, istrDBDriverType);
	}

	public DBParamsBean( String istrDBtype, String istrDBRelease, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType,String istrDBSchemaName)
	{
		setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, istrDBDriverType, istrDBSchemaName);
	}


	public DBParamsBean( AMDatabaseType dbObj, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName,String istrDBSchemaName)
	{
		setDBInfo(dbObj, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, istrDBSchemaName);
	}

	public void setDBUrlInfo(AMDatabaseType dbTypeObj, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName)
	{
		// The database name fills the sysid slot, so a template's $sysid token receives
		// istrDBName.
		String lstrUrl = dbTypeObj.getFormattedURL(istrDBHost, istrDBPort, istrDBName, istrUser, istrPassword);
		setURL(lstrUrl);
		// For the CUSTOM_JDBC release, the database-name argument is stored as the driver instead
		// of the record's driver name.
		if ( dbTypeObj.getDatabaseRelease().equalsIgnoreCase("CUSTOM_JDBC") )
			setDBDriver(istrDBName);
		else	
		setDBDriver( dbTypeObj.getDatabaseDriverName() );
		setDBRelease( dbTypeObj.getDatabaseRelease() );
		// The release number is the first character of the release, so "12.1" gives "1", not "12";
		// an empty release throws StringIndexOutOfBoundsException.
		setDBReleaseNum( dbTypeObj.getDatabaseRelease().substring(0,1) );
		setDBDriverType( dbTypeObj.getDatabaseDriverType() );
		setDbKnowledgeBaseObj( dbTypeObj );
	}
	
	public void setDBInfo(AMDatabaseType dbTypeObj, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBSchemaName)
	{
		// The record's database name, not its vendor or display text, goes through the setDBType
		// mapping.
		setDBType( dbTypeObj.getDatabaseName() );
		setDBRelease( dbTypeObj.getDatabaseRelease() );
		setDBUserid(istrUser);		
		setDBPswd(istrPassword);	
		setDBHost(istrDBHost);	
		setDBPort(istrDBPort);	
		setDBName(istrDBName);	
		setDBDriverType( dbTypeObj.getDatabaseDriverType() );
		setDBSchemaName(istrDBSchemaName);

		// Runs last: it stores the release and driver type again from the same record, then adds
		// the URL, driver, release number and the record itself.
		setDBUrlInfo(dbTypeObj, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName);
	}

	public void setDBInfo(String istrDBtype, String istrDBRelease, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType)
	{
		setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, istrDBDriverType,"");
	}

	public void setDBInfo(String istrDBtype, String istrDBRelease, String istrUser, String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType, String istrDBSchemaName)
	{
		AMDBKnowledgeBase lobjAMdbk = new AMDBKnowledgeBase();
		// Each call creates a fresh knowledge base, and the lookup is keyed by type, release and
		// driver type together.
		AMDatabaseType lobjAMDatabaseType = lobjAMdbk.getDatabaseType(istrDBtype,istrDBRelease,istrDBDriverType);
		setDBInfo(lobjAMDatabaseType, istrUser, istrPassword, istrDBHost, istrDBPort, istrDBName, istrDBSchemaName);
	}
	public String getHomeLocatorId() {
		return gstrHomeLocatorId;
	}

	public void setHomeLocatorId(String istrHomeLocatorId) {
		gstrHomeLocatorId = istrHomeLocatorId;
	}

	/**
	 * @return Returns the version.
	 */
	public static String getVersion() throws Exception {
		return "17";
	}

}
