/*
 * Writes the home database connection settings into amhome.properties and sets the
 * archive-as-subset flag in the conf property files. `Run` opens a home connection, switches SQL
 * Server connections to the target database, and looks up the platform id on that connection. It
 * then loads amhome.properties from the resource bundle directory, replaces the driver, URL,
 * schema, validation query, user, encrypted password and platform id, and stores the file back.
 * `configureArchiveAsSubset` uses only files and does not depend on `Run`.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class provides the method to configure the property file .
 * 
 *
 */
public class ConfigureProperties
{
  Logger log = Logger.getLogger(ConfigureProperties.class);
	public Logger getLogger()
	{
		// Each call reassigns the field from `Logger.getLogger` for the same class, which in log4j
		// returns the same logger instance.
		log = Logger.getLogger(ConfigureProperties.class);
		return log;
	}

  public int Run(Map<String,String> args)
  {
	  String dbType = null, schema = null, uid = null, pwd = null, dbVersion = null,propertiesFileLocation=null;
		dbType = args.get(InstallerConstants.DBTYPE);
		schema = args.get(InstallerConstants.SCHEMA);
		uid = args.get(InstallerConstants.UID);
		pwd = args.get(InstallerConstants.PWD);
		dbVersion = args.get(InstallerConstants.DB_VERSION); 
		propertiesFileLocation=args.get(InstallerConstants.RESOURCE_BUNDLE_LOCATION);
		
	getLogger().debug("configuring properties  resource bundle location is "+ propertiesFileLocation);
	getLogger().debug("Configuring amhome.properties");
    String driver = "";
    String url = "";
    Connection conn = null;
    
    try
    {
      getLogger().debug("Configuring amhome.properties");
      getLogger().debug("DBType: " + dbType);
      conn = CreateJDBCConnection.getHomeConnection(args);
      // Any type containing SQLSERVER in any case is renamed MICROSOFT_SQL_SERVER, the name that
      // both the platform-id lookup and the validation query choice below expect.
      if (dbType.toUpperCase().contains("SQLSERVER"))
      {
          dbType = "MICROSOFT_SQL_SERVER";   
          String owner = args.get(InstallerConstants.AM_DATABASE);
          // The database to switch to is AM_DATABASE, or SID when AM_DATABASE is missing or blank.
          if(owner == null || owner.trim().length() == 0 ){
        	  owner = args.get(InstallerConstants.SID);
          }
          String lstrUseOwnerStmt = "USE " + owner;
          // `USE` runs before the platform-id lookup, so that the lookup queries the selected
          // database on this same connection.
          ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
      }
      String dbPlatformId = HomeRepoAttributeUtil.getPlatformId(conn, dbType, dbVersion);
      getLogger().debug("platform id is "+dbPlatformId);

      // `getDriverAndURL` returns a list whose index 0 is the driver class and index 1 the URL.
      driver = (String)CreateJDBCConnection.getDriverAndURL(args).get(0);
      url = (String)CreateJDBCConnection.getDriverAndURL(args).get(1);

      Properties amhomeProps = new Properties();
      // The existing file is loaded first so that properties this method does not set are kept
      // when it is stored again; if the file is missing, the `FileNotFoundException` becomes the
      // `RuntimeException` below.
      FileInputStream amhomeIn = new FileInputStream(propertiesFileLocation + "/amhome.properties");
      try {
        amhomeProps.load(amhomeIn);
      } finally {
        amhomeIn.close();
      }
      getLogger().debug("URL: " + url);

      getLogger().debug("URL after setting host, port and sid: " + url);
      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY, driver);
      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY, url);
      if ((schema != null) && (!schema.isEmpty())) {
        amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY, schema);
      } else {
        // The local `schema` is also set to the user id, so the validation query below names the
        // same schema that is written here.
        schema = uid;
        amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY, uid);
      }

      String validateSQL = null;
      if("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)){
    	  // For schema AMHOME this gives "SELECT COUNT(*) FROM AMHOME.dbo.AM_PRODUCTS" on SQL
    	  // Server and "SELECT COUNT(*) FROM AMHOME.AM_PRODUCTS" elsewhere.
    	  validateSQL = "SELECT COUNT(*) FROM &schemaName.AM_PRODUCTS".replace("&schemaName", schema+".dbo");
      }else{
    	  validateSQL = "SELECT COUNT(*) FROM &schemaName.AM_PRODUCTS".replace("&schemaName", schema);
      }
      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_VALIDATE_SQL_PROPERTY, validateSQL);
      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_USER_NAME_PROPERTY, uid);

      // Only the encrypted form of the password is written to the file.
      String encryptedPassword = StringEncryptor.encrypt(pwd);
      getLogger().debug("Password encrypted");
      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY, encryptedPassword);

      amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_HOME_PLATFORM_PROPERTY, dbPlatformId);
     
      // `store` rewrites the whole file with a generated timestamp line, so comments in the
      // original file are not kept.
      FileOutputStream amhomeOut = new FileOutputStream(propertiesFileLocation + "/amhome.properties");
      try {
        amhomeProps.store(amhomeOut, null);
      } finally {
        amhomeOut.close();
      }
    } catch (Exception e) {
      getLogger().error("error configuring properties " + e.getMessage());
      
	    e.printStackTrace();
	    // Every failure, including I/O errors and the platform-id lookup, reaches the caller as a
	    // `RuntimeException`; the return value is only ever 0.
	    throw new RuntimeException("error configuring properties "+e.getMessage());

    }
	finally {
		if (conn != null) 
			try {
				// A failure to close is printed, not rethrown, so it does not hide an earlier
				// exception.
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

    return 0;
  }
  
  /**
   * Method to initialize configuration setting for archive-as-subset
   * from the installer.
   * 
   * @param propertiesFileLocation properties file location
   * @return true on success, throws an exception on failure
   * @throws IOException
   */
  public boolean configureArchiveAsSubset(String propertiesFileLocation)throws IOException{
	// A single `Properties` object serves both files.
	Properties confProperties = new Properties();
	/* The setting is written to conf_default.properties and conf.properties,
	 * whichever of them exist; conf.properties is loaded over the defaults */
  File confPropertiesFile = new File(propertiesFileLocation
			+File.separator+InstallerConstants.CONF_PROPERTIES);
  File confPropertiesDefaultFile = new File(propertiesFileLocation
			+File.separator+InstallerConstants.CONF_PROPERTIES_DEFAULT);
  if(confPropertiesDefaultFile.exists()){
  	FileInputStream defaultIn = new FileInputStream(confPropertiesDefaultFile);
  	try {
  		confProperties.load(defaultIn);
  	} finally {
  		defaultIn.close();
  	}
  	confProperties.setProperty(InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_NAME, 
  			InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_VALUE);
  	FileOutputStream defaultOut = new FileOutputStream(confPropertiesDefaultFile);
  	try {
  		confProperties.store(defaultOut, null);
  	} finally {
  		defaultOut.close();
  	}
  }
  // When both files exist, the default entries are still loaded, so conf.properties is rewritten
  // with every default key added; for keys in both files, its own values win.
  if(confPropertiesFile.exists()){
  	FileInputStream confIn = new FileInputStream(confPropertiesFile);
  	try {
  		confProperties.load(confIn);
  	} finally {
  		confIn.close();
  	}
  	confProperties.setProperty(InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_NAME, 
  			InstallerConstants.ARCHIVE_AS_SUBSET_PROPERTY_VALUE);
  	FileOutputStream confOut = new FileOutputStream(confPropertiesFile);
  	try {
  		confProperties.store(confOut, null);
  	} finally {
  		confOut.close();
  	}
  }
  // Returns true even when neither file exists, in which case nothing is written; I/O failures
  // propagate as `IOException`.
  return true;
}
}
