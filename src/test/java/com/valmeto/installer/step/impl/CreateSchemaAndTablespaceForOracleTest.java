package com.valmeto.installer.step.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.util.AMInstallSqlBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** On the database stand-in (stubs/database), a fresh SID each run. */
public class CreateSchemaAndTablespaceForOracleTest {

    public static Map<String, String> login(String type, String port, String sid, String uid, String pwd) {
        Map<String, String> m = new HashMap<>();
        m.put(InstallerConstants.DBTYPE, type);
        m.put(InstallerConstants.HOST, "dbhost");
        m.put(InstallerConstants.PORT, port);
        m.put(InstallerConstants.SID, sid);
        m.put(InstallerConstants.UID, uid);
        m.put(InstallerConstants.PWD, pwd);
        return m;
    }

    @Test
    void createdTablespacesAreListedAndCreatedUserLogsInToItsSchema() throws Exception {
        String sid = "T" + System.nanoTime();
        Map<String, String> args = login("ORACLE", "1521", sid, "system", "manager");
        Connection admin = CreateJDBCConnection.testAdminConnection(args);
        CreateSchemaAndTablespaceForOracle step = new CreateSchemaAndTablespaceForOracle();

        assertFalse(step.doesTablespaceExistsInDBATablespaces(admin, "am_data", null));
        step.createTablespace(admin, "am_data", "100", "/u01/am_data.dbf");
        step.createTablespace(admin, "am_index", "50", "/u01/am_index.dbf");
        assertTrue(step.doesTablespaceExistsInDBATablespaces(admin, "am_data", null));
        assertTrue(step.doesTablespaceExistsInUserTablespaces(admin, "AM_INDEX", null));

        assertFalse(step.doesSchemaExists(admin, "amhome", null));
        args.put(InstallerConstants.AM_UID, "amhome");
        args.put(InstallerConstants.AM_PWD, "Secret1");
        args.put(InstallerConstants.DTSPACE, "am_data");
        args.put(InstallerConstants.ITSPACE, "am_index");
        assertTrue(step.createSchema(args, admin));
        assertTrue(step.doesSchemaExists(admin, "amhome", null));

        Map<String, String> home = login("ORACLE", "1521", sid, "amhome", "Secret1");
        home.put(InstallerConstants.SCHEMA, "amhome");
        Connection conn = CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass()));
        conn.createStatement().execute("CREATE TABLE AM_T (ID NUMBER(10) PRIMARY KEY) TABLESPACE am_data");
        PreparedStatement check = conn.prepareStatement(new AMInstallSqlBean().getStatement("AM#CHECK_OBJECT#ORACLE"));
        check.setString(1, "am_t");
        check.setString(2, "TABLE");
        ResultSet rs = check.executeQuery();
        rs.next();
        assertEquals(1, rs.getInt(1));

        home.put(InstallerConstants.PWD, "wrong");
        assertThrows(RuntimeException.class, () -> CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass())));
    }
}
