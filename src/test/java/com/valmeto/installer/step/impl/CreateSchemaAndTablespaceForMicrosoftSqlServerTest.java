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
import java.util.Map;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** On the database stand-in (stubs/database), a fresh server address each run. */
class CreateSchemaAndTablespaceForMicrosoftSqlServerTest {

    @Test
    void createdDatabaseWithFileGroupsIsUsedByTheNewLogin() throws Exception {
        String port = String.valueOf(System.nanoTime() % 1_000_000_000);
        Map<String, String> args = login("MICROSOFT_SQL_SERVER", port, "master", "sa", "sa");
        Connection admin = CreateJDBCConnection.testAdminConnection(args);
        CreateSchemaAndTablespaceForMicrosoftSqlServer step = new CreateSchemaAndTablespaceForMicrosoftSqlServer();

        assertFalse(step.doesSchemaExists(admin, "amhome", "amdb"));
        args.put(InstallerConstants.AM_UID, "amhome");
        args.put(InstallerConstants.AM_PWD, "Secret1");
        args.put(InstallerConstants.AM_DATABASE, "amdb");
        assertTrue(step.createSchema(args, admin));
        assertTrue(step.doesSchemaExists(admin, "amhome", "amdb"));
        assertFalse(step.doesTablespaceExistsInDBATablespaces(admin, "am_data", "amdb"));
        step.createFileGroup(admin, "am_data", "100", "d:\\data\\am_data.ndf", "amdb");
        assertTrue(step.doesTablespaceExistsInDBATablespaces(admin, "am_data", "amdb"));

        Map<String, String> home = login("SQLSERVER", port, "master", "amhome", "Secret1");
        home.put(InstallerConstants.AM_DATABASE, "amdb");
        home.put(InstallerConstants.SCHEMA, "amdb");
        Connection conn = CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass()));
        conn.createStatement().execute("CREATE TABLE dbo.AM_T (ID INT IDENTITY(1,1) PRIMARY KEY) ON [am_data]");
        ResultSet rs = admin.createStatement().executeQuery("select xtype from amdb.dbo.sysobjects where name = 'am_t'");
        assertTrue(rs.next());
        assertEquals("U", rs.getString(1));

        home.put(InstallerConstants.PWD, "wrong");
        assertThrows(RuntimeException.class, () -> CreateJDBCConnection.testHomeConnection(home, Logger.getLogger(getClass())));
    }
}
