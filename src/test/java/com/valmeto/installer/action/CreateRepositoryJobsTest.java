/*
 * Each database type gets one repository, built on first request by running every action in
 * SEQUENCE through HostRunner on the variables from vars, and cached in done with the variables
 * the run returned. Most tests only read that cache and query the home schema through home and
 * query, so the cost of the build falls on whichever test asks first. Tests of failures or of the
 * console action use their own install folders at ports 5001 and 5002, or rerun a single action
 * against the cached repository.
 */
package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.CreateSchemaAndTablespace;
import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The installer sequence that creates a home repository, run once per database through the host
 * runner against the database stand-in (the fixture); each test reads back what one job left.
 */
@ExtendWith(StandInStore.class)
class CreateRepositoryJobsTest {

    /**
     * Simple class names of the actions in run order; later jobs work on what earlier ones
     * created, and the failure test runs only the first six.
     */
    static final String[] SEQUENCE = {
        "CreateDbuserAndTablespaceCustomCodeAction", "CreateObjectsCustomCodeAction",
        "InsertHomeParamsCustomCodeAction", "ImportMasterDataCustomCodeAction",
        "RegisterProductCustomCodeAction", "RegisterProductPatchCustomCodeAction",
        "UpdateProductPatchCustomCodeAction", "ExecuteSQLScriptsCustomCodeAction",
        "InstallPostStepCustomCodeAction", "PopulatePropertiesCustomCodeAction",
        "AnalyzeHomeCustomCodeAction" };

    /**
     * Static so the folder lasts for the whole class and the install folders of cached
     * repositories stay on disk between tests.
     */
    @TempDir
    static Path dir;

    /**
     * Database type to the variables returned by its full run; touched only inside the
     * synchronized repository.
     */
    static final Map<String, Map<String, Object>> done = new HashMap<>();

    static Properties vars(String db, String port) throws Exception {
        return vars(dir, db, port);
    }

    /** The variables the panels would set, for a fresh server of the given database at this port (files in dir). */
    static Properties vars(Path dir, String db, String port) throws Exception {
        // One install folder per type and port, e.g. ORACLE5000, so other ports get other folders
        // while the same pair reuses one.
        Path install = dir.resolve(db + port);
        Path amhome = install.resolve("webapp/WEB-INF/amhome.properties");
        // An empty file is created only when missing, so one already written, such as by the
        // populate job, is kept.
        if (!Files.exists(amhome)) {
            Files.createDirectories(amhome.getParent());
            Files.createFile(amhome);
        }
        Properties p = new Properties();
        // Resolved against the working directory, so tests must run from the project root.
        p.setProperty("INSTALLER_LAUNCH_DIR", Paths.get("src/main/launch").toAbsolutePath().toString());
        p.setProperty("USER_INSTALL_DIR", install.toString());
        p.setProperty("PC_REPO_DBTYPE", db);
        p.setProperty("AM_HOST", "localhost");
        p.setProperty("AM_PORT", port);
        p.setProperty("AM_UID", "AMHOME");
        p.setProperty("AM_PWD", "amhome1");
        p.setProperty("AM_SCHEMA", "AMHOME");
        // typed in lower case: the databases keep them in upper case
        p.setProperty("AM_D_TSPACE", "am_data");
        p.setProperty("AM_I_TSPACE", "am_index");
        p.setProperty("CREATE_TABLESPACES", "1");
        p.setProperty("AM_DATA_FILE_LOC", install.resolve("am_data.dbf").toString());
        p.setProperty("AM_DATA_FILE_SIZE", "100");
        p.setProperty("AM_IDX_FILE_LOC", install.resolve("am_index.dbf").toString());
        p.setProperty("AM_IDX_FILE_SIZE", "50");
        p.setProperty("INSTALLATION_TYPE", "PRODUCT");
        p.setProperty("INSTALLATION_NAME", "Engine 6.1.0");
        p.setProperty("INSTALLATION_VERSION", "6.1");
        p.setProperty("INSTALLATION_DESC", "Engine release 6.1.0");
        p.setProperty("INSTALL_ARCHIVE", "true");
        p.setProperty("INSTALL_SUBSET", "true");
        p.setProperty("INSTALL_PRIVACY", "true");
        // Per type: the login, the database to connect to and the platform id later expected back
        // in the repository and in amhome.properties. Only the MICROSOFT_SQL_SERVER branch sets
        // AM_DATABASE; any type not named here gets the DB2 values.
        if (db.equals("ORACLE")) {
            p.setProperty("AM_SID", "ORCL");
            p.setProperty("ADMIN_UID", "system");
            p.setProperty("ADMIN_PWD", "manager");
            p.setProperty("DB_VERSION", "11g");
            p.setProperty("HOME_PLATFORM_ID", "14");
        } else if (db.equals("MICROSOFT_SQL_SERVER")) {
            p.setProperty("AM_SID", "master");
            p.setProperty("AM_DATABASE", "AMHOME");
            p.setProperty("ADMIN_UID", "sa");
            p.setProperty("ADMIN_PWD", "sa");
            p.setProperty("DB_VERSION", "2008");
            p.setProperty("HOME_PLATFORM_ID", "13");
        } else {
            p.setProperty("AM_SID", "SAMPLE");
            p.setProperty("ADMIN_UID", "db2admin");
            p.setProperty("ADMIN_PWD", "db2admin");
            p.setProperty("DB_VERSION", "9.7");
            p.setProperty("HOME_PLATFORM_ID", "30");
        }
        return p;
    }

