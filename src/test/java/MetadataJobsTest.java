/*
 * Runs each metadata export and import job against two Oracle repositories built fresh for the
 * run, and checks that the target ends up with the same rows as the source. repositories() creates
 * both repositories through the installer's create actions, wraps them in AMConnection and seeds
 * only the source with MetadataExample.makeRows. Each test then exports from src and loads into
 * dst or target, commits, and compares through assertSameRows. All tests share the static
 * connections and the temp folder, and the target is not emptied between tests, so a test may meet
 * rows that another test loaded. Tests whose load is expected to fail roll the target back so that
 * the shared state stays settled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.metadata.partition.MetaDataPartition;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metadata.exp.AMHomeTableExtractor;
import com.vallaza.metadata.exp.AMMetaData;
import com.vallaza.metadata.exp.AMMetaDataProduct;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metadata.imp.MassLoader;
import com.vallaza.metadata.imp.MassLoaderForPartitioning;
import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the metadata library on two Oracle repositories the create sequence made on the
 * database stand-in: the example's rows in the source, exported, loaded into the empty target and
 * compared (in the default package, beside examples/MetadataExample, whose rows it uses).
 */
class MetadataJobsTest {

    /**
     * One directory for the whole class holds both repositories' data files, the installer
     * directory and every export folder the tests create.
     */
    @TempDir
    static Path dir;

    /**
     * Raw JDBC connections: source holds the example's rows and target receives the loads.
     * MassLoader and the row comparisons use these directly.
     */
    static Connection source, target;
    /**
     * AMConnection wrappers over the same two connections, used by the MetaDataMover jobs, so work
     * done through either handle shares one transaction.
     */
    static AMConnection src, dst;
    /**
     * A single logger is created once and passed to every job and loader in this class.
     */
    static AMLogging log = AMLogManager.createLogger("METADATA_MOVER_LOGGER");

