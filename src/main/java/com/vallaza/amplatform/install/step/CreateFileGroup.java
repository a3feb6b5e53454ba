/*
 * For a Microsoft SQL Server resource, this step adds a filegroup to a named database and then
 * adds a file of a given size in MB to that filegroup. Five step arguments are resolved through
 * the manifest's name resolver first. A check query against sysfilegroups runs both before and
 * after the ALTER DATABASE. A filegroup that already exists, or one that does not appear after the
 * ALTER, ends the step with 1. The file is then handed to ProcessSQL.createIfNotExist together
 * with a sysfiles check query. The step returns 0 when it succeeds, when it is skipped, or when
 * the database is not SQL Server, and 1 on a resolution or SQL failure.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>Title: CreateFileGroup</p>
 * <p>Description: This Microsoft specific step to crete a File Group and Add a File to the File Group on the connected data source</p>
 */
public class CreateFileGroup extends StepPlugin {

  /**
   * Positions of the step arguments in Args. Args[RESOURCE] names the database definition as
   * given; the other five are passed through the name resolver before use.
   */
  int RESOURCE = 0;
  int HOMEDB = 1;
  int FILEGROUPNAME = 2;
  int FILElOC = 3;
  int FILESIZE = 4;
  int ISCREATE = 5;

  String lstrHomeDB;
  String lstrFGName;
  String lstrFileLocation;
  String lstrSize;
  String lstrCreate;

  /**
   * The same field holds the sysfilegroups check first and is later reassigned to the sysfiles
   * check that goes to createIfNotExist.
   */
  String lstrCheckStatement = "";
  String lstrStatement = "";

  public int Run(String[] Args) {



    AMLogging lobjLog = AMLogManager.createLogger("Installer");



    String lstrResource = Args[RESOURCE];

    DatabaseDef dbDef = this.getManifest().getDatabaseDef(lstrResource);

    com.vallaza.installer.XML.NameResolver nr = this.getManifest().getNameResolver();

    // Resolve the dbtype
    String dbType;
    try {
      // A failure here returns 1 before any argument beyond RESOURCE is read or any connection is
      // opened.
      dbType = nr.Resolve(dbDef.getType());
    }
    catch (Exception ex) {
      lobjLog.error("In CreateFileGroup, Couldn't get dbType", ex);
      return 1;  // Set the error status
    }


    Connection conn = null;


    // Any other resolved type takes the final else and returns 0, so the step succeeds without
    // doing anything.
    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {


      //get the options from the Installer.xml file

      try {
        // get resource which is database schema name
        lstrHomeDB = nr.Resolve(Args[HOMEDB]);
        lstrFGName = nr.Resolve(Args[FILEGROUPNAME]);
        lstrFileLocation = nr.Resolve(Args[FILElOC]);
        lstrSize = nr.Resolve(Args[FILESIZE]);
        lstrCreate = nr.Resolve(Args[ISCREATE]);

        // if the create option is set to 0, this step quits
        if (lstrCreate.trim().equalsIgnoreCase("0")) {
          return 0;
        }

      }
      catch (UnknownConstantException uce) {
        lobjLog.error("In CreateFileGroup, Couldn't resolve ");
        return 1;  // Set the error status
      }

      ProcessSQL sqlProcessor = new ProcessSQL();

      Statement stmt = null;
      ResultSet rs = null;
      boolean rowUpdated = false;
      try {
        // code inserted to created filegroup and add the file
        conn = dbDef.getConnection();
        // Auto-commit is needed because SQL Server refuses ALTER DATABASE inside a multi-statement
        // transaction, and the re-check below must see the new filegroup.
        conn.setAutoCommit(true);

        this.getLogger().debug("before creating the file group");

        lstrCheckStatement = "SELECT groupname from " + lstrHomeDB + ".dbo.sysfilegroups where "
            + " UPPER(groupname) = UPPER('" + lstrFGName +
            "')";
        String lstrAddFGstatement = "Use master Alter database " + lstrHomeDB + " add filegroup " +
            lstrFGName;
              stmt = conn.createStatement();
        rs = stmt.executeQuery(lstrCheckStatement);


        // This RuntimeException, like the one below, is caught by the generic handler, which logs
        // it and returns 1.
        if (rs.next()) {
          throw new RuntimeException("FileGroup already Exists");
        }
        else {
          this.getLogger().debug("file group doesn't exists, creating  now...");
          stmt.executeUpdate(lstrAddFGstatement);
          // check if it actually got created or not

          rs = stmt.executeQuery(lstrCheckStatement);
          if (rs.next()) {
            rowUpdated = true;
            this.getLogger().debug("File group " + lstrFGName + " got created");

          }
          else {
            this.getLogger().error("file group " + lstrFGName + " didn't get created");
            throw new RuntimeException("File Group didn't get created");
          }

        }

        this.getLogger().debug(lstrFGName + " the file group created");

        this.getLogger().debug("before adding  the file ");

        // The filegroup name doubles as the logical file name, so this check looks for the NAME
        // given in the ADD FILE statement below.
        lstrCheckStatement = "SELECT name from " + lstrHomeDB + ".dbo.sysfiles where "
            + " UPPER(name) = UPPER('" + lstrFGName +
            "')";

        if (rowUpdated) {
          // For example, HomeDB "HOME", group "FG1", location "/data/fg1.ndf" and size "100" give:
          // Alter database HOME ADD FILE( NAME= 'FG1', FILENAME= '/data/fg1.ndf', SIZE= 100MB) TO
          // FILEGROUP FG1.
          lstrStatement = " Alter database " + lstrHomeDB + " ADD FILE( "
              + " NAME= '" + lstrFGName + "'," +
              " FILENAME= " + "'" + lstrFileLocation + "'" + "," +
              " SIZE= " + lstrSize + "MB)" + " TO FILEGROUP " + lstrFGName;
          // code to add the file
          this.getLogger().debug("Executing: "+lstrStatement+"\nif not: "+lstrCheckStatement);
          sqlProcessor.createIfNotExist(lstrResource, lstrCheckStatement,
                                        lstrStatement, conn,
                                        "MICROSOFT_SQL_SERVER");

          this.getLogger().debug(lstrFGName + " file  added ");
          conn.close();
          return 0;
        }
        else {
          conn.close();
          return 1;
        }

      } catch (SQLException ex) {
            //      log failure
          lobjLog.error("Error occurred in CreateFileGroup class " + ex.fillInStackTrace());
          this.getLogger().error(" sql error while creating file group" + ex);
          return 1;
      } catch (Exception ex) {
              this.getLogger().error("other error in create file group "+ex,ex);
              return 1;
      } finally {
        // The finally block runs after every return in the try. Close failures are only printed
        // and never change the returned status.
        if (rs != null) {
                  try {
                          rs.close();
                  } catch (SQLException e) {
                          e.printStackTrace();
                  }
          }
        if (stmt != null) {
                try {
                        stmt.close();
                } catch (SQLException e) {
                        e.printStackTrace();
                }
          }
        if (conn != null) {
              try {
                conn.setAutoCommit(false);
                conn.close();
              } catch (SQLException e) {
                      e.printStackTrace();
              }
          }

      }
    }
    else
    {
      return 0;
    }
  }

  /**
   * Returns the fixed version string of this step.
   */
  static public String getVersion() throws Exception {
    return "10";
  }
}
