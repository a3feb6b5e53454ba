/*
 * Moves one linked set of repository rows from a source database to an empty target through the
 * metadata library and reports, table by table, whether the target ended up with the source's
 * rows. makeRows first writes ROWS into the source. main then runs seven numbered steps; steps 1
 * to 5 export one kind of metadata to XML files under the output folder, load them into the
 * target, commit the target and call compare. compare reads both connections, held in the static
 * fields source and target, through rows. rows turns each table into a sorted list of strings, so
 * row order has no effect on the result. Step 6 loads a hand-written partition file into the
 * target only, and step 7 moves a product table into the platform table on the source alone.
 */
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

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The metadata library (com.vallaza.metadata and MetaDataPartition) used the way the product's server
 * uses it: rows made for the run in a source repository are exported to XML files, the files are
 * loaded into a second, empty repository, and the rows there are compared with the source's.
 *
 * Arguments: source URL, target URL, user, password (both repositories), output folder.
 */
public class MetadataExample {

    /**
     * Each entry holds a table name, its comma-separated column list, then one value per column in
     * the same order. makeRows relies on the values starting at index 2 and on the first listed
     * column being the key it deletes by. The ids refer to one another: table 904 sits in schema
     * 903 of version 901, constraint 910 refers to 909, and the archive, subset and masking rows
     * hang off application 902 and table 904. Table row 916 alone uses version 919, which step 7
     * works on.
     */
    static final Object[][] ROWS = {
        {"AM_PRODUCT_FAMILY", "PRODUCT_FAMILY_ID,PRODUCT_FAMILY_NAME", 900, "Orders"},
        {"AM_PRODUCT_FAMILY_VERSIONS", "PRODUCT_FAMILY_VERSION_ID,PRODUCT_FAMILY_VERSION_NAME,PRODUCT_FAMILY_ID", 901, "Orders 1.0", 900},
        {"AM_SECURITY_ELEMENT_TYPES", "SECURITY_ELEMENT_TYPE_ID,SECURITY_ELEMENT_TYPE,PRODUCT_FAMILY_ID", 925, "ORG", 900},
        {"AM_META_APPLICATIONS", "META_APPLICATION_ID,PRODUCT_FAMILY_VERSION_ID,META_APPLICATION_NAME,ENABLED_FLAG", 902, 901, "SHOP", "Y"},
        {"AM_META_SCHEMAS", "META_SCHEMA_ID,PRODUCT_FAMILY_VERSION_ID,META_SCHEMA_NAME", 903, 901, "SHOP"},
        {"AM_META_TABLES", "META_TABLE_ID,META_SCHEMA_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_NAME", 904, 903, 901, "ORDERS"},
        {"AM_META_TABLES", "META_TABLE_ID,META_SCHEMA_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_NAME", 905, 903, 901, "ORDER_LINES"},
        {"AM_META_TABLES", "META_TABLE_ID,META_SCHEMA_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_NAME,META_TABLE_DESC", 916, 903, 919, "OLD_ORDERS", "old"},
        {"AM_META_COLUMNS", "META_COLUMN_ID,META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,META_COLUMN_NAME", 906, 904, 901, "ORDER_ID"},
        {"AM_META_COLUMNS", "META_COLUMN_ID,META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,META_COLUMN_NAME", 907, 904, 901, "CUSTOMER"},
        {"AM_META_COLUMNS", "META_COLUMN_ID,META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,META_COLUMN_NAME", 908, 905, 901, "ORDER_ID"},
        {"AM_META_CONSTRAINTS", "META_CONSTRAINT_ID,META_CONSTRAINT_NAME,META_CONSTRAINT_TYPE,META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,STATUS", 909, "ORDERS_PK", "P", 904, 901, "ENABLED"},
        {"AM_META_CONSTRAINTS", "META_CONSTRAINT_ID,META_CONSTRAINT_NAME,META_CONSTRAINT_TYPE,META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,STATUS,R_META_CONSTRAINT_ID", 910, "LINES_FK", "R", 905, 901, "ENABLED", 909},
        {"AM_META_CONS_COLUMNS", "META_CONS_COLUMN_ID,META_COLUMN_NAME,POSITION,META_COLUMN_ID,META_CONSTRAINT_ID,PRODUCT_FAMILY_VERSION_ID", 911, "ORDER_ID", 1, 906, 909, 901},
        {"AM_META_CONS_COLUMNS", "META_CONS_COLUMN_ID,META_COLUMN_NAME,POSITION,META_COLUMN_ID,META_CONSTRAINT_ID,PRODUCT_FAMILY_VERSION_ID", 912, "ORDER_ID", 1, 908, 910, 901},
        {"AM_META_CONSTRAINT_PRODUCTS", "META_CONSTRAINT_PRODUCT_ID,META_CONSTRAINT_ID,PRODUCT_ID,PRODUCT_FAMILY_VERSION_ID", 913, 909, 990, 901},
        {"AM_META_APPLICATION_TABLES", "META_APPLICATION_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_ID,ORIGIN", 902, 901, 904, "0"},
        {"AM_META_APPLICATION_TABLES", "META_APPLICATION_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_ID,ORIGIN", 902, 901, 905, "0"},
        {"AM_META_SQL_STATEMENTS", "META_SQL_STATEMENT_ID,ORIGIN,SQL_LABEL,SQL_ORDER,PRODUCT_FAMILY_VERSION_ID,SQL_STATEMENT", 923, "0", "OPEN_ORDERS", 1, 901, "SELECT ORDER_ID FROM ORDERS WHERE STATUS = 'OPEN'"},
        {"AM_LOVS", "LOV_ID,LOV_NAME,PRODUCT_FAMILY_VERSION_ID", 920, "CUSTOMERS", 901},
        {"AM_LOV_TABLES", "LOV_TABLE_ID,LOV_ID,META_TABLE_ID,TABLE_ALIAS", 921, 920, 904, "O"},
        {"AM_LOV_COLUMNS", "LOV_COLUMN_ID,LOV_ID,COLUMN_NAME,COLUMN_ORDER", 922, 920, "CUSTOMER", 1},
        {"AM_ANNOTATIONS", "ANNOTATION_ID,PARENT_TABLE_NAME,PARENT_ID,ANNOTATION", 924, "AM_META_TABLES", 904, "Orders of the shop"},
        {"AM_ANNOTATIONS", "ANNOTATION_ID,PARENT_TABLE_NAME,PARENT_ID,ANNOTATION", 926, "AM_META_SCHEMAS", 903, "Shop schema"},
        {"AM_ANNOTATIONS", "ANNOTATION_ID,PARENT_TABLE_NAME,PARENT_ID,ANNOTATION", 927, "XA_ENTITIES", 940, "Closed orders"},
        // archive entity 940 of application 902
        {"XA_APPLICATIONS", "APPLICATION_ID,APPLICATION_NAME,PRODUCT_FAMILY_VERSION_ID,AM_META_APPLICATION_ID", 930, "Shop archive", 901, 902},
        {"XA_SCHEMAS", "PRODUCT_FAMILY_VERSION_ID,SCHEMA_ID,SCHEMA_NAME", 901, 903, "SHOP"},
        {"XA_TABLES", "TABLE_ID,SCHEMA_ID,TABLE_NAME", 904, 903, "ORDERS"},
        {"XA_ENTITIES", "ENTITY_ID,ENTITY_NAME,ENTITY_DRIVING_TABLE_ID,META_APPLICATION_ID,CREATION_DATE", 940, "CLOSED_ORDERS", 904, 902, java.sql.Date.valueOf("2024-01-15")},
        {"XA_ENTITY_PARAMS", "ENTITY_PARAM_ID,ENTITY_ID,PARAM_NAME,PARAM_DATA_TYPE,LOV_ID", 941, 940, "CUSTOMER", "VARCHAR2", 920},
        {"XA_SECURITY_PARAMETER_XREF", "XREF_ID,ENTITY_PARAM_ID,SECURITY_ELEMENT_TYPE_ID,META_APPLICATION_ID", 942, 941, 925, 902},
        {"XA_ENTITY_TABLES", "ENTITY_TABLE_ID,ENTITY_ID,META_TABLE_ID,INSERT_ORDER", 943, 940, 904, 1},
        {"XA_INTERIMS", "INTERIM_ID,ENTITY_ID,INTERIM_NAME", 944, 940, "XI_ORDERS"},
        {"XA_INTERIM_COLUMNS", "INTERIM_COLUMN_ID,INTERIM_COLUMN_NAME,INTERIM_ID", 945, "ORDER_ID", 944},
        {"XA_INTERIM_DEFAULT_COLUMNS", "DEFAULT_COLUMN_ID,INTERIM_ID,COLUMN_NAME,ENTITY_ID", 946, 944, "PURGEABLE_FLAG", 940},
        {"XA_INTERIM_INDEXES", "INTERIM_INDEX_ID,INTERIM_ID,CREATE_INDEX_STMT", 947, 944, "CREATE INDEX XI_ORDERS_N1 ON XI_ORDERS (ORDER_ID)"},
        {"XA_SQL_XREF_MAPPINGS", "SQL_XREF_MAPPING_ID,ORIGIN,META_SQL_STATEMENT_ID,INTERIM_ID,PRODUCT_FAMILY_VERSION_ID", 948, "0", 923, 944, 901},
        {"XA_SQL_PARAM_MAPPING", "SQL_PARAM_MAPPING_ID,ORIGIN,SQL_XREF_MAPPING_ID,INTERIM_ID,COLUMN_NAME,POSITION", 949, "0", 948, 944, "ORDER_ID", 1},
        {"XA_ENTITY_STEPS", "ENTITY_STEP_ID,ENTITY_ID,INTERIM_ID,STEP_ORDER,ENTITY_TABLE_ID", 950, 940, 944, 1, 943},
        {"XA_ENTITY_TABLE_EXT_COLS", "EXT_COL_ID,ENTITY_ID,META_TABLE_ID,COLUMN_NAME", 951, 940, 904, "REGION"},
        {"XA_ENTITY_TABLE_EXT_COL_PAR", "EXT_COL_PAR_ID,EXT_COL_ID,PARAM_ORDER,PARAM_NAME", 952, 951, 1, "P_REGION"},
        {"XA_ENTITY_DRIVING_TABLES_EXT", "DRIVING_TABLE_EXT_ID,ENTITY_ID,EXT_META_TABLE_ID", 953, 940, 905},
        {"XA_REF_COLUMNS", "REF_COLUMN_ID,META_COLUMN_ID,META_CONSTRAINT_ID", 954, 906, 909},
        {"XA_REF_DISPLAY_COLUMNS", "REF_DISPLAY_COLUMN_ID,REF_COLUMN_ID,META_COLUMN_ID,COLUMN_NAME", 955, 954, 907, "CUSTOMER"},
        {"XML_ENTITIES", "ENTITY_ID,ARCHIVE_ENTITY_ID,META_APPLICATION_ID,ENABLED_FLAG", 940, 940, 902, "Y"},
        {"XML_ENTITY_PARAMS", "ENTITY_PARAM_ID,ENTITY_ID,PARAM_NAME", 956, 940, "CUSTOMER"},
        {"XA_ENTITY_REF_TABLES", "ENTITY_REF_ID,ENTITY_ID,META_TABLE_ID", 957, 940, 905},
        {"XA_ENTITY_CONSTRAINTS", "ENTITY_CONS_ID,ENTITY_ID,META_CONSTRAINT_ID", 958, 940, 910},
        // subset driving table ORDERS of application SHOP
        {"DD_META_DRIVING_TABLES", "DRIVING_META_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_OWNER,META_TABLE_NAME", 904, 901, "SHOP", "ORDERS"},
        {"DD_META_PROCESS_DRIVING_TABLES", "DRIVING_META_TABLE_ID,PROCESS_ID,SUPPORTED_FLAG", 904, 1, "Y"},
        {"DD_META_DRIVING_COLUMNS", "DRIVING_META_COLUMN_ID,DRIVING_META_TABLE_ID,META_COLUMN_NAME,DATA_TYPE", 961, 904, "CUSTOMER", "VARCHAR2"},
        {"DD_META_FILTER_COLUMNS", "META_FILTER_COLUMN_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_ID,COLUMN_NAME", 962, 901, 904, "CUSTOMER"},
        {"DD_META_TRUNCATE_TABLES", "META_TRUNCATE_TABLE_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_ID", 963, 901, 905},
        {"DD_META_DISABLE_CONSTRAINTS", "DISABLE_CONSTRAINT_ID,PRODUCT_FAMILY_VERSION_ID,PARENT_META_TABLE_ID,CHILD_META_TABLE_ID", 964, 901, 904, 905},
        // masking of ORDERS.CUSTOMER
        {"XS_ENTITIES", "ENTITY_ID,ENTITY_NAME,APPLICATION_ID", 970, "MASK_CUSTOMERS", 902},
        {"XS_MASK_RULE_SETS", "MASK_RULE_SET_ID,MASK_RULE_SET_NAME,ENTITY_ID", 971, "CUSTOMERS", 970},
        {"XS_MASK_RULES", "MASK_RULE_ID,MASK_RULE_NAME,MASK_RULE_SET_ID,META_TABLE_ID,META_COLUMN_ID", 972, "CUSTOMER_NAME", 971, 904, 907},
        {"XS_MASK_OPTION_PARAM_VALUES", "MASK_OPTION_PARAM_ID,PARAM_VALUE,MASK_RULE_ID", 973, "X", 972},
        {"XS_MASK_CASCADES", "MASK_CASCADE_ID,MASK_RULE_ID,META_TABLE_ID,META_COLUMN_ID", 974, 972, 905, 908},
        // platform, product 990 and home tables
        {"AM_GRANTS", "GRANT_ID,PRIVILEGE,PLATFORM_ID,USER_TYPE_ID", 980, "SELECT ANY TABLE", 14, 1},
        {"AM_ROLES", "ROLE_ID,ROLE_NAME", 981, "Archiver"},
        {"AM_PRODUCTS", "PRODUCT_ID,SHORT_NAME,DISPLAYED_NAME", 990, "ORD", "Orders"},
        {"AM_STEPS", "STEP_ID,STEP_NAME,STEP_ORDER,PRODUCT_ID", 991, "Extract", 1, 990},
        {"AM_LOOKUPS", "LOOKUP_TYPE,LOOKUP_CODE,PRODUCT_ID,MEANING", "ORDER_STATUS", "OPEN", 990, "Open"},
        {"AM_META_API_TEXT", "META_API_TEXT_ID,META_API_ID,API_TEXT,CREATION_DATE", 993, 992, "begin archive_orders;\nend;", java.sql.Date.valueOf("2024-01-15")},
    };

