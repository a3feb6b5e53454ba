/*
 * Builds proxy connections that report a chosen product name and version, then checks which
 * database type and release AMConnection derives from them and that it refuses servers it does not
 * list. A second test checks the shape of the date literal QueryHelper builds for MySQL.
 */
package com.vallaza.amplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.logging.io.QueryHelper;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.junit.jupiter.api.Test;

/** How a wrapped connection's server is named and dated, from what its driver reports. */
class DatabaseRulesTest {

    /** A connection whose driver reports this product and version. */
    static Connection reporting(String product, String version) {
        // Any metadata call other than product name and version answers 4. That suits methods
        // returning int; a method with another return type would fail the cast.
        DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(DatabaseRulesTest.class.getClassLoader(),
                new Class<?>[] {DatabaseMetaData.class}, (p, m, a) -> switch (m.getName()) {
                    case "getDatabaseProductName" -> product;
                    case "getDatabaseProductVersion" -> version;
                    default -> 4;
                });
        // Any other connection call returns null, which would throw for a method returning a
        // primitive. The constructions below pass with only getMetaData answered.
        return (Connection) Proxy.newProxyInstance(DatabaseRulesTest.class.getClassLoader(), new Class<?>[] {Connection.class},
                (p, m, a) -> m.getName().equals("getMetaData") ? meta : null);
    }

    @Test
    void wrappedConnectionsOfListedServersGetTheirTypeAndReleaseAndOthersAreRefused() throws Exception {
        // A DB2 product name with version SQL08020 yields type DB2 and release 8.
        DBParamsAbstractBean db2 = new AMConnection(reporting("DB2/LINUXX8664", "SQL08020")).getDBParamsBean();
        assertEquals("DB2 8", db2.getDBType() + " " + db2.getDBRelease());
        // SQL Server 10.00.1600 is reported as release 2005.
        DBParamsAbstractBean mssql = new AMConnection(reporting("Microsoft SQL Server", "10.00.1600")).getDBParamsBean();
        assertEquals("MICROSOFT_SQL_SERVER 2005", mssql.getDBType() + " " + mssql.getDBRelease());
        // An unlisted product is refused at construction.
        assertThrows(AMConnectionException.class, () -> new AMConnection(reporting("H2", "2.3.232")));
    }

    @Test
    void mysqlDatesAreQuotedTimestamps() {
        // Epoch 0 is formatted in the local time zone, so the pattern checks only the shape,
        // allowing an hour of one or two digits.
        String date = new QueryHelper(new AMDBKnowledgeBase().getDatabaseType("MYSQL", "5.0", "4")).getDate(0L);
        assertTrue(date.matches("'\\d{4}-\\d\\d-\\d\\d \\d+:\\d\\d:\\d\\d'"), date);
    }
}
