/*
 * Stand-in for the domain framework's file helpers com.valmeto.pcsf.common.utilities.FileUtility:
 * reads a text file's lines (commons-io does the work).
 */
package com.valmeto.pcsf.common.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class FileUtility {

    private FileUtility() {
    }

    /** The lines of the named file, without their line ends, in the platform's charset. */
    public static List<String> readLines(String fileName) throws IOException {
        return FileUtils.readLines(new File(fileName), Charset.defaultCharset());
    }
}
