/*
 * Tests two helpers on their own: Md5.digest against fixed hex digests, and XorBase64Cipher as an
 * encrypt and decrypt pair under the same three keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CipherTest {

    @Test
    public void md5DigestsMatchTheStandardVectors() {
        Md5 md5 = new Md5();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.digest(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.digest("abc"));
        // 62 characters: the padding spills into a second block
        assertEquals("d174ab98d277d9f5a5611c2c9f419d9f",
                md5.digest("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
        // A null input gives the empty string, not an exception and not the digest of "".
        assertEquals("", md5.digest(null));
        // runs of a letter and text beyond ASCII: the digest of the UTF-8 bytes
        assertEquals("74b87337454200d4d33f80c4663dc5e5", md5.digest("aaaa"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", md5.digest("\u4e2d\u6587"));
    }

    @Test
    public void cipherRoundTripsFormValues() {
        String[] values = {"123456", "a", "code=600000&amount=1000", "88888888~~~~x", "zz", "\u4e2d\u6587"};
        for (int i = 0; i < values.length; i++) {
            // Each value must come out changed and decrypt back to itself under the same three
            // keys, passed in the same order; the values include one character, query text with
            // '=' and '&', and characters beyond ASCII.
            String encrypted = XorBase64Cipher.encrypt("20100817", "20100827", "20100901", values[i]);
            assertFalse(values[i], values[i].equals(encrypted));
            assertEquals(values[i], XorBase64Cipher.decrypt("20100817", "20100827", "20100901", encrypted));
        }
    }
}
