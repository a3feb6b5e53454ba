/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the actions'
 * view of the installer variables and locale strings (see HostRunner for the rules).
 */
package com.zerog.ia.api.pub;

import java.util.Map;

public class InstallerProxy {

    private final Map<String, Object> vars;

    /** Works on the given variables; null gives a fresh set holding only the built-ins. */
    public InstallerProxy(Map<String, Object> variables) {
        vars = variables != null ? variables : HostRunner.builtIns();
    }

    public String substitute(String text) {
        return HostRunner.substitute(vars, text);
    }

    public Object getVariable(String name) {
        return HostRunner.get(vars, name);
    }

    public void setVariable(String name, Object value) {
        HostRunner.set(vars, name, value);
    }

    public String getValue(String key) {
        return HostRunner.text(key);
    }

    /** Ends the run: the host prints the variables and exits with this code. */
    public void abortInstallation(int code) {
        throw new HostRunner.Abort(code, vars);
    }
}
