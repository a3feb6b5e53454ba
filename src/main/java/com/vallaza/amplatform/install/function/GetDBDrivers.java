/*
 * Installer function plugin that lists database display names from AMDBKnowledgeBase as a
 * semicolon-separated string of name:name pairs. A null, blank or ALL platform argument lists
 * every display name except those starting with MYSQL; any other value keeps only names that start
 * with it, ignoring case. Any exception is logged and gives "".
 */
package com.vallaza.amplatform.install.function;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.FunctionDef;

public class GetDBDrivers extends FunctionPlugin
{
  public GetDBDrivers(FunctionDef iobjFunctionDef)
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
      return "1";
  }  

  public String Run(String[] istrArgs)
  {
    try
    {
      String lstrResource = getFunctionDef().getResource();
      getManifest().getDatabaseDef(lstrResource);
      NameResolver nr = getManifest().getNameResolver();
      
      String lstrPlatform = nr.Resolve(istrArgs[0]);
      String strDisplayNames = "";
      String [] aDisplayNames;
      
      AMDBKnowledgeBase kb = new AMDBKnowledgeBase();
      aDisplayNames = kb.getAllDisplayNames();
      
      // Display names Alpha, MySQL 8 and Beta give "Alpha:Alpha;Beta:Beta" here; the MYSQL
      // exclusion applies only in this branch, so a platform of mysql does return those names.
      if(lstrPlatform == null || lstrPlatform.trim().length() == 0 || lstrPlatform.equalsIgnoreCase("ALL")) {
        for (int i = 0; i < aDisplayNames.length; i++) {
        	if(!aDisplayNames[i].toUpperCase().startsWith("MYSQL")){
	          // The separator goes before every entry after the first, so the result has no
	          // leading or trailing ";" and is "" when nothing matches.
	          if (strDisplayNames.length() > 0) {
	            strDisplayNames = strDisplayNames.concat(";");
	          }
	          strDisplayNames = strDisplayNames.concat(aDisplayNames[i] + ":");
	          strDisplayNames = strDisplayNames.concat(aDisplayNames[i]);
          }
        }
      } else {
        for (int i = 0; i < aDisplayNames.length; i++) {
          // Both the display name and lstrPlatform are upper-cased, so the prefix match ignores case.
          if (aDisplayNames[i].toUpperCase().startsWith(lstrPlatform.toUpperCase())) {
	          if (strDisplayNames.length() > 0) {
	            strDisplayNames = strDisplayNames.concat(";");
	          }
	          strDisplayNames = strDisplayNames.concat(aDisplayNames[i] + ":");
	          strDisplayNames = strDisplayNames.concat(aDisplayNames[i]);
          }
        }   
      }
      
      return strDisplayNames;
    }
    catch (Exception e)
    {
      getLogger().error("caught exception in GetDBDrivers: ",e);
      return "";
    }
  }
  

}
