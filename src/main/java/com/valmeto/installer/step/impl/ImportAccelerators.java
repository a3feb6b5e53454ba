/*
 * Loads accelerator metadata into a database. Run reads connection settings and product-family
 * lists from the argument map, opens a home connection, and builds a list of registered product
 * names by matching PRODUCT_ID rows against a constant name/id table. It then walks the
 * accelerators folder under the launch directory, entering only folders named after a licensed
 * product family and then a selected version. In each chosen version, loose files load first
 * through loadXML, then subfolders named after a registered product go to loadXMLandXSL, which
 * recurses, loading .xml files and copying .xsl files into xslDirPath. Connection settings and the
 * folder location are static fields, so every instance and main share them.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.MassLoader;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.logging.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImportAccelerators{

    /**
     * Static, so each Run call overwrites these values for every instance of the class.
     */
    static String dbType = null;
    static String host = null;
    static String port = null;
    static String schema = null;
    static String uid = null;
    static String sid = null;
    static String pwd = null;
    static String dTspace = null;
    static String iTspace = null;
    Map<String, String> dbArgs = null;
    static String acceleratorsLoc = null;
    static String installerDir = null;

    /**
     * Parsed from semicolon-separated arguments and compared case-insensitively with folder names;
     * licensed family names are trimmed before comparison, selected versions are not.
     */
    String[] licensedPFs = null;
    String[] selectedPFVs = null;

    private static Logger log = Logger.getLogger(ImportAccelerators.class);

    /**
     * Destination folder for the .xsl files that copyXSL copies.
     */
    String xslDirPath= null;

    /**
     * Holds the result of the last delete or createNewFile in copyXSL; it is only logged.
     */
    boolean destinationFileStatus;

    /**
     * Holds the start time in milliseconds, then is replaced by the elapsed time at the end of
     * Run.
     */
    long time;
    /**
     * Returns 0 on success; a failure inside the try block is logged and rethrown wrapped in a
     * RuntimeException, so callers never receive another result.
     */
    public int Run(Map<String, String> args) {
    	time=System.currentTimeMillis();
        AMLogging amLogger = LogManager.getAMLogger();
        String jdbcDriver = "";
        String url = "";
        dbArgs = args;
        dbType = args
                .get(InstallerConstants.DBTYPE);
        host = args
                .get(InstallerConstants.HOST);
        port = args
                .get(InstallerConstants.PORT);
        schema = args
                .get(InstallerConstants.SCHEMA);
        uid = args
                .get(InstallerConstants.UID);
        sid = args
                .get(InstallerConstants.SID);
        pwd = args
                .get(InstallerConstants.PWD);
        dTspace = args
                .get(InstallerConstants.DTSPACE);
        iTspace = args
                .get(InstallerConstants.ITSPACE);
        jdbcDriver = args
                .get(InstallerConstants.DRIVER_CLASS);
        url = args
                .get(InstallerConstants.JDBC_URL);
        installerDir = args
                .get(InstallerConstants.ILM_LAUNCH_DIR);
        // These splits run before the try block, so a missing LICENSED_PFS or SELECTED_PFVS throws
        // a NullPointerException before any connection is opened; "A;B" gives two entries.
        licensedPFs = args.get(InstallerConstants.LICENSED_PFS).split(InstallerConstants.SEMICOLON);
        selectedPFVs = args.get(InstallerConstants.SELECTED_PFVS).split(InstallerConstants.SEMICOLON);
        xslDirPath = args.get(InstallerConstants.XSL_DIR_PATH);
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        log.debug("xsl directory path is : " + xslDirPath);

        // The launch directory and relative path are joined with no separator added.
        acceleratorsLoc = installerDir + InstallerConstants.ACCELERATORS_RELATIVE_PATH;
        try {

            log.debug("In importAccelerators :   accelerators location is " + acceleratorsLoc);
            log.debug("licensedPFs length is " + licensedPFs.length);
            log.debug("licensedPFs are " + args.get(InstallerConstants.LICENSED_PFS));
            log.debug("SELECTED PFVS ARE  " + args.get(InstallerConstants.SELECTED_PFVS));
            for (String licensedPF : licensedPFs) {
                log.debug("		licensedPF is    " + licensedPF);
            }
            log.debug("log is " + log);

            // A non-blank driver class selects the explicit driver and URL connection; otherwise
            // the whole argument map goes to the helper, which builds the connection from it.
            if (jdbcDriver != null && jdbcDriver.trim().length() != 0) {
                log.debug(this.getClass() + "  jdbc driver is " + jdbcDriver);
                conn = CreateJDBCConnection.getHomeConnection(jdbcDriver, url, dbType, schema, uid, pwd);
            } else {
				log.debug("driver is  " + jdbcDriver);
                conn = CreateJDBCConnection.getHomeConnection(args);
            }
            
            // Distinct names of products whose ids are registered in the database; later used to
            // choose which product subfolders load.
            List<String> lstLicensedProducts = new ArrayList<String>();
            
            String[] productNamesAndIds = InstallerConstants.PRDUCT_IDS_AND_NAMES.split(InstallerConstants.COMMA);
            Map<String, String> mapProductIdsAndNames = new HashMap<>();
            
            // entries are "name;id", keyed here by id
            for (String productNameAndId : productNamesAndIds) {
                // A later entry with the same id overwrites the earlier name, and an entry without
                // a semicolon throws ArrayIndexOutOfBoundsException.
                mapProductIdsAndNames.put(productNameAndId.split(InstallerConstants.SEMICOLON)[1], productNameAndId.split(InstallerConstants.SEMICOLON)[0]);
            }
            
            String productId = "";
            String sqlStmt = Statements.PLATFORM_GET_AM_ALL_PRODUCTS_REGISTERED_SELECT;
            pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
            rs = pstmt.executeQuery();
            String productName = "";
            boolean isPFVSelected = false;
            // Ids missing from the constant table are ignored, and the contains check keeps a name
            // from being added twice when several rows map to it.
            while (rs.next()) {
                productId = rs.getString("PRODUCT_ID");
                if (mapProductIdsAndNames.containsKey(productId) && !lstLicensedProducts.contains(mapProductIdsAndNames.get(productId))) {
                    productName = mapProductIdsAndNames.get(productId);
                    lstLicensedProducts.add(productName);
                }
            }

            System.out.println("Productnames:" + lstLicensedProducts);
            for (String product : lstLicensedProducts) {
                log.debug("product for accelerators " + product);
            }

            // A JVM-wide system property, so the value stays set after Run returns; the XML import
            // step sets 1000 instead.
            System.setProperty("commit.interval", "10000");
            // With auto-commit off, the explicit commits after each load mark the transaction
            // boundaries.
            conn.setAutoCommit(false);
            File topFolder = new File(acceleratorsLoc);
            // fall back to the upper-case folder name
        	if(!topFolder.exists()){
        		acceleratorsLoc = installerDir + InstallerConstants.ACCELERATORS_RELATIVE_PATH.toUpperCase();
        		topFolder = new File(acceleratorsLoc);
        	}
            
            log.debug("top foler: " + topFolder.getAbsolutePath() + " exists ?" +  topFolder.exists());
        	// If neither spelling of the folder exists the step fails; the catch below wraps this
        	// exception again.
        	if(!topFolder.exists()){
        		throw new RuntimeException("Wrong Accelerators installer. Please contact ILM Support");
        	}
            // File.listFiles guarantees no order, so families and versions are processed in
            // whatever order the file system returns.
            File[] pFamilies = topFolder.listFiles();
            File[] pfVersion = null;
            for (File pf : pFamilies) {
                pfVersion = null;
                log.debug("Produt family is " +pf.getName());
                System.out.println("Produt family is " +pf.getName());
                // No break follows a match, so a family listed twice in LICENSED_PFS is entered
                // and loaded twice.
                for (String licensedPf : licensedPFs) {
                    if (licensedPf.trim().equalsIgnoreCase(pf.getName().trim())) {
                        log.debug("Produt family to be installed is  " + pf.getName());
                        pfVersion = pf.listFiles();
                        for (File pfv : pfVersion) {
                            log.debug("Produt family version available is    " + pfv.getName());
                            // Reset for each version so a match does not carry over; versions
                            // missing from selectedPFVs are skipped.
                            isPFVSelected = false;
                            for (String selectedPfv : selectedPFVs) {
                                log.debug("Produt family version selected is     " + selectedPfv);
                                log.debug("selected pfv and available pfv is equal " + selectedPfv.equalsIgnoreCase(pfv.getName()));
                                if (selectedPfv.equalsIgnoreCase(pfv.getName())) {
                                    isPFVSelected = true;
                                    break;
                                }
                            }
                            
                            if (!isPFVSelected) {
                                continue;
                            }
                            log.debug("Produt family version is   " + pfv.getName());
                            // Two passes over the same listing put every loose file in the version
                            // folder ahead of every product subfolder, whatever the listing order.
                            for (File amProduct : pfv.listFiles()) {
                                if (amProduct.isFile()) {
                                    log.debug(" shared data file is   " + amProduct.getName());
                                    loadXML(amProduct, conn, amLogger);
                                    if (!conn.getAutoCommit()) {
                                        conn.commit();
                                    }
                                }
                            }
                            
                            for (File amProduct : pfv.listFiles()) {
                                if (!amProduct.isFile()) {
                                    // A subfolder loads only when its name equals a registered
                                    // product name ignoring case; with the list [X], folder "x"
                                    // loads and folder "Y" is skipped.
                                    for (String licensedProduct : lstLicensedProducts) {
                                        if (amProduct.getName().equalsIgnoreCase(licensedProduct)) {
                                            loadXMLandXSL(amProduct, conn, amLogger);
                                            if (!conn.getAutoCommit()) {
                                                conn.commit();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Commits anything still pending, then subtracts the stored start time to report the
            // elapsed milliseconds.
            conn.commit();
    	time=System.currentTimeMillis()-time;
    	System.out.println(" The test took "+time +" milliseconds");
            return 0;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // Each resource closes in its own try, so a failure closing one still lets the others
            // close; close errors are only logged at debug level.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                log.debug("Error closing result set: " + e.getMessage());
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {
                log.debug("Error closing statement: " + e.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                log.debug("Error closing connection: " + e.getMessage());
            }
        }
       
    }
    File[] filesList = null;

    public void loadXMLNew(File path, Connection conn, AMLogging log) {
        if (path.exists() && path.canRead()) {
            if (path.isDirectory()) {
                filesList = path.listFiles();
            }

        }
    }

    /**
     * Walks a product folder depth-first: directories recurse through their child names, .xml
     * files load into the database, .xsl files are copied to xslDirPath, and unreadable paths are
     * ignored. An error on one file is logged and swallowed, so the walk continues with the next
     * file.
     */
    public void loadXMLandXSL(File path, Connection conn, AMLogging lobjLogger) {
        if (path.exists() && path.canRead()) {
            if (path.isDirectory()) {
                for (String child : path.list()) {
                    loadXMLandXSL(new File(path.getAbsolutePath() + "/" + child), conn, lobjLogger);
                }
            } else if (path.isFile()) {
                try {
                    // The suffix checks are case-sensitive, so a file ending in .XML is neither
                    // loaded nor copied.
                    if (path.getPath().endsWith(".xml")) {
                        loadXML(path, conn, lobjLogger);
                    } else if (path.getPath().endsWith(".xsl")) {
                        copyXSL(path, xslDirPath);
                    }
                } catch (Exception e) {
                    log.error("Fatal error loading " + path.getName(), e);
                }
            }
        }
    }

    /**
     * mkdir creates only the last folder level; an existing file of the same name is deleted and
     * recreated, then the bytes are copied in 1024-byte chunks.
     */
    public void copyXSL(File source, String destinationDirectory) throws Exception {
        File f = new File(destinationDirectory);
        if (!f.exists()) {
            f.mkdir();
        }
        File destinationFile = new File(destinationDirectory + "/" + source.getName());
        if (destinationFile.exists()) {
            destinationFileStatus = destinationFile.delete();
            log.debug("Destination File is already existing." + destinationFileStatus);
        }
        destinationFileStatus = destinationFile.createNewFile();

        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = new FileOutputStream(destinationFile);
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = fis.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
    }

    /**
     * Commits right after the load, so the caller's own commit that follows finds nothing pending.
     */
    public void loadXML(File file, Connection conn, AMLogging lobjLogger) throws Exception {
        log.debug("importing... " + file);
        MassLoader.loadFiles(file, conn, lobjLogger);
        if (!conn.getAutoCommit()) {
            conn.commit();
        }
    }

    /**
     * Runs the step with a fixed Oracle setup, one licensed family and version "7.8"; no driver
     * class is set, so Run takes the argument-map connection path.
     */
    public static void main(String[] args)
            throws Exception {
        new CreateJDBCConnection();
        dbType = "ORACLE";
        uid = "MAT_AMHOME";
        pwd = "PASSWORD_PLACEHOLDER";
        sid = "ORA10G";
        port = "1521";
        host = "10.74.40.30";
        dTspace = "KD_DATA_07";
        iTspace = "KD_INDEX_07";
     String licensedPFs = "";
        licensedPFs =  licensedPFs + InstallerConstants.SIEBEL ;
        String selectedPFVs =  "7.8" ;
        String licensedProducts ="";
        licensedProducts=   InstallerConstants.ARCHIVE+InstallerConstants.SEMICOLON ;
        Map<String, String> mapArgs = new HashMap<String, String>();
        mapArgs.put(InstallerConstants.DBTYPE, dbType);
        mapArgs.put(InstallerConstants.HOST, host);
        mapArgs.put(InstallerConstants.PORT, port);
        mapArgs.put(InstallerConstants.UID, uid);
        mapArgs.put(InstallerConstants.PWD, pwd);
        mapArgs.put(InstallerConstants.SID, sid);
        mapArgs.put(InstallerConstants.DTSPACE, dTspace);
        mapArgs.put(InstallerConstants.ITSPACE, iTspace);
        mapArgs.put(InstallerConstants.ILM_LAUNCH_DIR, "C:\\Documents and Settings\\builduser\\Desktop\\downloads\\Informatica_ILM_SIBL_Accelerators_5.3.1_HotFix3");
        mapArgs.put(InstallerConstants.LICENSED_PFS, licensedPFs);
        mapArgs.put(InstallerConstants.SELECTED_PFVS, selectedPFVs);
        mapArgs.put(InstallerConstants.LICENSED_PRODUCTS, licensedProducts);
        ImportAccelerators importAccelerators = new ImportAccelerators();
        importAccelerators.Run(mapArgs);
        
        // The string has no semicolon, so split returns a one-element array holding the whole
        // string.
        String str = "abc_txt";
        String[] test= str.split(";");

        for(String test1: test){
        	System.out.println(test1);
        }
    }
}
