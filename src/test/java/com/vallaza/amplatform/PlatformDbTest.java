/*
 * For ORACLE, MICROSOFT_SQL_SERVER and DB2, repositories() runs the installer's create and
 * master-data import actions once and keeps one DBParamsBean per database in beans. The tests open
 * AMConnections from these beans through home() or directly. They cover connection kinds,
 * rollback, rewritten static SQL, paged reads, structure and LOB helpers, job logging, agents and
 * attributes. The repositories are shared, so rows inserted by one test stay for the others. Each
 * test closes its own connection when it ends.
 */
package com.vallaza.amplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbutil.AMRecordSet;
import com.vallaza.amplatform.dbutil.AMSequence;
import com.vallaza.amplatform.dbutil.DbIndex;
import com.vallaza.amplatform.dbutil.DbLob;
import com.vallaza.amplatform.dbutil.DbStructure;
import com.vallaza.amplatform.dbutil.DbTable;
import com.vallaza.amplatform.dbutil.DbTblSpc;
import com.vallaza.amplatform.logging.AMJobStamper;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.vao.AMAgent;
import com.vallaza.amplatform.vao.AMAttributes;
import com.zerog.ia.api.pub.HostRunner;

import dbstandin.StandInStore;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The database library on home repositories that the installer's create sequence makes on the
 * stand-in for each database (the fixture), as the product's programs call it.
 */
@ExtendWith(StandInStore.class)
class PlatformDbTest {

    /**
     * Each database gets its own install directory and data files below this one shared directory.
     */
    @TempDir
    static Path dir;

    /**
     * Keyed by database type and filled only in repositories(). A key that was never set gives
     * home() a null bean.
     */
    static final Map<String, DBParamsBean> beans = new HashMap<>();

    @BeforeAll
    static void repositories() throws Exception {
        for (String db : new String[] {"ORACLE", "MICROSOFT_SQL_SERVER", "DB2"}) {
            Properties p = new Properties();
            p.setProperty("INSTALLER_LAUNCH_DIR", Paths.get("src/main/launch").toAbsolutePath().toString());
            p.setProperty("USER_INSTALL_DIR", dir.resolve(db).toString());
            p.setProperty("PC_REPO_DBTYPE", db);
            p.setProperty("AM_UID", "AMHOME");
            p.setProperty("AM_PWD", "amhome1");
            p.setProperty("AM_SCHEMA", "AMHOME");
            p.setProperty("CREATE_TABLESPACES", "1");
            p.setProperty("AM_D_TSPACE", "AM_DATA");
            p.setProperty("AM_I_TSPACE", "AM_INDEX");
            p.setProperty("AM_DATA_FILE_LOC", dir.resolve(db + "_data.dbf").toString());
            p.setProperty("AM_DATA_FILE_SIZE", "100");
            p.setProperty("AM_IDX_FILE_LOC", dir.resolve(db + "_index.dbf").toString());
            p.setProperty("AM_IDX_FILE_SIZE", "50");
            // Fields in order: host, port, SID, admin user, admin password, DB_VERSION,
            // HOME_PLATFORM_ID, and the release given to the bean. The SQL Server host carries its
            // instance after the backslash.
            String[] server = db.equals("ORACLE") ? new String[] {"localhost", "1621", "ORCL", "system", "manager", "11g", "14", "11g"}
                    : db.equals("DB2") ? new String[] {"localhost", "50100", "SAMPLE", "db2admin", "db2admin", "9.7", "30", "8"}
                    : new String[] {"localhost\\SQLEXPRESS", "1533", "master", "sa", "sa", "2008", "13", "2008"};
            p.setProperty("AM_HOST", server[0]);
            p.setProperty("AM_PORT", server[1]);
            p.setProperty("AM_SID", server[2]);
            // Only SQL Server gets a separate database name.
            if (db.equals("MICROSOFT_SQL_SERVER")) {
                p.setProperty("AM_DATABASE", "AMHOME");
            }
            p.setProperty("ADMIN_UID", server[3]);
            p.setProperty("ADMIN_PWD", server[4]);
            p.setProperty("DB_VERSION", server[5]);
            p.setProperty("HOME_PLATFORM_ID", server[6]);
            String a = "com.valmeto.installer.action.";
            // The three actions run in order: user and tablespaces, then objects, then master
            // data. The returned map holds the variables they set.
            Map<String, Object> vars = HostRunner.run(p, a + "CreateDbuserAndTablespaceCustomCodeAction",
                    a + "CreateObjectsCustomCodeAction", a + "ImportMasterDataCustomCodeAction");
            // The presence of XML_IMPORT_FAILED would mean the master-data import failed for this
            // database.
            assertFalse(vars.containsKey("XML_IMPORT_FAILED"), db);
            // the knowledge base's parameters: on SQL Server the instance is the SID and the database the schema
            // (ports no other test uses: the installer keeps its connections open across runs)
            beans.put(db, new DBParamsBean(db, server[7], "AMHOME", "amhome1", "localhost", server[1],
                    db.equals("MICROSOFT_SQL_SERVER") ? "SQLEXPRESS" : server[2], "4", "AMHOME"));
        }
    }

