/*
 * Runs the installer actions that need no database, one or a few per host run, and checks the
 * variables each leaves behind. Each test builds NAME=value text, and run() turns it into
 * Properties, qualifies the short action names and hands both to HostRunner.run, which returns the
 * resulting variables. File-based tests first lay out folders and files under the per-test
 * temporary directory via dir(). Expected texts come either from literals or from the locale
 * bundle read by text().
 */
package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installer actions that need no database, each run through the host runner. */
class InstallerActionsTest {

    /**
     * JUnit injects a fresh temporary directory into this instance field for each test method, so
     * files made by one test are never seen by another.
     */
    @TempDir
    Path tmp;

    /** Runs the actions (short names) on the variables given as NAME=value pairs. */
    private static Map<String, Object> run(String vars, String... actions) throws Exception {
        // Properties.load splits each line at its first '=', so a value such as "/opt/my ilm"
        // keeps its inner blank and only the leading blanks of the value are dropped.
        Properties p = new Properties();
        p.load(new java.io.StringReader(vars));
        // The caller's varargs array is rewritten in place, prefixing each short name with this
        // package, so the host receives fully qualified class names.
        for (int i = 0; i < actions.length; i++) {
            actions[i] = "com.valmeto.installer.action." + actions[i];
        }
        return HostRunner.run(p, actions);
    }

    /**
     * createDirectories also makes missing parents and does not fail when the folder already
     * exists, so nested names like "ilm/webapp/WEB-INF" work in one call.
     */
    private String dir(String name) throws IOException {
        return Files.createDirectories(tmp.resolve(name)).toString();
    }

    /**
     * The locale bundle is reloaded from the classpath on every call, so expected prompts follow
     * the resource file rather than literals in the test.
     */
    private static String text(String key) throws IOException {
        Properties locale = new Properties();
        try (InputStream in = InstallerActionsTest.class.getResourceAsStream("/com/valmeto/installer/locale.properties")) {
            locale.load(in);
        }
        return locale.getProperty(key);
    }

    @Test
    void startUpVariablesAndFolderPrompt() throws Exception {
        // An empty LicenseAgreement.html in the launch folder is enough for the assertion below
        // that expects INCLUDE_LICENSE_AGREEMENT to be the Integer 1.
        Files.createFile(Path.of(dir("launch"), "LicenseAgreement.html"));
        String base = "EXTRACTOR_DIR=" + dir("ext") + "\nINSTALL_LOG_NAME=install.log\nUSER_INSTALL_DIR=/opt/ilm\nINSTALLER_LAUNCH_DIR=" + tmp.resolve("launch") + "\n";
        // Both actions share one host run, so the prompt action sees the variables set by the
        // loading action that runs before it.
        Map<String, Object> v = run(base + "FASA=1", "LoadIAVariablesCustomCodeAction", "InstallFolderLocationPromptCustomCodeAction");
        assertEquals(text("ChooseInstallFolderPanel.HelpTitle"), v.get("INSTALL_FOLDER_HELP_TITLE"));
        assertEquals(text("FileArchiveService.Name"), v.get("FASA_PRODUCT_NAME"));
        assertEquals("/opt/ilm", v.get("INSTALL_LOG_DESTINATION"));
        assertEquals("0", v.get("DATA_VISUALIZATION"));
        assertEquals(1, v.get("INCLUDE_LICENSE_AGREEMENT"));
        assertEquals(text("ChooseInstallFolder.NewInstallPrompt"), v.get("INSTALL_FODLER_PROMPT"));
        // A second run with only the prompt action and NEW_INSTALL=0 must switch the prompt to the
        // existing-location text.
        v = run(base + "NEW_INSTALL=0", "InstallFolderLocationPromptCustomCodeAction");
        assertEquals(text("ChooseInstallFolder.ExistingLocationPrompt"), v.get("INSTALL_FODLER_PROMPT"));
    }

