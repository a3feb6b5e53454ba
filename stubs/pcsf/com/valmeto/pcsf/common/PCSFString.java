/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.PCSFString: a text sent as a
 * request parameter (SSOClient sends the service name in it).
 */
package com.valmeto.pcsf.common;

public class PCSFString extends PCSFObject {

    private String value;

    public PCSFString() {
    }

    public void setValue(String value) {
        this.value = value;
    }
}
