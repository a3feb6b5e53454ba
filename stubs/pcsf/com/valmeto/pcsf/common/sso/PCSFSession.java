/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.sso.PCSFSession: a signed-in session
 * of an SSOClient for one service, holding its current credential.
 */
package com.valmeto.pcsf.common.sso;

import com.valmeto.pcsf.usermanagement.UserSession;

import java.util.Timer;

public class PCSFSession {

    private String credential;

    PCSFSession(UserSession userSession, SSOClient client, Timer timer, String serviceName) {
        this.credential = userSession.getCredential();
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }
}
