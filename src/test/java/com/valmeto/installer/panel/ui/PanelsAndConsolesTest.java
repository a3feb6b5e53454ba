/*
 * Exercises the installer's consoles and Swing panels through HostRunner against a database served
 * by the StandInStore extension. Consoles are fed scripted answers by swapping System.in in
 * type(), and each one-line answer goes to one prompt. Panels are built with setUp() on a fresh
 * variable map held in the static vars. Their fields are filled directly, and okToContinue() or a
 * button click is called before the tests read vars. Repositories that several tests need are made
 * once through the admin and new-schema consoles plus the create action, then cached per database
 * choice by repository().
 */
package com.valmeto.installer.panel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.panel.ui.common.PCLicConfigCustomCodePanel;
import com.valmeto.installer.panel.ui.common.UpgradeInstallDirConfigCustomCodePanel;
import com.valmeto.installer.panel.ui.common.UserDetailsCustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer's panels and consoles through the host runner: consoles answer typed input, panels
 * are set up with the host's proxy and their checks asked as on Next (they need a display). The
 * connection panels and consoles work on the database stand-in, port 5009.
 */
@ExtendWith(StandInStore.class)
class PanelsAndConsolesTest {

    /**
     * Package prefix for the panel and console class names passed to HostRunner.
     */
    static final String P = "com.valmeto.installer.panel.ui.";

    @TempDir
    static Path dir;

    /**
     * Keyed by the database choice typed first ("2" or "3"); static and filled under the
     * synchronized repository() so each repository is built at most once per class run.
     */
    static final Map<String, Map<String, Object>> repositories = new HashMap<>();

    /**
     * Takes name, value pairs; an odd count makes nameValues[i + 1] run past the array and throw.
     */
    static Properties props(String... nameValues) {
        Properties p = new Properties();
        for (int i = 0; i < nameValues.length; i += 2) {
            p.setProperty(nameValues[i], nameValues[i + 1]);
        }
        return p;
    }

