package com.valmeto.installer.step.impl;

import static com.valmeto.installer.step.impl.CreateSchemaAndTablespaceForOracleTest.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** On the database stand-in (stubs/database), a fresh database each run. */
class CreateSchemaAndTablespaceForDB2Test {

    @Test
    void schemaAndTablespaceMadeTheDb2WayAreFoundAndTheHomeConnectionUsesTheSchema() throws Exception {
        System.setProperty("dbstandin.db2.users", "amhome/Secret1");
        String db = "T" + System.nanoTime();
        Connection admin = CreateJDBCConnection.testAdminConnection(login("DB2", "50000", db, "db2admin", "db2admin"));
        CreateSchemaAndTablespaceForDB2 step = new CreateSchemaAndTablespaceForDB2();
        assertFalse(step.doesTablespaceExists(admin, "AM_DATA"));
        assertFalse(step.doesSchemaExists(admin, "AMHOME"));

        // the statements of the framework's CreateTableSpace and CreateHomeUser for DB2
        Statement st = admin.createStatement();
        st.execute("CREATE REGULAR TABLESPACE AM_DATA IN DATABASE PARTITION GROUP IBMDEFAULTGROUP PAGESIZE 16384"
                + " MANAGED BY DATABASE USING (FILE '/db2/am_data' 100M) EXTENTSIZE 16 BUFFERPOOL BP16K");
        st.execute("GRANT CREATETAB, BINDADD, CONNECT ON DATABASE TO USER AMHOME");
        st.execute("GRANT USE OF TABLESPACE AM_DATA TO USER AMHOME");
        st.execute("CREATE SCHEMA AMHOME AUTHORIZATION AMHOME");
        assertTrue(step.doesTablespaceExists(admin, "AM_DATA"));
        assertTrue(step.doesSchemaExists(admin, "AMHOME"));

        Map<String, String> home = login("DB2", "50000", db, "amhome", "Secret1");
        home.put(InstallerConstants.SCHEMA, "AMHOME");
        Connection conn = CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass()));
        conn.createStatement().execute("CREATE TABLE AM_T (ID INTEGER NOT NULL PRIMARY KEY) IN AM_DATA INDEX IN AM_DATA");
        ResultSet rs = admin.createStatement().executeQuery("SELECT CREATOR FROM SYSIBM.SYSTABLES WHERE NAME = 'AM_T'");
        assertTrue(rs.next());
        assertEquals("AMHOME", rs.getString(1));

        home.put(InstallerConstants.PWD, "wrong");
        assertThrows(RuntimeException.class, () -> CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass())));
    }
}
