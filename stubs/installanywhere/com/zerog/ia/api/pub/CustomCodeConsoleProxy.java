/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the console
 * steps' view of the installer variables, locale strings and services (ConsoleUtils).
 */
package com.zerog.ia.api.pub;

import java.util.Map;

public class CustomCodeConsoleProxy {

    private final Map<String, Object> vars;

    public CustomCodeConsoleProxy(Map<String, Object> variables) {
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

    public Object getService(Class<?> service) {
        return HostRunner.service(service);
    }
}
