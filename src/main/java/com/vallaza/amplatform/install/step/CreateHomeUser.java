/*
 * Provisions a database account for the application on one of three database kinds, as a step run
 * by the installer framework. Run looks up the database definition for the resource named in the
 * first argument and resolves each other argument through the manifest's name resolver. It then
 * branches on the resolved type. For Oracle it creates a user and issues a fixed list of grants.
 * For DB2 it grants rights and creates a schema. For SQL Server it creates a database, a login and
 * a db_owner user. It returns 0 on success and 1 on an unknown type or any caught exception.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Subclass of the framework's StepPlugin; getManifest and getLogger used below come from that base
 * class.
 */
public class CreateHomeUser extends StepPlugin {
    //==========================================================================
    // Define Constants
    //==========================================================================
    private static String CLASS_VERSION = "19";

    /**
     * Static, so callers can read the constant without an instance.
     */
    public static String getVersion() throws Exception {
        return CLASS_VERSION;
    }
    
    //==========================================================================
    // Define Methods
    //==========================================================================

    //--------------------------------------------------------------------------
    // The run method is the main processing method for the plugin
    //
    //--------------------------------------------------------------------------
    public int Run(String[] Args) {

        // Positions of each value in Args. The Oracle branch reads up to index 6, so it needs at
        // least seven entries; DB2 reads up to 5 and SQL Server up to 3. A shorter or null array
        // throws inside the try, and the generic catch turns that into a return of 1.
        final int RESOURCE = 0;
        final int AMHOMEUSER = 1;
        final int AMHOMEPASSWORD = 2;
        final int AMHOMESCHEMA = 3;
        final int DATATSNAME = 4;
        final int INDEXTSNAME = 5;
        final int TEMPTSNAME = 6;

        // Declared outside the try so the finally block can close it; only the SQL Server branch
        // assigns it.
        Connection conn = null;

        try {
            // Read parameters
            String lstrResource = Args[RESOURCE];
            // The same resource name is passed to every ExecSQL and ProcessSQL call, which selects
            // the target database.
            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            NameResolver nr = getManifest().getNameResolver();
            // The type is resolved before comparing, and all three comparisons ignore case, so
            // "oracle" and "ORACLE" take the same branch.
            String dbType = nr.Resolve(dbDef.getType());

            if (dbType.equalsIgnoreCase("ORACLE")) {

                String dbRelease = dbDef.getRelease();

                // True only for a non-empty release starting with "8": "8.1.7" gives true, while
                // "9.2", "" or null give false.
                boolean b8i = dbRelease != null && dbRelease.length() > 0 && dbRelease.startsWith("8");

                String lstrAMHomeUser = nr.Resolve(Args[AMHOMEUSER]);
                String lstrAMHomePassword = nr.Resolve(Args[AMHOMEPASSWORD]);
                String lstrDataTSName = nr.Resolve(Args[DATATSNAME]);
                String lstrIndexTSName = nr.Resolve(Args[INDEXTSNAME]);
                String lstrTempTSName = nr.Resolve(Args[TEMPTSNAME]);
                nr.Resolve(Args[AMHOMESCHEMA]);
                ExecSQL sqlProcessor = new ExecSQL();

                String lstrStatement = "CREATE USER " + lstrAMHomeUser + " IDENTIFIED BY " +
                        lstrAMHomePassword + " DEFAULT TABLESPACE " + lstrDataTSName + " TEMPORARY TABLESPACE " +
                        lstrTempTSName + " QUOTA UNLIMITED ON " + lstrDataTSName + " QUOTA UNLIMITED ON " + lstrIndexTSName;

                // The user must exist before any grant below can name it, so this runs first with
                // the same flags the grants use.
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);

                // Raw list of Objects; entries are cast back to String when executed, so only
                // Strings may be added.
                ArrayList lobjGrantStatementList = new ArrayList();
                lobjGrantStatementList.add("GRANT CONNECT TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT  EXP_FULL_DATABASE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT IMP_FULL_DATABASE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT EXECUTE_CATALOG_ROLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT SELECT_CATALOG_ROLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT RESOURCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY INDEX TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY INDEXTYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY LIBRARY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY PROCEDURE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY SEQUENCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY TRIGGER TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER ANY TYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER SESSION TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE USER TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ANALYZE ANY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY INDEX TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY INDEXTYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY LIBRARY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY PROCEDURE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY SEQUENCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY SYNONYM TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY TRIGGER TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY TYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE ANY VIEW TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE DATABASE LINK TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE INDEXTYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE LIBRARY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE PROCEDURE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE SEQUENCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE SESSION TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE SYNONYM TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE TRIGGER TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE TYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE VIEW TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DELETE ANY TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY INDEX TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY INDEXTYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY LIBRARY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY PROCEDURE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY SEQUENCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY SNAPSHOT TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY SYNONYM TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY TRIGGER TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY TYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP ANY VIEW TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP PUBLIC DATABASE LINK TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT EXECUTE ANY INDEXTYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT EXECUTE ANY LIBRARY TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT EXECUTE ANY PROCEDURE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT EXECUTE ANY TYPE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT INSERT ANY TABLE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT SELECT ANY SEQUENCE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT SELECT ANY TABLE TO " + lstrAMHomeUser);

                // These three grants are added only when b8i is false, which includes a null or
                // empty release. Adding them mid-list keeps them in this position in the execution
                // order.
                if (!b8i) {
                    lobjGrantStatementList.add("GRANT SELECT ANY DICTIONARY TO " + lstrAMHomeUser);
                    lobjGrantStatementList.add("GRANT ON COMMIT REFRESH TO " + lstrAMHomeUser);
                    lobjGrantStatementList.add("GRANT FLASHBACK ANY TABLE TO " + lstrAMHomeUser);
                }

                lobjGrantStatementList.add("GRANT QUERY REWRITE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT GLOBAL QUERY REWRITE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT UNLIMITED TABLESPACE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT CREATE TABLESPACE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT DROP TABLESPACE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT ALTER TABLESPACE TO " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT UPDATE ANY TABLE TO " + lstrAMHomeUser);

                // Grants run one by one in insertion order. If one throws, the remaining grants
                // are skipped and Run returns 1. Statements already sent, including CREATE USER,
                // are not undone here.
                for (int i = 0; i < lobjGrantStatementList.size(); i++) {
                    sqlProcessor.ProcessSQLStatement(
                            lstrResource, (String) lobjGrantStatementList.get(i), true, true);
                }

            } else if (dbType.equalsIgnoreCase("DB2")) {
                //--- process statements
                ExecSQL sqlProcessor = new ExecSQL();
                // This branch reads neither the password nor the temp tablespace and issues no
                // CREATE USER. It only grants rights to the resolved name and creates its schema.
                String lstrAMHomeUser = nr.Resolve(Args[AMHOMEUSER]);
                String lstrAMHomeSchema = nr.Resolve(Args[AMHOMESCHEMA]);
                String lstrDataTSName = nr.Resolve(Args[DATATSNAME]);
                String lstrIndexTSName = nr.Resolve(Args[INDEXTSNAME]);

                ArrayList lobjGrantStatementList = new ArrayList();
                lobjGrantStatementList.add("GRANT CREATETAB, BINDADD, CONNECT ON DATABASE TO USER " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT USE OF TABLESPACE " + lstrDataTSName + " TO USER " + lstrAMHomeUser);
                lobjGrantStatementList.add("GRANT USE OF TABLESPACE " + lstrIndexTSName + " TO USER " + lstrAMHomeUser);

                // Database and tablespace grants run before the schema is created.
                for (int i = 0; i < lobjGrantStatementList.size(); i++) {
                    sqlProcessor.ProcessSQLStatement(
                            lstrResource, (String) lobjGrantStatementList.get(i), true, true);
                }

                // AUTHORIZATION makes the user the schema owner. Here the fourth flag is false,
                // unlike the grants above.
                String lstrStatement = "CREATE SCHEMA " + lstrAMHomeSchema + " AUTHORIZATION " + lstrAMHomeUser;
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, false);

                // WITH GRANT OPTION lets the user pass CREATEIN, DROPIN and ALTERIN on this schema
                // to others.
                lstrStatement = "GRANT CREATEIN, DROPIN, ALTERIN ON SCHEMA " + lstrAMHomeSchema +
                        " TO USER " + lstrAMHomeUser + " WITH GRANT OPTION";
                sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, false);

            } else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
                //--- process statements
                ExecSQL sqlProcessor = new ExecSQL();
                ProcessSQL processSQL = new ProcessSQL();
                // This branch uses one connection for every statement, and the outer finally
                // closes it.
                conn = dbDef.getConnection();
                Statement stmt = null;
                ResultSet rs = null;
                String lstrAMHomeUser = nr.Resolve(Args[AMHOMEUSER]);
                String lstrAMHomePassword = nr.Resolve(Args[AMHOMEPASSWORD]);
                String lstrDBName = nr.Resolve(Args[AMHOMESCHEMA]);
                // Both sides are upper-cased, so the check ignores case. Single quotes are doubled
                // so the name stays one literal: O'Brien becomes 'O''Brien'. The CREATE DATABASE
                // text uses the name as given.
                String lstrCheckStmt = "select name from master.dbo.sysdatabases where UPPER(name) = UPPER('" + lstrDBName.replace("'", "''") + "')";
                String lstrCreateStmt = "CREATE DATABASE " + lstrDBName;
                int isDBCreated = 0;

                stmt = conn.createStatement();
                rs = stmt.executeQuery(lstrCheckStmt);

                // An existing database fails the step. The RuntimeException reaches the generic
                // catch and Run returns 1, so a database of that name must not already exist.
                if (rs.next()) {
                    throw new RuntimeException("Database Already Exists");
                } else {
                    try {
                        // Autocommit is switched on before CREATE DATABASE, since SQL Server does
                        // not allow that statement inside a user transaction.
                        conn.setAutoCommit(true);
                        // For a statement that returns nothing, JDBC reports 0 here, so this value
                        // alone does not mark creation; the recheck below decides.
                        isDBCreated = stmt.executeUpdate(lstrCreateStmt);
                    } catch (Exception e) {
                        getLogger().error("problem in creating databae " + e);

                        throw new RuntimeException("database didn't get created" + e);

                    } finally {
                        // Only the first result set is closed; the Statement stays open because
                        // the recheck reuses it.
                        try {
                            if (rs != null) {
                                rs.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reruns the same existence query. If the row is now present, isDBCreated becomes
                // 1. If it is absent and the update count was 0, login and user setup is skipped
                // and Run still returns 0.
                rs = stmt.executeQuery(lstrCheckStmt);

                if (rs.next()) {
                      isDBCreated = 1;
                }
                rs.close();
                stmt.close();

                if (isDBCreated != 0) {
                //--- create login and user only when database has been created
	                try {
                    	// Unlike the database check, this login lookup matches the exact name,
                    	// with no UPPER.
                    	String sql = "select name from master.dbo.syslogins where name = '" + lstrAMHomeUser.replace("'", "''") + "'";
	                	stmt = conn.createStatement();
	                	// A fresh Statement, since the previous one was closed above.
	                	rs = stmt.executeQuery(sql);
	                	//--- assuming that it is a new database now
	                	if (rs.next()) {
	                		// An existing login is reused without error, so the password argument
	                		// is not applied to it.
	                		getLogger().debug("login already exists");
	                	} else {
				            // Creates the login with the new database as its default. All three
				            // values have their single quotes doubled.
				            String lstrStatement = "sp_addlogin @loginame =  '" + lstrAMHomeUser.replace("'", "''") + "'" + " , @passwd = " + "'" + lstrAMHomePassword.replace("'", "''") + "'" + ", @defdb = '" + lstrDBName.replace("'", "''") + "' ";
	                		processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
	                	}

	                } catch (Exception e) {
    	                getLogger().error("Error creating login "+e);
    	                // Rethrown after logging, so the outer catch logs again and returns 1. The
    	                // finally below still closes rs and stmt.
    	                throw e;
    	            } finally {
	                	// Close failures are printed and not propagated, so they never change the
	                	// method's result.
	                	try {
	                		if (rs != null) {
	                			rs.close();
	                		}
	                		
	                		if (stmt != null) {
		                		stmt.close();
	                		}		
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                 }
	                 // Switches this connection's current database so the next two procedures act
	                 // in the new database and not in master. It must run first and on the same
	                 // conn.
	                 String lstrStatement = "use " + lstrDBName;
                     processSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);

                     // Maps the login to a database user of the same name. The name is not quoted
                     // here, unlike the other statements.
                     lstrStatement = "sp_adduser " + lstrAMHomeUser;
                     processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
		             // Membership in db_owner gives the user full control of the new database.
		             lstrStatement = "sp_addrolemember 'db_owner', '" + lstrAMHomeUser.replace("'", "''") + "'";
                     processSQL.executeSingleTransaction(lstrResource, lstrStatement, conn);
                 }
            } else {
                // Unknown database type
                return 1;

            }

            // Success
            return 0;

        }
        catch (SQLException sqle) {
            // SQLExceptions are caught first so their SQLSTATE can be logged; the result is 1, as
            // for other failures.
            getLogger().error("Error occured in CreateHomeUser.  SQLSTATE code: " + sqle.getSQLState());
            getLogger().error("SQLException message: " + sqle.getMessage());
            return 1;
        }
        catch (Exception e) {
            // Catches everything else, including the RuntimeExceptions from the SQL Server branch
            // and bad Args indexes. The exception is logged and printed, and Run returns 1.
            getLogger().error("caught exception in CreateTableSpace" + ": " + e.getMessage());
            e.printStackTrace();
            return 1;
        }
        finally {
             // Only the SQL Server branch opens conn; the Oracle and DB2 branches leave it null
             // and go through ExecSQL by resource name. A close failure is printed and does not
             // replace the value already returned.
             try {
                 if (conn != null) {
                         conn.close();
                 }
        	 } catch (SQLException e) {
				e.printStackTrace();
			}          
        }
    }
    //==========================================================================
}
