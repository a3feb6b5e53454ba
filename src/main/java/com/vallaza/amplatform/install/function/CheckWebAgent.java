/*
 * Installer function plugin that checks whether an agent is registered in the am_agents table of
 * the resource's database. Run resolves the first argument, matches agent_name against it without
 * upper-casing, and returns the unresolved argument on a match and "" when no row matches or
 * anything throws.
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.db.ExecSQL;

public class CheckWebAgent
    extends FunctionPlugin {
  public CheckWebAgent(FunctionDef iobjFunctionDef) {
    super(iobjFunctionDef);
  }

  public String Run(String[] istrArgs) {
    try {
      String lstrResource = getFunctionDef().getResource();
      ExecSQL sqlProcessor = new ExecSQL();      
      String lstrAgentName = getManifest().getNameResolver().Resolve(istrArgs[0]);
      // Single quotes in the name are doubled so it stays one string literal; a'b becomes a''b.
      String statement = "select * from am_agents where agent_name ='" + escapeQuotes(lstrAgentName) + "'";
      sqlProcessor.ProcessSQLStatement(lstrResource, statement);
      if (sqlProcessor.getRowCount() > 0) { 
        return istrArgs[0];
      }
      else{
        return "";   
      }
    }
    catch (Exception ex) {
      getLogger().error("caught exception in CheckWebAgent: ", ex);
      return "";
    }
  }

  // Doubles single quotes so the value can sit inside a SQL string literal
  private static String escapeQuotes(String value) {
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Returns version.
   * 
   * @return version string
   * 
   */
  public static String getVersion() throws Exception {
      return "2";
  }
}
