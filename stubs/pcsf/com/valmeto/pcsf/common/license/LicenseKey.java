/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.license.LicenseKey (a decoded licence
 * key). Like LicenseUtility it refuses every key text, so no instance ever exists; the getters are
 * the ones the installer's licence reader calls and have no key to answer from.
 */
package com.valmeto.pcsf.common.license;

import com.valmeto.pcsf.common.exception.PCSFException;

import java.util.Date;
import java.util.List;

public class LicenseKey {

    public LicenseKey(String key) throws PCSFException {
        throw LicenseUtility.refused();
    }

    public String getSerialNumber() {
        throw noKey();
    }

    public String getEdition() {
        throw noKey();
    }

    public String getDistributor() {
        throw noKey();
    }

    public Date getExpiryDate() {
        throw noKey();
    }

    public boolean isOriginal() {
        throw noKey();
    }

    public List<String> getOptions() {
        throw noKey();
    }

    public String getValidity() {
        throw noKey();
    }

    public String getVersion() {
        throw noKey();
    }

    public Date getBeginDate() {
        throw noKey();
    }

    private static IllegalStateException noKey() {
        return new IllegalStateException("no licence key");
    }
}
