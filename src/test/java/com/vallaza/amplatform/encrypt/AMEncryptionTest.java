/*
 * Checks that AMEncryption's reversible password scheme round-trips. It also checks that keys from
 * AMEncryption and from Encryptor come back as Strings with no replacement characters.
 */
package com.vallaza.amplatform.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AMEncryptionTest {

    /** the stored value that AMEncryption.main decrypts */
    private static final String RELIC = "480e53f16ac303b0 e9168d168d773b14 d12f27";

    @Test
    void storedValueDecryptsAndPasswordsRoundTrip() throws Exception {
        assertEquals("amhome", AMEncryption.unrestrictedAccess(RELIC));
        assertEquals(RELIC.replace(" ", ""), AMEncryption.restrictedAccess("amhome"));
        assertEquals("amagent", AMEncryption.unrestrictedAccess(AMEncryption.restrictedAccess("amagent")));
    }

    @Test
    void generatedKeysKeepAllTheirRandomBytes() throws Exception {
        for (String key : new String[] { AMEncryption.generateKey(), new Encryptor().generateKey() }) {
            // U+FFFD is what a charset decoder puts in for bytes it cannot map. Its absence shows
            // that the random key bytes survived the conversion to String.
            assertFalse(key.contains("\uFFFD"), key);
        }
    }
}
