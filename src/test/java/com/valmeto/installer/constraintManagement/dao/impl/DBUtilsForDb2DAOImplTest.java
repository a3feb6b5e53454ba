package com.valmeto.installer.constraintManagement.dao.impl;

import static com.valmeto.installer.step.impl.CreateSchemaAndTablespaceForOracleTest.login;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valmeto.installer.db.util.CreateJDBCConnection;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the database stand-in (stubs/database), a fresh database each run. */
class DBUtilsForDb2DAOImplTest {

    @Test
    void disableScriptStopsEnforcingTheForeignKeysAndEnableScriptRestoresThem(@TempDir Path dir) throws Exception {
        Connection conn = CreateJDBCConnection.testAdminConnection(login("DB2", "50000", "T" + System.nanoTime(), "db2admin", "db2admin"));
        Statement st = conn.createStatement();
        st.execute("CREATE SCHEMA AMHOME AUTHORIZATION DB2ADMIN");
        st.execute("SET SCHEMA AMHOME");
        st.execute("CREATE TABLE P (C INTEGER NOT NULL PRIMARY KEY)");
        st.execute("CREATE TABLE T (C INTEGER, CONSTRAINT T_FK FOREIGN KEY (C) REFERENCES P (C))");
        DBUtilsForDb2DAOImpl dao = new DBUtilsForDb2DAOImpl();
        dao.setPath(dir.toString());
        dao.setParentFolderName("scripts");
        List<String> files = dao.generateScriptForConstraints(dao.getTableList("amhome", conn), "amhome", conn, "constraints.sql");

        dao.readFileAndExecuteDisableScripts(dao.getScriptFiletoBeExecuted(files, "disable"), conn);
        assertEquals("N", enforced(st));
        st.execute("INSERT INTO T VALUES (7)");
        st.execute("DELETE FROM T");
        dao.readFileAndExecuteEnableScripts(dao.getScriptFiletoBeExecuted(files, "enable"), conn);
        assertEquals("Y", enforced(st));
    }

    private static String enforced(Statement st) throws Exception {
        ResultSet rs = st.executeQuery("SELECT ENFORCED FROM SYSCAT.TABCONST WHERE CONSTNAME = 'T_FK'");
        rs.next();
        return rs.getString(1);
    }
}