    /** A smart-partition entity file, as the product writes them (no exporter is in this tree). */
    public static final String PARTITION_FILE = String.join("\n",
            "<entities db_table_name=\"xp_entities\">",
            "<entity entity_id=\"995\" entity_name=\"ORDERS_BY_MONTH\" meta_application_id=\"902\">",
            "<entityTables db_table_name=\"xp_entity_tables\">",
            "<entityTable entity_table_id=\"996\" entity_id=\"995\" meta_table_id=\"904\"/></entityTables>",
            "<businessRules db_table_name=\"xp_entity_business_rules\">",
            "<businessRule business_rule_id=\"997\" entity_id=\"995\" meta_table_id=\"904\" where_clause=\"STATUS = &apos;CLOSED&apos;\"/></businessRules>",
            "<entityDimensions db_table_name=\"xp_entity_dimension_rules\">",
            "<entityDimension dimension_rule_id=\"998\" entity_id=\"995\" meta_column_id=\"907\"/></entityDimensions>",
            "<entityConstraints db_table_name=\"xp_entity_constraints\">",
            "<entityConstraint entity_cons_id=\"999\" entity_id=\"995\" meta_constraint_id=\"910\"/></entityConstraints>",
            "</entity>", "</entities>", "");

    /** A product table for version 919 (one new table, one that replaces a platform row). */
    public static final String[] PRODUCT_TABLE = {
            "CREATE TABLE XX_META_TABLES (META_TABLE_ID NUMBER(10) NOT NULL, META_SCHEMA_ID NUMBER(10), "
            + "PRODUCT_FAMILY_VERSION_ID NUMBER(10), META_TABLE_NAME VARCHAR2(240), META_TABLE_DESC VARCHAR2(2000), "
            + "CONSTRAINT XX_META_TABLES_PK PRIMARY KEY (META_TABLE_ID))",
            "INSERT INTO XX_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC) VALUES (915, 903, 919, 'ORDER_HISTORY', 'new')",
            "INSERT INTO XX_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC) VALUES (916, 903, 919, 'OLD_ORDERS', 'moved')"};

