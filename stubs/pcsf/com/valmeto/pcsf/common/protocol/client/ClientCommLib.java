/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.protocol.client.ClientCommLib and the
 * sign-in (user management) service it reaches. The service is answered here, in this process,
 * for the two operations SSOClient sends:
 *   ssoUserAuthenticate        a new session for the one user and password named by the system
 *                              properties pcsf.sso.user and pcsf.sso.password (unset: nobody);
 *   ssoCredentialAuthenticate  a new session for a credential this service issued.
 * Anything else is refused with a PCSFException.
 */
package com.valmeto.pcsf.common.protocol.client;

import com.valmeto.pcsf.common.PCSFObject;
import com.valmeto.pcsf.common.PCSFString;
import com.valmeto.pcsf.common.exception.PCSFException;
import com.valmeto.pcsf.usermanagement.UserSession;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientCommLib {

    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    public PCSFObject sendRequest(ProtocolParams params, PCSFString param) throws PCSFException, InterruptedException {
        if ("ssoUserAuthenticate".equals(params.operation)) {
            String user = System.getProperty("pcsf.sso.user");
            if (user == null || !user.equals(params.user)
                    || !System.getProperty("pcsf.sso.password", "").equals(params.password)) {
                throw new PCSFException("sign-in refused for user " + params.user);
            }
        } else if ("ssoCredentialAuthenticate".equals(params.operation)) {
            if (params.credential == null || !ISSUED.contains(params.credential)) {
                throw new PCSFException("sign-in refused: unknown credential");
            }
        } else {
            throw new PCSFException("unknown operation " + params.operation);
        }
        String credential = UUID.randomUUID().toString();
        ISSUED.add(credential);
        return new UserSession(credential);
    }
}
