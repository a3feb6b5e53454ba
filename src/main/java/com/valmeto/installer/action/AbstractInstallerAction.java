package com.valmeto.installer.action;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Base for custom actions in this package; uninstall does nothing, and the uninstall status
 * message is null unless a subclass overrides it.
 */
public abstract class AbstractInstallerAction extends CustomCodeAction {

  @Override
  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  @Override
  public String getUninstallStatusMessage() {
    return null;
  }

  private static boolean enabling;

  /**
   * Enable Constraints if the flag $CONSTRAINT_MANAGEMENT_REQ$ is set and they were disabled
   */
  protected void enableConstraints() {
    String flag = installerProxy.substitute("$CONSTRAINT_MANAGEMENT_REQ$");

    // Any casing of "true" triggers the action; null or any other value leaves constraints as they
    // are. Only the enabling pass runs here (before the disable, the action would disable them).
    // Not re-entered when the enable itself fails and aborts.
    if ("true".equalsIgnoreCase(flag) && !enabling
        && "true".equals(installerProxy.substitute("$DISABLED_CONSTRAINTS$"))) {
      enabling = true;
      try {
        EnableDisableConstraintsCustomCodeAction action = new EnableDisableConstraintsCustomCodeAction();
        action.install(installerProxy);
      } finally {
        enabling = false;
      }
    }
  }
  
  /**
   * Re-enables constraints if required and, in case of a silent installation,
   * writes a failure marker file to the launch directory and aborts the
   * installation.
   */
  protected void abortSilentInstallation() {
    enableConstraints();
    boolean silentInstallation = "SILENT".equalsIgnoreCase(installerProxy
        .substitute("$INSTALLER_UI$"));
    // Only silent runs abort, with exit code 1; interactive runs return and continue.
    if (silentInstallation) {
      String failFile = installerProxy.substitute("$INSTALLER_LAUNCH_DIR$")
          + File.separator + "silentinstaller.failed";
      File file = new File(failFile);
      try {
        file.createNewFile();
      } catch (IOException e) {
      }
      this.installerProxy.abortInstallation(1);
    }
  }

}
