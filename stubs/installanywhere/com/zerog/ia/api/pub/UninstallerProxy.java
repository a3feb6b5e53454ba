/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the uninstall
 * side's proxy; the project only reads locale strings through it.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy {

    public String getValue(String key) {
        return HostRunner.text(key);
    }
}
