package com.valmeto.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zerog.ia.api.pub.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadLicenseKeyCustomCodeConsoleActionTest {

    @TempDir
    Path dir;

    private Map<String, Object> run(String path) throws Exception {
        Properties in = new Properties();
        in.setProperty("PA_LICENSE_FILE", path);
        return HostRunner.run(in, ReadLicenseKeyCustomCodeConsoleAction.class.getName());
    }

    /** A key file, given in quotes with a blank inside them and trailing blanks, ends refused by the licence service. */
    @Test
    void keyFileIsRefused() throws Exception {
        Path key = Files.writeString(dir.resolve("site.key"), "ABCD0123\n");
        Map<String, Object> vars = run("\" " + key + "\"  ");
        assertEquals("true", vars.get("INVALID_FLAG"));
        assertEquals("The license key file could not be read. Choose a valid license key file.", vars.get("ERR_MSG"));
        assertEquals(1, vars.get("LICENCE_KEY_PROVIDED"));
    }

    /** A missing file, and a folder the decoded key can't be written to, leave the key invalid. */
    @Test
    void missingFileAndUnwritableFolderAreInvalid() throws Exception {
        Map<String, Object> vars = run(dir.resolve("none.key").toString());
        assertEquals("true", vars.get("INVALID_FLAG"));
        assertEquals("Please Provide Valid license key", vars.get("ERR_MSG"));

        Path key = Files.writeString(dir.resolve("site.key"), "ABCD0123\n");
        Files.createDirectory(dir.resolve("site.key1"));
        vars = run(key.toString());
        assertEquals("true", vars.get("INVALID_FLAG"));
        assertEquals("The license key could not be read because the installer cannot write to the folder of the"
                + " license key file.", vars.get("ERR_MSG"));
    }
}
