/*
 * Installer function plugin that checks whether a schema exists on the resource's database,
 * returning the first argument when it does and "" otherwise. The resolved database type picks the
 * catalog: dba_users on Oracle, table creators in SYSIBM.SYSTABLES on DB2ZOS, syscat.schemata on
 * DB2, and master.dbo.sysdatabases on SQL Server, where the name is compared without upper-casing.
 * SQL Server also checks an optional login in syslogins, first over a direct JDBC connection and,
 * only if that throws, again through ExecSQL. Any other type or any outer exception gives "".
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class CheckSchema extends FunctionPlugin
{
  public CheckSchema(FunctionDef iobjFunctionDef)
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

      String sqlname = null;
      
      String user = nr.Resolve(istrArgs[0]);
    	String dbType = nr.Resolve(dbDef.getType());
    	getLogger().debug("Parms1: user="+user+"   getType()="+dbDef.getType()+"    dbType="+dbType);
    	
    	String statement = "";
    	Manifest man = Manifest.getInstance();
    	if(dbType.equalsIgnoreCase("ORACLE")){
    		statement = "select username from dba_users where username=UPPER('"+escapeQuotes(user)+"')";
    	}else if ("DB2ZOS".equalsIgnoreCase(dbType)){
            statement = "SELECT DISTINCT CREATOR FROM SYSIBM.SYSTABLES WHERE CREATOR = UPPER('"+escapeQuotes(user)+"')";
    	}
    	else if(dbType.equalsIgnoreCase("DB2")){
      		statement = "select schemaname from syscat.schemata where schemaname=UPPER('"+escapeQuotes(user)+"')";
      }else if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){    
        statement = "select name from master.dbo.sysdatabases where name = '"+ escapeQuotes(user) + "'";
        
        String loginName = "";
        
        getLogger().debug("number of arguments are : " + istrArgs.length);
        // Only exactly two arguments supply a login; with one argument, or three or more,
        // loginName stays empty and only the database is checked.
        if (istrArgs.length == 2) {
          loginName = nr.Resolve(istrArgs[1]);
        }
        
        
        String statement2 = "select name from master.dbo.syslogins where name = '"+ escapeQuotes(loginName) + "'";
        
        getLogger().debug("database name " + user);
        getLogger().debug("user name" + loginName);
        
        Connection conn = dbDef.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        ResultSet rsLogin = null;
        
        try {
          stmt = conn.createStatement();
          
          rs = stmt.executeQuery(statement);
          
          // A found database with a non-blank login also needs the login row; with a blank login
          // the database row alone is enough.
          if (rs.next()) {
            
            if (loginName.trim().length() > 0) {
              rsLogin = stmt.executeQuery(statement2);
              if (rsLogin.next()) {
                return istrArgs[0];
              } else {
                return "";
              }
              
            } else {
              return istrArgs[0];
            }
            
          }
          return "";
          
        }
        catch (Exception e) {
          // The error is logged, not returned, so after the finally block both checks run again
          // through ExecSQL below.
          getLogger().error("direct query failed in CheckSchema: " + e.getMessage(), e);
          // fall back to the resource's SQL processor below
        } finally {
          
          // Closes whatever was opened, including the connection taken from dbDef, whether the
          // queries returned or threw; a failure while closing is only printed.
          try {
            if (rs != null) {
              rs.close();
            }
            if (rsLogin != null) {
              rsLogin.close();
            }
            if (stmt != null) {
              stmt.close();
            }
            if (conn != null) {
              conn.close();
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          
        }
              
       // The login query runs first; a non-blank login without a matching row fails the check
       // before the database query runs.
       sqlProcessor.ProcessSQLStatement(lstrResource, statement2);
       if (loginName.trim().length() > 0 && sqlProcessor.getRowCount() == 0) {
         return "";
       }
      }else{
    		return "";
    	}
      
      // Reached by Oracle, DB2ZOS and DB2, and by SQL Server only after the direct JDBC query
      // threw.
      sqlProcessor.ProcessSQLStatement(lstrResource, statement);

      if(sqlProcessor.getRowCount()>0)
      {
        return istrArgs[0];
      }
      else
      {
        return "";
      }
    }
    catch (Exception e)
    {
      getLogger().error("caught exception in CheckSchema: " + e.getMessage(), e);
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
      return "8";
  }  
  
}
