/*
 * Drives the installer actions that work on an already installed folder, on one repository built
 * once before the tests by the create sequence. installation() fills a folder with custom and
 * shipped files the later jobs must keep, replace or drop. Each test copies that folder with copy,
 * builds variables with vars, and runs named action classes in order through run. It then checks
 * the variables the runner hands back, the files on disk, and repository rows read through query.
 * All tests share the static repo and its rows, chiefly the AM_WEB_MENUS row 2141 and
 * AM_PRODUCT_PATCHES, so a test that changes them sets them first or restores them in a finally
 * block.
 */
package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upgrade, patch and data-visualization jobs, run through the host runner on an installation
 * made once by the create sequence on the Oracle stand-in (release "ILM Engine 6.1.0"); each test
 * runs on its own copy of that installation folder.
 */
@ExtendWith(StandInStore.class)
class ExistingInstallationJobsTest {

    /**
     * Prefix that run puts before each short action name, so "ModifyODBCReg" becomes
     * "com.valmeto.installer.action.ModifyODBCReg".
     */
    static final String A = "com.valmeto.installer.action.";

    /**
     * Shared by every test in the class, so each test copies the installation under its own folder
     * name to keep the copies apart.
     */
    @TempDir
    static Path dir;

    /**
     * The folder the create sequence installed into; actions only ever run on copies of it, so it
     * stays as installation() left it.
     */
    static Path installed;

    /**
     * Variables the create sequence returned; query and menu use them to reach the one repository
     * every test works on.
     */
    static Map<String, Object> repo;

    @BeforeAll
    static void installation() throws Exception {
        // amhome.properties starts empty. Later tests read connection keys such as
        // amhome.connection.url from copies made after the sequence, so the sequence writes those
        // keys into this file.
        installed = dir.resolve("installed");
        write(installed, "webapp/WEB-INF/amhome.properties", "");
        // Port 5070, user AMHOME/amhome1 and release "ILM Engine 6.1.0" are the values later
        // assertions expect back, e.g. "From 'ILM Engine 6.1.0'   To  'ILM Engine 6.1.1'" in the
        // patch check.
        Properties p = vars(installed, "PC_REPO_DBTYPE=ORACLE", "AM_HOST=localhost", "AM_PORT=5070", "AM_SID=ORCL",
                "AM_UID=AMHOME", "AM_PWD=amhome1", "AM_SCHEMA=AMHOME", "ADMIN_UID=system", "ADMIN_PWD=manager",
                "DB_VERSION=11g", "HOME_PLATFORM_ID=14", "CREATE_TABLESPACES=1", "AM_D_TSPACE=AM_DATA",
                "AM_I_TSPACE=AM_INDEX", "AM_DATA_FILE_LOC=" + dir.resolve("data.dbf"), "AM_DATA_FILE_SIZE=100",
                "AM_IDX_FILE_LOC=" + dir.resolve("index.dbf"), "AM_IDX_FILE_SIZE=50", "INSTALLATION_TYPE=PRODUCT",
                "INSTALLATION_NAME=ILM Engine 6.1.0", "INSTALLATION_VERSION=6.1", "INSTALL_ARCHIVE=true");
        repo = run(p, CreateRepositoryJobsTest.SEQUENCE);
        // Old-installation state for the upgrade test: conf.properties with port 8080 must survive
        // the new 9090, custom.xsl must be kept while shipped.xsl is replaced, and staging must be
        // gone afterwards.
        write(installed, "conf.properties", "port=8080\n");
        write(installed, "webapp/xsl/custom.xsl", "<custom/>");
        write(installed, "webapp/xsl/shipped.xsl", "<old/>");
        // ODBC files whose Database entries say "old"; ModifyODBCReg is expected to rewrite the
        // .reg entry to the DSN name ARCH1.
        write(installed, "webapp/file_archive/odbc.ini", "[ARCH1]\nDatabase=old\n");
        write(installed, "webapp/file_archive/arch1.reg", "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\ARCH1]\n"
                + "\"Connection\"=\"ARCH1\"\n\"Database\"=\"old\"\n");
        write(installed, "webapp/file_archive/DM_INDEX/idx.ddl", "ddl");
        write(installed, "webapp/file_archive/staging/s.dat", "staged");
        write(installed, "webapp/tmp/t.txt", "tmp");
        write(installed, "webapp/WEB-INF/lib/zz_driver.jar", "custom driver");
    }

