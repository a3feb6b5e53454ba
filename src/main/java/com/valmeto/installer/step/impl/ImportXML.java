/*
 * Imports the XML files of one folder into the home database. Run reads connection settings, opens
 * a connection (issuing USE for SQL Server on the map-based path), and calls loadXML with an
 * upgrade flag. loadXML sorts the folder entries, skips names on a constant list when upgrading,
 * loads each remaining entry through MassLoader and commits after each, stopping at the first
 * failure.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.MassLoader;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.logging.LogManager;
import com.valmeto.installer.util.AMUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportXML {
	private static Logger log = Logger.getLogger(ImportXML.class);
	/**
	 * Created once when the class loads and shared by every Run call.
	 */
	static AMLogging amLogger = LogManager.getAMLogger();
	
    public int Run(Map<String, String> args) {

        String dbType = null;
        String schema = null;
        String uid = null;
        String pwd = null;
        String xmlFileLoc = null;
        String jdbcDriver = null;
        String url = null;
        String upgrade = null;
        String installationType = null;
        log.debug("");
        dbType = args
                .get(InstallerConstants.DBTYPE);
        schema = args
                .get(InstallerConstants.SCHEMA);
        uid = args
                .get(InstallerConstants.UID);
        pwd = args
                .get(InstallerConstants.PWD);
        xmlFileLoc = args
                .get(InstallerConstants.XML_FILES_LOC);
        jdbcDriver = args
                .get(InstallerConstants.DRIVER_CLASS);
        url = args
                .get(InstallerConstants.JDBC_URL);
        upgrade = args
                .get(InstallerConstants.UPGRADE);
        
        installationType = args
                .get(InstallerConstants.INSTALLATION_TYPE);
        // Trimmed so surrounding spaces do not defeat the PRODUCT comparison below.
        if(installationType!=null) {
        	installationType = installationType.trim();
        }
        Connection conn = null;
        
        try {
            if (jdbcDriver != null && jdbcDriver.trim().length() != 0) {
            	log.debug(this.getClass()+"  jdbc driver is " + jdbcDriver);
                 conn = CreateJDBCConnection.getHomeConnection(jdbcDriver, url,
                        dbType, schema, uid, pwd);
            } else {
            	System.out.println("driver is  " + jdbcDriver);
                conn = CreateJDBCConnection.getHomeConnection(args);
                // Only on the map-based path: a dbType containing either name in any case is
                // normalized, and the database comes from AM_DATABASE, falling back to SID when
                // that is null or blank; a blank AM_DATABASE with SID "db1" gives "USE db1".
                if (dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")){
                	dbType = "MICROSOFT_SQL_SERVER";
                	String owner = args.get(InstallerConstants.AM_DATABASE);
                	if(owner ==null || owner.trim().length()==0){
                		owner = args.get(InstallerConstants.SID);
                	}
                	String lstrUseOwnerStmt = "USE "+owner;
                	ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
                }
            } 
            log.debug("In importXML:   xml file location is " + xmlFileLoc);
            log.debug("connection is " + conn);
            log.debug("log is " + log);


            System.setProperty("commit.interval", "1000");
            conn.setAutoCommit(false);
            
            // Fresh product install only: installation type equals PRODUCT ignoring case and
            // UPGRADE is absent or equals ZERO after trimming; any other case is treated as an
            // upgrade and uses the skip list.
            if(InstallerConstants.PRODUCT.equalsIgnoreCase(installationType) && (upgrade==null || upgrade.trim().equalsIgnoreCase(InstallerConstants.ZERO))){
            	loadXML(new File(xmlFileLoc), conn, amLogger,false);
    	    } else {
    	    	log.debug(this.getClass()+"upgrade is true  or patch is true ");
    	    	loadXML(new File(xmlFileLoc), conn, amLogger,true);
    	    }
            conn.commit();
            // the home connection is shared: later callers' updates (the menu updates) rely on auto-commit
            conn.setAutoCommit(true);
         return 0;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    
    /**
     * A path that is a plain file leaves the list empty, so nothing loads; only direct children of
     * a directory go to MassLoader. Skip matching ignores case and compares bare entry names. A
     * false result or exception stops the loop and propagates, leaving earlier files committed.
     */
    public void loadXML(File path, Connection conn, AMLogging lobjLogger, boolean isUpgrade) throws Exception {
    	String[] fileTobeSkipped = new String[0];
    	
    	if(isUpgrade) {
    		fileTobeSkipped = InstallerConstants.LIST_OF_XML_FILES_TO_BE_SKIPPED_DURING_UPGRADE.split(InstallerConstants.COMMA);	
    	}
    	
    	boolean skip = false;
        if (path.exists() && path.canRead()) {
        	String[] list = new String[0];
            if (path.isDirectory()) {
            	list = path.list();
                AMUtil.sort(list);   	
            }
            for (String child : list) {
            	skip = false;
            	for(String fileName : fileTobeSkipped) {
            		if(child.equalsIgnoreCase(fileName)) {
            			skip = true;
            			break;
            		}
            	}
            	if(!skip) {
	            	try {
	            		child = path.getAbsolutePath()+File.separator+child;
	        	        log.debug("importing " + child);
	        	        // Set for every file so each file is its own transaction, committed only
	        	        // once loadFiles reports success.
	        	        conn.setAutoCommit(false);
	        	        boolean success = MassLoader.loadFiles(new File(child), conn, lobjLogger);
	        	        if(!success) {
	        	        	throw new Exception("Error while Importing data ");
	        	        }
	        	        conn.commit();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	                    log.error("Fatal error loading " + path.getName(), e);
	                    throw e;
	                }
            	}
            }
        } 
    }

}
