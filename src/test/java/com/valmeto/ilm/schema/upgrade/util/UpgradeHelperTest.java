package com.valmeto.ilm.schema.upgrade.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpgradeHelperTest {

    private final UpgradeHelper helper = UpgradeHelper.getInstance();

    @Test
    void versionsCompareByMajorThenEachMinorPartAsANumber() {
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.0", "6.1"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.1", "6.1"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.1", "6.1.0"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("6.1", "6.0"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("7.0", "6.9"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("6.10", "6.9"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade("6.9", "6.10"));
        // the Data Visualization check: required version first, the engine's second
        assertTrue(helper.doesDatabaseNeedAnUpgrade("5.3.5", "5.3.10"));
        assertFalse(helper.doesDatabaseNeedAnUpgrade("5.3.5", "5.3.4"));
    }

    @Test
    void aRepositoryWithoutVersionNeedsEveryFile() {
        assertTrue(helper.doesDatabaseNeedAnUpgrade("", "6.0"));
        assertTrue(helper.doesDatabaseNeedAnUpgrade(null, "6.0"));
    }
}
