/*
 * Installer function plugin that checks whether a named tablespace exists on the resource's
 * database and returns the first argument on a match, "" otherwise. The resolved database type and
 * display name choose the catalog query; mainframe DB2, whether typed DB2ZOS or DB2 with "z/OS" in
 * its display name, drops any qualifier before the name and searches SYSIBM.SYSTABLESPACE. For SQL
 * Server the name is looked up as a database in sysdatabases. Unknown types and exceptions both
 * give "".
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

public class CheckTablespace extends FunctionPlugin
{
  public CheckTablespace(FunctionDef iobjFunctionDef)
  {
    super(iobjFunctionDef);
  }

  public String Run(String[] istrArgs)
  {
    try
    {
      String lstrResource = getFunctionDef().getResource();
      DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
      ExecSQL sqlProcessor = new ExecSQL();
      NameResolver nr = getManifest().getNameResolver();
      String dbType = nr.Resolve(dbDef.getType());

      // The display name is resolved because the DB2 branch tests it for "z/OS" to tell mainframe
      // from other DB2.
      String dbDesc = nr.Resolve(dbDef.getDisplayName());
      System.out.println("Database Description: " + dbDesc);

      String lstrTablespaceName = nr.Resolve(istrArgs[0]);
      
      String statement = "";
      if(dbType.equalsIgnoreCase("ORACLE")){
    	  //  This requires Oracle DB user has DBA role to run below query.
    	  statement = "select tablespace_name from dba_tablespaces where UPPER(tablespace_name) = UPPER('"+escapeQuotes(lstrTablespaceName)+"')";
      }
      else if("DB2ZOS".equalsIgnoreCase(dbType)){
          // Keeps only the text after the first dot, so DB1.TS1 becomes TS1 and A.B.C becomes B.C;
          // a name without a dot is used unchanged.
          if(lstrTablespaceName.indexOf(".")!=-1 )
        	  lstrTablespaceName=lstrTablespaceName.substring(lstrTablespaceName.indexOf(".")+1);
          statement="SELECT NAME FROM SYSIBM.SYSTABLESPACE WHERE UPPER(NAME)=UPPER('" + escapeQuotes(lstrTablespaceName) + "')";
      }      
      else if(dbType.equalsIgnoreCase("DB2")){
    	  if (dbDesc.indexOf("z/OS") != -1) // for mainframe DB2
    	  {
              if(lstrTablespaceName.indexOf(".")!=-1 )
            	  lstrTablespaceName=lstrTablespaceName.substring(lstrTablespaceName.indexOf(".")+1);
              statement="SELECT NAME FROM SYSIBM.SYSTABLESPACE WHERE UPPER(NAME)=UPPER('" + escapeQuotes(lstrTablespaceName) + "')";
    	  }
	      else statement = "select tbspace from syscat.tablespaces where UPPER(tbspace)=UPPER('"+escapeQuotes(lstrTablespaceName)+"')";
      }      
      else if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
    	  statement = "select name from master.dbo.sysdatabases where UPPER(name) = UPPER('"+escapeQuotes(lstrTablespaceName)+"')";
        
      }else{
	    	return "";
    }

      // The statement and the row count are logged at info level so the check can be traced.
      getLogger().info("Checking: " + statement);
      sqlProcessor.ProcessSQLStatement(lstrResource, statement);
      getLogger().info("Returned row count:" + sqlProcessor.getRowCount());
      if(sqlProcessor.getRowCount()>0)
      {
        // Returns the unresolved argument, not the resolved or stripped name.
        return istrArgs[0];
      }
      else
      {
        return "";
      }
    }
    catch (Exception e)
    {
      getLogger().error("caught exception in CheckTablespace: ",e);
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
  public static String getVersion() throws Exception {
      return "7";
  }  

}
