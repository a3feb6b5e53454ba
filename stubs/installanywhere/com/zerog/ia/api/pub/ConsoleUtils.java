/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the console
 * prompts, on standard input and output. Answering "back" to any prompt throws
 * PreviousRequestException; the end of input aborts the run with code 1. Choice lists are
 * numbered from 1 on screen and return 0-based indexes.
 */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Every prompt goes through ask, which reads a line from a reader rebuilt whenever System.in has
 * been replaced, and then through check.
 */
public class ConsoleUtils {

    private static final InputStream STDIN = System.in;
    private static InputStream source;
    private static BufferedReader in;

    ConsoleUtils() {
    }

    public void wprintln(String text) {
        System.out.println(text);
    }

    /** With required true, asks again until the answer is not empty. */
    public String promptAndGetValue(String prompt, boolean required) throws PreviousRequestException {
        String answer;
        do {
            answer = ask(prompt + ": ");
        } while (required && answer.isEmpty());
        return answer;
    }

    public String promptAndGetValueWithDefaultValue(String prompt, String defaultValue)
            throws PreviousRequestException {
        String answer = ask(prompt + " (DEFAULT: " + defaultValue + "): ");
        return answer.isEmpty() ? defaultValue : answer;
    }

    /** Not echoed when run on a terminal. */
    public String promptAndGetValueWithEchoCharacter(String prompt, char echo) throws PreviousRequestException {
        // The echo character is ignored: on a terminal nothing is shown, and otherwise the typed
        // text is echoed as it is read.
        Console console = System.console();
        if (console == null || System.in != STDIN) {
            return ask(prompt + ": ");
        }
        char[] answer = console.readPassword("%s: ", prompt);
        return check(answer == null ? null : new String(answer));
    }

    public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException {
        while (true) {
            String answer = ask(prompt + " (Y/N): ").trim().toUpperCase();
            if (answer.equals("Y") || answer.equals("YES")) {
                return true;
            }
            if (answer.equals("N") || answer.equals("NO")) {
                return false;
            }
        }
    }

    public int createChoiceListAndGetValue(String prompt, String[] choices) throws PreviousRequestException {
        return choose(prompt, choices, false)[0];
    }

    public int[] createChoiceListAndGetMultipleValues(String prompt, String[] choices)
            throws PreviousRequestException {
        return choose(prompt, choices, true);
    }

    public void enterToContinue(String message) throws PreviousRequestException {
        wprintln(message);
        ask("PRESS <ENTER> TO CONTINUE: ");
    }

    private int[] choose(String prompt, String[] choices, boolean multiple) throws PreviousRequestException {
        wprintln(prompt);
        for (int i = 0; i < choices.length; i++) {
            wprintln("  " + (i + 1) + "- " + choices[i]);
        }
        while (true) {
            String answer = ask(multiple ? "ENTER THE NUMBERS, SEPARATED BY COMMAS: " : "ENTER THE NUMBER: ");
            try {
                int[] picked = Arrays.stream(answer.split(",")).mapToInt(s -> Integer.parseInt(s.trim()) - 1).toArray();
                if ((multiple || picked.length == 1) && Arrays.stream(picked).allMatch(n -> n >= 0 && n < choices.length)) {
                    return picked;
                }
            } catch (NumberFormatException e) {
                // not a number: ask again
            }
        }
    }

    private static String ask(String prompt) throws PreviousRequestException {
        System.out.print(prompt);
        System.out.flush();
        try {
            if (source != System.in) {
                source = System.in;
                in = new BufferedReader(new InputStreamReader(source));
            }
            return check(in.readLine());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String check(String answer) throws PreviousRequestException {
        if (answer == null) {
            throw new HostRunner.Abort(1, null);
        }
        if (answer.trim().equalsIgnoreCase("back")) {
            throw new PreviousRequestException();
        }
        return answer;
    }
}
