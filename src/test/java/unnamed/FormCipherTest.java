/*
 * Tests the two form ciphers as round trips: ForwardCipher.encrypt against decrypt with three
 * keys, and RequestSigner.sign, whose output signed again gives the input back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FormCipherTest {

    @Test
    public void forwardCipherRoundTripsToTextOnlyWithTheSameKeys() {
        String[] values = {"123456", "a", "code=600000&amount=1000", "\u4e2d\u6587 x"};
        for (int i = 0; i < values.length; i++) {
            String encrypted = ForwardCipher.encrypt(values[i], "20100817", "20100827", "20100901");
            assertFalse(values[i], values[i].equals(encrypted));
            // The ciphertext must equal its own upper-case form, so it holds no lower-case
            // letters.
            assertEquals(values[i], encrypted.toUpperCase(), encrypted);
            assertEquals(values[i], ForwardCipher.decrypt(encrypted, "20100817", "20100827", "20100901"));
            // Changing only the third key must give back something other than the original.
            assertFalse(values[i], values[i].equals(ForwardCipher.decrypt(encrypted, "20100817", "20100827", "30100901")));
        }
        // keys that are not configured count as "00000000"
        String encrypted = ForwardCipher.encrypt("888888", null, null, null);
        // Null keys, a short "0" and an empty "" give the same ciphertext as eight zeros.
        assertEquals(encrypted, ForwardCipher.encrypt("888888", "00000000", "0", ""));
        assertEquals("888888", ForwardCipher.decrypt(encrypted, null, null, null));
    }

    @Test
    public void signingTwiceGivesTheValueBack() {
        String[] values = {"123456", "pass word", "\u4e2d\u6587"};
        for (int i = 0; i < values.length; i++) {
            // A new signer with the same three keys each time; signing the signed text restores
            // the value, so sign is its own inverse.
            String signed = new RequestSigner("20090101", "20090102", "20090103", values[i]).sign();
            assertFalse(values[i], values[i].equals(signed));
            assertEquals(values[i], new RequestSigner("20090101", "20090102", "20090103", signed).sign());
        }
    }
}
