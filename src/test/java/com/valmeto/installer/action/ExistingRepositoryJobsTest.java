/*
 * Runs installer actions against an existing repository on Oracle, SQL Server and DB2.
 * existing(db) builds each database's repository once, with the archive product only, adds a
 * foreign key for the constraint tests, caches its variables with the driver and URL an old
 * installation would use, and returns a fresh copy of them. Tests add or change variables, run
 * actions through CreateRepositoryJobsTest.run, and inspect rows with query or the constraint
 * state with enforced. The repositories persist across tests, so a product or accelerator added by
 * one test is present for the later ones.
 */
package com.valmeto.installer.action;

import static com.valmeto.installer.action.CreateRepositoryJobsTest.query;
import static com.valmeto.installer.action.CreateRepositoryJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.metadata.imp.MassLoader;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.logging.LogManager;
import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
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
 * The jobs on an existing repository, through the host runner on a repository of each database that the
 * create sequence made on the database stand-in with the archive product only.
 */
@ExtendWith(StandInStore.class)
class ExistingRepositoryJobsTest {

    /**
     * One temp folder for the whole class; repositories and extractor folders are placed under
     * per-test names inside it.
     */
    @TempDir
    static Path dir;

    /** Per database: the variables of its repository, and those the create sequence left. */
    static final Map<String, Properties> variables = new HashMap<>();
    static final Map<String, Map<String, Object>> created = new HashMap<>();

    /**
     * The variables of the repository of this database (made on first use, with a foreign key for the constraint
     * jobs), with the connection that an old installation's amhome.properties gives.
     */
    static synchronized Properties existing(String db) throws Exception {
        // Synchronized so that two tests asking for the same database at once cannot both run the
        // create sequence.
        if (!variables.containsKey(db)) {
            Properties p = CreateRepositoryJobsTest.vars(dir, db, "5010");
            // Subset and privacy are off, so the repository starts with the archive product only,
            // and the product tests switch those flags on per run.
            p.setProperty("INSTALL_SUBSET", "false");
            p.setProperty("INSTALL_PRIVACY", "false");
            Map<String, Object> v = run(p, CreateRepositoryJobsTest.SEQUENCE);
            // A foreign key from roles to users, which the constraint tests disable and enable and
            // enforced() probes.
            execute(v, "ALTER TABLE AM_USER_ROLES ADD CONSTRAINT AM_USER_ROLES_FK1 FOREIGN KEY (USER_ID)"
                    + " REFERENCES AM_USERS (USER_ID)");
            Map<String, String> a = CreateRepositoryJobsTest.args(v, "AMHOME", "amhome1");
            // The SID is AM_DATABASE when the variables carry it, otherwise AM_SID.
            a.put(InstallerConstants.SID, p.getProperty("AM_DATABASE", p.getProperty("AM_SID")));
            List<String> driverAndUrl = CreateJDBCConnection.getDriverAndURL(a);
            p.setProperty("DRIVER_CLASS", driverAndUrl.get(0));
            p.setProperty("JDBC_URL", driverAndUrl.get(1));
            variables.put(db, p);
            created.put(db, v);
        }
        // Returns a copy, so a test's setProperty calls never reach the cached set other tests
        // start from.
        Properties p = new Properties();
        p.putAll(variables.get(db));
        return p;
    }