    /** Puts ROWS in the repository, replacing earlier ones with the same first column. */
    public static void makeRows(Connection c) throws SQLException {
        // Records each table-and-key pair already deleted, so a repeated key deletes only once.
        // Both AM_META_APPLICATION_TABLES rows have key 902: the first clears old rows with
        // META_APPLICATION_ID 902, and the second is inserted beside it instead of wiping it.
        Set<String> cleared = new HashSet<>();
        for (Object[] r : ROWS) {
            // cols.length sets both the number of placeholders and how many values are read from
            // the entry.
            String[] cols = ((String) r[1]).split(",");
            // Deletes by the first column only. For XA_SCHEMAS, whose first column is
            // PRODUCT_FAMILY_VERSION_ID, this clears every XA_SCHEMAS row of version 901, not just
            // schema 903.
            if (cleared.add(r[0] + "=" + r[2])) {
                try (PreparedStatement d = c.prepareStatement("DELETE FROM " + r[0] + " WHERE " + cols[0] + " = ?")) {
                    d.setObject(1, r[2]);
                    d.executeUpdate();
                }
            }
            // Table and column names are concatenated into the SQL and values are bound; four
            // columns give "?,?,?,?".
            try (PreparedStatement p = c.prepareStatement("INSERT INTO " + r[0] + " (" + r[1] + ") VALUES ("
                    + "?,".repeat(cols.length - 1) + "?)")) {
                for (int i = 0; i < cols.length; i++) {
                    // Value i sits at r[i + 2], after the table name and column list. setObject
                    // leaves the JDBC type to the driver, which covers the Integer, String and
                    // java.sql.Date values used here.
                    p.setObject(i + 1, r[i + 2]);
                }
                p.executeUpdate();
            }
        }
        // A single commit after every delete and insert.
        c.commit();
    }

