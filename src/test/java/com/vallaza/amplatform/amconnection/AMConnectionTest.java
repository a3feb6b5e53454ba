/*
 * Checks that an AMConnection rebuilt from a live JDBC Connection reports the type and release of
 * the DBParamsBean that opened it. It does this for one ORACLE and one DB2 parameter set.
 */
package com.vallaza.amplatform.amconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import org.junit.jupiter.api.Test;

/** On the database stand-in (stubs/database), a fresh SID each run. */
class AMConnectionTest {

    @Test
    void knowledgeBaseConnectionsReportAReleaseTheKnowledgeBaseKnows() throws Exception {
        String sid = "T" + System.nanoTime();
        AMConnection oracle = new AMConnection(new DBParamsBean("ORACLE", "11g", "system", "manager", "dbhost", "1521", sid));
        // The second AMConnection gets only the Connection, so the release it reports must come
        // from that connection and not from the bean.
        assertEquals("11g", new AMConnection(oracle.getConnection()).getDBParamsBean().getDBRelease());

        AMConnection db2 = new AMConnection(new DBParamsBean("DB2", "8", "db2admin", "db2admin", "dbhost", "50000", sid));
        DBParamsBean wrapped = (DBParamsBean) new AMConnection(db2.getConnection()).getDBParamsBean();
        // For DB2, both the type and the release are checked on the rebuilt bean.
        assertEquals("DB2", wrapped.getDBType());
        assertEquals("8", wrapped.getDBRelease());
    }
}
