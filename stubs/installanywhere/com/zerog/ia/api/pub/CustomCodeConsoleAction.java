/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the base of a
 * console step. The host sets consoleProxy, calls setup() and, if that returns true,
 * executeConsoleAction().
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {

    protected static CustomCodeConsoleProxy consoleProxy;

    public boolean setup() {
        return true;
    }

    public abstract void executeConsoleAction() throws PreviousRequestException;
}
