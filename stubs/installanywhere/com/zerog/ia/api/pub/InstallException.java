/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the checked
 * exception that custom-code actions declare on install and uninstall.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