    /** Runs the custom code with the typed lines as standard input. */
    static Map<String, Object> type(String input, Properties p, String... classes) throws Exception {
        InputStream in = System.in;
        // Each "\n" in the input ends one answer; the original stream is put back in finally, so
        // later tests read the real System.in even when a run throws.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            return HostRunner.run(p, classes);
        } finally {
            System.setIn(in);
        }
    }

    /**
     * A repository user with its tablespaces (DB2) or database and file groups (SQL Server, given as
     * "2"), made as a console install does: admin connection, new schema details, then the action.
     */
    static synchronized Map<String, Object> repository(String choice) throws Exception {
        if (!repositories.containsKey(choice)) {
            // The first line is the database choice; empty lines take the console's default, and
            // the data and index file paths point into the shared temporary folder.
            String answers = choice.equals("3")
                    ? "3\nlocalhost:5009\ndb2admin\ndb2admin\nSAMPLE\n\namhome1\nY\n\n\n\n" + dir.resolve("d.dat") + "\n\n" + dir.resolve("i.dat") + "\n"
                    : "2\nlocalhost:5009\nsa\nsa\nmaster\n\n\namhome1\n\n\n\n" + dir.resolve("d.mdf") + "\n\n" + dir.resolve("i.mdf") + "\n";
            // The three classes run in one host run, so the admin console's connection variables
            // feed the new-schema console, and both feed the create action.
            repositories.put(choice, type(answers, props(), P + "AdminConnectionCustomCodeConsole",
                    P + "CreateHomeSchemaCustomCodeConsole", "com.valmeto.installer.action.CreateDbuserAndTablespaceCustomCodeAction"));
        }
        return repositories.get(choice);
    }

    /** The licence's name of a product: the value of the InstallerConstants field whose name ends so. */
    static String product(String suffix) throws Exception {
        // getFields() lists public fields, including inherited ones, in no set order; the first
        // name ending with the suffix wins, and none found raises AssertionError naming the
        // suffix.
        for (Field f : InstallerConstants.class.getFields()) {
            if (f.getName().endsWith(suffix)) {
                return (String) f.get(null);
            }
        }
        throw new AssertionError(suffix);
    }

    /**
     * Replaced by each setUp(); tests read panel results from it after okToContinue() or a click.
     */
    static Map<String, Object> vars;

    /** Sets the panel up as the host shows it, on fresh variables. */
    static <T extends CustomCodePanel> T setUp(T panel, Properties p) {
        // On a headless JVM the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "a panel needs a display");
        // HostRunner.start gives the variable map without running any action, and the proxy passed
        // to setupUI wraps that same map.
        vars = HostRunner.start(p);
        panel.setupUI(new CustomCodePanelProxy(vars));
        return panel;
    }

    static List<JTextField> fields(Container c) {
        List<JTextField> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            // JTextField is itself a Container, so it is matched first and never searched inside;
            // the list is in depth-first component order, which the tests rely on when they index
            // it.
            if (child instanceof JTextField) {
                found.add((JTextField) child);
            } else if (child instanceof Container) {
                found.addAll(fields((Container) child));
            }
        }
        return found;
    }

    @Test
    void adminAndNewSchemaConsolesCheckTheServerAndMakeTheRepository() throws Exception {
        Map<String, Object> v = repository("3");
        // Compared via toString() so the check holds whether the console stores a String or a
        // Boolean.
        assertEquals("false", v.get("TEST_CONNECTION_FAILED").toString());
        assertEquals("DB2", v.get("PC_REPO_DBTYPE"));
        assertEquals("5009", v.get("AM_PORT"));
        assertEquals("AMHOME", v.get("AM_SCHEMA"));
        assertEquals("0", v.get("CREATE_DB_ERROR").toString());
        assertEquals("1", v.get("CREATE_TABLESPACES").toString());
        // The same admin answers with a wrong password must leave the failed-connection flag
        // "true".
        assertEquals("true", type("3\nlocalhost:5009\ndb2admin\nwrong\nSAMPLE\n", props(),
                P + "AdminConnectionCustomCodeConsole").get("TEST_CONNECTION_FAILED").toString());
    }

    @Test
    void newSchemaConsoleRefusesAUserThatExistsAndTablespacesToReuseThatDoNot() throws Exception {
        // Makes the DB2 repository first, so the user already exists when the console is asked to
        // create it again.
        repository("3");
        Map<String, Object> v = type("\nx\nN\n\nNOPE\n", props("PC_REPO_DBTYPE", "DB2", "AM_HOST", "localhost",
                "AM_PORT", "5009", "AM_SID", "SAMPLE", "ADMIN_UID", "db2admin", "ADMIN_PWD", "db2admin"),
                P + "CreateHomeSchemaCustomCodeConsole");
        assertEquals("1", v.get("CREATE_DB_ERROR").toString());
        String msg = (String) v.get("CREATE_DB_ERROR_MSG");
        // The message must report the existing user and name the missing tablespace NOPE, but not
        // AMHOME_DATA, which does exist.
        assertTrue(msg.contains("already exists") && msg.contains("NOPE") && !msg.contains("AMHOME_DATA"), msg);
    }

    @Test
    void homeConsoleTestsTheConnectionAndFindsTheRepository() throws Exception {
        repository("2");
        // Connects as the SQL Server repository user and finds its file groups; AM_SCHEMA keeps
        // the typed lower-case name.
        Map<String, Object> v = type("2\nlocalhost:5009\namhome\namhome1\namhome\nAMHOME_DATA\nAMHOME_INDEX\n", props(),
                P + "HomeConnectionCustomCodeConsole");
        assertEquals("false", v.get("TEST_HOME_CONNECTION_FAILED").toString());
        assertEquals("0", v.get("VALIDATE_DB_ERROR").toString(), (String) v.get("VALIDATE_DB_ERROR_MSG"));
        assertEquals("amhome", v.get("AM_SCHEMA"));
        repository("3");
        // On DB2 a schema that does not exist fails validation, and the message names it.
        v = type("3\nlocalhost:5009\nNOSUCH\namhome\namhome1\nSAMPLE\nAMHOME_DATA\nAMHOME_INDEX\n", props(),
                P + "HomeConnectionCustomCodeConsole");
        assertEquals("1", v.get("VALIDATE_DB_ERROR").toString());
        assertTrue(((String) v.get("VALIDATE_DB_ERROR_MSG")).contains("Schema NOSUCH"));
    }

    @Test
    void productConsoleOffersTheLicensedProductsAndStartsAfreshAfterBack() throws Exception {
        // Product names are looked up from InstallerConstants, so the list matches what the
        // console compares against.
        Properties p = props("ILM_PRODUCTS", product("_DATA_ARCHIVE") + "," + product("_DATA_VISUALIZATION"),
                "USER_INSTALL_DIR", "/opt/product");
        // After "back" the selection starts over, so the earlier "1,2" must not leave data
        // visualisation chosen; the final "N" answers the repository-exists console.
        Map<String, Object> v = type("1,2\n1\nback\n1\n3\nN\n", p, P + "ProductSelectionCustomCodeConsole",
                P + "RepositoryAlreadyExistsCustomCodeConsole");
        assertEquals("true", v.get("INSTALL_ARCHIVE"));
        assertEquals("1", v.get("FASA").toString());
        assertEquals("false", v.get("INSTALL_DATA_VISUALIZATION"));
        assertEquals("0", v.get("DATA_VISUALIZATION").toString());
        assertEquals("0", v.get("SCHEMA_ALREADY_EXISTS"));
    }

    @Test
    void productConsoleReadsALicensedListWithSpacesAfterTheCommas() throws Exception {
        // A comma-plus-blank list must still be split into both products, so choice "2" selects
        // data visualisation with DATA_VISUALIZATION "2".
        Properties p = props("ILM_PRODUCTS", product("_DATA_ARCHIVE") + ", " + product("_DATA_VISUALIZATION"),
                "USER_INSTALL_DIR", "/opt/product");
        Map<String, Object> v = type("2\n", p, P + "ProductSelectionCustomCodeConsole");
        assertEquals("true", v.get("INSTALL_DATA_VISUALIZATION"));
        assertEquals("2", v.get("DATA_VISUALIZATION").toString());
    }

    @Test
    void choiceConsolesSetTheirFlags() throws Exception {
        Properties p = props("ACCELERATOR_P_FAMILY", "APPS", "ACCELERATOR_PF_VERSION", "11.5,12.0,12.1");
        // A "back" inside the version console returns to the installation-type console; picks 1
        // and 3 of "11.5,12.0,12.1" are stored joined by ";" as "11.5;12.1".
        Map<String, Object> v = type("1\nback\n2\n1,3\n", p, P + "SelectInstallationTypeCustomCodeConsole",
                P + "PFVSelectionCustomCodeConsole");
        assertEquals("1", v.get("UPGRADE"));
        assertEquals("11.5;12.1", v.get("SELECTED_PFVS"));
        // An unrecognised answer is asked again, and "y" then sets "1".
        v = type("maybe\ny\n", props(), P + "RepositoryAlreadyExistsCustomCodeConsole");
        assertEquals("1", v.get("SCHEMA_ALREADY_EXISTS"));
        // With UPGRADE_FASA_OPTION "1", answering "y" sets UPGRADE_FASA to "1".
        v = type("y\n", props("UPGRADE_FASA_OPTION", "1"), P + "SelectUpgradeCustomCodeConsole");
        assertEquals("1", v.get("UPGRADE_FASA"));
    }

    @Test
    void adminPanelAsksForEveryFieldAndTestsTheConnection() {
        AdminConnectionCustomCodePanel panel = setUp(new AdminConnectionCustomCodePanel(), props());
        panel.cboDbType.setSelectedItem("SQLServer 2008");
        panel.txtDbUrl.setText("localhost:5009");
        panel.txtUID_PC.setText("sa");
        panel.txtDbServiceName.setText("master");
        // The password is still empty here, so Next must report missing required fields.
        panel.okToContinue();
        assertEquals("true", vars.get("ADMIN_REQUIRED_FIELDS_MISSING"));
        panel.txtPwd_PC.setText("sa");
        // Clicking the test button connects with the typed values; the display item "SQLServer
        // 2008" is stored as "MSSQLServer" in PCJDBC_REPO_DBTYPE.
        panel.butTestConnection.doClick();
        assertEquals("false", vars.get("TEST_CONNECTION_FAILED"), (String) vars.get("ERR_MSG"));
        assertEquals("MSSQLServer", vars.get("PCJDBC_REPO_DBTYPE"));
        assertEquals("sa", vars.get("ADMIN_UID"));
    }

    @Test
    void homePanelFindsTheFileGroupsOfTheDatabase() throws Exception {
        // Needs the SQL Server repository so that its database and file groups exist.
        repository("2");
        HomeConnectionCustomCodePanel panel = setUp(new HomeConnectionCustomCodePanel(), props());
        panel.cboDbType.setSelectedItem("SQLServer 2008");
        panel.txtDbUrl.setText("localhost:5009");
        panel.txtUID_PC.setText("amhome");
        panel.txtPwd_PC.setText("amhome1");
        panel.txtDbServiceName.setText("amhome");
        panel.txttblSpace.setText("AMHOME_DATA");
        panel.txtIdxTblSpace.setText("AMHOME_INDEX");
        panel.okToContinue();
        assertEquals("0", vars.get("VALIDATE_DB_ERROR").toString(), (String) vars.get("VALIDATE_DB_ERROR_MSG"));
        // Only the index file group changes on the same panel, so the second okToContinue must
        // flip the result to "1".
        panel.txtIdxTblSpace.setText("NOPE");
        panel.okToContinue();
        assertEquals("1", vars.get("VALIDATE_DB_ERROR").toString());
    }

    @Test
    void productPanelFollowsTheChoiceAgainAfterBack() throws Exception {
        Properties p = props("ILM_PRODUCTS", product("_DATA_ARCHIVE") + "," + product("_DATA_VISUALIZATION"));
        ProductSelectionCustomCodePanel panel = setUp(new ProductSelectionCustomCodePanel(), p);
        panel.chkDataArchive.doClick();
        // Choosing the file archive service disables the data visualisation box, and Next then
        // sets FASA and SCHEMA_ALREADY_EXISTS to "1".
        panel.rbFASA.doClick();
        assertTrue(!panel.chkDataVisualization.isEnabled());
        panel.okToContinue();
        assertEquals("1", vars.get("FASA").toString());
        assertEquals("1", vars.get("SCHEMA_ALREADY_EXISTS").toString());
        assertTrue(vars.get("PRODUCTS_TO_BE_INSTALLED").toString().startsWith("File archive service"));
        // Calling setupUI again on the same variables mimics coming back to the panel; the new
        // clicks must replace the earlier choice, ending with FASA "0" and DATA_VISUALIZATION "2".
        panel.setupUI(new CustomCodePanelProxy(vars));
        panel.chkDataArchive.doClick();
        panel.chkDataVisualization.doClick();
        panel.okToContinue();
        assertEquals("0", vars.get("FASA").toString());
        assertEquals("0", vars.get("SCHEMA_ALREADY_EXISTS").toString());
        assertEquals("2", vars.get("DATA_VISUALIZATION").toString());
    }

    @Test
    void versionPanelStoresTheCheckedVersions() {
        PFVSelectionCustomCodePanel panel = setUp(new PFVSelectionCustomCodePanel(),
                props("ACCELERATOR_P_FAMILY", "APPS", "ACCELERATOR_PF_VERSION", "11.5,12.0,12.1"));
        // Boxes 0 and 2 match versions 11.5 and 12.1 of the list given above.
        panel.chkPFVS[0].doClick();
        panel.chkPFVS[2].doClick();
        panel.okToContinue();
        assertEquals("11.5;12.1", vars.get("SELECTED_PFVS"));
        assertEquals("1", vars.get("IS_PFVS_SELECTED").toString());
    }

    @Test
    void pathPanelsStoreTheTypedPath() {
        PCLicConfigCustomCodePanel lic = setUp(new PCLicConfigCustomCodePanel(), props());
        JTextField path = fields(lic).get(0);
        // With no variable set, the licence field defaults to license.key in the user's home
        // folder.
        assertEquals(System.getProperty("user.home") + File.separator + "license.key", path.getText());
        path.setText("/keys/site.key");
        lic.okToContinue();
        assertEquals("/keys/site.key", vars.get("PA_LICENSE_FILE"));
        UpgradeInstallDirConfigCustomCodePanel dir = setUp(new UpgradeInstallDirConfigCustomCodePanel(),
                props("USER_INSTALL_DIR", "/opt/product"));
        assertEquals("/opt/product", fields(dir).get(0).getText());
        fields(dir).get(0).setText("/opt/old");
        dir.okToContinue();
        assertEquals("/opt/old", vars.get("USER_INSTALL_DIR"));
    }

    @Test
    void accountPanelsStoreTheirFields() {
        UserDetailsCustomCodePanel user = setUp(new UserDetailsCustomCodePanel(),
                props("lax.nl.env.USERDOMAIN", "CORP", "lax.nl.env.USERNAME", "svc"));
        fields(user).get(1).setText("secret");
        user.okToContinue();
        assertEquals("CORP\\svc", vars.get("WIN_USERNAME"));
        assertEquals("secret", vars.get("WIN_PASSWORD"));
        EmailHostInformationCustomCodePanel mail = setUp(new EmailHostInformationCustomCodePanel(), props());
        List<JTextField> f = fields(mail);
        // The five mail fields are filled in component order as host, port, admin, user and
        // password, and one combined string checks all five variables at once.
        String[] typed = { "smtp.example.test", "25", "admin", "mailer", "pw" };
        for (int i = 0; i < typed.length; i++) {
            f.get(i).setText(typed[i]);
        }
        mail.okToContinue();
        assertEquals("smtp.example.test:25 admin mailer pw", vars.get("EMAIL_HOST") + ":" + vars.get("EMAIL_PORT")
                + " " + vars.get("EMAIL_ADMIN") + " " + vars.get("EMAIL_USER") + " " + vars.get("EMAIL_PWD"));
    }
}
