/*
 * installed() runs the sample once per database type and caches the constants it used. Later calls
 * rebuild a Manifest from them, so every test of a type shares one installation. col, one and call
 * query a resource or invoke a function of that Manifest. The launcher tests write small manifests
 * of their own and expect Installer.run to return 1 without reaching any later step.
 */
package com.vallaza.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.amplatform.install.InstallerFunction;
import com.vallaza.amplatform.install.function.CheckDatabaseName;
import com.vallaza.amplatform.install.function.CheckFileGroup;
import com.vallaza.amplatform.install.function.CheckSchema;
import com.vallaza.amplatform.install.function.CheckTablespace;
import com.vallaza.amplatform.install.function.CheckWebAgent;
import com.vallaza.amplatform.install.function.GetDBDrivers;
import com.vallaza.amplatform.install.step.HomeInsertTarget;
import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.FunctionDef;

import dbstandin.StandInStore;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The sample manifest src/main/launch/Installer.xml run through the launcher once per database
 * against the database stand-in (the fixture); each test reads back what one step left, or calls one
 * function with a value that exists and one that does not.
 */
@ExtendWith(StandInStore.class)
class InstallerTest {

    /**
     * This is a relative path, so tests must run from the project root. product.zip and
     * am_home_objects are looked up in the same folder.
     */
    static final File SAMPLE = new File("src/main/launch/Installer.xml");
    /**
     * These are the type names the home rows store, as the HOME_DBType check shows. ORACLE sets no
     * constants and relies on the sample's defaults.
     */
    static final String ORACLE = "ORACLE", DB2 = "DB2", MSSQL = "MICROSOFT_SQL_SERVER";

    /**
     * The folder is static so that it outlives every test and holds each type's INSTALL_DIR and
     * DATA_DIR.
     */
    @TempDir
    static Path dir;

    /**
     * Keyed by database type. An entry is added only after its run returned 0, so a failed run is
     * tried again by the next test that needs that type.
     */
    static final Map<String, Map<String, String>> installed = new HashMap<>();

    @BeforeAll
    static void standIn() {
        // Registers the two DB2 users the sample logs in as, in a system property for the database
        // fixture. It is set before any test so that the first DB2 run can already connect.
        System.setProperty("dbstandin.db2.users", "amhome/amhome1,amhome_PUB/amhome1");
    }

    /** The sample's constants for a fresh server of the database; the first call runs the sample. */
    static Manifest installed(String db) throws Exception {
        Map<String, String> v = installed.get(db);
        if (v == null) {
            v = new HashMap<>();
            // The empty ORACLE array leaves every constant to the sample's defaults. The other
            // arrays line up position by position with the keys in k; for DB2, ADMIN_SCHEMA is set
            // to an empty string rather than left out.
            String[] s = db.equals(ORACLE) ? new String[0] : db.equals(DB2)
                ? new String[] { "DB2", "DB2/UDB 8.x - IBM Type 4 Driver", "8", "50000", "AMDB", "db2admin", "db2admin", "" }
                : new String[] { MSSQL, "MS-SQL Server 2008 - Type 4 Driver", "2008", "1433", "SQLEXPRESS", "sa", "sa", "master" };
            String[] k = { "DB_TYPE", "DB_DISPLAY", "DB_RELEASE", "DB_PORT", "DB_SID", "ADMIN_USER", "ADMIN_PASSWORD", "ADMIN_SCHEMA" };
            for (int i = 0; i < s.length; i++)
                v.put(k[i], s[i]);
            // Each type installs into its own folder, so one run's conf files never overwrite
            // another's.
            v.put("INSTALL_DIR", dir.resolve(db).toString());
            v.put("DATA_DIR", dir.resolve(db + "/data").toString());
            // 0 means every step succeeded. Any other result fails the calling test before the map
            // is filled.
            assertEquals(0, Installer.run(SAMPLE, v), "the sample stopped at a failing step");
            installed.put(db, v);
        }
        // Loading again with the same constants gives a Manifest whose resources reach the
        // databases the run set up.
        return Manifest.load(SAMPLE, v);
    }

