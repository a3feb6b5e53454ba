/*
 * Drives repository creation and schema upgrades against a database served by the StandInStore
 * extension, once for each of three database types. Each parameterised run first creates the user,
 * tablespaces and objects, then installs 6.0 from a launch folder holding only the 6.0 schema
 * file. It then upgrades to 6.1 from src/main/launch and finally reruns at 6.1. After each step
 * the catalog() string is compared against an expected result: columns with lengths, constraint
 * names, index count and sequence names. vars() gives the base variables, run() adds the per-step
 * launch folder, upgrade flag and version, and execute() issues direct SQL on the home connection.
 */
package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * UpgradeRepositoryAction through the host runner on the database stand-in: a new install at 6.0, an
 * upgrade of that repository to 6.1, and a run on the repository at 6.1.
 */
@ExtendWith(StandInStore.class)
class UpgradeRepositoryActionTest {

    /**
     * Relative to the working directory, so the tests expect to be run from the module root.
     */
    static final String SCHEMA = "src/main/launch/schema/";

    /**
     * Static, so one temporary folder is shared by every parameterised run; file and folder names
     * carry the database type to keep the runs apart.
     */
    @TempDir
    static Path dir;

    /** The variables the panels would set for the home repository of a fresh server. */
    static Properties vars(String db) {
        Properties p = new Properties();
        // Any type other than ORACLE or DB2 falls through to the SQL Server server name and admin
        // account.
        String[] server = db.equals("ORACLE") ? new String[] { "ORCL", "system", "manager" }
                : db.equals("DB2") ? new String[] { "SAMPLE", "db2admin", "db2admin" } : new String[] { "master", "sa", "sa" };
        for (String[] v : new String[][] { { "PC_REPO_DBTYPE", db }, { "AM_HOST", "localhost" }, { "AM_PORT", "5060" },
                { "AM_SID", server[0] }, { "ADMIN_UID", server[1] }, { "ADMIN_PWD", server[2] }, { "AM_UID", "AMHOME" },
                { "AM_PWD", "amhome1" }, { "AM_SCHEMA", "AMHOME" }, { "AM_D_TSPACE", "AM_DATA" }, { "AM_I_TSPACE", "AM_INDEX" },
                { "CREATE_TABLESPACES", "1" }, { "AM_DATA_FILE_LOC", dir.resolve(db + "_data.dbf").toString() },
                { "AM_DATA_FILE_SIZE", "100" }, { "AM_IDX_FILE_LOC", dir.resolve(db + "_index.dbf").toString() },
                { "AM_IDX_FILE_SIZE", "50" }, { "USER_INSTALL_DIR", dir.toString() }, { "INSTALLATION_TYPE", "PRODUCT" } }) {
            p.setProperty(v[0], v[1]);
        }
        // Only SQL Server needs a separate database name for the home repository.
        if (db.equals("MICROSOFT_SQL_SERVER")) {
            p.setProperty("AM_DATABASE", "AMHOME");
        }
        return p;
    }

    static Map<String, Object> run(Properties vars, String launch, String upgrade, String version, String... actions)
            throws Exception {
        Properties p = new Properties();
        // The base variables are copied into a new Properties, so the caller's set is never
        // changed between steps.
        p.putAll(vars);
        p.setProperty("INSTALLER_LAUNCH_DIR", launch);
        p.setProperty("UPGRADE", upgrade);
        p.setProperty("INSTALLATION_NAME", "ILM Engine " + version);
        p.setProperty("INSTALLATION_VERSION", version);
        for (int i = 0; i < actions.length; i++) {
            // The varargs array is qualified in place with this package, as in the other action
            // tests.
            actions[i] = "com.valmeto.installer.action." + actions[i];
        }
        return HostRunner.run(p, actions);
    }

    /** The columns of the altered table, whether the index is there, and the sequence (none on SQL Server). */
    static String catalog(Map<String, Object> vars) throws Exception {
        // Four query results joined by " / "; judging by the expected strings, rows are separated
        // by ";" and columns by ",", and an empty result gives an empty part.
        return CreateRepositoryJobsTest.query(vars, "SELECT COLUMN_NAME, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = 'AMHOME' AND TABLE_NAME = 'AM_DEMO_SETTING' ORDER BY ORDINAL_POSITION")
                + " / " + CreateRepositoryJobsTest.query(vars, "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
                + " WHERE TABLE_SCHEMA = 'AMHOME' AND TABLE_NAME LIKE 'AM_DEMO%' ORDER BY 1")
                + " / " + CreateRepositoryJobsTest.query(vars, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES"
                + " WHERE TABLE_SCHEMA = 'AMHOME' AND INDEX_NAME = 'AM_DEMO_ITEM_N1'")
                + " / " + CreateRepositoryJobsTest.query(vars, "SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES"
                + " WHERE SEQUENCE_SCHEMA = 'AMHOME' AND SEQUENCE_NAME LIKE 'AM_DEMO%'");
    }