    @Test
    void constraintManagementIsRequiredUnlessProductInstall() throws Exception {
        String action = "ConstraintManagementRequiredCustomCodeAction";
        // A plain product install leaves the variable unset (null), not "false"; an upgrade of a
        // product or any patch sets it to "true".
        assertNull(run("INSTALLATION_TYPE=PRODUCT", action).get("CONSTRAINT_MANAGEMENT_REQ"));
        assertEquals("true", run("INSTALLATION_TYPE=PRODUCT\nUPGRADE=1", action).get("CONSTRAINT_MANAGEMENT_REQ"));
        assertEquals("true", run("INSTALLATION_TYPE=PATCH", action).get("CONSTRAINT_MANAGEMENT_REQ"));
    }

    @Test
    void installPathWithSpaceIsRejectedAndSilentRunAborts() throws Exception {
        String action = "ValidateInstallationPathAction";
        // A path without blanks gives "0" and one with a blank gives "1".
        assertEquals("0", run("USER_INSTALL_DIR=/opt/ilm", action).get("INVALID_INSTALL_DIR"));
        assertEquals("1", run("USER_INSTALL_DIR=/opt/my ilm", action).get("INVALID_INSTALL_DIR"));
        // In silent mode the same bad path stops the run with HostRunner.Abort carrying exit code
        // 1 and leaves a silentinstaller.failed marker in the launch folder.
        HostRunner.Abort abort = assertThrows(HostRunner.Abort.class, () -> run(
                "USER_INSTALL_DIR=/opt/my ilm\nINSTALLER_UI=SILENT\nINSTALLER_LAUNCH_DIR=" + tmp, action));
        assertEquals(1, abort.code);
        assertTrue(Files.exists(tmp.resolve("silentinstaller.failed")));
    }

    @Test
    void fasaFolderMustBeEmpty() throws Exception {
        String action = "ValidateFASAInstallationFolderCustomCodeAction";
        // An empty existing folder is accepted; once it holds a file it is refused with "1".
        assertEquals("0", run("USER_INSTALL_DIR=" + dir("empty"), action).get("INVALID_FASA_INSTALL_DIR"));
        Files.createFile(tmp.resolve("empty/file"));
        assertEquals("1", run("USER_INSTALL_DIR=" + tmp.resolve("empty"), action).get("INVALID_FASA_INSTALL_DIR"));
        // a file where the folder should be
        assertEquals("1", run("USER_INSTALL_DIR=" + tmp.resolve("empty/file"), action).get("INVALID_FASA_INSTALL_DIR"));
    }

    @Test
    void fileArchiveLoaderNeedsFasaUpgrade() throws Exception {
        String action = "ValidateUserInputForFileArchiveLoader";
        // With UPGRADE_FASA=1 the action leaves INVALID_INSTALL_DIR unset.
        assertNull(run("UPGRADE_FASA=1", action).get("INVALID_INSTALL_DIR"));
        Map<String, Object> v = run("UPGRADE_FASA=0\nINSTALLATION_NAME=P7", action);
        assertEquals("2", v.get("INVALID_INSTALL_DIR"));
        // The message is compared exactly, including the doubled blanks around "already
        // installed".
        assertEquals("P7  already installed  exiting....", v.get("INVALID_INSTALL_DIR_MSG"));
    }

    @Test
    void acceleratorMustBeLicensed() throws Exception {
        String action = "ValidateAcceleratorsLicenceCustomCodeAction";
        // The licensed list is split on ", "; the entry ILM_ACC_ARCHIVE_SAP covers family SAP, and
        // the flag is compared with the Integer 0, so a String "0" would fail this check.
        Map<String, Object> v = run("ILM_ACCELERATORS=ACCELERATOR_SIEBEL, ILM_ACC_ARCHIVE_SAP\nACCELERATOR_P_FAMILY=SAP\nACCELERATOR_P_FAMILY_DISPLAY_NAME=SAP ERP", action);
        assertEquals(0, v.get("INCOMPATIBLE_ACCELERTOR_LICENSE"));
        assertEquals(" Accelerators for SAP ERP", v.get("PRODUCTS_TO_BE_INSTALLED"));
        // a PeopleSoft licence covers every PeopleSoft family
        v = run("ILM_ACCELERATORS=ACCELERATOR_PEOPLESOFT\nACCELERATOR_P_FAMILY=PEOPLESOFT_HRMS", action);
        assertEquals(0, v.get("INCOMPATIBLE_ACCELERTOR_LICENSE"));
        // Without a display name the family name itself is used, and here the text is checked
        // under PRODUCTS_GOT_INSTALLED.
        assertEquals(" Accelerators for PEOPLESOFT_HRMS", v.get("PRODUCTS_GOT_INSTALLED"));
        // a single PeopleSoft family licence does not
        v = run("ILM_ACCELERATORS=ILM_ACC_ARCHIVE_PSFT_HRMS\nACCELERATOR_P_FAMILY=PEOPLESOFT_FSCM", action);
        // A mismatch sets the flag to 1 and leaves PRODUCTS_TO_BE_INSTALLED unset.
        assertEquals(1, v.get("INCOMPATIBLE_ACCELERTOR_LICENSE"));
        assertNull(v.get("PRODUCTS_TO_BE_INSTALLED"));
    }

