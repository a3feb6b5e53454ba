/*
 * Installer function plugin that checks whether a SQL Server filegroup exists in a given database.
 * Run resolves both arguments and the resource's database type, queries that database's
 * sysfilegroups with both sides upper-cased through ExecSQL, and returns the filegroup argument on
 * a match. Other database types skip the check entirely.
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

public class CheckFileGroup extends FunctionPlugin
{
  /**
   * Positions in the Run argument array: the database to search and the filegroup to look for.
   */
  public static final int HOMEDB = 0, FILEGROUPNAME = 1;

  public CheckFileGroup(FunctionDef iobjFunctionDef)
  {
    super(iobjFunctionDef);
  }

  public String Run(String[] istrArgs)
  {
    try
    {
      String lstrResource = getFunctionDef().getResource();
      DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
      NameResolver nr = getManifest().getNameResolver();
      ExecSQL sqlProcessor = new ExecSQL();

      String lstrHomeDB = nr.Resolve(istrArgs[HOMEDB]);
      String lstrFGName = nr.Resolve(istrArgs[FILEGROUPNAME]);
      String dbType = nr.Resolve(dbDef.getType());
      String lstrCheckStatement = "";
      if (!dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
      {
        // Non-SQL Server types answer "OK" rather than the "" of the other paths, so the check
        // counts as passed for them.
        return "OK";
      }
      else
      {
        // The database name sits inside brackets with each "]" doubled, so my]db becomes [my]]db];
        // the filegroup name has its single quotes doubled.
        lstrCheckStatement = "SELECT groupname from ["+lstrHomeDB.replace("]", "]]")+"]"
                             +
                             ".dbo.sysfilegroups where "
                             +"UPPER(groupname) = UPPER('"+escapeQuotes(lstrFGName)+"')";
      }

      sqlProcessor.ProcessSQLStatement(lstrResource, lstrCheckStatement);
      if(sqlProcessor.getRowCount()>0)
      {
   	    // Returns the original, unresolved argument, not the resolved filegroup name.
   	    return istrArgs[FILEGROUPNAME];
      }
      else
      {
    	    return "";
      }
  }
    catch (Exception e)
    {
      AMLogging log = getLogger();
      log.error(e.getMessage());
      log.error("caught exception in CheckFileGroup: ", e);
      return "";
    }
  }

  // Doubles single quotes so the value can sit inside a SQL string literal
  private static String escapeQuotes(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Returns version.
   * 
   * @return version string
   * 
   */
  public static String getVersion() {
      return "3";
  }  
}
