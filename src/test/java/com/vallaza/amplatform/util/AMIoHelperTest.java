/*
 * Walks AMIoHelper's file helpers over a temporary tree: nested directory creation, backing up and
 * copying a file, listing by pattern, recursive copy, free space, and recursive delete.
 */
package com.vallaza.amplatform.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AMIoHelperTest {

    @Test
    void buildsCopiesListsAndDeletesFolders(@TempDir Path tmp) throws Exception {
        String src = tmp + "/a/b/c";
        // A single call creates all three missing levels a, b and c.
        assertTrue(AMIoHelper.makeDirectory(src));
        Files.writeString(Path.of(src, "app.xml"), "<app/>");
        // backupFile leaves app.xml.bak beside the original, which the listing below picks up.
        AMIoHelper.backupFile(src + "/app.xml");
        AMIoHelper.copyFile(src + "/app.xml", src + "/notes.txt");

        // Patterns are separated by semicolons and names come back without the directory.
        // notes.txt matches neither pattern, so exactly two names are returned, sorted because
        // their order is not fixed.
        String[] found = AMIoHelper.getDirFiles(src, "*.xml;*.bak", false);
        Arrays.sort(found);
        assertArrayEquals(new String[] { "app.xml", "app.xml.bak" }, found);
        // A directory that does not exist yields an empty array rather than null.
        assertArrayEquals(new String[0], AMIoHelper.getDirFiles(tmp + "/none", null, false));

        // With true, the copy descends into b/c, as the read of the nested notes.txt shows.
        AMIoHelper.copyDir(tmp + "/a", tmp + "/copy", true);
        assertEquals("<app/>", Files.readString(Path.of(tmp + "/copy/b/c/notes.txt")));
        assertTrue(AMIoHelper.getFreeSpace(tmp.toString()) > 0);

        assertTrue(AMIoHelper.delDir(tmp + "/a"));
        assertFalse(new File(tmp + "/a").exists());
    }
}
