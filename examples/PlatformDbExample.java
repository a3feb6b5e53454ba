/*
 * Exercises the platform database library against one home repository in five steps run by main.
 * The steps cover connection kinds, statement rewriting and labelled SQL, structure loading with
 * DDL output and a LOB copy, job logging and status stamping, and the web agent with its
 * attributes. Apart from step 1, the steps use one open connection, home. Most queries go through
 * query, which prints the SQL as rewritten for the database and its first row, then closes the
 * statement, so each query opens a new handle. The connection settings are built once into a
 * DBParamsBean from the arguments, and step 3 passes that bean to the structure helpers as well.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbutil.AMRecordSet;
import com.vallaza.amplatform.dbutil.AMSequence;
import com.vallaza.amplatform.dbutil.DbIndex;
import com.vallaza.amplatform.dbutil.DbLob;
import com.vallaza.amplatform.dbutil.DbStructure;
import com.vallaza.amplatform.dbutil.DbTable;
import com.vallaza.amplatform.dbutil.DbTblSpc;
import com.vallaza.amplatform.dbutil.TblSpcBean;
import com.vallaza.amplatform.logging.AMJobStamper;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.vao.AMAgent;
import com.vallaza.amplatform.vao.AMAttributes;

/**
 * Calls com.vallaza.amplatform's database library the way the product's programs do, on a home
 * repository made by the installer's create sequence: connections, static and labelled SQL, the
 * structure helpers, the database job log and the web agent with its attributes. One database per
 * run (the job log has one queue per JVM).
 *
 * Usage: PlatformDbExample ORACLE|MICROSOFT_SQL_SERVER|DB2 host port sid|instance user password schema [tablespace]
 */
public class PlatformDbExample {

    /**
     * The release passed to DBParamsBean for each database type; any other type gets null from
     * Map.get.
     */
    static final Map<String, String> RELEASE = Map.of("ORACLE", "11g", "MICROSOFT_SQL_SERVER", "2008", "DB2", "8");

