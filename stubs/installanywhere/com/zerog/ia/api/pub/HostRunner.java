/*
 * Stand-in for the installer host (InstallAnywhere): the host's part, which loads the custom
 * code and runs it as the installer would.
 *
 *   java -cp <classes and jars> com.zerog.ia.api.pub.HostRunner <variables.properties> <class> [<class> ...]
 *
 * The classes run in the given order on one shared set of variables: an action gets
 * install(); a console action gets setup() and executeConsoleAction() on standard input and
 * output ("back" at a prompt returns to the previous console or panel); a panel gets setupUI()
 * and is shown in a window whose Next asks okToContinue() and whose Back asks okToGoPrevious().
 * At the end the variables are printed, sorted, as NAME=value, and the exit code is 0, or the
 * code given to abortInstallation.
 *
 * Variables: "X" and "$X$" name the same one; values are objects, read back through toString();
 * substitute() resolves every $X$ in a text, an unknown one giving "". Built in: $/$ (the file
 * separator), USER_HOME, TEMP_DIR, JAVA_HOME (the running JVM), and lax.nl.env.<NAME> (the
 * environment); the variables file adds the rest or overrides them.
 * Locale strings (getValue): com/valmeto/installer/locale.properties on the class path, or the
 * file named by -Dinstaller.locale=<file>; a missing key gives null.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class HostRunner {

    private static final String ENV = "lax.nl.env.";
    private static final GUIAccess GUI = new GUIAccess();
    private static final ConsoleUtils CONSOLE = new ConsoleUtils();
    private static Properties locale;
    private static Map<String, Object> session;

    /** Thrown by abortInstallation: an Error, so it passes the custom code's catch (Exception). */
    public static final class Abort extends Error {
        public final int code;
        public final Map<String, Object> variables;

        Abort(int code, Map<String, Object> variables) {
            super("installation aborted with code " + code);
            this.code = code;
            this.variables = variables != null ? variables : session;
        }
    }

    private HostRunner() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: HostRunner <variables.properties> <custom-code class> [<class> ...]");
            System.exit(2);
        }
        Properties initial = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            initial.load(r);
        }
        Map<String, Object> vars = start(initial);
        int code = 0;
        try {
            runAll(Arrays.copyOfRange(args, 1, args.length));
        } catch (Abort a) {
            code = a.code;
        } catch (Exception e) {
            e.printStackTrace();
            code = 1;
        }
        vars.forEach((name, value) -> System.out.println(name + "=" + value));
        System.exit(code);
    }

    /**
     * Starts a run: fresh variables (the built-ins plus the given ones) and the static proxies of
     * the custom-code base classes set on them. Returns the live, sorted variables.
     */
    public static Map<String, Object> start(Properties initial) {
        Map<String, Object> vars = builtIns();
        initial.stringPropertyNames().forEach(name -> set(vars, name, initial.getProperty(name)));
        session = vars;
        CustomCodeAction.installerProxy = new InstallerProxy(vars);
        CustomCodeAction.uninstallerProxy = new UninstallerProxy();
        CustomCodeConsoleAction.consoleProxy = new CustomCodeConsoleProxy(vars);
        CustomCodePanel.customCodePanelProxy = new CustomCodePanelProxy(vars);
        return vars;
    }

    /**
     * Runs the classes on the given variables, as main does but without exiting; returns the
     * variables. abortInstallation comes out as Abort, other failures as thrown.
     */
    public static Map<String, Object> run(Properties initial, String... classNames) throws Exception {
        Map<String, Object> vars = start(initial);
        runAll(classNames);
        return vars;
    }

    private static void runAll(String... classNames) throws Exception {
        Object[] steps = new Object[classNames.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = Class.forName(classNames[i]).getDeclaredConstructor().newInstance();
        }
        try {
            for (int i = 0; i < steps.length; i++) {
                boolean back = false;
                if (steps[i] instanceof CustomCodeAction) {
                    ((CustomCodeAction) steps[i]).install(CustomCodeAction.installerProxy);
                } else if (steps[i] instanceof CustomCodeConsoleAction) {
                    CustomCodeConsoleAction console = (CustomCodeConsoleAction) steps[i];
                    try {
                        if (console.setup()) {
                            console.executeConsoleAction();
                        }
                    } catch (PreviousRequestException e) {
                        back = true;
                    }
                } else if (steps[i] instanceof CustomCodePanel) {
                    back = !GUI.show((CustomCodePanel) steps[i]);
                } else {
                    throw new IllegalArgumentException(classNames[i] + " is not installer custom code");
                }
                if (back) {
                    // back to the previous console or panel (or this one again if there is
                    // none); the actions in between run again on the way forward
                    int previous = i - 1;
                    while (previous >= 0 && steps[previous] instanceof CustomCodeAction) {
                        previous--;
                    }
                    i = (previous >= 0 ? previous : i) - 1;
                }
            }
        } finally {
            GUI.close();
        }
    }

    static Map<String, Object> builtIns() {
        Map<String, Object> vars = new TreeMap<>();
        vars.put("/", File.separator);
        vars.put("USER_HOME", System.getProperty("user.home"));
        vars.put("TEMP_DIR", System.getProperty("java.io.tmpdir"));
        vars.put("JAVA_HOME", System.getProperty("java.home"));
        return vars;
    }

    private static String name(String name) {
        return name.length() > 1 && name.startsWith("$") && name.endsWith("$") ? name.substring(1, name.length() - 1) : name;
    }

    static Object get(Map<String, Object> vars, String name) {
        String key = name(name);
        Object value = vars.get(key);
        return value == null && key.startsWith(ENV) ? System.getenv(key.substring(ENV.length())) : value;
    }

    static void set(Map<String, Object> vars, String name, Object value) {
        vars.put(name(name), value);
    }

    static String substitute(Map<String, Object> vars, String text) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int open = text.indexOf('$'); open >= 0; open = text.indexOf('$', from)) {
            int close = text.indexOf('$', open + 1);
            if (close < 0) {
                break;
            }
            Object value = get(vars, text.substring(open + 1, close));
            out.append(text, from, open).append(value == null ? "" : value);
            from = close + 1;
        }
        return out.append(text.substring(from)).toString();
    }

    static synchronized String text(String key) {
        if (locale == null) {
            Properties strings = new Properties();
            String file = System.getProperty("installer.locale");
            try (InputStream in = file != null ? new FileInputStream(file)
                    : HostRunner.class.getResourceAsStream("/com/valmeto/installer/locale.properties")) {
                if (in != null) {
                    strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            locale = strings;
        }
        return locale.getProperty(key);
    }

    static Object service(Class<?> service) {
        return service == GUIAccess.class ? GUI : service == ConsoleUtils.class ? CONSOLE : null;
    }
}
