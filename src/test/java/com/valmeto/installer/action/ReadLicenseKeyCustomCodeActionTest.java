/*
 * Runs ReadLicenseKeyCustomCodeAction alone through HostRunner on a key file in a temporary folder
 * and checks the variables it leaves once the key is refused. The flag and error texts are
 * Strings, while LICENCE_KEY_PROVIDED is the Integer 1 and SERIAL_NUMBER an empty string.
 */
package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerog.ia.api.pub.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadLicenseKeyCustomCodeActionTest {

    @TempDir
    Path dir;

    /** A key file, given in quotes with a blank inside them and trailing blanks, ends refused by the licence service. */
    @Test
    void keyFileIsRefused() throws Exception {
        Path key = Files.writeString(dir.resolve("site.key"), "ABCD0123\n");
        Properties in = new Properties();
        // The path is wrapped as quote, blank, path, quote, two blanks, so the action must trim
        // and unquote it to find the file at all.
        in.setProperty("PA_LICENSE_FILE", "\" " + key + "\"  ");
        Map<String, Object> vars = HostRunner.run(in, ReadLicenseKeyCustomCodeAction.class.getName());
        assertEquals("true", vars.get("INVALID_FLAG"));
        assertEquals("Invalid license key", vars.get("ERR_LABEL"));
        assertEquals("The license key file could not be read. Choose a valid license key file.", vars.get("ERR_MSG"));
        assertEquals(1, vars.get("LICENCE_KEY_PROVIDED"));
        assertEquals("", vars.get("SERIAL_NUMBER"));
    }
}
