/*
 * Reconfigures the installed properties so the archive product serves as the subset for a
 * non-Oracle source. It reads connection and version variables from the installer and logs the
 * database version. The actual change is ConfigureProperties.configureArchiveAsSubset, applied to
 * the user install directory. An IOException sets a failure flag and message for the installer,
 * then follows the shared silent-abort path.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ConfigureProperties;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigureSubsetForNonOracleSourceCustomCodeAction extends AbstractInstallerAction {
  /**
   * These static fields hold the values from the most recent install call and are shared by all
   * instances.
   */
  static String dbType = null;
  static String host = null;
  static String port = null;

  static String uid = null;
  static String sid = null;
  static String pwd = null;
  static String dTspace = null;
  static String iTspace = null;

  static String userInstallDir = null;
  static String dbVersion = null;

  static Logger log = Logger
      .getLogger(ConfigureSubsetForNonOracleSourceCustomCodeAction.class);

  public void install(InstallerProxy ip) throws InstallException {
    log.debug("Configuring Subset For non oracle source");
    dbType = ip.substitute("$PC_REPO_DBTYPE$");
    host = ip.substitute("$AM_HOST$");
    port = ip.substitute("$AM_PORT$");
    uid = ip.substitute("$AM_UID$");
    sid = ip.substitute("$AM_SID$");
    pwd = ip.substitute("$AM_PWD$");
    dTspace = ip.substitute("$AM_D_TSPACE$");
    iTspace = ip.substitute("$AM_I_TSPACE$");
    // configureArchiveAsSubset receives only this directory, so an empty or wrong
    // $USER_INSTALL_DIR$ changes where properties are looked for.
    userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
    dbVersion = ip.substitute("$DB_VERSION$");
    log.debug("db version is " + dbVersion);

    Map<String, String> args = new HashMap<String, String>();
    args.put(InstallerConstants.DBTYPE, dbType);
    args.put(InstallerConstants.HOST, host);
    args.put(InstallerConstants.PORT, port);
    args.put(InstallerConstants.UID, uid);
    args.put(InstallerConstants.PWD, pwd);
    args.put(InstallerConstants.SID, sid);
    args.put(InstallerConstants.DTSPACE, dTspace);
    args.put(InstallerConstants.ITSPACE, iTspace);
    args.put(InstallerConstants.DB_VERSION, dbVersion);
    args.put(InstallerConstants.RESOURCE_BUNDLE_LOCATION, userInstallDir
        + InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH);

    ConfigureProperties configureProperties = new ConfigureProperties();
    try {
      // Only IOException is caught here; any other exception from configureArchiveAsSubset
      // propagates out of install.
      configureProperties.configureArchiveAsSubset(userInstallDir);
      log.debug("configured properties ");
    } catch (IOException ioe) {
      log.error("Could not configure Subset for Non oracle source" + ioe.getMessage());
      // These variable names are passed with their surrounding dollar signs, unlike the names the
      // other actions pass to setVariable.
      ip.setVariable("$ARCHIVE_AS_SUBSET_NOT_CONFIGURED$", 1);
      ip.setVariable("$ARCHIVE_AS_SUBSET_NOT_CONFIGURED_MSG$", "Could not configure Subset for Non oracle source");
      // In a non-silent install this returns and install finishes normally, leaving the two
      // variables to report the failure.
      abortSilentInstallation();
    }
  }

  @Override
  public void uninstall(UninstallerProxy up) throws InstallException {
  }
  
  public String getInstallStatusMessage() {
    return "";
  }

  @Override
  public String getUninstallStatusMessage() {
    return "";
  }

}
