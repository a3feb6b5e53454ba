/*
 * Creates a DB2 buffer pool with a given name and page size unless sysibm.sysbufferpools already
 * lists that name. Oracle and SQL Server return 0 without doing anything, and any other type
 * returns 1. The type must equal "DB2" ignoring case, so a resolved type that merely starts with
 * "DB2" returns 1 here.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ExecSQL;

import java.sql.SQLException;

public class CreateBufferPool extends StepPlugin {

    public CreateBufferPool() {
    }

    /**
     * Args[0] is the resource. Args[1], the buffer pool name, and Args[2], the page size, are read
     * and resolved only for DB2.
     */
    public int Run(String[] Args) {
        final int RESOURCE = 0;
        final int BUFFERPOOLNAME = 1;
        final int PAGESIZE = 2;

        try {
            String lstrResource = Args[RESOURCE];
            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            NameResolver nr = getManifest().getNameResolver();

            String dbType = nr.Resolve(dbDef.getType());
            if (dbType.equalsIgnoreCase("ORACLE")) {
                return 0;
            } else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                return 0;
            } else if (dbType.equalsIgnoreCase("DB2")) {
                
                String am_bufferpool_name = nr.Resolve(Args[BUFFERPOOLNAME]);
                String am_page_size = nr.Resolve(Args[PAGESIZE]);

                String checkStatement ="SELECT bpname " +
                                     " FROM sysibm.sysbufferpools " +
                                     " WHERE bpname='" + am_bufferpool_name + "'";

                // For name AMBP and page size 32K this gives "CREATE BUFFERPOOL AMBP SIZE 2500
                // PAGESIZE 32K NOT EXTENDED STORAGE", with a fixed size of 2500 pages.
                String statement ="CREATE BUFFERPOOL " + am_bufferpool_name +" SIZE 2500 "+
                                     " PAGESIZE " + am_page_size + " NOT EXTENDED STORAGE";

                // skip creation when the buffer pool already exists
                ExecSQL sqlCheckProcessor = new ExecSQL();
                // The check compares the resolved name exactly as written, and any returned row
                // ends the step with 0.
                sqlCheckProcessor.ProcessSQLStatement(lstrResource, checkStatement);
                if(sqlCheckProcessor.getRowCount()>0){
                    return 0;} 
                ExecSQL sqlProcessor = new ExecSQL();            
                // ExecSQL's result becomes the step's result.
                int returnval = sqlProcessor.ProcessSQLStatement(lstrResource, statement, true, true);
                return returnval;
            } else {
                return 1;
            }
        } catch (SQLException sqle) {
            // SQL errors are logged by state and message only; other exceptions below are logged
            // with their stack trace.
            getLogger().error("Error occured in CreateBufferPool.  SQLSTATE code: " +
                              sqle.getSQLState());
            getLogger().error("SQLException message: " + sqle.getMessage());
            return 1;
        } catch (Exception e) {
            getLogger().error("caught unknown exception in CreateBufferPool: " +
                              e.getMessage(), e);
            return 1;
        }
    }
}