    static void execute(Map<String, Object> vars, String sql) throws Exception {
        // Opens a home connection for the single statement and closes both statement and
        // connection when done.
        try (Connection c = CreateRepositoryJobsTest.home(vars); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** Whether AM_USER_ROLES_FK1 refuses a role of a user that does not exist. */
    static boolean enforced(Map<String, Object> vars) throws Exception {
        try (Connection c = CreateRepositoryJobsTest.home(vars); Statement s = c.createStatement()) {
            // User 999 is assumed absent. A refused insert means the key is enforced; an accepted
            // insert is deleted again so the next probe starts clean.
            s.executeUpdate("INSERT INTO AM_USER_ROLES (USER_ROLE_ID, USER_ID) VALUES (999, 999)");
            s.executeUpdate("DELETE FROM AM_USER_ROLES WHERE USER_ROLE_ID = 999");
            return false;
        } catch (SQLException e) {
            return true;
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void validateProductRegisteredListsTheSelectedProductsTheRepositoryLacks(String db) throws Exception {
        Properties p = existing(db);
        // With the subset selected on a repository that has only the archive product, the missing
        // subset product must end the PRODUCTS_GOT_INSTALLED list.
        p.setProperty("INSTALL_SUBSET", "true");
        Map<String, Object> v = run(p, "ValidateProductRegisteredOnExistingRepositoryCustomCodeAction");
        assertEquals(1, v.get("PRODUCT_PATCH_REGISTERED"));
        assertNull(v.get("PRODUCT_ADDITION_VALIDATION_FAILED"));
        assertTrue(v.get("PRODUCTS_GOT_INSTALLED").toString().trim().endsWith("_DATA_SUBSET"), (String) v.get("PRODUCTS_GOT_INSTALLED"));
    }

    @Test
    void validateProductRegisteredRefusesAnUnregisteredReleaseAndProductsAlreadyInstalled() throws Exception {
        Properties p = existing("ORACLE");
        // A release name the repository never registered yields registered 0 and the failure flag
        // "1".
        p.setProperty("INSTALLATION_NAME", "Engine 7.0.0");
        Map<String, Object> v = run(p, "ValidateProductRegisteredOnExistingRepositoryCustomCodeAction");
        assertEquals(0, v.get("PRODUCT_PATCH_REGISTERED"));
        assertEquals("1", v.get("PRODUCT_ADDITION_VALIDATION_FAILED"));

        // Default variables select nothing the repository lacks, so the action reports the
        // products as already installed.
        v = run(existing("ORACLE"), "ValidateProductRegisteredOnExistingRepositoryCustomCodeAction");
        assertEquals(1, v.get("PRODUCT_PATCH_REGISTERED"));
        assertEquals("Product already installed ", v.get("ERROR_TITLE"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void addProductRegistersOnlyTheSelectedProductsTheRepositoryLacks(String db) throws Exception {
        Properties p = existing(db);
        // Privacy is selected, so product 20 must appear in the 0;3;20 list. It must map to twice
        // as many AM_PRODUCT_PFV rows as there are family versions.
        p.setProperty("INSTALL_PRIVACY", "true");
        Map<String, Object> v = run(p, "AddProductToExistingRepositoryCustomCodeAction");
        assertNull(v.get("PRODUCT_PATCH_REGISTRATION_FAILED"));
        assertEquals("0;3;20", query(v, "SELECT PRODUCT_ID FROM AM_PRODUCTS ORDER BY 1"));
        String rows = query(v, "SELECT PRODUCT_ID, COUNT(*) FROM AM_PRODUCT_PFV GROUP BY PRODUCT_ID ORDER BY 1");
        assertTrue(rows.endsWith(";20," + query(v, "SELECT 2 * COUNT(*) FROM AM_PRODUCT_FAMILY_VERSIONS")), rows);

        // nothing left to add
        v = run(p, "AddProductToExistingRepositoryCustomCodeAction");
        assertNull(v.get("PRODUCT_PATCH_REGISTRATION_FAILED"));
        assertEquals(rows, query(v, "SELECT PRODUCT_ID, COUNT(*) FROM AM_PRODUCT_PFV GROUP BY PRODUCT_ID ORDER BY 1"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void importAcceleratorsLoadsTheSelectedVersionOfALicensedFamily(String db) throws Exception {
        Properties p = existing(db);
        Path xsl = Path.of(p.getProperty("USER_INSTALL_DIR"), "webapp/xsl/siebel_7.8.xsl");
        // DELTEK with version 7.8 must load nothing: version 301 stays absent and no XSL is
        // written.
        p.setProperty("ACCELERATOR_P_FAMILY", "DELTEK");
        p.setProperty("SELECTED_PFVS", "7.8");
        Map<String, Object> v = run(p, "ImportAcceleratorsCustomCodeAction");
        assertEquals("0", query(v, "SELECT COUNT(*) FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = 301"));
        assertFalse(Files.exists(xsl));

        // SIEBEL 7.8 loads version id 301 with its family, its meta application "Siebel CRM", and
        // the siebel_7.8.xsl file.
        p.setProperty("ACCELERATOR_P_FAMILY", "SIEBEL");
        v = run(p, "ImportAcceleratorsCustomCodeAction");
        assertNull(v.get("ACCELERATORS_IMPORT_FAILED"));
        assertEquals("7.8,SIEBEL", query(v, "SELECT v.PRODUCT_FAMILY_VERSION_NAME, f.PRODUCT_FAMILY_NAME FROM"
                + " AM_PRODUCT_FAMILY_VERSIONS v, AM_PRODUCT_FAMILY f WHERE v.PRODUCT_FAMILY_ID = f.PRODUCT_FAMILY_ID"
                + " AND v.PRODUCT_FAMILY_VERSION_ID = 301"));
        assertEquals("Siebel CRM", query(v, "SELECT META_APPLICATION_NAME FROM AM_META_APPLICATIONS"
                + " WHERE PRODUCT_FAMILY_VERSION_ID = 301"));
        assertTrue(Files.exists(xsl));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void enableDisableConstraintsDisablesTheForeignKeysThenEnablesThem(String db) throws Exception {
        Properties p = existing(db);
        p.setProperty("EXTRACTOR_DIR", dir.resolve(db + "-constraints").toString());
        // The first run disables the foreign keys and publishes DISABLED_CONSTRAINTS "true" plus
        // the name of the enable script it wrote under EXTRACTOR_DIR.
        Map<String, Object> v = run(p, "EnableDisableConstraintsCustomCodeAction");
        assertEquals("true", v.get("DISABLED_CONSTRAINTS"));
        assertFalse(enforced(v));

        // Feeding both values back makes the next run enable the constraints from that script.
        p.setProperty("DISABLED_CONSTRAINTS", "true");
        p.setProperty("CONSTRAINT_ENABLE_FILENAME", (String) v.get("CONSTRAINT_ENABLE_FILENAME"));
        v = run(p, "EnableDisableConstraintsCustomCodeAction");
        assertNull(v.get("CHANGE_CONSTRAINT_FAILED"));
        assertTrue(enforced(v));
    }

    @Test
    void aFailedActionEnablesTheConstraintsOnlyOnceTheyWereDisabled() throws Exception {
        Properties p = existing("ORACLE");
        p.setProperty("INSTALLATION_TYPE", "PATCH");
        p.setProperty("EXTRACTOR_DIR", dir.resolve("failed").toString());
        // The space in this path makes ValidateInstallationPathAction reject it with
        // INVALID_INSTALL_DIR "1".
        p.setProperty("USER_INSTALL_DIR", "/opt/my ilm");
        // Without the enable/disable action nothing is disabled, so DISABLED_CONSTRAINTS stays
        // null and the key stays enforced.
        Map<String, Object> v = run(p, "ConstraintManagementRequiredCustomCodeAction", "ValidateInstallationPathAction");
        assertEquals("1", v.get("INVALID_INSTALL_DIR"));
        assertNull(v.get("DISABLED_CONSTRAINTS"));
        assertTrue(enforced(v));

        // Here the constraints are disabled before validation fails. The key is still enforced
        // afterwards, so the failure path enables them again.
        v = run(p, "ConstraintManagementRequiredCustomCodeAction", "EnableDisableConstraintsCustomCodeAction",
                "ValidateInstallationPathAction");
        assertEquals("1", v.get("INVALID_INSTALL_DIR"));
        assertTrue(enforced(v));

        // the connection fails: flagged, and a silent run aborts
        p.setProperty("AM_UID", "NOBODY");
        p.setProperty("INSTALLER_UI", "SILENT");
        p.setProperty("INSTALLER_LAUNCH_DIR", dir.toString());
        HostRunner.Abort abort = assertThrows(HostRunner.Abort.class, () -> run(p, "EnableDisableConstraintsCustomCodeAction"));
        assertEquals(1, abort.variables.get("CHANGE_CONSTRAINT_FAILED"));
    }

    @Test
    void aConstraintScriptFailingPartWayRunsTheRestAndLogsTheFailure() throws Exception {
        Properties p = existing("ORACLE");
        p.setProperty("EXTRACTOR_DIR", dir.resolve("partway").toString());
        Map<String, Object> v = run(p, "EnableDisableConstraintsCustomCodeAction");
        String name = (String) v.get("CONSTRAINT_ENABLE_FILENAME");
        Path script = dir.resolve("partway/sql_scripts").resolve(name);
        // Puts a statement on a missing table first, ended by the script's own "--;--" separator,
        // ahead of the real enable statements.
        Files.writeString(script, "ALTER TABLE NO_SUCH_TABLE ENABLE CONSTRAINT NO_SUCH_FK\n--;--\n" + Files.readString(script));

        p.setProperty("DISABLED_CONSTRAINTS", "true");
        p.setProperty("CONSTRAINT_ENABLE_FILENAME", name);
        v = run(p, "EnableDisableConstraintsCustomCodeAction");
        assertNull(v.get("CHANGE_CONSTRAINT_FAILED"));
        assertTrue(enforced(v));
        // The log beside the script (.sql replaced by .log) lists the failure first, then a
        // success for the real constraint, and the flag stays null.
        String log = Files.readString(script.resolveSibling(name.replace(".sql", ".log")));
        assertTrue(log.startsWith("Execution Failed :: ALTER TABLE NO_SUCH_TABLE"), log);
        assertTrue(log.contains("Execution Success :: ALTER TABLE AMHOME.\"AM_USER_ROLES\" ENABLE CONSTRAINT"), log);
    }

    @Test
    void aConstraintPassCommitsOnTheConnectionAnAcceleratorImportLeftWithoutAutoCommit() throws Exception {
        Properties p = existing("DB2");
        p.setProperty("EXTRACTOR_DIR", dir.resolve("autocommit").toString());
        p.setProperty("ACCELERATOR_P_FAMILY", "SIEBEL");
        p.setProperty("SELECTED_PFVS", "7.8");
        String enforced = "SELECT ENFORCED FROM SYSCAT.TABCONST WHERE CONSTNAME = 'AM_USER_ROLES_FK1'";
        // On DB2 the accelerator import runs before the constraint pass in the same runner call;
        // SYSCAT.TABCONST then shows the key not enforced, "N".
        Map<String, Object> v = run(p, "ImportAcceleratorsCustomCodeAction", "EnableDisableConstraintsCustomCodeAction");
        assertEquals("N", query(v, enforced));

        p.setProperty("DISABLED_CONSTRAINTS", "true");
        p.setProperty("CONSTRAINT_ENABLE_FILENAME", (String) v.get("CONSTRAINT_ENABLE_FILENAME"));
        // The same pair with the enable values must leave ENFORCED at "Y", so the constraint pass
        // commits even though the import ran first.
        assertEquals("Y", query(run(p, "ImportAcceleratorsCustomCodeAction", "EnableDisableConstraintsCustomCodeAction"), enforced));
    }

    @Test
    void reEncryptSqlServerHomeDbPasswordStoresThePasswordUnderTheHomeKey() throws Exception {
        Properties p = existing("MICROSOFT_SQL_SERVER");
        Map<String, Object> v = created.get("MICROSOFT_SQL_SERVER");
        // Puts a value into attribute 7 that is not a valid encrypted password, so only the
        // action's rewrite can make the check below pass.
        execute(v, "UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = 'stale' WHERE REP_ID = 0 AND ATTR_ID = 7");
        assertNull(run(p, "ReEncryptSQLServerHomeDBPasswordAction").get("APPS_PWD_ENCRPT_ERROR"));
        Encryptor encryptor = new Encryptor();
        // Attribute 81 holds the home key encrypted under uid plus host ("AMHOME" + "localhost"),
        // and attribute 7 must decrypt with that key to amhome1.
        String key = encryptor.decrypt("AMHOME" + "localhost",
                query(v, "SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = 81"));
        assertEquals("amhome1", encryptor.decrypt(key,
                query(v, "SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = 7")));
    }

    @Test
    void theCachedConnectionsAreNotHandedToAnotherUserOrServer() throws Exception {
        existing("ORACLE");
        Map<String, String> home = CreateRepositoryJobsTest.args(created.get("ORACLE"), "AMHOME", "amhome1");
        home.put(InstallerConstants.SCHEMA, "AMHOME");
        Connection amhome = CreateJDBCConnection.getHomeConnection(home);
        // An equal copy of the arguments returns the same cached home connection, while another
        // user and password get a different one.
        assertSame(amhome, CreateJDBCConnection.getHomeConnection(new HashMap<>(home)));
        Map<String, String> system = new HashMap<>(home);
        system.put(InstallerConstants.UID, "system");
        system.put(InstallerConstants.PWD, "manager");
        assertNotSame(amhome, CreateJDBCConnection.getHomeConnection(system));

        Connection admin = CreateJDBCConnection.getAdminConnection(system);
        // Admin connections are cached the same way, and changing only the SID yields a new
        // connection.
        assertSame(admin, CreateJDBCConnection.getAdminConnection(new HashMap<>(system)));
        system.put(InstallerConstants.SID, "OTHER");
        assertNotSame(admin, CreateJDBCConnection.getAdminConnection(system));
    }

    @Test
    void massLoaderLoadsTheXmlFilesOfAFolderTree(@TempDir Path files) throws Exception {
        existing("ORACLE");
        Map<String, Object> v = created.get("ORACLE");
        String family = "<?xml version=\"1.0\"?>\n<tables>\n<table>\n<tnam>AM_PRODUCT_FAMILY</tnam>\n"
                + "<key_columns>PRODUCT_FAMILY_ID</key_columns>\n<cnam>PRODUCT_FAMILY_ID</cnam>\n<r><c>%d</c></r>\n</table>\n</tables>\n";
        Files.createDirectories(files.resolve("sub"));
        // 901 sits in a subfolder with a lower-case .xml name, 902 in an upper-case .XML file, and
        // 903 in a .txt file. The single "901" result means only the first is loaded.
        Files.writeString(files.resolve("sub/family.xml"), String.format(family, 901));
        Files.writeString(files.resolve("sub/family.XML"), String.format(family, 902));
        Files.writeString(files.resolve("family.txt"), String.format(family, 903));
        // An API text row whose value contains semicolons, checked below to be stored unchanged.
        Files.writeString(files.resolve("AM_META_API_TEXT.xml"), "<?xml version=\"1.0\"?>\n<tables>\n<table>\n"
                + "<tnam>AM_META_API_TEXT</tnam>\n<key_columns>META_API_TEXT_ID</key_columns>\n<cnam>META_API_TEXT_ID</cnam>\n"
                + "<cnam>API_TEXT</cnam>\n<r><c>901</c><c>begin null; end;</c></r>\n</table>\n</tables>\n");
        try (Connection c = CreateRepositoryJobsTest.home(v)) {
            MassLoader.loadFiles(files.toFile(), c, LogManager.getAMLogger());
            // Commits the loaded rows on this connection before the checks read them.
            c.commit();
        }
        assertEquals("901", query(v, "SELECT PRODUCT_FAMILY_ID FROM AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID > 900"));
        assertEquals("begin null; end;", query(v, "SELECT API_TEXT FROM AM_META_API_TEXT WHERE META_API_TEXT_ID = 901"));
    }
}