    static void execute(Map<String, Object> vars, String sql) throws Exception {
        // Opens the home connection from the run's variables and closes both statement and
        // connection after the single statement.
        try (Connection c = CreateRepositoryJobsTest.home(vars); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "ORACLE", "MICROSOFT_SQL_SERVER", "DB2" })
    void createsThenAppliesOnlyTheNewerSchemaFiles(String db) throws Exception {
        Properties vars = vars(db);
        String launch = Paths.get("src/main/launch").toAbsolutePath().toString();
        // A launch folder whose schema subfolder holds only the 6.0 file; its parent is passed as
        // the launch directory, so the first install sees no newer file.
        Path launch60 = Files.createDirectories(dir.resolve(db + "60/schema"));
        Files.copy(Paths.get(SCHEMA + "am_schema_6.0.xml"), launch60.resolve("am_schema_6.0.xml"));
        // SQL Server expects no sequence, so the last part of the catalog string is empty there.
        String sequence = db.equals("MICROSOFT_SQL_SERVER") ? "" : "AM_DEMO_ITEM_S";
        // Constraint names in the order given by ORDER BY 1 in catalog().
        String keys = "AM_DEMO_ITEM_FK1;AM_DEMO_ITEM_PK;AM_DEMO_OWNER_PK;AM_DEMO_SETTING_PK";
        // The user, tablespaces and base objects are created first from the full launch folder,
        // with UPGRADE "0" and version 6.0.
        run(vars, launch, "0", "6.0", "CreateDbuserAndTablespaceCustomCodeAction", "CreateObjectsCustomCodeAction");

        // new install of 6.0
        Map<String, Object> done = run(vars, launch60.getParent().toString(), "0", "6.0", "UpgradeRepositoryAction",
                "RegisterProductPatchCustomCodeAction", "UpdateProductPatchCustomCodeAction");
        assertEquals("0", done.get("CREATE_OBJECT_FAILED"));
        // At 6.0 SETTING_VALUE has length 240 and the index AM_DEMO_ITEM_N1 exists once.
        assertEquals("SETTING_NAME,80;SETTING_VALUE,240 / " + keys + " / 1 / " + sequence, catalog(done));
        // A row is added so the upgrade can be shown to keep existing data.
        execute(done, "INSERT INTO AM_DEMO_SETTING (SETTING_NAME, SETTING_VALUE) VALUES ('kept', '6.0')");

        // upgrade from 6.0: the 6.1 file alters the table in place (a second later: Oracle's SYSDATE has whole
        // seconds, and the latest release is the version)
        Thread.sleep(1000);
        // UPGRADE "1" and version 6.1 with the full launch folder, so the newer schema file is
        // applied to the existing tables.
        done = run(vars, launch, "1", "6.1", "UpgradeRepositoryAction",
                "RegisterProductPatchCustomCodeAction", "UpdateProductPatchCustomCodeAction");
        assertEquals("0", done.get("CREATE_OBJECT_FAILED"));
        // After 6.1 SETTING_VALUE is widened to 1000 and SETTING_DESC is added at the end, with
        // keys, index and sequence unchanged.
        assertEquals("SETTING_NAME,80;SETTING_VALUE,1000;SETTING_DESC,240 / " + keys + " / 1 / " + sequence, catalog(done));
        // The 6.0 row survives the alter, and the new column reads as null.
        assertEquals("kept,6.0,null", CreateRepositoryJobsTest.query(done, "SELECT * FROM AM_DEMO_SETTING"));

        // at 6.1 the 6.0 file is left out: the index it creates stays dropped
        execute(done, db.equals("MICROSOFT_SQL_SERVER") ? "DROP INDEX AM_DEMO_ITEM.AM_DEMO_ITEM_N1" : "DROP INDEX AM_DEMO_ITEM_N1");
        done = run(vars, launch, "1", "6.1", "UpgradeRepositoryAction");
        assertEquals("0", done.get("CREATE_OBJECT_FAILED"));
        // The index count is 0, which shows that a run already at 6.1 did not reapply the 6.0
        // file.
        assertEquals("SETTING_NAME,80;SETTING_VALUE,1000;SETTING_DESC,240 / " + keys + " / 0 / " + sequence, catalog(done));
    }
}
