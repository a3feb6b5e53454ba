/*
 * Covers AMCache's shared store, AMTypeValidator's e-mail, integer and directory checks,
 * AMTypeUtil's release comparison, and AMRuntimeEnv's class-path queries.
 */
package com.vallaza.amplatform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class SmallUtilitiesTest {

    @Test
    void cacheIsSharedByEveryCaller() {
        // newInstance hands back the same store to both calls, so a value set through one is read
        // through the other. The key is the class name, to keep it apart from other tests.
        AMCache.newInstance().setCacheValue("SmallUtilitiesTest", "v1");
        assertEquals("v1", AMCache.newInstance().getCacheValue("SmallUtilitiesTest"));
    }

    @Test
    void validatesValuesAndComparesReleases() throws Exception {
        // Surrounding spaces are accepted, but a domain ending in a dot is not.
        assertTrue(AMTypeValidator.isEmailAddress(" admin@example.com "));
        assertFalse(AMTypeValidator.isEmailAddress("admin@example."));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so a value made only of digits can
        // still fail.
        assertFalse(AMTypeValidator.isInteger("3000000000"));
        assertTrue(AMTypeValidator.isWindowsDirectory("C:\\Program Files\\app"));
        // A '*' makes an otherwise drive-rooted path invalid.
        assertFalse(AMTypeValidator.isWindowsDirectory("C:\\a*b"));
        assertTrue(AMTypeValidator.isAnyDirectory("/opt/app"));
        // Parts compare as numbers, not text, so 10 beats 9. When the shared parts are equal, the
        // shorter release ranks lower (5.2 < 5.2.1). An empty part between two dots counts for
        // nothing (5..2 equals 5.2).
        assertEquals(1, AMTypeUtil.releaseCompare("5.10", "5.9"));
        assertEquals(-1, AMTypeUtil.releaseCompare("5.2", "5.2.1"));
        assertEquals(0, AMTypeUtil.releaseCompare("5..2", "5.2"));
    }

    @Test
    void runtimeEnvReadsTheClassPathButCannotExtendIt() {
        String[] entries = AMRuntimeEnv.getClassPath().split(File.pathSeparator);
        assertTrue(AMRuntimeEnv.isOnClassPath(entries[0]));
        String extra = new File("target/extra-not-there.jar").getAbsolutePath();
        // After addToClassPath the entry is still not reported, so callers cannot rely on it to
        // make new classes loadable.
        AMRuntimeEnv.addToClassPath(extra);
        assertFalse(AMRuntimeEnv.isOnClassPath(extra));
    }
}