    /** The rows of "SELECT * FROM <from>", each as its values joined by |, sorted. */
    public static List<String> rows(Connection c, String from) throws SQLException {
        List<String> rows = new ArrayList<>();
        // from is appended after FROM as it stands, so callers can add a WHERE clause.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + from)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // getString returns null for a SQL NULL, and StringBuilder appends that as the
                    // text null.
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        // Sorting removes any dependence on the order the database returns rows, so compare can
        // use List.equals.
        Collections.sort(rows);
        return rows;
    }

    /**
     * Opened in main before any step and read by compare; both stay open until the end of main.
     */
    static Connection source, target;

    /** Prints whether the target has the source's rows in each table. */
    static void compare(String... from) throws SQLException {
        for (String f : from) {
            List<String> rows = rows(source, f);
            // A table counts as same only when both sorted lists are equal, duplicates included,
            // and the count shown is the source's. An unfiltered table name compares the whole
            // table, so rows that only one side already had show as DIFFERENT.
            System.out.println("   " + (rows.equals(rows(target, f)) ? "same" : "DIFFERENT") + " rows ("
                    + rows.size() + ") in " + f);
        }
    }

    static File folder(File out, String name) {
        File f = new File(out, name);
        // The mkdirs result is not checked, and an existing folder is reused together with
        // whatever files it already holds.
        f.mkdirs();
        return f;
    }

