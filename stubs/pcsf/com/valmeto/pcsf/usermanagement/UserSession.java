/*
 * Stand-in for the domain framework's com.valmeto.pcsf.usermanagement.UserSession: the sign-in
 * service's answer, holding the credential it issued.
 */
package com.valmeto.pcsf.usermanagement;

import com.valmeto.pcsf.common.PCSFObject;

public class UserSession extends PCSFObject {

    private final String credential;

    public UserSession(String credential) {
        this.credential = credential;
    }

    public String getCredential() {
        return credential;
    }
}