    public static void main(String[] a) throws Exception {
        // Schema is the seventh argument, and the tablespace falls back to AM_DATA when there is
        // no eighth.
        String type = a[0], schema = a[6], tablespace = a.length > 7 ? a[7] : "AM_DATA";
        // User and password (arguments 5 and 6) come before host, port and sid in this
        // constructor.
        DBParamsBean bean = new DBParamsBean(type, RELEASE.get(type), a[4], a[5], a[1], a[2], a[3], "4", schema);

        // 1. connections from the parameters: single, pooled, XA (JOTM), and a JDBC connection wrapped
        for (AMConnection.ConnectionType kind : new AMConnection.ConnectionType[] {AMConnection.ConnectionType.singleConnection,
                AMConnection.ConnectionType.poolConnection, AMConnection.ConnectionType.xaConnection}) {
            // Each kind is opened, its JDBC class printed and closed again; only home, opened
            // below, stays open.
            AMConnection c = new AMConnection(bean, kind);
            System.out.println("connection " + kind.getType() + ": " + c.getConnection().getClass().getSimpleName());
            c.closeConnection();
        }
        AMConnection home = new AMConnection(bean, AMConnection.ConnectionType.singleConnection);
        // Wraps the raw JDBC connection of home; the type and release printed are what the wrapper
        // reports for that connection.
        DBParamsAbstractBean wrapped = new AMConnection(home.getConnection()).getDBParamsBean();
        System.out.println("wrapped: " + wrapped.getDBType() + " release " + wrapped.getDBRelease());

        // 2. static SQL rewritten for the database, a generated key, labelled SQL and a record set
        AMDBStatement st = new AMDBStatement(home);
        // &current_date and &dual are rewritten for the database, and query prints the rewritten
        // text.
        AMDBStatementStructure h = st.openStaticSql("SELECT &current_date FROM &dual");
        System.out.println(query(st, h));
        h = st.openStaticSql("SELECT PLATFORM_NAME FROM AM_PLATFORMS WHERE PLATFORM_ID > ? &first_row_only");
        // Bind positions start at 1, as in JDBC.
        st.setBindVariable(h, 1, 1);
        System.out.println(query(st, h));
        h = st.openStaticSql("INSERT INTO AM_AGENTS (AGENT_ID, AGENT_NAME, CREATION_DATE, CREATED_BY_AMUID)"
                + " VALUES (&getSequenceNextVal('AM_AGENTS'), ?, &current_date, &current_user)");
        st.setBindVariable(h, 1, "static agent");
        // The count from execute is printed before "row", followed by the SQL with its & tokens
        // replaced.
        System.out.println(st.execute(h) + " row: " + st.getExecuteSQLString(h));
        // Read before the commit, on the same connection that ran the insert.
        System.out.println("  its AGENT_ID: " + AMSequence.getSequenceCurrentValue("AM_AGENTS", home));
        home.commit();
        // open takes a label instead of SQL text; that statement's single bind receives the
        // sequence name.
        h = st.open("Platform#Sequence#Name");
        st.setBindVariable(h, 1, "AM_AGENTS");
        AMRecordSet rs = new AMRecordSet(st.executeQuery(h));
        // getValue takes a row number, 1 for the first row, and a column name.
        System.out.println("Platform#Sequence#Name: " + rs.getRowCount() + " row, SEQUENCE_NAME " + rs.getValue(1, "SEQUENCE_NAME"));

        // 3. structure: columns, indexes, tablespace and their DDL, and LOBs copied from row to row
        Connection conn = home.getConnection();
        StringBuilder cols = new StringBuilder("AM_AGENTS columns:");
        // Each element is a Map keyed by column attribute. The loop prints name and type and adds
        // a comma after each.
        for (Object col : DbStructure.loadColumn(bean, schema, "AM_AGENTS")) {
            cols.append(' ').append(((Map<?, ?>) col).get("COLUMN_NAME")).append(' ').append(((Map<?, ?>) col).get("TYPE_NAME")).append(',');
        }
        System.out.println(cols);
        System.out.println("AM_STATEMENTS indexes: " + DbStructure.loadIndex(home, schema, "AM_STATEMENTS").size());
        // The factory picks the implementation for the database type; metadata, connection and
        // tablespace are set before loadTable.
        DbTable table = DbTable.createDbTable(type);
        table.setMta(conn.getMetaData());
        table.setHomeConn(conn);
        table.setTblSpace(tablespace);
        table.loadTable(schema, "AM_AGENTS", new HashMap());
        System.out.println(table.getCreateTableDDL(schema));
        DbIndex index = DbIndex.createDbIndex(type);
        index.setConn(conn);
        index.loadIndex(conn, schema, "AM_STATEMENTS");
        System.out.println(index.getCreateIndexDDL(schema));
        DbTblSpc space = DbTblSpc.createDbTblSpc(type);
        space.setConn(conn);
        TblSpcBean tbs = space.loadFromSys(tablespace);
        // loadFromSys may return null, which prints as none.
        System.out.println("tablespace " + tablespace + ": " + (tbs == null ? "none" : "extents " + tbs.getInitial_extent_mb()
                + "/" + tbs.getNext_extent_mb() + ", files " + tbs.getDatafiles().size()));
        System.out.println(copyLobs(type, conn));

        // 4. the database job log: log lines and job status stamped into AM_JOB_LOGS and AM_JOBS
        h = st.openStaticSql("SELECT COALESCE(MAX(JOB_ID), 0) + 1 FROM AM_JOBS");
        // query returns "SQL -> value", so the text after " -> " is the first column: with MAX 41
        // it is "42".
        int job = Integer.parseInt(query(st, h).split(" -> ")[1]);
        h = st.openStaticSql("INSERT INTO AM_JOBS (JOB_ID, STATUS_FLAG, CREATED_BY_AMUID) VALUES (?, 'N', 0)");
        st.setBindVariable(h, 1, job);
        // The job row, status N, is inserted before the stamper starts writing status and progress
        // for it.
        st.execute(h);
        home.commit();
        // The logger named Batch writes through home, and getJobStamper uses the same name to
        // reach its stamper.
        AMLogging log = AMLogManager.createLogger("Batch", home);
        AMJobStamper stamper = AMLogManager.getJobStamper("Batch");
        // Set before beginJob; the two updates below report step 1 and step 2.
        stamper.setStepOfProgramCount(2);
        stamper.beginJob(job);
        log.info("first step done");
        stamper.updateProgramStatus(job, 1, AMJobStamper.JOB_STATUS_RUNNING);
        log.info("second step done");
        stamper.updateProgramStatus(job, 2, AMJobStamper.JOB_STATUS_COMPLETE);
        stamper.endJob(AMJobStamper.JOB_STATUS_COMPLETE, job);
        // Logged after endJob to see whether a line outside a job reaches AM_JOB_LOGS.
        log.info("not a job line");
        AMLogManager.removeLogger("Batch"); // waits until the queue is written
        h = st.openStaticSql("SELECT LOG_SEQUENCE, LOG_TEXT FROM AM_JOB_LOGS WHERE JOB_ID = ? ORDER BY LOG_SEQUENCE");
        st.setBindVariable(h, 1, job);
        // Log texts are joined with | and newlines are removed so the output stays on one line.
        System.out.println("job " + job + " log: " + new AMRecordSet(st.executeQuery(h)).getConcatResults("LOG_TEXT", "|").replace("\n", ""));
        h = st.openStaticSql("SELECT STATUS_FLAG, CURRENT_PCT_COMPLETE FROM AM_JOBS WHERE JOB_ID = ?");
        st.setBindVariable(h, 1, job);
        System.out.println(query(st, h));

        // 5. a web agent and the platform attributes, as the installer steps create them
        AMAgent agent = new AMAgent(conn);
        agent.insertAgent("example agent", "made by PlatformDbExample", "0", "N");
        HashMap<String, String> params = new HashMap<>();
        params.put("WEB_AGENT_PORT_NUMBER", "8080");
        params.put("WEB_AGENT_IPAddress", "127.0.0.1");
        params.put("WEB_AGENT_AM_DIRECTORY", "/opt/am");
        params.put("WEB_AGENT_PARALLEL_WORKERS", "4");
        params.put("WEB_AGENT_WSDL", "");
        agent.setAgentParams(params);
        home.commit();
        AMAgent.AMAgentParams p = agent.getAgentParams();
        System.out.println("agent: port " + p.getPort() + ", address " + p.getIPAddress() + ", folder " + p.getDirectoryPath()
                + ", workers " + p.getParallelWorkers());
        // Runs before insertAttributes so that no attribute values an earlier run left for object
        // 0 remain.
        h = st.openStaticSql("DELETE FROM AM_ATTRIBUTE_VALUES WHERE OBJECT_TYPE_ID = 5 AND OBJECT_ID = 0");
        st.execute(h);
        AMAttributes attrs = new AMAttributes(home);
        attrs.insertAttributes(0, AMAttributes.AMObjectType.platform, 0);
        // Attributes are inserted first, then HOME_DBType is set to the database type given on the
        // command line.
        attrs.updateAttributeValue(0, AMAttributes.AMObjectType.platform, 0, "HOME_DBType", type);
        home.commit();
        System.out.println("platform attributes: " + attrs.getAttributes(AMAttributes.AMObjectType.platform, 0).getRowCount()
                + ", HOME_DBType " + attrs.getAttributeValue("HOME_DBType", 0, AMAttributes.AMObjectType.platform, 0));

        // Structure helpers are closed before home.
        DbStructure.closeDB();
        home.closeConnection();
        System.exit(0); // the XA connection's transaction manager keeps RMI threads
    }

