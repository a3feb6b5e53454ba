/*
 * Runs under the StandInStore extension against an Oracle JDBC URL. Checks that UpgradeHelper
 * writes the DDL from a schema file into a script without executing it, that executeScript runs a
 * statement spanning lines, and how doesDatabaseNeedAnUpgrade orders version strings.
 */
package com.valmeto.ilm.schema.upgrade.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.ilm.schema.upgrade.service.impl.DbUtilsServiceImpl;

import dbstandin.StandInStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(StandInStore.class)
class UpgradeHelperTest {

    /**
     * One instance from getInstance, shared by every test.
     */
    private final UpgradeHelper helper = UpgradeHelper.getInstance();

    @Test
    void generateUpgradeSchemaScriptWritesTheStatementsWithoutRunningThem(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("upgrade.sql");
        Class.forName("oracle.jdbc.OracleDriver");
        try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:5061:ORCL", "system", "manager")) {
            // Arguments: connection, schema, database type name, schema XML relative to the
            // project root, output file, and the data and index tablespaces the DDL places objects
            // in.
            helper.generateUpgradeSchemaScript(con, "SYSTEM", "Oracle", "src/main/launch/schema/am_schema_6.0.xml",
                    script.toString(), "AM_DATA", "AM_INDEX");
            String text = new String(Files.readAllBytes(script));
            assertTrue(text.contains("CREATE SEQUENCE AM_DEMO_ITEM_S START WITH 1 INCREMENT BY 1"), text);
            assertTrue(text.contains("\"ITEM_NAME\" VARCHAR(80),\n\"CREATED_DATE\" DATE) TABLESPACE AM_DATA;"), text);
            assertTrue(text.contains("ALTER TABLE AM_DEMO_ITEM ADD CONSTRAINT AM_DEMO_ITEM_FK1 FOREIGN KEY (OWNER_ID)"
                    + " REFERENCES AM_DEMO_OWNER(OWNER_ID);"), text);
            assertTrue(text.contains("CREATE INDEX AM_DEMO_ITEM_N1 ON AM_DEMO_ITEM(OWNER_ID) TABLESPACE AM_INDEX;"), text);
            // No AM_DEMO tables exist afterwards, so the statements were only written.
            try (ResultSet rs = con.getMetaData().getTables(null, "SYSTEM", "AM_DEMO%", null)) {
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void aStatementOverSeveralLinesRunsWithItsLineBreaks() throws Exception {
        Class.forName("oracle.jdbc.OracleDriver");
        try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:5061:ORCL", "system", "manager")) {
            // The line break falls between ONE and FROM; if it were dropped the text would read
            // ONEFROM and the view could not be created.
            new DbUtilsServiceImpl().executeScript(con, "/* STATEMENT START */\nCREATE VIEW LINES_CHECK_V AS SELECT 1 ONE\n"
                    + "FROM DUAL;\n\n/* STATEMENT END */\n");
            try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("SELECT ONE FROM LINES_CHECK_V")) {
                assertTrue(rs.next());
                // Dropped so the next run can create the view again.
                s.execute("DROP VIEW LINES_CHECK_V");
            }
        }
    }

    @Test
    void versionsCompareByMajorThenEachMinorPartAsANumber() {
        // First argument is the repository's version, second the file's; true means the file must
        // be applied, including when they are equal. Minor parts compare as numbers, so 6.10 is
        // above 6.9, and 6.1 against 6.1.0 still needs the file.
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.0", "6.1"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.1", "6.1"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.1", "6.1.0"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("6.1", "6.0"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("7.0", "6.9"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("6.10", "6.9"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.9", "6.10"));
        // the Data Visualization check: required version first, the engine's second
        assertTrue(helper.doesDatabaseNeedAnUpgrade("5.3.5", "5.3.10"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("5.3.5", "5.3.4"));
    }

    @Test
    void aRepositoryWithoutVersionNeedsEveryFile() {
        // An empty or null repository version needs any file.
        assertTrue(helper.doesDatabaseNeedAnUpgrade("", "6.0"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade(null, "6.0"));
    }
}
