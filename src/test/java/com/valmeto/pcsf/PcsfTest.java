/*
 * Checks that each option in LicenseOptions' four groups maps to an available LoptMsg entry. It
 * also checks that an SSOClient signs a user in, accepts the credential it issued, renews a
 * session with a new credential, and refuses a wrong password or a credential it never issued.
 */
package com.valmeto.pcsf;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.pcsf.common.LoptMsg;
import com.valmeto.pcsf.common.exception.PCSFException;
import com.valmeto.pcsf.common.sso.PCSFSession;
import com.valmeto.pcsf.common.sso.SSOClient;
import com.valmeto.pcsf.licenseoptions.LicenseOptions;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class PcsfTest {

    /** Every option that LicenseOptions groups has a display name in the bundle. */
    @Test
    void everyLicenseOptionHasADisplayName() {
        // The groups are flattened into one stream. Each option name also serves as the failure
        // message, so a failed assertion names the option.
        Stream.of(LicenseOptions.OPTIONS, LicenseOptions.CONNECTS, LicenseOptions.EXCHANGES, LicenseOptions.FLAGS)
                .flatMap(Stream::of)
                .forEach(option -> assertTrue(LoptMsg.isAvailable(LoptMsg.valueOf(option)), option));
    }

    @Test
    void signInRenewAndRefuse() throws Exception {
        // Both properties are set before the client is built and cleared in the finally block, so
        // they do not outlive this test even when an assertion fails.
        System.setProperty("pcsf.sso.user", "admin");
        System.setProperty("pcsf.sso.password", "secret");
        try {
            SSOClient client = new SSOClient("TestDomain");
            PCSFSession session = client.authenticate("admin", "local", "secret", "AdminService");
            String first = session.getCredential();
            // Passes as long as signing in with the credential just issued does not throw.
            client.authenticate(first, "AdminService");
            client.authenticateAndRenewExistingSession(session, "AdminService");
            // Renewal changes the credential held by the same session object.
            assertNotEquals(first, session.getCredential());
            assertThrows(PCSFException.class, () -> client.authenticate("admin", "local", "wrong", "AdminService"));
            assertThrows(PCSFException.class, () -> client.authenticate("not-issued", "AdminService"));
        } finally {
            System.clearProperty("pcsf.sso.user");
            System.clearProperty("pcsf.sso.password");
        }
    }
}