    /**
     * Wraps the checked exception so tests can call this without a catch.
     */
    static AMConnection home(String db) {
        try {
            return new AMConnection(beans.get(db), AMConnection.ConnectionType.singleConnection);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of each row, joined by ",". */
    static String rows(AMDBStatement st, AMDBStatementStructure h) throws Exception {
        // getConcatResults joins column 1 of each row with commas.
        return new AMRecordSet(st.executeQuery(h)).getConcatResults(1, ",");
    }

    @ParameterizedTest
    @ValueSource(strings = {"ORACLE", "MICROSOFT_SQL_SERVER", "DB2"})
    void connectionsFromParametersSinglePooledAndXAAndWrapped(String db) throws Exception {
        // Each connection kind is opened, queried, committed and closed in turn. The count must be
        // above zero because the import seeded AM_PLATFORMS.
        for (AMConnection.ConnectionType kind : new AMConnection.ConnectionType[] {AMConnection.ConnectionType.singleConnection,
                AMConnection.ConnectionType.poolConnection, AMConnection.ConnectionType.xaConnection}) {
            AMConnection c = new AMConnection(beans.get(db), kind);
            try (Statement s = c.getConnection().createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM AM_PLATFORMS")) {
                assertTrue(rs.next() && rs.getInt(1) > 0, db + " " + kind.getType());
            }
            c.commit();
            c.closeConnection();
        }
        AMConnection home = home(db);
        // A wrapped raw connection derives its type and release from driver metadata. That yields
        // 2005 for SQL Server and 8 for DB2, not the bean's values.
        AMConnection wrapped = new AMConnection(home.getConnection());
        assertEquals(db, wrapped.getDBParamsBean().getDBType());
        assertEquals(Map.of("ORACLE", "11g", "DB2", "8", "MICROSOFT_SQL_SERVER", "2005").get(db), wrapped.getDBParamsBean().getDBRelease());
        home.closeConnection();
    }

    @ParameterizedTest
    @ValueSource(strings = {"MICROSOFT_SQL_SERVER", "DB2"})
    void rollbackUndoesWorkWhereGetConnectionSetsTheSchema(String db) throws Exception {
        AMConnection c = home(db);
        try (Statement s = c.getConnection().createStatement()) {
            // Inserted through the raw connection and undone through the wrapper. The count of 0
            // requires the table to have been empty and the insert not to have been committed.
            s.executeUpdate("INSERT INTO AM_OCCURRENCES (OCCURRENCE_ID) VALUES (7)");
        }
        c.rollback();
        try (Statement s = c.getConnection().createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM AM_OCCURRENCES")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        c.closeConnection();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ORACLE", "MICROSOFT_SQL_SERVER", "DB2"})
    void staticSqlIsRewrittenLabelsComeFromTheRepositoryAndTheKeyIsRead(String db) throws Exception {
        AMConnection home = home(db);
        AMDBStatement st = new AMDBStatement(home);
        // &current_date and &dual are rewritten for each database before the query runs.
        assertNotNull(rows(st, st.openStaticSql("SELECT &current_date FROM &dual")));
        // &first_row_only limits the result to one row, so the joined result has no comma.
        AMDBStatementStructure h = st.openStaticSql("SELECT PLATFORM_ID FROM AM_PLATFORMS WHERE PLATFORM_ID > ? &first_row_only");
        st.setBindVariable(h, 1, 0);
        assertFalse(rows(st, h).contains(","));
        // The sequence's next value is substituted into the insert, and getSequenceCurrentValue
        // then reads that key on the same connection before commit.
        h = st.openStaticSql("INSERT INTO AM_AGENTS (AGENT_ID, AGENT_NAME) VALUES (&getSequenceNextVal('AM_AGENTS'), ?)");
        st.setBindVariable(h, 1, "first");
        assertEquals(1, st.execute(h));
        int key = AMSequence.getSequenceCurrentValue("AM_AGENTS", home);
        home.commit();
        h = st.openStaticSql("SELECT AGENT_NAME FROM AM_AGENTS WHERE AGENT_ID = ?");
        st.setBindVariable(h, 1, key);
        assertEquals("first", rows(st, h));
        // Opens a statement by its label, with the text taken from the repository. It maps the
        // table name AM_AGENTS to sequence AM_AGENTS_S.
        h = st.open("Platform#Sequence#Name");
        st.setBindVariable(h, 1, "AM_AGENTS");
        assertEquals("AM_AGENTS_S", new AMRecordSet(st.executeQuery(h)).getValue(1, "SEQUENCE_NAME"));
        home.closeConnection();
    }

    @Test
    void pagedReadingOfAQueryWithoutRowsEndsAtOnce() throws Exception {
        AMConnection home = home("ORACLE");
        AMDBStatement st = new AMDBStatement(home);
        // No platform has a negative id, so the very first paged fetch with size 2 reports no
        // rows.
        AMDBStatementStructure h = st.openStaticSql("SELECT PLATFORM_ID FROM AM_PLATFORMS WHERE PLATFORM_ID < 0");
        st.setFetchSize(h, 2);
        assertFalse(st.executeQuery(h, null).nextFetchSize());
        home.closeConnection();
    }

    @Test
    void columnsOfAConnectionComeFromItsOwnSchemaAfterAnotherDatabasesColumnsWereRead() throws Exception {
        // Reads SQL Server's columns first, so the Oracle read below must not reuse them.
        DbStructure.loadColumn(beans.get("MICROSOFT_SQL_SERVER"), "AMHOME", "AM_AGENTS");
        AMConnection home = home("ORACLE");
        Connection conn = home.getConnection();
        try (Statement s = conn.createStatement()) {
            // A same-named table in another schema with a different column, so a read that ignored
            // the schema would return OTHER_ID.
            s.execute("CREATE SCHEMA AAA");
            s.execute("CREATE TABLE AAA.AM_AGENTS (OTHER_ID INTEGER)");
        }
        List<?> columns = DbStructure.loadColumn(conn, "AMHOME", "AM_AGENTS");
        assertEquals("AGENT_ID", ((Map<?, ?>) columns.get(0)).get("COLUMN_NAME"));
        home.closeConnection();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ORACLE", "MICROSOFT_SQL_SERVER", "DB2"})
    void structureHelpersReadColumnsIndexesTablespaceAndLobsAndWriteTheDdl(String db) throws Exception {
        AMConnection home = home(db);
        Connection conn = home.getConnection();
        List<?> columns = DbStructure.loadColumn(beans.get(db), "AMHOME", "AM_SEQUENCES");
        // The expected first column's type name differs by database.
        assertEquals("TABLE_NAME " + Map.of("ORACLE", "VARCHAR2", "DB2", "VARCHAR", "MICROSOFT_SQL_SERVER", "varchar").get(db),
                ((Map<?, ?>) columns.get(0)).get("COLUMN_NAME") + " " + ((Map<?, ?>) columns.get(0)).get("TYPE_NAME"));
        // A table compared with itself must match on every column.
        assertTrue(DbStructure.isAllColsMatched(conn, conn.getMetaData(), "AM_SEQUENCES", conn.getMetaData(), "AM_SEQUENCES"));
        // Metadata and connection are set before loadTable, which reads AM_SEQUENCES from schema
        // AMHOME.
        DbTable table = DbTable.createDbTable(db);
        table.setMta(conn.getMetaData());
        table.setHomeConn(conn);
        table.loadTable("AMHOME", "AM_SEQUENCES", new HashMap<>());
        // Generates the table's DDL for a schema named COPY, with the column type spelled per
        // database.
        String ddl = table.getCreateTableDDL("COPY").toString();
        assertTrue(ddl.contains(Map.of("ORACLE", "TABLE_NAME VARCHAR2 (240) NOT NULL", "DB2", "TABLE_NAME CHARACTER VARYING (240) NOT NULL",
                "MICROSOFT_SQL_SERVER", "TABLE_NAME varchar (240) NOT NULL").get(db)), ddl);
        DbIndex index = DbIndex.createDbIndex(db);
        index.setConn(conn);
        index.loadIndex(conn, "AMHOME", "AM_STATEMENTS");
        assertTrue(index.getCreateIndexDDL("COPY").toString().contains("AM_STATEMENTS_N1 ON COPY."));
        DbTblSpc space = DbTblSpc.createDbTblSpc(db);
        space.setConn(conn);
        // SQL Server returns no tablespace; the other two find am_data.
        assertEquals(!db.equals("MICROSOFT_SQL_SERVER"), space.loadFromSys("am_data") != null);

        // SQL Server uses TEXT and IMAGE where the others use CLOB and BLOB.
        String clob = db.equals("MICROSOFT_SQL_SERVER") ? "TEXT" : "CLOB", blob = db.equals("MICROSOFT_SQL_SERVER") ? "IMAGE" : "BLOB";
        try (Statement s = conn.createStatement()) {
            s.execute("CREATE TABLE LOB_COPY (ID INTEGER, DOC " + clob + ", PIC " + blob + ")");
            s.executeUpdate("INSERT INTO AM_META_API_TEXT (META_API_TEXT_ID, API_TEXT) VALUES (1, 'api text')");
            conn.commit();
            ResultSet src = s.executeQuery("SELECT API_TEXT FROM AM_META_API_TEXT");
            src.next();
            DbLob lob = DbLob.createDbLob(db);
            lob.setConn(conn);
            PreparedStatement ps = conn.prepareStatement("INSERT INTO LOB_COPY (ID, DOC, PIC) VALUES (1, ?, ?)");
            // The CLOB comes straight from the query's result set, and the BLOB is 5000 zero
            // bytes.
            lob.setClob(ps, 1, "DOC", src.getClob(1));
            lob.setBlob(ps, 2, "PIC", new javax.sql.rowset.serial.SerialBlob(new byte[5000]));
            ps.executeUpdate();
            // Table and key are set before updateBlob, which rewrites the LOB of row ID 1. The
            // read afterwards checks both values survived.
            lob.setTable("LOB_COPY");
            lob.addWhere("ID", "1");
            lob.updateBlob();
            ResultSet copy = s.executeQuery("SELECT DOC, PIC FROM LOB_COPY");
            assertTrue(copy.next());
            assertEquals("api text", copy.getString(1));
            assertEquals(5000, copy.getBytes(2).length);
        }
        home.closeConnection();
    }

    /** One database: the job log's queue and its writer are one per JVM. */
    @Test
    void jobLogLinesAndStatusGoToTheHomeRepositoryAndTheWriterStops() throws Exception {
        AMConnection home = home("DB2");
        try (Statement s = home.getConnection().createStatement()) {
            // Job 5 is created by user 3, and that user is later expected as the last updater.
            s.executeUpdate("INSERT INTO AM_JOBS (JOB_ID, STATUS_FLAG, CREATED_BY_AMUID) VALUES (5, 'N', 3)");
        }
        home.commit();
        // The logger writes to the home repository, and its job stamper is fetched by the same
        // name.
        AMLogging log = AMLogManager.createLogger("PlatformDbTest", home);
        AMJobStamper stamper = AMLogManager.getJobStamper("PlatformDbTest");
        stamper.setStepOfProgramCount(2);
        // Lines logged between beginJob and endJob are stored with the job. The line logged after
        // endJob is expected to be absent.
        stamper.beginJob(5);
        log.info("step one");
        stamper.updateProgramStatus(5, 1, AMJobStamper.JOB_STATUS_RUNNING);
        stamper.endJob(AMJobStamper.JOB_STATUS_COMPLETE, 5);
        log.info("after the job");
        // An error for step 2 after endJob still sets the job's flag to E, as the later query
        // asserts.
        stamper.updateProgramStatus(5, 2, AMJobStamper.JOB_STATUS_ERROR);
        // Removing the logger must also stop its writer thread, which the stack-trace scan below
        // checks.
        AMLogManager.removeLogger("PlatformDbTest");

        AMDBStatement st = new AMDBStatement(home);
        // LOG_SEQUENCE keeps the stored lines in logging order.
        String logged = rows(st, st.openStaticSql("SELECT LOG_TEXT FROM AM_JOB_LOGS WHERE JOB_ID = 5 ORDER BY LOG_SEQUENCE"));
        assertTrue(logged.contains("step one"), logged);
        assertFalse(logged.contains("after the job"), logged);
        assertEquals("E", rows(st, st.openStaticSql("SELECT STATUS_FLAG FROM AM_JOBS")));
        assertEquals("3", rows(st, st.openStaticSql("SELECT LAST_UPDATED_BY_AMUID FROM AM_JOBS")));
        // Fails if any live thread is still inside JdbcLogger.run.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive()
                && List.of(t.getStackTrace()).toString().contains("JdbcLogger.run")));
        home.closeConnection();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ORACLE", "MICROSOFT_SQL_SERVER", "DB2"})
    void webAgentAndPlatformAttributesAreSeededAndSet(String db) throws Exception {
        AMConnection home = home(db);
        AMAgent agent = new AMAgent(home.getConnection());
        agent.insertAgent("agent", "web agent", "0", "N");
        // A mutable copy of the immutable map is made, as setAgentParams takes a HashMap.
        HashMap<String, String> params = new HashMap<>(Map.of("WEB_AGENT_PORT_NUMBER", "8080",
                "WEB_AGENT_IPAddress", "127.0.0.1", "WEB_AGENT_AM_DIRECTORY", "/opt/am", "WEB_AGENT_PARALLEL_WORKERS", "4"));
        agent.setAgentParams(params);
        home.commit();
        AMAgent.AMAgentParams p = agent.getAgentParams();
        assertEquals("8080 127.0.0.1 /opt/am 4", p.getPort() + " " + p.getIPAddress() + " " + p.getDirectoryPath() + " " + p.getParallelWorkers());

        AMAttributes attrs = new AMAttributes(home);
        // The attribute row for platform 0 is inserted first, then HOME_DBType is set on it,
        // committed and read back through a fresh AMAttributes.
        attrs.insertAttributes(0, AMAttributes.AMObjectType.platform, 0);
        attrs.updateAttributeValue(0, AMAttributes.AMObjectType.platform, 0, "HOME_DBType", db);
        home.commit();
        assertEquals(db, new AMAttributes(home).getAttributeValue("HOME_DBType", 0, AMAttributes.AMObjectType.platform, 0));
        home.closeConnection();
    }
}