    @Test
    void installFolderIsMovedToBackup() throws Exception {
        dir("ilm/webapp/WEB-INF");
        String install = tmp.resolve("ilm").toString();
        // The install folder is kept but its contents are moved into the folder named by
        // BACKUP_DIR, as the two checks that follow show.
        Map<String, Object> v = run("USER_INSTALL_DIR=" + install, "ReadPropertiesAndRenameFolderCustomCodeAction");
        assertEquals("0", v.get("ERROR_RENAMING_INSTALL_DIR"));
        // The relative path starts with the platform separator, so the expectation is built from
        // File.separator rather than "/".
        assertEquals(File.separator + "webapp" + File.separator + "WEB-INF", v.get("WEB_INF_RELATIVE_PATH"));
        assertTrue(new File(v.get("BACKUP_DIR") + "/webapp/WEB-INF").isDirectory());
        assertEquals(0, new File(install).list().length);
        // an empty folder is refused
        assertEquals("1", run("USER_INSTALL_DIR=" + install, "ReadPropertiesAndRenameFolderCustomCodeAction").get("INVALID_INSTALL_DIR"));
    }

    @Test
    void archiveModeSetToSubset() throws Exception {
        String action = "ConfigureSubsetForNonOracleSourceCustomCodeAction";
        // conf.properties lacks informia.archiveMode while the .default file has it as "archive";
        // after the run both must read "subset", so the key is both added and replaced.
        Files.writeString(Path.of(dir("ilm"), "conf.properties"), "a=1\n");
        Files.writeString(tmp.resolve("ilm/conf.properties.default"), "informia.archiveMode=archive\n");
        // On success the failure flag stays unset (null).
        assertNull(run("USER_INSTALL_DIR=" + tmp.resolve("ilm"), action).get("ARCHIVE_AS_SUBSET_NOT_CONFIGURED"));
        for (String name : new String[] {"conf.properties", "conf.properties.default"}) {
            Properties conf = new Properties();
            try (FileReader r = new FileReader(tmp.resolve("ilm").resolve(name).toFile())) {
                conf.load(r);
            }
            assertEquals("subset", conf.getProperty("informia.archiveMode"));
        }
        // an unreadable conf.properties: the flag and its message
        Files.createDirectories(tmp.resolve("bad/conf.properties"));
        Map<String, Object> v = run("USER_INSTALL_DIR=" + tmp.resolve("bad"), action);
        // The flag is the Integer 1, and the message is compared exactly.
        assertEquals(1, v.get("ARCHIVE_AS_SUBSET_NOT_CONFIGURED"));
        assertEquals("Could not configure Subset for Non oracle source", v.get("ARCHIVE_AS_SUBSET_NOT_CONFIGURED_MSG"));
    }

    @Test
    void odbcDatabasesRenamedOnUpgrade() throws Exception {
        Path ini = Path.of(dir("ilm/webapp/file_archive"), "odbc.ini");
        String original = "[src1]\nDriver=/lib/x.so\nDatabase=old\n[src2]\nDatabase=old\n";
        Files.writeString(ini, original);
        String vars = "USER_INSTALL_DIR=" + tmp.resolve("ilm");
        // With UPGRADE=0 the file must stay byte for byte as written.
        run(vars + "\nUPGRADE=0", "ModifyIniFile");
        assertEquals(original, Files.readString(ini));
        // With UPGRADE=1 each section's Database value becomes the section name, and lines are
        // written back as "key = value", so even the untouched Driver line changes form.
        run(vars + "\nUPGRADE=1", "ModifyIniFile");
        String ini4 = Files.readString(ini);
        // The file content is the assertion message, so a failure shows what was written.
        assertTrue(ini4.contains("Database = src1") && ini4.contains("Database = src2") && ini4.contains("Driver = /lib/x.so"), ini4);
    }