    /**
     * Runs the installer's user-and-tablespace action and then its object-creation action against
     * the Oracle server on localhost:1521 for the given SID, then connects as the repository user.
     * The actions run in that order because the objects need the user and tablespaces to exist.
     */
    static Connection repository(String sid) throws Exception {
        Properties p = new Properties();
        // A relative path resolves against the working directory, so the tests must be run from
        // the project root to find the launch files.
        p.setProperty("INSTALLER_LAUNCH_DIR", Paths.get("src/main/launch").toAbsolutePath().toString());
        p.setProperty("USER_INSTALL_DIR", dir.toString());
        p.setProperty("PC_REPO_DBTYPE", "ORACLE");
        p.setProperty("AM_HOST", "localhost");
        p.setProperty("AM_PORT", "1521");
        p.setProperty("AM_SID", sid);
        p.setProperty("AM_UID", "AMHOME");
        p.setProperty("AM_PWD", "amhome1");
        p.setProperty("AM_SCHEMA", "AMHOME");
        p.setProperty("ADMIN_UID", "system");
        p.setProperty("ADMIN_PWD", "manager");
        p.setProperty("AM_D_TSPACE", "AM_DATA");
        p.setProperty("AM_I_TSPACE", "AM_INDEX");
        p.setProperty("CREATE_TABLESPACES", "1");
        // Data and index files are named after the SID, for example MSZZ_data.dbf, so the two
        // repositories never share a file inside dir.
        p.setProperty("AM_DATA_FILE_LOC", dir.resolve(sid + "_data.dbf").toString());
        p.setProperty("AM_DATA_FILE_SIZE", "100");
        p.setProperty("AM_IDX_FILE_LOC", dir.resolve(sid + "_index.dbf").toString());
        p.setProperty("AM_IDX_FILE_SIZE", "50");
        HostRunner.run(p, "com.valmeto.installer.action.CreateDbuserAndTablespaceCustomCodeAction",
                "com.valmeto.installer.action.CreateObjectsCustomCodeAction");
        // The login matches AM_UID and AM_PWD above, so the connection lands in the schema the
        // actions just filled.
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, "AMHOME", "amhome1");
    }

    @BeforeAll
    static void repositories() throws Exception {
        // Loading the driver class registers it with DriverManager before repository() opens its
        // connections.
        Class.forName("oracle.jdbc.OracleDriver");
        // A run tag is nanoTime written in base 36 and upper-cased. For example, 1295 gives ZZ, so
        // the SIDs become MSZZ and MTZZ. This keeps each run's repositories apart.
        String run = Long.toString(System.nanoTime(), 36).toUpperCase();
        source = repository("MS" + run);
        target = repository("MT" + run);
        src = new AMConnection(source);
        dst = new AMConnection(target);
        // Only the source is seeded, so any example row found in the target must have come through
        // a job.
        MetadataExample.makeRows(source);
    }

    /**
     * Each argument is a table name, optionally with a WHERE clause or written as a parenthesised
     * subquery, and it is handed as-is to MetadataExample.rows. The source must be non-empty, so
     * two empty results cannot pass as equal. The argument doubles as the failure message.
     */
    static void assertSameRows(String... from) throws Exception {
        for (String f : from) {
            List<String> rows = MetadataExample.rows(source, f);
            assertFalse(rows.isEmpty(), f);
            assertEquals(rows, MetadataExample.rows(target, f), f);
        }
    }

    /**
     * The return value of mkdirs is ignored, so a folder that already exists is reused.
     */
    static File folder(String name) {
        File f = dir.resolve(name).toFile();
        f.mkdirs();
        return f;
    }

    @Test
    void sharedMetadataLoadsBack() throws Exception {
        File shared = folder("shared");
        // Exports version 901 under the name orders. The folder path ends in a separator, and the
        // files written are then counted inside that folder.
        assertTrue(MetaDataMover.exportMetaData(901, "orders", MetaDataMover.ORIGIN_STANDARD, log, src,
                shared.getPath() + File.separator));
        // Pins the number of files this export writes for the example's rows.
        assertEquals(15, shared.listFiles().length);
        // listFiles gives no fixed order, so this passes only if every file loads in whatever
        // order the folder lists them.
        for (File f : shared.listFiles()) {
            assertTrue(MetaDataMover.importMetaData(f.getPath(), log, dst), f.getName());
        }
        target.commit();
        // The filters keep the comparison to the example's family 900, version 901 and AM-prefixed
        // annotations, because the target also holds rows written by the installer.
        assertSameRows("AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = 900", "AM_SECURITY_ELEMENT_TYPES",
                "AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = 901", "AM_META_APPLICATIONS",
                "AM_META_APPLICATION_TABLES", "AM_META_SCHEMAS", "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 901",
                "AM_META_COLUMNS", "AM_META_CONSTRAINTS", "AM_META_CONSTRAINT_PRODUCTS", "AM_META_CONS_COLUMNS",
                "AM_META_SQL_STATEMENTS", "AM_LOVS", "AM_LOV_TABLES", "AM_LOV_COLUMNS",
                "AM_ANNOTATIONS WHERE PARENT_TABLE_NAME LIKE 'AM%'");

        // a combined shared data file named for the vendor has no version id: version 0's metadata is replaced
        try (Statement st = target.createStatement()) {
            // Plants a version-0 schema row that the combined load below must remove.
            st.execute("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (5, 0)");
        }
        target.commit();
        File combined = new File(folder("combined"), "VALLAZA_SHARED_DATA.xml");
        // The file declares two tables with key and column names but contains no r rows.
        Files.writeString(combined.toPath(), "<tables>\n<table>\n<tnam>AM_PRODUCT_FAMILY</tnam>\n"
                + "<key_columns>PRODUCT_FAMILY_ID</key_columns><cnam>PRODUCT_FAMILY_ID</cnam></table>\n<table>\n"
                + "<tnam>AM_SECURITY_ELEMENT_TYPES</tnam>\n<key_columns>SECURITY_ELEMENT_TYPE_ID</key_columns>"
                + "<cnam>SECURITY_ELEMENT_TYPE_ID</cnam></table>\n</tables>\n");
        // Even with no rows to load, the load is expected to succeed and to clear version 0's
        // metadata.
        assertTrue(MassLoader.loadFiles(combined, target, log));
        target.commit();
        assertEquals(List.of(), MetadataExample.rows(target, "AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = 0"));
    }

    @Test
    void archiveEntityLoadsBack() throws Exception {
        // The entity export writes two files: one for importEntities and one loaded through
        // MassLoader.
        File arc = new File(folder("arc"), "closed_orders.xml");
        File fileArchive = new File(folder("arc-file"), "closed_orders_file.xml");
        // Exports entity 940 of version 902 with the archive component. The true flag is passed
        // together with the second file's path.
        assertTrue(MetaDataMover.exportEntities(902, List.of(940), arc.getPath(), MetaDataMover.ORIGIN_STANDARD,
                MetaDataMover.COMP_ARCHIVE, log, src, true, fileArchive.getPath()));
        // Both files load in the same target transaction, which is then committed once.
        assertTrue(MetaDataMover.importEntities(arc.getPath(), log, dst));
        assertTrue(MassLoader.loadFiles(fileArchive, target, log));
        target.commit();
        // The list covers AM_ tables as well as XA_ and XML_ ones, so those metadata rows must
        // arrive through one of the two files.
        assertSameRows("XA_APPLICATIONS", "XA_SCHEMAS", "XA_TABLES", "XA_ENTITIES", "XA_ENTITY_PARAMS",
                "XA_SECURITY_PARAMETER_XREF", "XA_ENTITY_TABLES", "XA_INTERIMS", "XA_INTERIM_COLUMNS",
                "XA_INTERIM_DEFAULT_COLUMNS", "XA_INTERIM_INDEXES", "XA_SQL_XREF_MAPPINGS", "XA_SQL_PARAM_MAPPING",
                "XA_ENTITY_STEPS", "XA_ENTITY_TABLE_EXT_COLS", "XA_ENTITY_TABLE_EXT_COL_PAR",
                "XA_ENTITY_DRIVING_TABLES_EXT", "XA_REF_COLUMNS", "XA_REF_DISPLAY_COLUMNS", "XA_ENTITY_REF_TABLES",
                "XA_ENTITY_CONSTRAINTS", "XML_ENTITIES", "XML_ENTITY_PARAMS", "AM_ANNOTATIONS",
                "AM_META_SCHEMAS", "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 901", "AM_META_COLUMNS",
                "AM_LOVS", "AM_META_SQL_STATEMENTS");
    }

    @Test
    void subsetLoadsBack() throws Exception {
        File subset = new File(folder("subset"), "shop_subset.xml");
        // This job takes the version ids as strings, unlike the numeric ids of the other exports.
        assertTrue(MetaDataMover.exportSubsetComponent("902", "901", subset.getPath(), MetaDataMover.ORIGIN_STANDARD,
                MetaDataMover.COMP_ALL, log, src));
        // loaded twice, the second time over its own rows, with the driving tables' foreign keys in place
        try (Statement st = target.createStatement()) {
            // The foreign keys go into the target only, so a reload that replaced driving-table
            // rows while their child rows still exist would fail.
            for (String child : new String[] {"DD_META_DRIVING_COLUMNS", "DD_META_PROCESS_DRIVING_TABLES"}) {
                st.execute("ALTER TABLE " + child + " ADD FOREIGN KEY (DRIVING_META_TABLE_ID) REFERENCES DD_META_DRIVING_TABLES");
            }
        }
        // The comparison after two loads also proves the second load left no duplicate rows.
        for (int i = 0; i < 2; i++) {
            assertTrue(MetaDataMover.importSubsetEntities(subset.getPath(), log, dst));
            target.commit();
        }
        assertSameRows("DD_META_DRIVING_TABLES", "DD_META_PROCESS_DRIVING_TABLES", "DD_META_DRIVING_COLUMNS",
                "DD_META_FILTER_COLUMNS", "DD_META_TRUNCATE_TABLES", "DD_META_DISABLE_CONSTRAINTS",
                "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 901", "AM_META_COLUMNS", "AM_META_CONSTRAINTS",
                "AM_META_CONS_COLUMNS");
    }

    @Test
    void secureEntityLoadsBack() throws Exception {
        File secure = new File(folder("secure"), "mask_customers.xml");
        // Exports secure entity 970 of version 902 with every component.
        assertTrue(MetaDataMover.exportSecureComponent("902", List.of(970), secure.getPath(),
                MetaDataMover.ORIGIN_STANDARD, MetaDataMover.COMP_ALL, log, src));
        assertTrue(MetaDataMover.importSecureEntities(secure.getPath(), log, dst));
        target.commit();
        assertSameRows("XS_ENTITIES", "XS_MASK_RULE_SETS", "XS_MASK_RULES", "XS_MASK_OPTION_PARAM_VALUES",
                "XS_MASK_CASCADES");
    }

    @Test
    void platformProductAndHomeTablesLoadBackThroughMassLoader() throws Exception {
        File home = folder("home");
        // The mode argument 1 here matches the home-table extractor below, where 2 is the GEC
        // mode.
        assertTrue(new AMMetaData(new File(home, "platform.xml").getPath(), 1, log, src).extractMetaData());
        assertTrue(new AMMetaDataProduct(new File(home, "product_990.xml").getPath(), 1, log, src).extractMetaData(990));
        // No file is given to the constructor; openFile supplies it. The calls must come in order:
        // open, tables start tag, table, end tag, close.
        AMHomeTableExtractor homeTables = new AMHomeTableExtractor(null, 1, log, src);
        assertTrue(homeTables.openFile(new File(home, "AM_META_API_TEXT.xml").getPath()));
        homeTables.printTablesTagStart();
        // printTable returns an empty string on success. Its select list comes from ExportSQLLib,
        // with the FROM clause appended here.
        assertEquals("", homeTables.printTable("AM_META_API_TEXT", "META_API_TEXT_ID",
                ExportSQLLib.getStatement("am_meta_api_text") + " FROM AM_META_API_TEXT", null));
        homeTables.printTablesTagEnd();
        homeTables.closeFile();
        // All three files in the folder load in one call.
        assertTrue(MassLoader.loadFiles(home, target, log));
        target.commit();
        assertSameRows("AM_GRANTS", "AM_PLATFORMS", "AM_ROLES", "AM_PRODUCTS WHERE PRODUCT_ID = 990", "AM_STEPS", "AM_LOOKUPS",
                "AM_META_API_TEXT");

        // in GEC mode only negative ids are exported
        AMHomeTableExtractor gec = new AMHomeTableExtractor(null, 2, log, src);
        // This file is written without the tables start and end tags, and only the absence of r
        // row elements is checked. That holds because the source has no negative META_API_TEXT_ID.
        File gecFile = new File(folder("gec"), "AM_META_API_TEXT.xml");
        assertTrue(gec.openFile(gecFile.getPath()));
        gec.printTable("AM_META_API_TEXT", "META_API_TEXT_ID", ExportSQLLib.getStatement("am_meta_api_text") + " FROM AM_META_API_TEXT", null);
        gec.closeFile();
        assertFalse(Files.readString(gecFile.toPath()).contains("<r>"));
    }

    @Test
    void homeTableFileWithItsKeysInAnotherOrderReplacesItsRow() throws Exception {
        File api = new File(folder("api"), "AM_META_API_TEXT.xml");
        // The key columns are listed in a different order from the cnam columns, so the loader
        // must match keys by name. Row 998 with META_API_ID 992 is written twice with different
        // creation days.
        for (String day : new String[] {"01", "02"}) {
            Files.writeString(api.toPath(), "<tables><table><tnam>AM_META_API_TEXT</tnam>"
                    + "<key_columns>META_API_ID,META_API_TEXT_ID</key_columns><cnam>META_API_TEXT_ID</cnam>"
                    + "<cnam>META_API_ID</cnam><cnam>CREATION_DATE</cnam><r><c>998</c><c>992</c><c>" + day
                    + "-Feb-2024</c></r></table></tables>");
            assertTrue(MassLoader.loadFiles(api, target, log));
            target.commit();
        }
        // Read before the cleanup below. Only the second load's date passes this filter, so a
        // single 998 means that load replaced the row instead of adding one.
        List<String> replaced = MetadataExample.rows(target,
                "(SELECT META_API_TEXT_ID FROM AM_META_API_TEXT WHERE CREATION_DATE > DATE '2024-02-01')");
        // A non-numeric key makes the load report failure, and the rollback then discards whatever
        // it did.
        Files.writeString(api.toPath(), Files.readString(api.toPath()).replace("<c>998</c>", "<c>X</c>"));
        assertFalse(MassLoader.loadFiles(api, target, log));
        target.rollback();
        try (Statement st = target.createStatement()) {
            // Removes row 998 so the shared target does not carry it into other tests.
            st.execute("DELETE FROM AM_META_API_TEXT WHERE META_API_TEXT_ID = 998");
        }
        target.commit();
        assertEquals(List.of("998"), replaced);
    }

    @Test
    void massLoaderReportsAFailedFileInASubfolder() throws Exception {
        File bad = new File(folder("bad/sub"), "bad.xml");
        Files.writeString(bad.toPath(), "<tables><table><tnam>NO_SUCH_TABLE</tnam><key_columns>ID</key_columns>"
                + "<cnam>ID</cnam><r><c>1</c></r></table></tables>");
        // Loads from the grandparent folder, so the loader must descend into sub to find the file
        // and report its failure.
        assertFalse(MassLoader.loadFiles(bad.getParentFile().getParentFile(), target, log));
        target.rollback();
    }

    @Test
    void partitionEntityLoadsThroughMassLoaderForPartitioning() throws Exception {
        File partition = folder("partition");
        Files.writeString(new File(partition, "orders_by_month.xml").toPath(), MetadataExample.PARTITION_FILE);
        assertTrue(MassLoaderForPartitioning.loadFiles(partition, target, log));
        target.commit();
        // Rows come back with columns joined by a vertical bar, and an empty column appears as
        // null.
        assertEquals(List.of("995|ORDERS_BY_MONTH|null|902"), MetadataExample.rows(target, "XP_ENTITIES"));
        assertEquals(List.of("997|995|904|STATUS = 'CLOSED'"), MetadataExample.rows(target, "XP_ENTITY_BUSINESS_RULES"));
        assertEquals(List.of("999|995|910"), MetadataExample.rows(target, "XP_ENTITY_CONSTRAINTS"));
    }

    @Test
    void productTableMovesIntoPlatformTable() throws Exception {
        try (Statement st = source.createStatement()) {
            // XXL_NOTES shares the XX start but is not one of the product's tables.
            st.execute("CREATE TABLE XXL_NOTES (NOTE_ID NUMBER(10) NOT NULL, CONSTRAINT XXL_NOTES_PK PRIMARY KEY (NOTE_ID))");
            for (String sql : MetadataExample.PRODUCT_TABLE) {
                st.execute(sql);
            }
        }
        source.commit();
        // Created first so that a logger by this name exists when MetaDataPartition runs.
        AMLogManager.createLogger("Installer");
        MetaDataPartition mover = new MetaDataPartition();
        // The connection is prepared before the move is called.
        mover.PrepareConnection(source);
        // Moves the XX product's tables into the AM platform tables and returns the names of the
        // tables it moved.
        assertEquals(List.of("XX_META_TABLES"), mover.moveProductTablesToPlatform("AM", "XX", false));
        // Version 919 ends up with one row described as new and one as moved, in ID order.
        assertEquals(List.of("915|903|919|ORDER_HISTORY|new", "916|903|919|OLD_ORDERS|moved"), MetadataExample.rows(source,
                "(SELECT META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC "
                + "FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 919)"));
        // The product table is gone after its rows move.
        assertEquals(List.of(), MetadataExample.rows(source, "USER_TABLES WHERE TABLE_NAME = 'XX_META_TABLES'"));
        // a table whose name only starts with the prefix is not the product's
        assertEquals(List.of("XXL_NOTES"), MetadataExample.rows(source, "(SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME LIKE 'XX%')"));
    }
}