    /** The first column of a query on a resource of the database's sample run. */
    static List<String> col(String db, String resource, String sql) throws Exception {
        List<String> values = new ArrayList<>();
        // Each call opens a fresh connection from the resource and closes it together with the
        // result set; the Statement goes with the connection.
        try (Connection c = installed(db).getDatabaseDef(resource).getConnection();
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next())
                values.add(rs.getString(1));
        }
        return values;
    }

    /**
     * Always queries the home resource. It fails with the SQL as the message unless exactly one
     * row comes back, so a missing or duplicated row names its query.
     */
    static String one(String db, String sql) throws Exception {
        List<String> values = col(db, "home", sql);
        assertEquals(1, values.size(), sql);
        return values.get(0);
    }

    /** What the named function of the database's sample returns for each argument list. */
    static List<String> call(String db, String name, Function<FunctionDef, FunctionPlugin> f,
            String[]... args) throws Exception {
        // The constructor reference turns the manifest's FunctionDef into a plugin. Each argument
        // array is one Run call, and results keep the same order: two arrays give two results,
        // such as AMHOME and an empty string.
        FunctionPlugin function = f.apply(installed(db).getFunctionDef(name));
        List<String> results = new ArrayList<>();
        for (String[] a : args)
            results.add(function.Run(a));
        return results;
    }

    @Test
    void launcherStopsAtTheFirstFailingStep(@TempDir Path tmp) throws Exception {
        Path manifest = tmp.resolve("Installer.xml");
        // a message naming an unset variable, and steps whose database work throws: the resource names no server
        for (String step : new String[] { "DisplayStepMessage'><arg>${NO_SUCH}",
                "AddHomeAttribute'><arg>r</arg><arg>ADMIN_USERNAME</arg><arg>X", "EnterpriseProductPlatform'><arg>r</arg><arg>4" }) {
            // A failing step comes first and an UnpackFile step follows it. The missing out folder
            // proves the launcher never reached the second step.
            Files.writeString(manifest, "<installer><database name='r' type='ORACLE'/>"
                + "<step class='com.vallaza.amplatform.install.step." + step + "</arg></step>"
                + "<step class='com.vallaza.amplatform.install.step.UnpackFile'><arg>r</arg>"
                + "<arg>" + new File(SAMPLE.getParentFile(), "product.zip").getAbsolutePath() + "</arg><arg>${INSTALLER_DIR}/out</arg></step>"
                + "</installer>");
            // The constants map is empty, yet ${INSTALLER_DIR} still resolves, because the
            // launcher takes it from the manifest's folder; 1 is its failure result.
            assertEquals(1, Installer.run(manifest.toFile(), new HashMap<>()), step);
            assertFalse(Files.exists(tmp.resolve("out")));
        }
    }

    @Test
    void launcherStopsAtACallOfAnUndefinedFunction(@TempDir Path tmp) throws Exception {
        Path manifest = tmp.resolve("Installer.xml");
        // No function element defines CheckSchema, so the call must fail the run rather than be
        // skipped.
        Files.writeString(manifest, "<installer><call function='CheckSchema'><arg>AMHOME</arg></call></installer>");
        assertEquals(1, Installer.run(manifest.toFile(), new HashMap<>()));
    }

    @Test
    void createBufferPool() throws Exception {
        // DB2 only: the buffer pool is found in the server catalog through the admin resource.
        assertTrue(col(DB2, "admin", "SELECT bpname FROM sysibm.sysbufferpools").contains("AMBP8K"));
    }

    @Test
    void createTableSpace() throws Exception {
        // Both the data and the index tablespace must exist on each type that has tablespaces.
        assertTrue(col(ORACLE, "admin", "SELECT tablespace_name FROM dba_tablespaces").containsAll(List.of("AM_DATA", "AM_INDEX")));
        assertTrue(col(DB2, "admin", "SELECT tbspace FROM sysibm.systablespaces").containsAll(List.of("AM_DATA", "AM_INDEX")));
    }

    @Test
    void createFileGroup() throws Exception {
        // On MICROSOFT_SQL_SERVER the filegroups live inside the AMHOME database, so the catalog
        // tables are qualified with it. Only AM_DATA is checked for a file.
        assertTrue(col(MSSQL, "admin", "SELECT groupname FROM AMHOME.dbo.sysfilegroups").containsAll(List.of("AM_DATA", "AM_INDEX")));
        assertTrue(col(MSSQL, "admin", "SELECT name FROM AMHOME.dbo.sysfiles").contains("AM_DATA"));
    }

    @Test
    void createHomeUserAndPublicSchema() throws Exception {
        // The home user and its _PUB companion show up as users on ORACLE, as schemas plus
        // database authorities on DB2, and as databases plus logins on MICROSOFT_SQL_SERVER.
        assertTrue(col(ORACLE, "admin", "SELECT username FROM dba_users").containsAll(List.of("AMHOME", "AMHOME_PUB")));
        assertTrue(col(DB2, "admin", "SELECT schemaname FROM syscat.schemata").containsAll(List.of("AMHOME", "AMHOME_PUB")));
        assertTrue(col(DB2, "admin", "SELECT grantee FROM syscat.dbauth").containsAll(List.of("AMHOME", "AMHOME_PUB")));
        assertTrue(col(MSSQL, "admin", "SELECT name FROM master.dbo.sysdatabases").containsAll(List.of("AMHOME", "AMHOME_PUB")));
        assertTrue(col(MSSQL, "admin", "SELECT name FROM master.dbo.syslogins").containsAll(List.of("AMHOME", "AMHOME_PUB")));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void createObjectsAndHomeInsertTarget(String db) throws Exception {
        // These per-type platform ids are also expected in amhome.properties below.
        String platform = db.equals(ORACLE) ? "14" : db.equals(DB2) ? "31" : "13";
        assertEquals(platform, one(db, "SELECT platform_id FROM am_data_repository WHERE rep_id = 0"));
        // run again, it replaces the repository row
        assertEquals(0, new HomeInsertTarget().Run(new String[] { "home", "X" }));
        // A second row here would mean the step inserted again instead of replacing.
        assertEquals("1", one(db, "SELECT COUNT(*) FROM am_data_repository"));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void homeInsertParamsUserAndAttribute(String db) throws Exception {
        assertEquals("AM_INDEX", one(db, "SELECT attr_value FROM am_data_rep_attr_values WHERE attr_id = 21"));
        // Attribute 63 is a timestamp with milliseconds. Its value depends on when the run
        // happened, so only its shape is checked.
        assertTrue(one(db, "SELECT attr_value FROM am_data_rep_attr_values WHERE attr_id = 63")
            .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // 14 attribute rows in all, so a step that adds or drops an attribute shows up here.
        assertEquals("14", one(db, "SELECT COUNT(*) FROM am_data_rep_attr_values"));
        assertEquals("AMADMIN", one(db, "SELECT attr_value FROM am_data_rep_attr_values WHERE attr_id = 101"));
        assertEquals("/amhome", one(db, "SELECT profile_option_value FROM am_profile_option_values WHERE profile_option_id = 4"));
        try (Connection c = installed(db).getDatabaseDef("home").getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT encrypted_password FROM am_users WHERE user_name = 'AMADMIN'");
            assertTrue(rs.next());
            // An Encryptor built on the same home connection must turn the stored value back into
            // the plain password the sample set.
            assertEquals("amadmin", new Encryptor(c).decrypt(rs.getString(1)));
        }
        assertEquals("1", one(db, "SELECT role_product_id FROM am_user_roles WHERE user_id = 0"));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void createHomeDBParamAndTablespaceCreateInfo(String db) throws Exception {
        // Rows with object_id 0 are the home's own attributes, each picked by its label.
        String sql = "SELECT attribute_value FROM am_attribute_values WHERE object_id = 0 AND attribute_label = ";
        assertEquals(db, one(db, sql + "'HOME_DBType'"));
        // ORACLE gets the sample's default port; the others get the DB_PORT set in installed().
        assertEquals(db.equals(ORACLE) ? "1521" : db.equals(DB2) ? "50000" : "1433", one(db, sql + "'TARGET_DATABASE_PORT'"));
        assertEquals("AM_DATA", one(db, sql + "'DATA_TABLESPACE'"));
        // The tablespace id links three tables: the tablespace row, its product link (product 1),
        // and its data file.
        String id = one(db, "SELECT target_tablespace_id FROM am_target_tablespaces WHERE tablespace_name = 'AM_DATA'");
        assertEquals("1", one(db, "SELECT product_tablespace_id FROM am_target_tablespace_products WHERE target_tablespace_id = " + id));
        assertTrue(one(db, "SELECT file_name FROM am_target_tablespace_datafiles WHERE target_tablespace_id = " + id).endsWith("am_data.dbf"));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void productPlatformsPatchesAndWebAgent(String db) throws Exception {
        String platforms = "SELECT COUNT(*) FROM am_product_platforms WHERE product_id = ";
        // standard: the type's platforms as source, plus XML_FILE and DELIMITER_FILE (none here) as destination
        String ofType = one(db, "SELECT COUNT(*) FROM am_platforms WHERE platform_name = '" + db + "'");
        // For example, 5 platforms named after the type give 10 rows for product 1.
        assertEquals(String.valueOf(2 * Integer.parseInt(ofType)), one(db, platforms + 1));
        // enterprise product 4: every platform for rep types 1, 2 and 3
        assertEquals(String.valueOf(3 * Integer.parseInt(one(db, "SELECT COUNT(*) FROM am_platforms"))), one(db, platforms + 4));
        assertEquals("8", one(db, "SELECT COUNT(*) FROM am_product_pfv"));
        assertEquals("C", one(db, "SELECT patch_status_flag FROM am_product_patches WHERE patch_number = '5.2.0'"));
        // The agent port is stored as an attribute of object type 4 under the agent's id, so the
        // join picks out the AMWebAgent row.
        assertEquals("8080", one(db, "SELECT v.attribute_value FROM am_attribute_values v, am_agents a WHERE v.object_id = a.agent_id"
            + " AND v.object_type_id = 4 AND a.agent_name = 'AMWebAgent' AND v.attribute_label = 'WEB_AGENT_PORT_NUMBER'"));
    }

    @Test
    void analyzeHome() throws Exception {
        // ORACLE only: at least one AMHOME table has statistics, so the analyze step ran.
        assertFalse(col(ORACLE, "admin", "SELECT last_analyzed FROM all_tables WHERE owner = 'AMHOME' AND last_analyzed IS NOT NULL").isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void unpackFileAndConfigureProperties(String db) throws Exception {
        // Runs the sample first so that the conf files exist before they are read.
        installed(db);
        Properties amhome = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve(db + "/conf/amhome.properties").toFile())) {
            amhome.load(in);
        }
        assertEquals(db.equals(ORACLE) ? "14" : db.equals(DB2) ? "31" : "13", amhome.getProperty("amhome.connection.platformId"));
        assertEquals("amhome", amhome.getProperty("amhome.connection.username"));
        // Loading the class proves the driver name written to the file exists on the test class
        // path.
        Class.forName(amhome.getProperty("amhome.connection.driver_class"));
        // The test connects with exactly the written url, user and password, and must count the
        // same platforms as the home resource. That proves the file points at the installed home
        // database.
        try (Connection c = DriverManager.getConnection(amhome.getProperty("amhome.connection.url"),
                amhome.getProperty("amhome.connection.username"), amhome.getProperty("amhome.connection.password"));
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM am_platforms")) {
            assertTrue(rs.next());
            assertEquals(one(db, "SELECT COUNT(*) FROM am_platforms"), rs.getString(1));
        }
        // quartz.properties is checked only for the data-source URL key.
        assertTrue(Files.readString(dir.resolve(db + "/conf/quartz.properties")).contains("org.quartz.dataSource.informia.URL"));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2, MSSQL })
    void checkSchemaTablespaceAndWebAgent(String db) throws Exception {
        // Each function returns the name it found, or an empty string for a value that does not
        // exist.
        assertEquals(List.of("AMHOME", ""), call(db, "CheckSchema", CheckSchema::new, new String[] { "AMHOME" }, new String[] { "NO_SUCH" }));
        String ts = db.equals(MSSQL) ? "AMHOME" : "AM_DATA"; // a database name on SQL Server
        assertEquals(List.of(ts, ""), call(db, "CheckTablespace", CheckTablespace::new, new String[] { ts }, new String[] { "NO_SUCH" }));
        assertEquals(List.of("AMWebAgent", ""),
            call(db, "CheckWebAgent", CheckWebAgent::new, new String[] { "AMWebAgent" }, new String[] { "NO_SUCH" }));
    }

    @Test
    void checkFileGroupAndDatabaseName() throws Exception {
        // CheckFileGroup takes the database and then the filegroup and returns the filegroup.
        // CheckDatabaseName takes the database first and returns it when found.
        assertEquals(List.of("AM_DATA", ""), call(MSSQL, "CheckFileGroup", CheckFileGroup::new,
            new String[] { "AMHOME", "AM_DATA" }, new String[] { "AMHOME", "NO_SUCH" }));
        assertEquals(List.of("AMHOME", ""), call(MSSQL, "CheckDatabaseName", CheckDatabaseName::new,
            new String[] { "AMHOME", "AM_DATA" }, new String[] { "NO_SUCH", "AM_DATA" }));
        // On ORACLE, CheckFileGroup answers OK even for NO_SUCH.
        assertEquals(List.of("OK"), call(ORACLE, "CheckFileGroup", CheckFileGroup::new, new String[] { "AMHOME", "NO_SUCH" }));
    }

    @Test
    void getDBDrivers() throws Exception {
        List<String> r = call(ORACLE, "GetDBDrivers", GetDBDrivers::new, new String[] { "ORACLE" }, new String[] { "NO_SUCH" });
        // Entries are joined with ';' and each one is display:value, here four entries with the
        // same text on both sides. An unknown type gives an empty string.
        assertEquals("Oracle 8i - Oracle Type 4 Driver:Oracle 8i - Oracle Type 4 Driver;Oracle 9i - Oracle Type 4 Driver:Oracle 9i"
            + " - Oracle Type 4 Driver;Oracle 10g - Oracle Type 4 Driver:Oracle 10g - Oracle Type 4 Driver;Oracle 11g - Oracle Type 4"
            + " Driver:Oracle 11g - Oracle Type 4 Driver", r.get(0));
        assertEquals("", r.get(1));
    }

    @ParameterizedTest
    @ValueSource(strings = { ORACLE, DB2 })
    void checkUser(String db) throws Exception {
        // CheckUser is reached through InstallerFunction.checkUser directly rather than through a
        // plugin. It returns the user when found and an empty string otherwise.
        InstallerFunction f = new InstallerFunction(installed(db).getFunctionDef("CheckUser"));
        assertEquals("amhome", f.checkUser("amhome"));
        assertEquals("", f.checkUser("NO_SUCH"));
    }

    @Test
    void metaStudioFor51EmptiesThe52SchemaThenStops(@TempDir Path tmp) throws Exception {
        // PL/SQL is beyond the stand-in: the push-entity files hold a statement it takes
        Files.writeString(tmp.resolve("spec.sql"), "COMMENT ON TABLE &am51schema.AM_USERS IS 'push entity'");
        // A template for database elements: name, user and schema fill the three %s in that order.
        String db = "<database name='%s' type='ORACLE' release='11g' driverType='4' host='localhost' port='1521' systemId='MSDB'"
            + " user='%s' password='pw' schema='%s'/>";
        // %1$s puts the same resource name into every slot, so the user, its schema and the
        // objects step all share one name.
        String objects = "<step class='com.vallaza.amplatform.install.step.CreateHomeUser'><arg>admin</arg><arg>%1$s</arg><arg>pw</arg>"
            + "<arg>%1$s</arg><arg>USERS</arg><arg>USERS</arg><arg>TEMP</arg></step>"
            + "<step class='com.vallaza.amplatform.install.step.CreateObjects'><arg>%1$s</arg><arg>" + SAMPLE.getAbsoluteFile().getParent()
            + "/am_home_objects</arg><arg>data_tablespace_name=USERS</arg><arg>index_tablespace_name=USERS</arg></step>";
        // The admin resource logs in as system with its own password and no schema. am51 and ms52
        // each get a home user and the home objects before MetaStudioFor51 runs with admin, am51
        // and ms52. The same spec.sql is passed as both push-entity files.
        Files.writeString(tmp.resolve("Installer.xml"), "<installer>" + String.format(db, "admin", "system", "").replace("'pw'", "'manager'")
            + String.format(db, "am51", "am51", "AM51") + String.format(db, "ms52", "ms52", "MS52")
            + String.format(objects, "am51") + String.format(objects, "ms52")
            + "<step class='com.vallaza.amplatform.install.step.MetaStudioFor51'><arg>admin</arg><arg>am51</arg><arg>ms52</arg>"
            + "<arg>${INSTALLER_DIR}/spec.sql</arg><arg>${INSTALLER_DIR}/spec.sql</arg></step></installer>");
        // it stops at the first 5.1 object the home DDL lacks (the sequence AM_META_CONSTRAINT_PRODUCTS_S)
        assertEquals(1, Installer.run(tmp.resolve("Installer.xml").toFile(), new HashMap<>()));
        List<String> names = new ArrayList<>();
        // Manifest.getInstance still holds the manifest of the run that just failed, so its admin
        // resource is reused here.
        try (Connection c = Manifest.getInstance().getDatabaseDef("admin").getConnection();
                ResultSet rs = c.createStatement().executeQuery("SELECT platform_name FROM ms52.am_platforms ORDER BY 1")) {
            while (rs.next())
                names.add(rs.getString(1));
            assertEquals(List.of("ANY", "ORACLE", "ORACLE", "ORACLE"), names);
            // AM_DATA_REPOSITORY no longer exists under MS52, so the step had emptied that schema
            // before it stopped.
            assertFalse(c.createStatement().executeQuery("SELECT 1 FROM all_tables WHERE owner = 'MS52' AND table_name = 'AM_DATA_REPOSITORY'").next());
        }
    }
}