    /**
     * Creates missing parent folders and returns the written file, so callers can take getParent()
     * to get a fresh folder, as the rejection test does.
     */
    static Path write(Path root, String file, String text) throws Exception {
        Path f = root.resolve(file);
        Files.createDirectories(f.getParent());
        return Files.writeString(f, text);
    }

    /**
     * The two fixed variables are set before load, so a "USER_INSTALL_DIR=..." or
     * "INSTALLER_LAUNCH_DIR=..." in more would replace them. Each extra string is one "KEY=VALUE"
     * line of a properties text, which means a value may itself contain '='.
     */
    static Properties vars(Path install, String... more) throws Exception {
        Properties p = new Properties();
        p.setProperty("INSTALLER_LAUNCH_DIR", Paths.get("src/main/launch").toAbsolutePath().toString());
        p.setProperty("USER_INSTALL_DIR", install.toString());
        p.load(new StringReader(String.join("\n", more)));
        return p;
    }

    /**
     * Maps each short name to its full class name, then returns the variables HostRunner.run
     * leaves after running the classes in the given order.
     */
    static Map<String, Object> run(Properties vars, String... actions) throws Exception {
        String[] classes = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            classes[i] = A + actions[i];
        }
        return HostRunner.run(vars, classes);
    }

    /** A copy of the installation the create sequence left. */
    static Path copy(String name) throws Exception {
        // copyDirectory copies into the target, so each test passes a name no other test uses.
        Path install = dir.resolve(name);
        FileUtils.copyDirectory(installed.toFile(), install.toFile());
        return install;
    }

    static String query(String sql) throws Exception {
        // Reads through CreateRepositoryJobsTest.query with the create sequence's variables, so
        // every query hits the shared repository.
        return CreateRepositoryJobsTest.query(repo, sql);
    }

    static void menu(String enabled) throws Exception {
        // Sets the enabled flag of menu 2141 directly. Tests set it to "N" before actions that
        // should turn it to "Y", so a value an earlier test left behind cannot make the check
        // pass.
        UpgradeRepositoryActionTest.execute(repo, "UPDATE AM_WEB_MENUS SET ENABLED_FLAG = '" + enabled + "' WHERE MENU_ID = 2141");
    }

    static String profileOption() throws Exception {
        // Description of profile option 4, which the pre- and post-step scripts set to texts such
        // as "Patch pre-step".
        return query("SELECT PROFILE_OPTION_DESC FROM AM_PROFILE_OPTION_VALUES WHERE PROFILE_OPTION_ID = 4");
    }

    @Test
    void validateOldInstallationFolderPublishesTheRepository() throws Exception {
        // With the menu disabled, validation must not flag a Data Visualization patch, which the
        // assertNull below checks.
        menu("N");
        Properties p = vars(copy("validate"), "INSTALLATION_TYPE=PATCH", "INSTALLATION_NAME=ILM Engine 6.1.1",
                "INSTALLATION_VERSION=6.1.1");
        Map<String, Object> v = run(p, "ValidateOldInstallationFolderCustomCodeAction");
        // Values are read back from the old folder: credentials, schema, database type and
        // platform id come from the installation, and the URL carries port 5070.
        assertEquals("0", v.get("INVALID_INSTALL_DIR"));
        assertEquals("AMHOME,amhome1,AMHOME,ORACLE,14", String.join(",", (String) v.get("AM_UID"), (String) v.get("AM_PWD"),
                (String) v.get("AM_SCHEMA"), (String) v.get("PC_REPO_DBTYPE"), (String) v.get("HOME_PLATFORM_ID")));
        assertTrue(v.get("JDBC_URL").toString().contains("(PORT=5070)"), (String) v.get("JDBC_URL"));
        assertEquals("From 'ILM Engine 6.1.0'   To  'ILM Engine 6.1.1'", v.get("PRODUCTS_TO_BE_INSTALLED"));
        assertNull(v.get("DATA_VISUALIZATION_PATCH"));
        // a patch on a repository whose Data Visualization menu is enabled
        menu("Y");
        // The same patch variables, with only the menu flag changed, now yield the Integer 1
        // rather than a string.
        assertEquals(1, run(p, "ValidateOldInstallationFolderCustomCodeAction").get("DATA_VISUALIZATION_PATCH"));
    }

    @Test
    void registerProductPatchWithoutTheDatabaseTypeTakesItFromTheDriverClass() throws Exception {
        Properties p = vars(copy("register"), "INSTALLATION_TYPE=PATCH", "INSTALLATION_NAME=ILM Engine 6.1.1",
                "INSTALLATION_VERSION=6.1.1");
        Properties published = new Properties();
        // Copies every published variable as a string into a new set, then drops the database
        // type, so registration has to work without PC_REPO_DBTYPE.
        run(p, "ValidateOldInstallationFolderCustomCodeAction").forEach((k, v) -> published.setProperty(k, v.toString()));
        published.remove("PC_REPO_DBTYPE");
        CreateJDBCConnection.homeConnection.close(); // no cached connection, as in a run of its own
        try {
            // The finally block deletes the registered row, so later tests still see only "ILM
            // Engine 6.1.0" in AM_PRODUCT_PATCHES.
            assertNull(run(published, "RegisterProductPatchCustomCodeAction").get("PRODUCT_PATCH_REGISTRATION_FAILED"));
            assertEquals("1", query("SELECT COUNT(*) FROM AM_PRODUCT_PATCHES WHERE PATCH_NUMBER = 'ILM Engine 6.1.1'"));
        } finally {
            UpgradeRepositoryActionTest.execute(repo, "DELETE FROM AM_PRODUCT_PATCHES WHERE PATCH_NUMBER = 'ILM Engine 6.1.1'");
        }
    }

    @Test
    void patchRegistrationAfterValidateOldInstallationFolderUsesItsConnection() throws Exception {
        // the patch's own actions name no server: they run on the repository the folder names, also after
        // PatchPostStep closed that connection (Data Visualization installed)
        Path install = copy("patch-register");
        // An existing webapp/jasper folder is what makes this installation count as having Data
        // Visualization installed.
        Files.createDirectories(install.resolve("webapp/jasper"));
        Properties p = vars(install, "INSTALLATION_TYPE=PATCH", "INSTALLATION_NAME=ILM Engine 6.1.2",
                "INSTALLATION_VERSION=6.1.2");
        try {
            // All four actions run in one runner call, so the later ones see the variables
            // validation published. Status "C" shows that UpdateProductPatch reached the row after
            // PatchPostStep.
            Map<String, Object> v = run(p, "ValidateOldInstallationFolderCustomCodeAction",
                    "RegisterProductPatchCustomCodeAction", "PatchPostStepCustomCodeAction", "UpdateProductPatchCustomCodeAction");
            assertNull(v.get("PRODUCT_PATCH_REGISTRATION_FAILED"));
            assertNull(v.get("UPDATE_PRODUCT_PATCH_FAILED"));
            assertEquals("C", query("SELECT PATCH_STATUS_FLAG FROM AM_PRODUCT_PATCHES WHERE PATCH_NUMBER = 'ILM Engine 6.1.2'"));
        } finally {
            UpgradeRepositoryActionTest.execute(repo, "DELETE FROM AM_PRODUCT_PATCHES WHERE PATCH_NUMBER = 'ILM Engine 6.1.2'");
        }
    }

    @Test
    void validateOldInstallationFolderRejectsOtherFoldersAndFindsFasAndFasa() throws Exception {
        // A folder holding only readme.txt must be refused with INVALID_INSTALL_DIR "1" and the
        // exact spaced message below.
        Path other = write(dir, "other/readme.txt", "not an installation").getParent();
        Map<String, Object> v = run(vars(other, "INSTALLATION_TYPE=PATCH"), "ValidateOldInstallationFolderCustomCodeAction");
        assertEquals("1", v.get("INVALID_INSTALL_DIR"));
        assertEquals(" Install Directory is  not valid  ", v.get("INVALID_INSTALL_DIR_MSG"));

        // configurations.properties plus webapp/WEB-INF, under a product upgrade, is expected to
        // select the FASA upgrade option.
        Path fasa = write(dir, "fasa/configurations.properties", "").getParent();
        Files.createDirectories(fasa.resolve("webapp/WEB-INF"));
        v = run(vars(fasa, "INSTALLATION_TYPE=PRODUCT", "UPGRADE=1"), "ValidateOldInstallationFolderCustomCodeAction");
        assertEquals("1", v.get("UPGRADE_FASA_OPTION"));

        // the release installed again, archive mode not yet subset
        v = run(vars(copy("fas"), "INSTALLATION_TYPE=PRODUCT", "INSTALLATION_NAME=ILM Engine 6.1.0",
                "INSTALLATION_VERSION=6.1"), "ValidateOldInstallationFolderCustomCodeAction");
        // Reinstalling the same release name and version over a copy selects the FAS option and
        // keeps the folder valid.
        assertEquals("1,0", v.get("UPGRADE_FAS_OPTION") + "," + v.get("INVALID_INSTALL_DIR"));
    }

    @Test
    void dataVisualizationSelectionNeedsEngine535() throws Exception {
        // A new product install on the copy; the selection reads the repository from the folder
        // and publishes PC_REPO_DBTYPE as "Oracle", not "ORACLE".
        Properties p = vars(copy("selection"), "INSTALLATION_TYPE=PRODUCT", "NEW_INSTALL=1");
        Map<String, Object> v = run(p, "DataVisualizationSelectionCustomCodeAction");
        assertEquals("0", v.get("INVALID_INSTALL"));
        assertEquals("localhost,5070,ORCL,Oracle,amhome1", String.join(",", (String) v.get("AM_HOST"),
                (String) v.get("AM_PORT"), (String) v.get("AM_SID"), (String) v.get("PC_REPO_DBTYPE"), (String) v.get("AM_PWD")));
        // No WHERE clause, so every patch row is renamed. The finally block sets every row back to
        // 6.1.0, which holds because other tests delete the rows they add.
        UpgradeRepositoryActionTest.execute(repo, "UPDATE AM_PRODUCT_PATCHES SET PATCH_NUMBER = 'ILM Engine 5.3.4'");
        try {
            v = run(p, "DataVisualizationSelectionCustomCodeAction");
        } finally {
            UpgradeRepositoryActionTest.execute(repo, "UPDATE AM_PRODUCT_PATCHES SET PATCH_NUMBER = 'ILM Engine 6.1.0'");
        }
        // Once the repository reports 5.3.4, the selection is refused with a message naming 5.3.5
        // as the required release.
        assertEquals("1", v.get("INVALID_INSTALL"));
        assertTrue(v.get("INVALID_INSTALL_MSG").toString().startsWith("DataVisualization requires ILM Engine 5.3.5"));
    }

    @Test
    void patchPreStepRunsItsScripts() throws Exception {
        Map<String, Object> v = run(vars(copy("patchpre"), "INSTALLATION_TYPE=PATCH"),
                "ValidateOldInstallationFolderCustomCodeAction", "PatchPreStepCustomCodeAction");
        assertNull(v.get("PATCH_PRE_STEP_FAILED"));
        assertEquals("Patch pre-step", profileOption());
    }

    @Test
    void patchPostStepRunsItsScriptsAndEnablesDataVisualization() throws Exception {
        Path install = copy("patchpost");
        Files.createDirectories(install.resolve("webapp/jasper"));
        menu("N");
        Map<String, Object> v = run(vars(install, "INSTALLATION_TYPE=PATCH"),
                "ValidateOldInstallationFolderCustomCodeAction", "PatchPostStepCustomCodeAction");
        assertNull(v.get("PATCH_POST_STEP_FAILED"));
        assertEquals("Patch post-step", profileOption());
        assertEquals("Y", query("SELECT ENABLED_FLAG FROM AM_WEB_MENUS WHERE MENU_ID = 2141"));
    }

    @Test
    void upgradePreStepRunsItsScriptsAndXml() throws Exception {
        // UPGRADE=1 on a product install runs the upgrade pre-step. Besides the script's
        // description of option 4, option 5 must read "presteps", which the test name ties to the
        // step's XML.
        Map<String, Object> v = run(vars(copy("upgradepre"), "INSTALLATION_TYPE=PRODUCT", "UPGRADE=1"),
                "ValidateOldInstallationFolderCustomCodeAction", "UpgradePreStepCustomCodeAction");
        assertNull(v.get("UPGRADE_PRE_STEP_FAILED"));
        assertEquals("Upgrade pre-step", profileOption());
        assertEquals("presteps", query("SELECT PROFILE_OPTION_VALUE FROM AM_PROFILE_OPTION_VALUES WHERE PROFILE_OPTION_ID = 5"));
    }

    @Test
    void upgradePostStepBringsTheOldInstallationOver() throws Exception {
        Path install = copy("upgradepost");
        // an older amhome.properties, without schema and validation query
        Path amhome = install.resolve("webapp/WEB-INF/amhome.properties");
        // Removes the schemaname and validate.sql lines in multiline mode. The post-step must then
        // rebuild them from the repository, checked at the end as "AMHOME" and "SELECT COUNT(*)
        // FROM AMHOME.AM_PRODUCTS".
        Files.writeString(amhome, Files.readString(amhome).replaceAll("(?m)^amhome.connection.(schemaname|validate.sql)=.*$", ""));
        Map<String, Object> v = run(vars(install, "INSTALLATION_TYPE=PRODUCT", "INSTALLATION_NAME=ILM Engine 6.2.0",
                "INSTALLATION_VERSION=6.2", "UPGRADE=1"), "ValidateOldInstallationFolderCustomCodeAction",
                "ReadPropertiesAndRenameFolderCustomCodeAction");
        // ReadPropertiesAndRenameFolder published BACKUP_DIR, and the old amhome.properties must
        // be there, since the post-step restores files from it.
        Path backup = Paths.get((String) v.get("BACKUP_DIR"));
        assertTrue(Files.exists(backup.resolve("webapp/WEB-INF/amhome.properties")));
        // the new release's files
        write(install, "webapp/xsl/shipped.xsl", "<new/>");
        Files.createDirectories(install.resolve("webapp/file_archive"));
        write(install, "conf.properties", "port=9090\n");
        write(install, "optional/loadSearchOptions.sh", "#!/bin/sh\necho loaded > loaded.txt\n");
        Properties p = new Properties();
        // Runner values can be non-strings such as Integer 1, so String.valueOf turns each one
        // into a property for the separate post-step run.
        v.forEach((name, value) -> p.setProperty(name, String.valueOf(value)));
        v = run(p, "UpgradePostStepCustomCodeAction");

        assertNull(v.get("UPGRADE_POST_STEP_FAILED"));
        assertEquals("Upgrade post-step", profileOption());
        assertEquals("poststeps", query("SELECT PROFILE_OPTION_VALUE FROM AM_PROFILE_OPTION_VALUES WHERE PROFILE_OPTION_ID = 6"));
        // Custom files, index DDL, tmp files and the custom driver jar come back from the old
        // installation. loaded.txt in optional shows the script ran with that folder as its
        // working directory.
        for (String f : new String[] { "webapp/xsl/custom.xsl", "webapp/file_archive/DM_INDEX/idx.ddl", "webapp/tmp/t.txt",
                "webapp/WEB-INF/lib/zz_driver.jar", "optional/loaded.txt" }) {
            assertTrue(Files.exists(install.resolve(f)), f);
        }
        assertFalse(Files.exists(install.resolve("webapp/file_archive/staging")));
        assertEquals("<new/>", Files.readString(install.resolve("webapp/xsl/shipped.xsl")));
        // the copy list: amhome.properties (its first entry) and conf.properties
        assertEquals("port=8080\n", Files.readString(install.resolve("conf.properties")));
        Properties rewritten = new Properties();
        rewritten.load(new StringReader(Files.readString(amhome)));
        assertEquals("AMHOME", rewritten.getProperty("amhome.connection.schemaname"));
        assertEquals("SELECT COUNT(*) FROM AMHOME.AM_PRODUCTS", rewritten.getProperty("amhome.connection.validate.sql"));
        // The rewritten password is stored encrypted and must decrypt to amhome1.
        assertEquals("amhome1", StringEncryptor.decrypt(rewritten.getProperty("amhome.connection.password")));
    }

    @Test
    void modifyOdbcRegRewritesTheRegFilesAndSkipsAMissingFolder() throws Exception {
        Path install = copy("odbcreg");
        // importing the files needs Windows' cmd.exe and regedit.exe; the rewrite before it runs anywhere
        run(vars(install, "UPGRADE=1"), "ModifyODBCReg");
        Path archive = install.resolve("webapp/file_archive");
        assertTrue(Files.readString(archive.resolve("arch1.reg")).contains("\"Database\"=\"ARCH1\""));
        // registry.bat holds exactly one regedit /s command naming the rewritten .reg file.
        assertEquals("regedit.exe /s \"" + archive.resolve("arch1.reg") + "\"", Files.readString(archive.resolve("registry.bat")));

        // The "other" folder has no webapp/file_archive, and the action must skip it without
        // setting MODIFY_INI_FAILED.
        Map<String, Object> v = run(vars(dir.resolve("other"), "UPGRADE=1"), "ModifyODBCReg");
        assertNull(v.get("MODIFY_INI_FAILED"));
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void dataVisualizationCustomizationInstallsTheReportServer() throws Exception {
        Path install = copy("jasper");
        Path temp = dir.resolve("jaspertemp");
        Path bundle = temp.resolve("DataVisualization");
        Path buildomatic = bundle.resolve("jasperreports-server-4.2.1-bin/buildomatic");
        // The sample settings say jboss and host "somewhere". The action must write
        // default_master.properties with tomcat6, the repository's host and port, and the install
        // folder as appServerDir.
        write(buildomatic, "sample_conf/oracle_master.properties", "appServerType=jboss\ndbHost=somewhere\n");
        // the bundle's installer: deploys the web application where the settings say, with them, and reports
        // 128 KB on its error stream
        write(buildomatic, "js-install.sh", "head -c 131072 /dev/zero | tr '\\0' x >&2\n"
                + "app=$(sed -n 's/^appServerDir=//p' \"$2/default_master.properties\")/webapp/jasper\n"
                + "mkdir -p \"$app/WEB-INF\"\ncp \"$2/default_master.properties\" \"$app/WEB-INF\"\necho \"$@\" > \"$app/called.txt\"\n");
        // Files the action is expected to lay over the deployed application; login.jsp and
        // index.htm are checked in webapp/jasper afterwards.
        for (String f : new String[] { "WEB-INF/decorators/main.jsp", "WEB-INF/bundles/messages.properties",
                "WEB-INF/jsp/modules/heartbeat/heartbeat.jsp", "WEB-INF/jsp/modules/login/login.jsp",
                "WEB-INF/applicationContext.xml", "scripts/menu.js", "index.htm" }) {
            write(bundle, f, f);
        }
        menu("N");
        Properties p = vars(install, "INSTALLATION_TYPE=PRODUCT", "NEW_INSTALL=1", "TEMP_DIR=" + temp);
        run(p, "DataVisualizationSelectionCustomCodeAction", "DataVisualizationCustomizationCustomCodeAction");

        Path app = install.resolve("webapp/jasper");
        assertEquals("minimal " + buildomatic + "\n", Files.readString(app.resolve("called.txt")));
        Properties master = new Properties();
        master.load(new StringReader(Files.readString(app.resolve("WEB-INF/default_master.properties"))));
        assertEquals("localhost,5070,ORCL,AMHOME,amhome1,tomcat6," + install, String.join(",", master.getProperty("dbHost"),
                master.getProperty("dbPort"), master.getProperty("sid"), master.getProperty("dbUsername"),
                master.getProperty("dbPassword"), master.getProperty("appServerType"), master.getProperty("appServerDir")));
        assertTrue(Files.exists(app.resolve("WEB-INF/jsp/modules/login/login.jsp")) && Files.exists(app.resolve("index.htm")));
        Properties amhome = new Properties();
        amhome.load(new StringReader(Files.readString(install.resolve("webapp/WEB-INF/amhome.properties"))));
        assertEquals("AMHOME,amhome1,oracle.jdbc.driver.OracleDriver", String.join(",", amhome.getProperty(
                "amhome.jasper.connection.username"), amhome.getProperty("amhome.jasper.connection.password"),
                amhome.getProperty("amhome.jasper.connection.driver_class")));
        // The report server's connection URL must equal the main amhome.connection.url, and the
        // unpacked bundle is removed afterwards.
        assertEquals(amhome.getProperty("amhome.connection.url"), amhome.getProperty("amhome.jasper.connection.url"));
        assertEquals("Y", query("SELECT ENABLED_FLAG FROM AM_WEB_MENUS WHERE MENU_ID = 2141"));
        assertFalse(Files.exists(bundle));

        // without amhome.properties the failure is logged, not thrown
        p.setProperty("USER_INSTALL_DIR", dir.resolve("other").toString());
        p.setProperty("PC_REPO_DBTYPE", "Oracle");
        run(p, "DataVisualizationCustomizationCustomCodeAction");
    }

    @Test
    void jReportInstallConfiguresTheVisualizationApplication() throws Exception {
        Path install = copy("jreport");
        // Jar names are built from InstallerConstants prefixes plus a version suffix, e.g. the
        // gson prefix plus "2.2.jar". Each must be copied into the visualization application's lib
        // together with nucleus-6.1.jar from install/lib.
        String[] jars = { InstallerConstants.ORACLE_JDBC_DRIVER_FILENAME + "11.jar", InstallerConstants.gsonJarFileName + "2.2.jar",
            InstallerConstants.ilmVisualizationJar + "6.1.jar" };
        for (String jar : jars) {
            write(install, "webapp/WEB-INF/lib/" + jar, jar);
        }
        write(install, "lib/nucleus-6.1.jar", "nucleus");
        Path webXml = write(install, "webapp/visualization/WEB-INF/web.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC"
                + " \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
                + "<web-app><display-name>visualization</display-name></web-app>\n");
        Path lib = Files.createDirectories(install.resolve("webapp/visualization/WEB-INF/lib"));
        menu("N");
        Map<String, Object> v = run(vars(install, "INSTALLATION_TYPE=PRODUCT", "NEW_INSTALL=1"),
                "DataVisualizationSelectionCustomCodeAction", "JReportInstallCustomCodeAction");

        assertNull(v.get("DATA_VISUALIZATION_FAILED"));
        for (String jar : jars) {
            assertTrue(Files.exists(lib.resolve(jar)), jar);
        }
        assertTrue(Files.exists(lib.resolve("nucleus-6.1.jar")));
        String xml = Files.readString(webXml);
        for (String name : new String[] { "systemtables", "realmtables", "profiling" }) {
            assertTrue(xml.contains("<env-entry-name>jreport.datasource." + name + "</env-entry-name>"), xml);
        }
        assertTrue(xml.contains("<env-entry-value>jdbc://AMHOME:amhome1@" + v.get("JDBC_URL")
                + " #driver=oracle.jdbc.driver.OracleDriver</env-entry-value>"), xml);
        assertEquals("Y", query("SELECT ENABLED_FLAG FROM AM_WEB_MENUS WHERE MENU_ID = 2141"));
    }
}
