/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the base of a
 * custom-code action. The host sets both proxies before it calls install.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

    protected static InstallerProxy installerProxy;
    protected static UninstallerProxy uninstallerProxy;

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();

    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 0;
    }
}
