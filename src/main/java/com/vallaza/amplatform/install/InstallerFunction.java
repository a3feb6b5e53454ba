/*
 * Checks whether a database user named by an installer argument exists on the resource that the
 * wrapped function definition names. checkUser resolves the argument and the database type through
 * the manifest's name resolver, builds a catalog query for Oracle or DB2, runs it through ExecSQL
 * and signals success by handing the argument back. Every failure, including an unknown resource
 * or a query error, is logged and turned into an empty string, so callers only need to test for
 * emptiness.
 */
package com.vallaza.amplatform.install;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

public class InstallerFunction
{
  private AMLogging log = AMLogManager.createLogger("Installer");
  private Manifest iobjManifest = Manifest.getInstance();
  private FunctionDef fncDef = null;

  public InstallerFunction(FunctionDef ifncDef)
  {
    setFncDef(ifncDef);
  }

  /**
   * On at least one matching row this returns istrArgs as passed in, not the resolved name; on no
   * rows or any exception it returns "".
   */
  public String checkUser(String istrArgs)
  {
    try
    {
    	DatabaseDef dbDef = iobjManifest.getDatabaseDef(fncDef.getResource());
    	NameResolver nr = iobjManifest.getNameResolver();
    	String user = nr.Resolve(istrArgs);
    	String dbType = nr.Resolve(dbDef.getType());
    	
    	// user names are compared in upper case
    	String statement = "";
    	// For any database type other than ORACLE or DB2 the statement stays an empty string.
    	if(dbType.equalsIgnoreCase("ORACLE")){
    		statement = "select * from dba_users where username=UPPER('"+escapeQuotes(user)+"')";
    	}else if(dbType.equalsIgnoreCase("DB2")){
    		statement = "select * from syscat.dbauth where grantee=UPPER('"+escapeQuotes(user)+"')";
    	}
    	
    	ExecSQL sqlProcessor = new ExecSQL();
    	sqlProcessor.ProcessSQLStatement(fncDef.getResource(), statement);
      if(sqlProcessor.getRowCount()>0)
      {
        return istrArgs;
      }
      else
      {
        return "";
      }
    }
    catch (Exception e)
    {
      log.error("Trouble executing checkUser method on resource: "+e.getMessage());
      return "";
    }
  }

  // Doubles single quotes so the value can sit inside a SQL string literal
  private static String escapeQuotes(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }

  private FunctionDef getFncDef()
  {
    return fncDef;
  }

  private void setFncDef(FunctionDef ifncDef)
  {
    fncDef = ifncDef;
  }

  /**
   * Returns version.
   * 
   * @return version string
   * 
   */
  public static String getVersion() throws Exception {
      return "3";
  }
 
}
