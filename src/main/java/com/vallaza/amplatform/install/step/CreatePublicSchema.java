/*
 * Installer step that sets up a public account on the database named by the first argument,
 * choosing the SQL by that database's resolved type. For Oracle it creates a user with default and
 * temporary tablespaces, then grants it connect and session rights. For DB2 it creates a schema
 * owned by the user and grants connect on the database. For SQL Server it creates the database if
 * it is absent, then adds a login, a database user and db_owner membership. It returns 0 when a
 * known type is handled, and 1 for an unknown type or any caught exception.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.SQLException;

public class CreatePublicSchema extends StepPlugin
{
    public int Run(String[] Args)
    {
        // Positional indexes into Args. The Oracle branch reads up to index 5, so it needs six
        // entries. A shorter array throws ArrayIndexOutOfBoundsException, which the generic catch
        // turns into 1.
        int RESOURCE = 0;
        int AMHOMEPUBLICUSER = 1;
        int AMHOMEPUBLICPASSWORD = 2;
        int AMHOMEPUBLICSCHEMA = 3;
        int DATATSNAME = 4;
        int TEMPTSNAME = 5;
        
        Connection conn = null;
        try
        {
            // The resource name is used as given, not resolved. It is the manifest key and is
            // passed to every SQL call.
            String lstrResource = Args[RESOURCE];
            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            NameResolver nr = getManifest().getNameResolver();
            
            // The type is compared case-insensitively, so a resolved "oracle" still takes the
            // Oracle branch.
            String dbType = nr.Resolve(dbDef.getType());
            if (dbType.equalsIgnoreCase("ORACLE"))
            {
                String lstrAMHomePublicUser = nr.Resolve(Args[AMHOMEPUBLICUSER]);
                String lstrAMHomePublicPassword = nr.Resolve(Args[AMHOMEPUBLICPASSWORD]);
                String lstrDataTSName = nr.Resolve(Args[DATATSNAME]);
                String lstrTempTSName = nr.Resolve(Args[TEMPTSNAME]);
                
                ExecSQL sqlProcessor = new ExecSQL();
    
                // create the public user
                String lstrStatement = "CREATE USER " + lstrAMHomePublicUser + " IDENTIFIED BY " + lstrAMHomePublicPassword + " DEFAULT TABLESPACE " + lstrDataTSName + " TEMPORARY TABLESPACE " + lstrTempTSName;
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
                
                // grant connect to the public user
                lstrStatement = "GRANT CONNECT TO " + lstrAMHomePublicUser;
                // Both grants name the user, so they must run after CREATE USER succeeds.
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
                
                // grant create session to the public user
                lstrStatement = "GRANT CREATE SESSION TO " + lstrAMHomePublicUser;
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
                
                return 0;
                
            }
            else if (dbType.equalsIgnoreCase("DB2"))
            {
                ExecSQL sqlProcessor = new ExecSQL();
                
                String lstrAMHomePublicUser = nr.Resolve(Args[AMHOMEPUBLICUSER]);
                String lstrAMHomePublicSchema = nr.Resolve(Args[AMHOMEPUBLICSCHEMA]);
                
                // create the public schema owned by the public user
                String lstrStatement = "CREATE SCHEMA " + lstrAMHomePublicSchema + " AUTHORIZATION " + lstrAMHomePublicUser;
                // The schema name comes from index 3, which the Oracle branch ignores. This branch
                // in turn ignores the password and tablespace arguments.
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
                
                // grant connect on database to the public user
                lstrStatement = "GRANT CONNECT ON DATABASE TO USER " + lstrAMHomePublicUser;
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
                
                return 0;    
            }
            else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
            {
                new ExecSQL();
                ProcessSQL processSQL = new ProcessSQL();
                // A connection is opened only in this branch. Storing it in conn lets the finally
                // block close it on both return and exception.
                conn = dbDef.getConnection();
                String lstrAMHomePublicUser = nr.Resolve(Args[AMHOMEPUBLICUSER]);
                // On SQL Server, index 3 names a whole database rather than a schema.
                String lstrAMHomePublicDB = nr.Resolve(Args[AMHOMEPUBLICSCHEMA]);
                String lstrAMHomePublicPassword = nr.Resolve(Args[AMHOMEPUBLICPASSWORD]);
                String lstrStatement;
            
                // create the public database for MS SQL Server
                String lstrCheckStmt = "select name from master.dbo.sysdatabases where UPPER(name) = UPPER('" + lstrAMHomePublicDB + "')"; 
                String lstrCreateStmt = "CREATE DATABASE " + lstrAMHomePublicDB;
                // The check query compares names in upper case, so an existing database that
                // differs only in case is found. The login, user and role steps run only when this
                // returns non-zero; the branch returns 0 either way.
                int isDBCreated = processSQL.createIfNotExist(lstrResource, lstrCheckStmt, lstrCreateStmt, conn, "MICROSOFT_SQL_SERVER");
                if (isDBCreated != 0) 
                {
				    // The login is added first because sp_adduser below maps a database user to
				    // the login of the same name. The new database is made the login's default.
				    lstrStatement = "sp_addlogin @loginame =  '" + lstrAMHomePublicUser + "'" + " , @passwd = " + "'" + lstrAMHomePublicPassword + "'" + ", @defdb = '" + lstrAMHomePublicDB + "' ";
				    processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
    			        				
			        // switch to the public database
			        lstrStatement = "use " + lstrAMHomePublicDB;
			        // USE changes the current database of this connection. The following
			        // sp_adduser and sp_addrolemember calls run on the same conn, so they act
			        // inside the public database rather than the connection's original one.
			        processSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);
			        
				    lstrStatement = "sp_adduser " + lstrAMHomePublicUser;
				    processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
				    
					lstrStatement = "sp_addrolemember 'db_owner', '" + lstrAMHomePublicUser + "'";
				    processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
                }
                
				return 0;            
            }
            // No SQL runs for an unrecognised database type.
            return 1;
        }
        catch (SQLException sqle)
        {
            // The SQLSTATE is logged here, which the generic handler below does not do. The result
            // is still 1.
            getLogger().error("Error occured in CreatePublicSchema.  SQLSTATE code: " + sqle.getSQLState());
            getLogger().error("SQLException message: " + sqle.getMessage());
            return 1;
        }
        catch (Exception e)
        {
            // catch all other exceptions
            getLogger().error("caught exception in CreatePublicSchema: " + e.getMessage(), e);
            return 1;
        }
        finally
        {
            // A failure to close is only printed, so the method's return value is unchanged.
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
    
    
    /**
     * Static and fixed, so it can be read without creating or running the step.
     */
    public static String getVersion() throws Exception
    {
        return "7";
    }
}
