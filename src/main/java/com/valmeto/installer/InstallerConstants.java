/*
 * Holds the installer's shared values as static fields: JDBC URL templates and driver class names,
 * product name;id pairs, relative directory paths, file-name prefixes and plain key strings. Every
 * field except VALIDATE_SQL_TEMPLATE is public, static and non-final, so any caller can reassign
 * it. Several values are computed from other fields when the class initializes (the product id
 * list, the derived paths and dbMap). Those values therefore depend on Java's textual order of
 * static initialization and keep whatever their source fields held at that moment. The templates
 * keep their placeholders unreplaced.
 */
package com.valmeto.installer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance members, so the class is only read through its name.
 */
public class InstallerConstants
{
	/**
	 * The $HOST, $PORT and $SID tokens stay literal here and must each be replaced before use,
	 * e.g. HOST db1 and PORT 1521 give ...(HOST=db1)(PORT=1521)...
	 */
	public static String ORACLE_URL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$HOST)(PORT=$PORT)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$SID)))";
    public static String ORACLE_DRIVER="oracle.jdbc.driver.OracleDriver";
    /**
     * The token casing differs: $databaseName is mixed case while $HOST and $PORT are uppercase,
     * so any replacement must use the exact spelling of each token.
     */
    public static String MICROSOFT_SQL_SERVER_URL="jdbc:informatica:sqlserver://$HOST:$PORT;databaseName=$databaseName";
    public static String MICROSOFT_SQL_SERVER_DRIVER="com.valmeto.jdbc.sqlserver.SQLServerDriver";
    public static String DB2_URL="jdbc:informatica:db2://$HOST:$PORT;DatabaseName=$databaseName";
    public static String DB2_DRIVER="com.valmeto.jdbc.db2.DB2Driver";
    public static String RESOURCE_BUNDLE_LOCATION="RESOURCE_BUNDLE_LOCATION";
    public static String PRODUCT_ID="PRODUCT_ID";
    public static String PRODUCTS_TO_REGISTER="PRODUCTS_TO_REGISTER";
    /**
     * Each product constant packs a name and a numeric id into one string joined by SEMICOLON.
     * split(SEMICOLON)[0] yields the name and [1] the id, e.g. "DATA_ARCHIVE;3" gives
     * "DATA_ARCHIVE" and "3".
     */
    public static String INFORMATICA_PLATFORM="INFORMATICA_PLATFORM;0";
    public static String DATA_ARCHIVE="DATA_ARCHIVE;3";
    public static String DATA_SUBSET="DATA_SUBSET;4";
    public static String DATA_PRIVACY="DATA_PRIVACY;20";
    public static String AM_PRODUCTS_XML="AM_PRODUCTS.xml";
    public static String ARC_PRODUCTS_XML="ARC_PRODUCTS.xml";
    public static String SUB_PRODUCTS_XML="SUB_PRODUCTS.xml";
    public static String PRI_PRODUCTS_XML="PRI_PRODUCTS.xml";
    /**
     * Unlike the webapp paths below, these step paths have no leading separator, so joining them
     * to a base directory needs one in between, e.g. base + File.separator + "upgrade/presteps" on
     * Unix.
     */
    public static String UPGRADE_PRE_STEP_RELATIVE_PATH="upgrade"+File.separator+"presteps";
    public static String UPGRADE_POST_STEP_RELATIVE_PATH="upgrade"+File.separator+"poststeps";
    
    public static String PATCH_POST_STEP_RELATIVE_PATH="patch"+File.separator+"poststeps";
    public static String PATCH_PRE_STEP_RELATIVE_PATH="patch"+File.separator+"presteps";
    
    public static String INSTALL_POST_STEP_RELATIVE_PATH="install"+File.separator+"poststeps";
    public static String INSTALL_PRE_STEP_RELATIVE_PATH="install"+File.separator+"presteps";
    
   
    //Steps to upgrade from shasta
    public static String SHASHTA_COPY_FILE_NAME="copy_files_shasta";
    //Steps to upgrade to rainier
    public static String RAINIER_COPY_FILE_NAME="copy_files_rainier";
    public static String DELETE_SCRIPT_FILE_NAME="delete";
    public static String LOAD_SREACH_OPTIONS_SCRIPT_FILE_NAME="loadSearchOptions";
    public static String OPTIONAL_FOLDER="optional";
  
    public static String ROOT_FILES_PROPERTY_NAME="copy_from_old.root_files";
    public static String WEB_INF_FILES_PROPERTY_NAME="copy_from_old.webinf_files";
    public static String INSTALL="install";
    /**
     * Starts with File.separator, so it can be appended straight to a directory string that has no
     * trailing separator. It yields /webapp/WEB-INF on Unix and \webapp\WEB-INF on Windows.
     */
    public static String RESOURCE_BUNDLE_RELATIVE_PATH=File.separator+"webapp"+File.separator+"WEB-INF";
    public static String ACCELERATORS_RELATIVE_PATH=File.separator+"accelerators";
    public static String CONF_PROPERTIES="conf.properties";
    public static String CONF_PROPERTIES_DEFAULT="conf.properties.default";
    public static String ARCHIVE_AS_SUBSET_PROPERTY_NAME="informia.archiveMode";
    public static String ARCHIVE_AS_SUBSET_PROPERTY_VALUE="subset";
    public static String ACCELERATORS_LOCATION="ACCELERATORS_LOCATION";
    public static String LICENSED_PFS="LICENSED_PFS";
    public static String SELECTED_PFVS="SELECTED_PFVS";
    public static String LICENSED_PRODUCTS="LICENSED_PRODUCTS";;
    public static String XSL_DIR_PATH = "XSL_DIR_PATH";
    public static String XSL = "xsl";
    public static String FILE_ARCHIVE="file_archive";
    public static String STAGING="staging";
    public static String TEMP_FOLDER_NAME="tmp";
    public static String WEBINF="WEB-INF";
    public static String XSL_DIR_RELATIVE_PATH = File.separator+"webapp"+File.separator+"xsl";
    public static String FILE_ARCHIVE_RELATIVE_PATH = File.separator+"webapp"+File.separator+"file_archive";
    public static String TEMP_DIRECTORY_RELATIVE_PATH = File.separator+"webapp"+File.separator+"tmp";
    public static String SQL_DIR_RELATIVE_PATH =  File.separator+"sql";
    public static String SQL_DIR_PATH = "SQL_DIR_PATH";
    public static String INSTALLATION_TYPE="INSTALLATION_TYPE";
    public static String INSTALLATION_NAME="INSTALLATION_NAME";
    public static String INSTALLATION_DESC="INSTALLATION_DESC";
    public static String INSTALLATION_VERSION="INSTALLATION_VERSION";
    public static String INSTALLATION_FULL_VERSION="INSTALLATION_FULL_VERSION";
	public static String PRODUCT_FAMILY="PRODUCT_FAMILY";
    public static String PRODUCT_FAMILY_DISPLAY_NAME="PRODUCT_FAMILY_DISPLAY_NAME";
    public static String PRODUCT_FAMILY_VERSION="PRODUCT_FAMILY_VERSION";
	public static String PF_NAME="PFName";
    public static String PF_DISPLAY_NAME="PFDisplayName";
    public static String TYPE="Type";
	public static String NAME="name";
    public static String DESC="desc";
    public static String VERSION="version";
	public static String FULL_VERSION="fullVersion";
    /**
     * Holds the same text as ARC_PRODUCTS_XML but is its own literal, so editing one leaves the
     * other unchanged. It holds a single file name with no COMMA or SEMICOLON separator.
     */
    public static String LIST_OF_XML_FILES_TO_BE_SKIPPED_DURING_UPGRADE = "ARC_PRODUCTS.xml";
    public static String SEMICOLON=";";
    public static String COMMA=",";
    public static String UNDERSCORE="_";
    public static String ILM_LAUNCH_DIR="ilmLaunchDir";
    
    public static int LINE_LENGTH=30;
    public static String TRUE="true";          
    public static String FALSE="false";          
    public static String YES="Y";          
    public static String NO="N";          
    public static String ZERO="0";
    public static String ONE="1";
    public static String TWO="2";
    public static String THREE="3";
    
    /**
     * Equals the id packed into INFORMATICA_PLATFORM ("0" after the semicolon), but as an int, so
     * comparing it with the split text needs Integer.parseInt or String.valueOf.
     */
    public static int AM_PLATFORM_ID = 0;
    
    /**
     * Each of these key strings equals its own field name. HOST, PORT and SID share their text
     * with the $HOST, $PORT and $SID URL tokens, minus the dollar sign.
     */
    public static String DBTYPE="DBTYPE";
    public static String HOST="HOST";
    public static String PORT="PORT";
    public static String SID="SID";
    public static String SCHEMA="SCHEMA";
    public static String UID="UID";
    public static String PWD="PWD";
    public static String ADMIN_UID="ADMIN_UID";
    public static String ADMIN_PWD="ADMIN_PWD";
    public static String DTSPACE="DTSPACE";
    public static String ITSPACE="ITSPACE";
    public static String OBJECT_DDL_LOC="OBJECT_DDL_LOC";
    public static String XML_FILES_LOC="XML_FILES_LOC";
    public static String AM_UID="AM_UID";
    public static String AM_PWD="AM_PWD";
    public static String JDBC_URL="JDBC_URL";
    public static String DRIVER_CLASS="DRIVER_CLASS";
    public static String DATABASE_NAME="DATABASE_NAME";
    public static String DATA_FILE="DATA_FILE";
    public static String INDEX_FILE="INDEX_FILE";
    public static String DTSPACE_SIZE="DTSPACE_SIZE";
    public static String ITSPACE_SIZE="ITSPACE_SIZE";
    public static String AM_DATABASE="AM_DATABASE";
    public static String DB_VERSION="DB_VERSION";
    public static String UPGRADE="UPGRADE";
    public static String CREATE_TABLESPACES="CREATE_TABLESPACES";
    
    //Shasta Installer Properties file editing
    public static String shashtaWebINFRelativePath=File.separator+"webapps"+File.separator+"vallaza"+File.separator+"WEB-INF";
    /**
     * Holds the same text as RESOURCE_BUNDLE_RELATIVE_PATH, held in a separate field.
     */
    public static String newINFRelativePath = File.separator+"webapp"+File.separator+"WEB-INF";
    public static String dataVisualizationRelativePath = File.separator+"webapp"+File.separator+"jasper";
    public static String edmRelativePath = File.separator+"webapp"+File.separator+"edm";
    
    public static String INFORMATICA_DATA_ARCHIVE = "INFORMATICA_DATA_ARCHIVE";
    public static String INFORMATICA_DATA_VISUALIZATION = "INFORMATICA_DATA_VISUALIZATION";
    public static String INFORMATICA_DATA_SUBSET = "INFORMATICA_DATA_SUBSET";
    public static String INFORMATICA_DATA_PRIVACY = "INFORMATICA_DATA_PRIVACY";
    public static String INFORMATICA_DATA_SUBSET_FOR_NON_ORACLE_SRC = "INFORMATICA_DATA_SUBSET_FOR_NON_ORACLE_SOURCE";
    public static String INFORMATICA_DATA_ARCHIVE_BRIDGE = "INFORMATICA_ARCHIVE_BRIDGE";
    
    public static String ACCELERATORS_FOR_OA= "ACCELERATOR_ORACLE_E-BUSINESS_SUITE";
    public static String ACCELERATORS_FOR_OA_EXTRA_SPACE= "Accelerators  for Oracle E-Business Suite"; // two spaces after "Accelerators"
    public static String ACCELERATORS_FOR_PSOFT= "ACCELERATOR_PEOPLESOFT";
    public static String ACCELERATORS_FOR_SIEBEL= "ACCELERATOR_SIEBEL";
    public static String ACCELERATORS_FOR_DELTEK= "ACCELERATOR_DELTEK";
    public static String ACCELERATORS_FOR_CUSTOM_APPS="ACCELERATOR_CUSTOM_APPS";
    public static String ACCELERATORS_FOR_AMDOCS_CRM="ILM_ACC_ARCHIVE_AMDOCS_CRM";
    public static String ACCELERATORS_FOR_AMDOCS_BILLING="ILM_ACC_ARCHIVE_AMDOCS_BILL";
	
    public static String ACCELERATORS_FOR_PS_HRMS="ILM_ACC_ARCHIVE_PSFT_HRMS";
    public static String ACCELERATORS_FOR_PS_FSCM="ILM_ACC_ARCHIVE_PSFT_FSCM";
    public static String ACCELERATORS_FOR_PS_CRM="ILM_ACC_ARCHIVE_PSFT_CRM";
    public static String ACCELERATORS_FOR_JDE="ILM_ACC_ARCHIVE_JDE";
    public static String ACCELERATORS_FOR_SAP="ILM_ACC_ARCHIVE_SAP";
    
    public static String HOME_OBJECTS_PREFIX = "am_home_objects";
    public static String HOME_PLATFORM_ID = "HOME_PLATFORM_ID";
    
    public static String ORACLE_APPS= "ORACLE_APPS";
    public static String SIEBEL= "SIEBEL";
    public static String PEOPLESOFT= "PEOPLESOFT";
    public static String PEOPLESOFT_FAMILY = "PEOPLESOFT_";
    public static String PEOPLESOFT_FSCM = "PEOPLESOFT_FSCM";
    public static String PEOPLESOFT_HRMS = "PEOPLESOFT_HRMS";
    public static String PEOPLESOFT_CS = "PEOPLESOFT_CS";
    public static String PEOPLESOFT_CRM = "PEOPLESOFT_CRM";
    public static String PEOPLESOFT_EL = "PEOPLESOFT_EL";
    public static String PEOPLESOFT_EP = "PEOPLESOFT_EP";
    /**
     * AMDOCS_CRM and AMDOCS_BILLING hold the same value, so any comparison or map key by value
     * treats them alike.
     */
    public static String AMDOCS_CRM = "AMDOCS";
    public static String AMDOCS_BILLING = "AMDOCS";
	public static String JDEdwards = "JDEdwards";
    public static String DELTEK = "DELTEK";
    public static String SAP = "SAP";
    public static String CUSTOM = "CUSTOM";
    
    public static String ARCHIVE = "ARCHIVE";
    public static String SUBSET = "SUBSET";
    public static String PRIVACY = "PRIVACY";
    
	public static String PRODUCT = "PRODUCT";
    public static String PATCH = "PATCH";
    public static String ACCELERATORS = "ACCELERATORS";
    
    /**
     * Java initializes static fields in textual order, so every field this expression reads must
     * stay declared above it. Trace: "ARCHIVE" + ";" + "3" + "," + "SUBSET" + ";" + "4" + "," +
     * "PRIVACY" + ";" + "20" gives "ARCHIVE;3,SUBSET;4,PRIVACY;20". Editing DATA_ARCHIVE's literal
     * changes this string, but reassigning DATA_ARCHIVE at run time does not.
     */
    public static String PRDUCT_IDS_AND_NAMES = ARCHIVE+SEMICOLON+DATA_ARCHIVE.split(SEMICOLON)[1]+COMMA+SUBSET+SEMICOLON+DATA_SUBSET.split(SEMICOLON)[1]+COMMA+PRIVACY+SEMICOLON+DATA_PRIVACY.split(SEMICOLON)[1];
    public static String AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY = "amhome.connection.driver_class";
    public static String AMHOME_CONNECTION_URL_PROPERTY = "amhome.connection.url";
    public static String AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY = "amhome.connection.schemaname";
    public static String AMHOME_CONNECTION_VALIDATE_SQL_PROPERTY = "amhome.connection.validate.sql";
    public static String AMHOME_CONNECTION_USER_NAME_PROPERTY = "amhome.connection.username";
    public static String AMHOME_CONNECTION_PASSWORD_PROPERTY = "amhome.connection.password";
    public static String AMHOME_CONNECTION_HOME_PLATFORM_PROPERTY = "amhome.connection.platformId";
    /**
     * Starts empty, and nothing in this class fills it. As a shared static HashMap it is not
     * synchronized, so concurrent writers need outside locking.
     */
    public static Map<String, String> productIdAndNames= new HashMap<String, String>();
    
    
    /**
     * Each is its database's own SQL expression for the current date and time, so SQL text built
     * with one only runs on the matching database.
     */
    public static String SQL_SERVER_CURRENT_DATE="GETDATE()";
    public static String ORACLE_CURRENT_DATE="SYSDATE";
    public static String DB2_CURRENT_DATE="CURRENT TIMESTAMP";
    
    public static String LICENSE_AGREEMENT_FILE_NAME = "LicenseAgreement.html";
    
    
    public static HashMap<String, String> dbMap = new HashMap<String, String>();
    /**
     * Must stay below dbMap's declaration, since static initializers run in textual order and the
     * map has to exist before these puts.
     */
    static
    {
    	// Keys are the field names as text, so a lookup reads e.g. dbMap.get("DB2_URL"). Values
    	// are what the fields held when the class loaded, so a later reassignment of DB2_URL is
    	// not reflected here.
    	dbMap.put("ORACLE_URL",ORACLE_URL);
    	dbMap.put("MICROSOFT_SQL_SERVER_URL",MICROSOFT_SQL_SERVER_URL);
    	dbMap.put("ORACLE_DRIVER", ORACLE_DRIVER);
    	dbMap.put("MICROSOFT_SQL_SERVER_DRIVER", MICROSOFT_SQL_SERVER_DRIVER);
    	dbMap.put("DB2_DRIVER", DB2_DRIVER);
    	dbMap.put("DB2_URL",DB2_URL);
    }
    
    /**
     * &schemaName stays literal and must be replaced before the query runs; the dot after it
     * separates schema from table. With ILM substituted, the query reads SELECT COUNT(*) FROM
     * ILM.AM_PRODUCTS.
     */
    public static final String VALIDATE_SQL_TEMPLATE = "SELECT COUNT(*) FROM &schemaName.AM_PRODUCTS";
    
    public static String visualizationRelativePath = File.separator+"webapp"+File.separator+"visualization";
    /**
     * Built from visualizationRelativePath when the class initializes, giving
     * /webapp/visualization/WEB-INF/lib on Unix. A later reassignment of the base field does not
     * update this one.
     */
    public static String visualizationLibRelativePath = visualizationRelativePath+File.separator+"WEB-INF"+File.separator+"lib";
    public static String jreportWarFileName = "jreport.war";
    /**
     * These names end in a hyphen: they are prefixes, and the rest of each file name is not fixed
     * here.
     */
    public static String nucleusJarFileName = "nucleus-";
    /**
     * The path ends with the "nucleus-" prefix rather than a whole file name, e.g.
     * /webapp/WEB-INF/lib/nucleus- on Unix.
     */
    public static String nucleusJarPath = File.separator+"webapp"+File.separator+"WEB-INF"+File.separator+"lib"+File.separator+nucleusJarFileName;
    public static String ilmVisualizationJar = "ilm-visualization-";
    public static String ilmVisualizationJarPath = File.separator+"webapp"+File.separator+"WEB-INF"+File.separator+"lib"+File.separator+ilmVisualizationJar;
    /**
     * Ends with a separator, so webXMLFileName can be appended directly, giving
     * /webapp/visualization/WEB-INF/web.xml on Unix.
     */
    public static String webXMLFilePath = visualizationRelativePath+File.separator+"WEB-INF"+File.separator;
    public static String ORACLE_JDBC_DRIVER_FILENAME = "OracleJDBC-";
    public static String ORACLE_DRIVER_FILENAME = "informatica-jdbc-oracle-";
    public static String MICROSOFT_SQL_SERVER_DRIVER_FILENAME = "informatica-jdbc-sqlserver-";
    public static String DB2_DRIVER_FILENAME = "informatica-jdbc-db2-";
    public static String gsonJarFileName = "gson-";
    public static String jdbcDriverJarFileName = "infafas-";
    public static String jsqlparserDriverJarFileName = "jsqlparser-";
    public static String webXMLFileName = "web.xml";
    
    /**
     * Holds the same text as FILE_ARCHIVE_RELATIVE_PATH as a separate literal. odbcIniFilePath
     * below is derived from it once at class initialization, giving /webapp/file_archive/odbc.ini
     * on Unix.
     */
    public static String odbcIniDirPath=File.separator+"webapp"+File.separator+"file_archive";
    public static String odbcIniFilePath=odbcIniDirPath+File.separator+"odbc.ini";
}