    @Test
    void helpCopiedIntoWebapp() throws Exception {
        Files.writeString(Path.of(dir("launch/help/en"), "index.htm"), "help");
        // The ilm folder is not made beforehand; the action must create webapp/help/en under it
        // while copying.
        run("INSTALLER_LAUNCH_DIR=" + tmp.resolve("launch") + "\nUSER_INSTALL_DIR=" + tmp.resolve("ilm"), "RunAdditionalStepCustomCodeAction");
        assertEquals("help", Files.readString(tmp.resolve("ilm/webapp/help/en/index.htm")));
    }

    @Test
    void manifestReadInGuiAndConsole() throws Exception {
        // The second PFV has blanks around it and must come out trimmed in the comma-joined
        // version list.
        Files.writeString(Path.of(dir("ext"), "Manifest.xml"), "<MANIFEST>"
                + "<INSTALLATION Type=\"ACCELERATOR\" name=\"ACC_61\" desc=\"HRMS\" version=\"6.1\" fullVersion=\"6.1.0.2\"/>"
                + "<ACCELERATOR PFName=\"PEOPLESOFT_HRMS\" PFDisplayName=\"PeopleSoft HRMS\"><PFV>9.0</PFV><PFV> 9.1 </PFV></ACCELERATOR>"
                + "</MANIFEST>");
        String vars = "EXTRACTOR_DIR=" + tmp.resolve("ext") + "\nINSTALL_LOG_NAME=install.log";
        Map<String, Object> v = run(vars, "ReadFileCustomAction");
        assertEquals("ACCELERATOR", v.get("INSTALLATION_TYPE"));
        assertEquals("ACC_61", v.get("INSTALLATION_NAME"));
        assertEquals("HRMS", v.get("INSTALLATION_DESC"));
        assertEquals("6.1", v.get("INSTALLATION_VERSION"));
        assertEquals("6.1.0.2", v.get("INSTALLATION_FULL_VERSION"));
        assertEquals("PEOPLESOFT_HRMS", v.get("ACCELERATOR_P_FAMILY"));
        assertEquals("PeopleSoft HRMS", v.get("ACCELERATOR_P_FAMILY_DISPLAY_NAME"));
        // Versions are joined in document order with "," and no blanks: "9.0" and " 9.1 " give
        // "9.0,9.1".
        assertEquals("9.0,9.1", v.get("ACCELERATOR_PF_VERSION"));
        // The console action reads the same manifest and must give the same installation type.
        assertEquals("ACCELERATOR", run(vars, "ReadFileCustomCodeConsoleAction").get("INSTALLATION_TYPE"));
    }

    @Test
    void failedActionReEnablesConstraintsOnce() throws Exception {
        // a home connection on the database stand-in; the enable script it would run is missing, so the enable fails
        Map<String, Object> v = run("INSTALLATION_TYPE=PATCH\nUSER_INSTALL_DIR=/opt/my ilm\nPC_REPO_DBTYPE=ORACLE\n"
                + "DRIVER_CLASS=oracle.jdbc.OracleDriver\nJDBC_URL=jdbc:oracle:thin:@localhost:1521:GUARD\n"
                + "AM_UID=system\nAM_PWD=manager\n"
                + "DISABLED_CONSTRAINTS=true\nCONSTRAINT_ENABLE_FILENAME=enable.sql\nEXTRACTOR_DIR=" + tmp,
                "ConstraintManagementRequiredCustomCodeAction", "ValidateInstallationPathAction");
        // The blank in the path makes validation fail, which sets INVALID_INSTALL_DIR to "1".
        assertEquals("1", v.get("INVALID_INSTALL_DIR"));
        // The failure flag is the Integer 1, which the earlier PATCH setting of the constraint
        // action makes reachable.
        assertEquals(1, v.get("CHANGE_CONSTRAINT_FAILED"));
    }
}