    /** The statement as sent to the database, and its first row. */
    static String query(AMDBStatement st, AMDBStatementStructure h) throws Exception {
        ResultSet rs = st.executeQuery(h);
        StringBuilder row = new StringBuilder(st.getExecuteSQLString(h).trim()).append(" ->");
        // Only the first row is read; with no row the string ends in " ->".
        if (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(' ').append(rs.getString(i));
            }
        }
        rs.close();
        // Closes the prepared statement of h, so that handle cannot be executed again and main
        // opens a new one each time.
        st.closePrepareStatement(h);
        return row.toString();
    }

    /** Copies a row's CLOB and a 10 KB BLOB into another table through DbLob. */
    static String copyLobs(String type, Connection conn) throws Exception {
        // SQL Server gets TEXT and IMAGE, the other types CLOB and BLOB.
        String clob = type.equals("MICROSOFT_SQL_SERVER") ? "TEXT" : "CLOB", blob = type.equals("MICROSOFT_SQL_SERVER") ? "IMAGE" : "BLOB";
        Statement s = conn.createStatement();
        PreparedStatement in = null, out = null;
        // Counts the tables created so finally drops only those: if creating LOB_COPY fails,
        // created stays 1 and only LOB_SOURCE is dropped.
        int created = 0;
        try {
            for (String t : new String[] {"LOB_SOURCE", "LOB_COPY"}) {
                s.execute("CREATE TABLE " + t + " (ID INTEGER, DOC " + clob + ", PIC " + blob + ")");
                created++;
            }
            in = conn.prepareStatement("INSERT INTO LOB_SOURCE (ID, DOC, PIC) VALUES (1, ?, ?)");
            in.setString(1, "a document");
            // 10240 zero bytes, above the 4 KB named at updateBlob.
            in.setBytes(2, new byte[10240]);
            in.executeUpdate();
            conn.commit();
            ResultSet src = s.executeQuery("SELECT ID, DOC, PIC FROM LOB_SOURCE");
            src.next();
            DbLob lob = DbLob.createDbLob(type);
            lob.setConn(conn);
            String insert = "INSERT INTO LOB_COPY (ID, DOC, PIC) VALUES (?, ?, ?)";
            out = conn.prepareStatement(insert);
            out.setInt(1, src.getInt(1));
            // DbLob takes the target statement, the parameter position and the column name for
            // each LOB.
            lob.setClob(out, 2, "DOC", src.getClob(2));
            lob.setBlob(out, 3, "PIC", src.getBlob(3));
            out.executeUpdate();
            // The table name is taken from the insert text, and together with the ID condition it
            // names the row updateBlob writes.
            lob.setTable(lob.extractTable(insert));
            lob.addWhere("ID", "1");
            lob.updateBlob(); // blobs over 4 KB were spooled to a file (Oracle) and are written now
            conn.commit();
            // Closed before the same Statement runs its next query.
            src.close();
            ResultSet copy = s.executeQuery("SELECT DOC, PIC FROM LOB_COPY");
            copy.next();
            // Reports the DbLob class chosen for the type, the copied text and the copied BLOB's
            // length.
            String result = lob.getClass().getSimpleName() + " copied: " + copy.getString(1) + ", " + copy.getBytes(2).length + " bytes";
            copy.close();
            return result;
        } finally {
            // The nested finally closes the Statement even when a close or a drop throws.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
                if (created > 0) s.execute("DROP TABLE LOB_SOURCE");
                if (created > 1) s.execute("DROP TABLE LOB_COPY");
                // Commits the drops.
                conn.commit();
            } finally {
                s.close();
            }
        }
    }
}
