package com.vallaza.amplatform.install.function;

import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

public class CheckDatabaseName extends FunctionPlugin
{
  public CheckDatabaseName(FunctionDef iobjFunctionDef)
  {
    super(iobjFunctionDef);
  }

  /**
   * Returns version.
   * 
   * @return version string
   * 
   */
  public static String getVersion() throws Exception {
      return "5";
  }  
  /**
   * istrArgs[0] is the database name looked up in master..sysdatabases; istrArgs[1] is resolved
   * but not queried. Fewer than two arguments throws inside the try and yields an empty string.
   */
  public String Run(String[] istrArgs)
  {
    try
    {
      String lstrResource = getFunctionDef().getResource();
      DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
      NameResolver nr = getManifest().getNameResolver();
      ExecSQL sqlProcessor = new ExecSQL();
      
      String lstrHomeUser = nr.Resolve(istrArgs[0]);
      String lstrDBName = nr.Resolve(istrArgs[1]);
      String dbType = nr.Resolve(dbDef.getType());
      
      String statement = "";
      // Only SQL Server is queried; every other type returns an empty string at once.
      if(!dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
        return "";
      } else {
        // UPPER on both sides makes the name match ignore case.
        statement = "select name from master.dbo.sysdatabases where UPPER(name) = UPPER('" + escapeQuotes(lstrHomeUser) + "')";
      }      
      
      sqlProcessor.ProcessSQLStatement(lstrResource, statement);
      if(sqlProcessor.getRowCount()>0)
      {
        // The unresolved argument is returned, not the resolved name.
        return istrArgs[0];
      }
      else
      {
        return "";
      }
    }
    catch (Exception e)
    {
      getLogger().error("caught exception in CheckDatabaseName: ",e);
      return "";
    }
  }

  // Doubles single quotes so the value can sit inside a SQL string literal
  private static String escapeQuotes(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
}
