/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the panels'
 * view of the installer variables, locale strings and services (GUIAccess).
 */
package com.zerog.ia.api.pub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

public class CustomCodePanelProxy {

    private final Map<String, Object> vars;

    public CustomCodePanelProxy(Map<String, Object> variables) {
        vars = variables;
    }

    public String substitute(String text) {
        return HostRunner.substitute(vars, text);
    }

    public void setVariable(String name, Object value) {
        HostRunner.set(vars, name, value);
    }

    public String getValue(String key) {
        return HostRunner.text(key);
    }

    /** The names of all variables set so far. */
    public Enumeration<String> getVariables() {
        return Collections.enumeration(new ArrayList<>(vars.keySet()));
    }

    public Object getService(Class<?> service) {
        return HostRunner.service(service);
    }
}
