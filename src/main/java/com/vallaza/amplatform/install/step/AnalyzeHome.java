/*
 * Gathers Oracle optimizer statistics for the named schema by running a DBMS_STATS block through
 * ProcessSQL on the resource's connection. Other database types are skipped, the step returns 0 on
 * success or skip and 1 after logging any exception, and finally closes the connection.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.SQLException;

//******************************************************************
//
// ** AnalyzeHome
//
//           Gathers optimizer statistics for the home schema
//           (Oracle only). The String[] parameter is
//           parsed as follows:
//
//           Args[0] = Resource Name
//           Args[1] = Home Schema Name
//
//******************************************************************

public class AnalyzeHome extends StepPlugin
{
    public int Run(String[] Args)
    {
        final int RESOURCE = 0;
        final int HOMESCHEMA = 1;
        
        Connection conn = null;
        try
        {

            String lstrResource = Args[RESOURCE];
            String lstrSchemaName = Args[HOMESCHEMA];

            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            NameResolver nr = getManifest().getNameResolver();
            String dbType = nr.Resolve(dbDef.getType());

            String lstrStatement = "";

            // The connection is opened for every database type, including those that skip, and
            // finally closes it.
            conn = dbDef.getConnection();

            ProcessSQL processorSQL = new ProcessSQL();

            // Every type other than ORACLE, not only DB2 and SQL Server, falls through to return 0
            // without running anything.
            if (dbType.equalsIgnoreCase("ORACLE"))
            {

                getLogger().info("analyzing home schema");
                // The schema name is inserted between quotes exactly as given. For schema AMHOME
                // this gives "begin dbms_stats.gather_schema_stats('AMHOME', cascade=>true,
                // estimate_percent=>10); end;", which also gathers index statistics and samples
                // about 10 percent of rows.
                lstrStatement = "begin dbms_stats.gather_schema_stats('" +
                                lstrSchemaName +
                                "', cascade=>true, estimate_percent=>10); end;";

                getLogger().debug("Executing: " + lstrStatement);

                processorSQL.ProcessSQLStatement(conn, lstrResource,
                                                 lstrStatement);
                
                getLogger().info("analyzed home schema");
                
            } 
            else if( dbType.startsWith("DB2") || dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER") ) {
                //no need to analyze
            } 
            return 0;
        }
        catch (SQLException sqle)
        {
            // SQL errors are logged by state and message only, without a stack trace.
            getLogger().error("Error occured in AnalyzeHome.  SQLSTATE code: " +
                              sqle.getSQLState());
            getLogger().error("SQLException message: " + sqle.getMessage());
            return 1;
        }
        catch (Exception e)
        {
            getLogger().error("caught unknown exception in AnalyzeHome: " +
                              e.getMessage(), e);
            return 1;
        }

        finally
        {

            // A failed close only prints a trace and does not change the return value already
            // chosen.
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