    public static void main(String[] args) throws Exception {
        // Fewer than five arguments prints the usage and returns before any connection is made.
        if (args.length < 5) {
            System.out.println("usage: MetadataExample <source url> <empty target url> <user> <password> <output folder>");
            return;
        }
        // Loads the Oracle JDBC driver. Step 7 also reads USER_TABLES, an Oracle dictionary view.
        Class.forName("oracle.jdbc.OracleDriver");
        source = DriverManager.getConnection(args[0], args[2], args[3]);
        // The same user and password open both repositories.
        target = DriverManager.getConnection(args[1], args[2], args[3]);
        File out = new File(args[4]).getAbsoluteFile();
        // This logger goes to every export and import call; the console writer makes its messages
        // visible.
        AMLogging log = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
        log.addConsoleWriter();
        // The library calls take these wrappers, while rows, commit and close use the raw JDBC
        // connections.
        AMConnection src = new AMConnection(source), dst = new AMConnection(target);
        // The rows must be in the source before the first export reads it.
        makeRows(source);

        // 1. shared metadata of product family version 901: 15 files, each imported
        File shared = folder(out, "shared");
        // Exports everything of product family version 901 with the standard origin. The flag is
        // only printed, so later steps run even after a failed export.
        boolean exp = MetaDataMover.exportMetaData(901, "orders", MetaDataMover.ORIGIN_STANDARD, log, src,
                shared.getPath() + File.separator);
        boolean imp = true;
        // Imports every file in the folder, including any that an earlier run with the same output
        // folder left there.
        for (File f : shared.listFiles()) {
            // &= does not short-circuit, so every file is still imported after one fails, and imp
            // ends false if any import returned false.
            imp &= MetaDataMover.importMetaData(f.getPath(), log, dst);
        }
        // Commits the target once after the imports of the step; each later step does the same.
        target.commit();
        System.out.println("1. exportMetaData " + exp + ", importMetaData " + imp);
        // The filters keep the comparison to the rows made here. Version 901 leaves out table row
        // 916, which belongs to version 919, and LIKE 'AM%' leaves annotation 927, attached to
        // XA_ENTITIES, for step 2.
        compare("AM_PRODUCT_FAMILY WHERE PRODUCT_FAMILY_ID = 900", "AM_SECURITY_ELEMENT_TYPES",
                "AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = 901",
                "AM_META_APPLICATIONS", "AM_META_APPLICATION_TABLES", "AM_META_SCHEMAS",
                "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 901", "AM_META_COLUMNS", "AM_META_CONSTRAINTS",
                "AM_META_CONSTRAINT_PRODUCTS", "AM_META_CONS_COLUMNS", "AM_META_SQL_STATEMENTS", "AM_LOVS",
                "AM_LOV_TABLES", "AM_LOV_COLUMNS", "AM_ANNOTATIONS WHERE PARENT_TABLE_NAME LIKE 'AM%'");

        // 2. archive entity 940 (an XML archive entity: its reference tables go to a second file)
        File arc = new File(folder(out, "arc"), "closed_orders.xml");
        File fileArchive = new File(folder(out, "arc-file"), "closed_orders_file.xml");
        // The application id goes in as an int and the entity ids as a list, unlike the string ids
        // of steps 3 and 4.
        exp = MetaDataMover.exportEntities(902, List.of(940), arc.getPath(), MetaDataMover.ORIGIN_STANDARD,
                MetaDataMover.COMP_ARCHIVE, log, src, true, fileArchive.getPath());
        // && short-circuits: when importEntities returns false, MassLoader.loadFiles is not called
        // and the reference-table file is never loaded.
        imp = MetaDataMover.importEntities(arc.getPath(), log, dst) && MassLoader.loadFiles(fileArchive, target, log);
        target.commit();
        System.out.println("2. exportEntities " + exp + ", importEntities and MassLoader " + imp);
        // AM_ANNOTATIONS is compared whole here, so it now also covers annotation 927 on archive
        // entity 940.
        compare("XA_APPLICATIONS", "XA_SCHEMAS", "XA_TABLES", "XA_ENTITIES", "XA_ENTITY_PARAMS",
                "XA_SECURITY_PARAMETER_XREF", "XA_ENTITY_TABLES", "XA_INTERIMS", "XA_INTERIM_COLUMNS",
                "XA_INTERIM_DEFAULT_COLUMNS", "XA_INTERIM_INDEXES", "XA_SQL_XREF_MAPPINGS", "XA_SQL_PARAM_MAPPING",
                "XA_ENTITY_STEPS", "XA_ENTITY_TABLE_EXT_COLS", "XA_ENTITY_TABLE_EXT_COL_PAR",
                "XA_ENTITY_DRIVING_TABLES_EXT", "XA_REF_COLUMNS", "XA_REF_DISPLAY_COLUMNS", "XA_ENTITY_REF_TABLES",
                "XA_ENTITY_CONSTRAINTS", "XML_ENTITIES", "XML_ENTITY_PARAMS", "AM_ANNOTATIONS");

        // 3. subset of application 902 in version 901, with the tables that reference its driving table
        File subset = new File(folder(out, "subset"), "shop_subset.xml");
        // Application and version are passed as strings, with COMP_ALL as the component.
        exp = MetaDataMover.exportSubsetComponent("902", "901", subset.getPath(), MetaDataMover.ORIGIN_STANDARD,
                MetaDataMover.COMP_ALL, log, src);
        imp = MetaDataMover.importSubsetEntities(subset.getPath(), log, dst);
        target.commit();
        System.out.println("3. exportSubsetComponent " + exp + ", importSubsetEntities " + imp);
        // The AM_META tables from step 1 are checked again after this import.
        compare("DD_META_DRIVING_TABLES", "DD_META_PROCESS_DRIVING_TABLES", "DD_META_DRIVING_COLUMNS",
                "DD_META_FILTER_COLUMNS", "DD_META_TRUNCATE_TABLES", "DD_META_DISABLE_CONSTRAINTS",
                "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 901", "AM_META_COLUMNS", "AM_META_CONSTRAINTS",
                "AM_META_CONS_COLUMNS");

        // 4. masking entity 970
        File secure = new File(folder(out, "secure"), "mask_customers.xml");
        // Only masking entity 970 of application 902 is exported.
        exp = MetaDataMover.exportSecureComponent("902", List.of(970), secure.getPath(),
                MetaDataMover.ORIGIN_STANDARD, MetaDataMover.COMP_ALL, log, src);
        imp = MetaDataMover.importSecureEntities(secure.getPath(), log, dst);
        target.commit();
        System.out.println("4. exportSecureComponent " + exp + ", importSecureEntities " + imp);
        compare("XS_ENTITIES", "XS_MASK_RULE_SETS", "XS_MASK_RULES", "XS_MASK_OPTION_PARAM_VALUES", "XS_MASK_CASCADES");

        // 5. platform tables, product 990 and the home table AM_META_API_TEXT, loaded by MassLoader
        File home = folder(out, "home");
        // Three extractors write into one folder, and exp &= keeps going past a failure so each
        // one still runs.
        exp = new AMMetaData(new File(home, "platform.xml").getPath(), 1, log, src).extractMetaData();
        exp &= new AMMetaDataProduct(new File(home, "product_990.xml").getPath(), 1, log, src).extractMetaData(990);
        // No file name is given at construction; openFile supplies one, and the calls below go
        // open, opening tag, table, closing tag, close.
        AMHomeTableExtractor homeTables = new AMHomeTableExtractor(null, 1, log, src);
        exp &= homeTables.openFile(new File(home, "AM_META_API_TEXT.xml").getPath());
        homeTables.printTablesTagStart();
        // The SELECT is the library's column list for am_meta_api_text with the FROM added here. A
        // non-null result counts as success.
        exp &= homeTables.printTable("AM_META_API_TEXT", "META_API_TEXT_ID",
                ExportSQLLib.getStatement("am_meta_api_text") + " FROM AM_META_API_TEXT", null) != null;
        homeTables.printTablesTagEnd();
        homeTables.closeFile();
        // Loads every file in the home folder: the three just written and anything else already
        // there.
        imp = MassLoader.loadFiles(home, target, log);
        target.commit();
        System.out.println("5. AMMetaData, AMMetaDataProduct, AMHomeTableExtractor " + exp + ", MassLoader " + imp);
        // AM_PLATFORMS is compared although ROWS adds nothing to it, so it shows what the platform
        // extract and load carried.
        compare("AM_GRANTS", "AM_PLATFORMS", "AM_ROLES", "AM_PRODUCTS WHERE PRODUCT_ID = 990", "AM_STEPS", "AM_LOOKUPS",
                "AM_META_API_TEXT");

        // 6. a smart-partition entity file (the product writes these; no exporter is in this tree)
        File partition = folder(out, "partition");
        // The last empty element of the join leaves the file ending in a newline.
        Files.writeString(new File(partition, "orders_by_month.xml").toPath(), PARTITION_FILE);
        // Loaded into the target only. The source has no such rows, so the tables are printed
        // instead of compared.
        imp = MassLoaderForPartitioning.loadFiles(partition, target, log);
        target.commit();
        System.out.println("6. MassLoaderForPartitioning " + imp);
        // These are the db_table_name values from PARTITION_FILE, in upper case.
        for (String t : new String[] {"XP_ENTITIES", "XP_ENTITY_TABLES", "XP_ENTITY_BUSINESS_RULES",
                "XP_ENTITY_DIMENSION_RULES", "XP_ENTITY_CONSTRAINTS"}) {
            System.out.println("   " + t + ": " + rows(target, t));
        }

        // 7. product table XX_META_TABLES (version 919) moved into AM_META_TABLES, on Oracle
        try (Statement st = source.createStatement()) {
            try {
                // Dropping first lets the example run again; the failure when the table does not
                // exist is ignored.
                st.execute("DROP TABLE XX_META_TABLES");
            } catch (SQLException e) {
                // not there
            }
            // Creates XX_META_TABLES and inserts 915, a new table, and 916, which has the same id
            // as the version 919 row of AM_META_TABLES made from ROWS.
            for (String sql : PRODUCT_TABLE) {
                st.execute(sql);
            }
        }
        // Committed before MetaDataPartition takes the connection.
        source.commit();
        // The logger named Installer is created before MetaDataPartition is built; its handle is
        // not kept.
        AMLogManager.createLogger("Installer");
        MetaDataPartition partitionMover = new MetaDataPartition();
        // PrepareConnection is called before moveProductTablesToPlatform, which then works on the
        // source.
        partitionMover.PrepareConnection(source);
        // AM and XX are the platform and product table prefixes; the returned value is printed as
        // is.
        System.out.println("7. moveProductTablesToPlatform moved " + partitionMover.moveProductTablesToPlatform("AM", "XX", false));
        // Shows which of 915 and 916 are in AM_META_TABLES afterward, and with which description.
        System.out.println("   AM_META_TABLES of version 919: " + rows(source, "AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 919"));
        // USER_TABLES lists the connected user's tables, so this shows whether XX_META_TABLES is
        // still there.
        System.out.println("   XX tables left: " + rows(source, "USER_TABLES WHERE TABLE_NAME LIKE 'XX%'"));
        source.close();
        target.close();
    }
}
