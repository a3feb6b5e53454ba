/*
 * Stand-in for the domain framework's licence service com.valmeto.pcsf.common.license.LicenseUtility.
 * The real service and its key format can't be had, so this stand-in refuses every key: no key
 * is ever accepted or decoded, and the installer's licence check ends in its "invalid licence
 * key" outcome.
 */
package com.valmeto.pcsf.common.license;

import com.valmeto.pcsf.common.exception.PCSFException;

public final class LicenseUtility {

    private LicenseUtility() {
    }

    /** Always refuses the key text read from a licence key file. */
    public static String recryptKey(String key) throws PCSFException {
        throw refused();
    }

    static PCSFException refused() {
        return new PCSFException("licence key refused: the licence service is not available");
    }
}