    static Map<String, Object> run(Properties vars, String... actions) throws Exception {
        String[] classes = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Each name is prefixed with this package; the map HostRunner.run returns holds the
            // inputs as well as what the actions set, such as the failure flags the tests check.
            classes[i] = "com.valmeto.installer.action." + actions[i];
        }
        return HostRunner.run(vars, classes);
    }

    /** The repository of this database, created by the whole sequence on first use. */
    static synchronized Map<String, Object> repository(String db) throws Exception {
        // Synchronized so parallel parameterized cases build each database only once; all cached
        // repositories use port 5000. If the run throws, nothing is cached and the next caller
        // tries again.
        if (!done.containsKey(db)) {
            done.put(db, run(vars(db, "5000"), SEQUENCE));
        }
        return done.get(db);
    }

    static Map<String, String> args(Map<String, Object> vars, String uid, String pwd) {
        // Connection arguments under InstallerConstants keys, taken from the run's variables, with
        // the login chosen by the caller.
        Map<String, String> a = new HashMap<>();
        a.put(InstallerConstants.DBTYPE, (String) vars.get("PC_REPO_DBTYPE"));
        a.put(InstallerConstants.HOST, (String) vars.get("AM_HOST"));
        a.put(InstallerConstants.PORT, (String) vars.get("AM_PORT"));
        a.put(InstallerConstants.SID, (String) vars.get("AM_SID"));
        a.put(InstallerConstants.UID, uid);
        a.put(InstallerConstants.PWD, pwd);
        return a;
    }

    /** A new connection as the home user, to its database and schema. */
    static Connection home(Map<String, Object> vars) throws Exception {
        Map<String, String> a = args(vars, "AMHOME", "amhome1");
        // AM_DATABASE is set only for MICROSOFT_SQL_SERVER; there the home user connects to that
        // database instead of master.
        if (vars.containsKey("AM_DATABASE")) {
            a.put(InstallerConstants.SID, (String) vars.get("AM_DATABASE"));
        }
        a.put(InstallerConstants.SCHEMA, "AMHOME");
        // getDriverAndURL yields the driver class first and the URL second; the driver is loaded
        // before DriverManager is asked.
        List<String> driverAndUrl = CreateJDBCConnection.getDriverAndURL(a);
        Class.forName(driverAndUrl.get(0));
        return DriverManager.getConnection(driverAndUrl.get(1), "AMHOME", "amhome1");
    }

    static String query(Map<String, Object> vars, String sql) throws Exception {
        // A new home connection per call, closed together with the result.
        try (Connection c = home(vars); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            StringBuilder out = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // The first cell gets no prefix, later cells of a row a comma, the first cell
                    // of each later row a semicolon. Rows (1,a) and (2,b) give 1,a;2,b; one column
                    // holding 1 and 5 gives 1;5, which tests turn into commas; no rows give an
                    // empty string and a NULL cell the text null.
                    out.append(i > 1 ? "," : out.length() > 0 ? ";" : "").append(rs.getString(i));
                }
            }
            return out.toString();
        }
    }

    static CreateSchemaAndTablespace schemaStep(String db) throws Exception {
        // Any type other than ORACLE and DB2 maps to the MicrosoftSqlServer class, created through
        // its no-argument constructor.
        String suffix = db.equals("ORACLE") ? "Oracle" : db.equals("DB2") ? "DB2" : "MicrosoftSqlServer";
        return (CreateSchemaAndTablespace) Class.forName(
                "com.valmeto.installer.step.impl.CreateSchemaAndTablespaceFor" + suffix).getDeclaredConstructor().newInstance();
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void createDbuserAndTablespaceCreatesTheTablespacesAndTheSchema(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        // The job's error message, if any, becomes the failure text.
        assertNull(vars.get("CREATE_DB_ERROR"), (String) vars.get("CREATE_DB_ERROR_MSG"));
        Map<String, String> admin = args(vars, (String) vars.get("ADMIN_UID"), (String) vars.get("ADMIN_PWD"));
        List<String> driverAndUrl = CreateJDBCConnection.getDriverAndURL(admin);
        try (Connection c = DriverManager.getConnection(driverAndUrl.get(1), admin.get("UID"), admin.get("PWD"))) {
            CreateSchemaAndTablespace step = schemaStep(db);
            // Null except for MICROSOFT_SQL_SERVER, the only type that sets AM_DATABASE.
            String database = (String) vars.get("AM_DATABASE");
            // Names typed in lower case in vars are looked up in upper case.
            assertTrue(step.doesTablespaceExistsInDBATablespaces(c, "AM_DATA", database));
            assertTrue(step.doesTablespaceExistsInDBATablespaces(c, "AM_INDEX", database));
            assertTrue(step.doesSchemaExists(c, "AMHOME", database));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void createDbuserAndTablespaceRefusesATablespaceThatExists(String db) throws Exception {
        // The cached repository is built first so am_data already exists; the rerun below changes
        // only the user.
        repository(db);
        Properties p = vars(db, "5000");
        p.setProperty("AM_UID", "AMOTHER");
        Map<String, Object> vars = run(p, "CreateDbuserAndTablespaceCustomCodeAction");
        // The job reports code 2 and names the tablespace as typed; valueOf accepts the code
        // whatever its type.
        assertEquals("2", String.valueOf(vars.get("CREATE_DB_ERROR")));
        assertTrue(vars.get("CREATE_DB_ERROR_MSG").toString().startsWith("Tablespace am_data already exists"));
        Map<String, String> admin = args(vars, (String) vars.get("ADMIN_UID"), (String) vars.get("ADMIN_PWD"));
        try (Connection c = DriverManager.getConnection(CreateJDBCConnection.getDriverAndURL(admin).get(1),
                admin.get("UID"), admin.get("PWD"))) {
            // The refused run must not have created the new user's schema.
            assertFalse(schemaStep(db).doesSchemaExists(c, "AMOTHER", "AMOTHER"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void createObjectsCreatesTheHomeTables(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("CREATE_OBJECT_FAILED"));
        // a second run finds every object and runs nothing
        assertNull(run(vars(db, "5000"), "CreateObjectsCustomCodeAction").get("CREATE_OBJECT_FAILED"));
        // Six platform rows; single-column rows come back separated by semicolons, hence the
        // replace.
        assertEquals("1,5,6,13,14,30", query(vars, "SELECT PLATFORM_ID FROM AM_PLATFORMS ORDER BY PLATFORM_ID")
                .replace(";", ","));
        // The table exists but holds no rows.
        assertEquals("0", query(vars, "SELECT COUNT(*) FROM XA_ENTITY_STEP_API_PARAMS"));
        // Placement is checked only on ORACLE and DB2: the table in AM_DATA, and on DB2 its
        // indexes in AM_INDEX.
        if (db.equals("ORACLE")) {
            assertEquals("AM_DATA", query(vars, "SELECT TABLESPACE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'AM_PLATFORMS'"));
        } else if (db.equals("DB2")) {
            assertEquals("AM_DATA,AM_INDEX", query(vars, "SELECT TBSPACE, INDEX_TBSPACE FROM SYSIBM.SYSTABLES"
                    + " WHERE CREATOR = 'AMHOME' AND NAME = 'AM_PLATFORMS'"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void createObjectsConsoleActionCreatesTheHomeTablesInTheHomeDatabase(String db) throws Exception {
        // Port 5001 gives its own install folder apart from the cached repositories; only the user
        // step and the console variant of the objects step run.
        Properties p = vars(db, "5001");
        Map<String, Object> vars = run(p, "CreateDbuserAndTablespaceCustomCodeAction", "CreateObjectsCustomCodeConsoleAction");
        // Six platform rows, as in the non-console run.
        assertEquals("6", query(vars, "SELECT COUNT(*) FROM AM_PLATFORMS"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void insertHomeParamsStoresTheRepositoryAndItsAdministrator(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("INSERT_HOME_PARAMS_FAILED"));
        // Repository 0 records the platform id given in vars; both sides are strings.
        assertEquals(vars.get("HOME_PLATFORM_ID"), query(vars, "SELECT PLATFORM_ID FROM AM_DATA_REPOSITORY WHERE REP_ID = 0"));
        // Attribute 1 of repository 0 must equal localhost, the AM_HOST value.
        assertEquals("localhost", query(vars, "SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = 1"));
        try (Connection c = home(vars)) {
            // The administrator's stored password is decrypted with an Encryptor built on a home
            // connection and compared with the expected plain text.
            String password = query(vars, "SELECT ENCRYPTED_PASSWORD FROM AM_USERS WHERE USER_NAME = 'AMADMIN'");
            assertEquals("amadmin", new Encryptor(c).decrypt(password));
        }
        // User 0 holds exactly one role for product 1.
        assertEquals("1", query(vars, "SELECT COUNT(*) FROM AM_USER_ROLES WHERE USER_ID = 0 AND ROLE_PRODUCT_ID = 1"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void importMasterDataLoadsTheReferenceRows(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("XML_IMPORT_FAILED"));
        // Spot checks of the imported rows: menu 2141 disabled, 13 statement texts, and family
        // versions 0 and 100.
        assertEquals("N", query(vars, "SELECT ENABLED_FLAG FROM AM_WEB_MENUS WHERE MENU_ID = 2141"));
        assertEquals("13", query(vars, "SELECT COUNT(*) FROM AM_STATEMENT_TEXT"));
        assertEquals("0,100", query(vars, "SELECT PRODUCT_FAMILY_VERSION_ID FROM AM_PRODUCT_FAMILY_VERSIONS ORDER BY 1")
                .replace(";", ","));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void registerProductLoadsTheProductsAndTheirFamilyVersions(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("REGISTER_PRODUCT_FAILED"));
        // Four products; the next query counts family-version rows per product, e.g. 3,4 means
        // product 3 has four.
        assertEquals("0;3;4;20", query(vars, "SELECT PRODUCT_ID FROM AM_PRODUCTS ORDER BY 1"));
        assertEquals("3,4;4,6;20,4", query(vars,
                "SELECT PRODUCT_ID, COUNT(*) FROM AM_PRODUCT_PFV GROUP BY PRODUCT_ID ORDER BY 1"));
        // No product role may start before today, written in each database's own date expression.
        assertEquals("0", query(vars, "SELECT COUNT(*) FROM AM_PRODUCT_USER_ROLES WHERE START_DATE < "
                + (db.equals("ORACLE") ? "TRUNC(SYSDATE)" : db.equals("DB2") ? "CURRENT DATE" : "CAST(GETDATE() AS DATE)")));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void registerProductPatchRecordsTheRelease(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("PRODUCT_PATCH_REGISTRATION_FAILED"));
        // One release row named and versioned from INSTALLATION_NAME and INSTALLATION_VERSION,
        // with its start date set.
        assertEquals("1", query(vars, "SELECT COUNT(*) FROM AM_PRODUCT_PATCHES WHERE PATCH_NUMBER = 'Engine 6.1.0'"
                + " AND PATCH_VERSION = '6.1' AND PATCH_TYPE = 'Release' AND PATCH_START_DATE IS NOT NULL"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void updateProductPatchCompletesTheReleaseAndTheProducts(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("UPDATE_PRODUCT_PATCH_FAILED"));
        // Once finished, the patch row has an end date and status C.
        assertEquals("C", query(vars, "SELECT PATCH_STATUS_FLAG FROM AM_PRODUCT_PATCHES WHERE PATCH_END_DATE IS NOT NULL"));
        // DISTINCT must give one row: every product carries the same patch name and release
        // number.
        assertEquals("Engine 6.1.0,6.1", query(vars, "SELECT DISTINCT PATCH_NUMBER, RELEASE_NUMBER FROM AM_PRODUCTS"));
    }

    @Test
    void updateProductPatchFailsWhenThePlatformsCannotBeUpgraded() throws Exception {
        Properties p = vars("ORACLE", "5002");
        // Port 5002 gives a separate install; the first six jobs run, up to patch registration,
        // then AM_PRODUCT_PFV is dropped before the update step.
        Map<String, Object> vars = run(p, Arrays.copyOf(SEQUENCE, 6));
        try (Connection c = home(vars); Statement s = c.createStatement()) {
            s.execute("DROP TABLE AM_PRODUCT_PFV");
        }
        // Here the failure must surface as a RuntimeException out of run rather than as a flag.
        assertThrows(RuntimeException.class, () -> run(p, "UpdateProductPatchCustomCodeAction"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void executeSqlScriptsRunsTheScriptOfThePlatform(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("INVALID_INSTALL_DIR"));
        // query joins rows, so this equality also requires exactly one profile option row.
        assertEquals("webapp", query(vars, "SELECT PROFILE_OPTION_VALUE FROM AM_PROFILE_OPTION_VALUES"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void installPostStepRunsThePostStepScripts(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("INSTALL_POST_STEP_FAILED"));
        // The post step fills the description of that same single row.
        assertEquals("Web context path", query(vars, "SELECT PROFILE_OPTION_DESC FROM AM_PROFILE_OPTION_VALUES"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void populatePropertiesWritesTheHomeConnection(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("POPULATE_PROPS_FAILED"));
        Properties amhome = new Properties();
        // Reads the file the populate job wrote in the install folder.
        try (InputStream in = new FileInputStream(vars.get("USER_INSTALL_DIR") + "/webapp/WEB-INF/amhome.properties")) {
            amhome.load(in);
        }
        assertEquals(vars.get("HOME_PLATFORM_ID"), amhome.getProperty("amhome.connection.platformId"));
        assertEquals("AMHOME", amhome.getProperty("amhome.connection.username"));
        // Stored encrypted, the password must decrypt back to the home password.
        assertEquals("amhome1", StringEncryptor.decrypt(amhome.getProperty("amhome.connection.password")));
        // The written URL and validation SQL must work as given: the query returns a row whose
        // first column is 4.
        try (Connection c = DriverManager.getConnection(amhome.getProperty("amhome.connection.url"), "AMHOME", "amhome1");
             ResultSet rs = c.createStatement().executeQuery(amhome.getProperty("amhome.connection.validate.sql"))) {
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void analyzeHomeGathersTheStatisticsOnOracle(String db) throws Exception {
        Map<String, Object> vars = repository(db);
        assertNull(vars.get("ANALYZE_HOME_FAILED"));
        // Statistics are checked only on ORACLE; on the other types the job just must not set its
        // failure flag.
        if (db.equals("ORACLE")) {
            assertEquals("0", query(vars, "SELECT COUNT(*) FROM USER_TABLES WHERE LAST_ANALYZED IS NULL"));
        }
    }
}
