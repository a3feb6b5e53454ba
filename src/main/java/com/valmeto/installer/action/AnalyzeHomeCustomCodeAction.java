/*
 * Runs the AnalyzeHome step on the repository database using connection settings read from
 * installer variables. A failure sets ANALYZE_HOME_FAILED and goes through the shared silent-abort
 * path, which also re-enables constraints when they were disabled.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.AnalyzeHome;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

public class AnalyzeHomeCustomCodeAction extends AbstractInstallerAction {

  @Override
  public void install(final InstallerProxy ip) throws InstallException {
    String dbType = ip.substitute("$PC_REPO_DBTYPE$");
    String host = ip.substitute("$AM_HOST$");
    String port = ip.substitute("$AM_PORT$");
    // The schema entry for this step is read from $AM_HOME$, while the product registration action
    // reads it from $AM_SCHEMA$.
    String schema = ip.substitute("$AM_HOME$");
    String uid = ip.substitute("$AM_UID$");
    String sid = ip.substitute("$AM_SID$");
    String pwd = ip.substitute("$AM_PWD$");
    String dTspace = ip.substitute("$AM_D_TSPACE$");
    String iTspace = ip.substitute("$AM_I_TSPACE$");
    Map<String, String> args = new HashMap<String, String>();
    args.put(InstallerConstants.DBTYPE, dbType);
    args.put(InstallerConstants.HOST, host);
    args.put(InstallerConstants.PORT, port);
    args.put(InstallerConstants.SCHEMA, schema);
    args.put(InstallerConstants.UID, uid);
    args.put(InstallerConstants.PWD, pwd);
    args.put(InstallerConstants.SID, sid);
    args.put(InstallerConstants.DTSPACE, dTspace);
    args.put(InstallerConstants.ITSPACE, iTspace);
    // Any exception from AnalyzeHome is caught. Outside silent mode the installer continues, with
    // ANALYZE_HOME_FAILED set to 1 as the only sign of failure.
    try {
      AnalyzeHome analyzeHome = new AnalyzeHome();
      analyzeHome.Run(args);
    } catch (Exception e) {
      ip.setVariable("ANALYZE_HOME_FAILED", 1);
      abortSilentInstallation();
    }
  }

  @Override
  public void uninstall(final UninstallerProxy up) throws InstallException {
  }

  @Override
  public String getInstallStatusMessage() {
    return "";
  }

  @Override
  public String getUninstallStatusMessage() {
    return "";
  }

}
