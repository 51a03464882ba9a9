/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * The server's side of the form-value ciphers: it issues its keys encrypted under the client's random number, and
 * reads back the fields a form sent encrypted or signed.
 */
package standin;

import java.nio.charset.StandardCharsets;

final class Ciphers {
    private Ciphers() {
    }

    /** The forward cipher: each UTF-8 byte plus the key byte and the previous cipher byte, per key, as hex. */
    static String forward(String plain, String... keys) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        for (String key : keys) {
            int previous = 0;
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ((data[i] & 0xff) + pad(key)[i % 8] + previous);
                previous = data[i] & 0xff;
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Undoes forward(), the keys given in the same order. */
    static String backward(String hex, String... keys) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        for (int k = keys.length - 1; k >= 0; k--) {
            int previous = 0;
            for (int i = 0; i < data.length; i++) {
                int value = data[i] & 0xff;
                data[i] = (byte) (value - pad(keys[k])[i % 8] - previous);
                previous = value;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The signature: each char's low 4 bits xor the low 4 bits of the three key chars' sum; its own inverse. */
    static String sign(String text, String k1, String k2, String k3) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (k1.charAt(i % k1.length()) + k2.charAt(i % k2.length())
                    + k3.charAt(i % k3.length()) & 0x0f));
        }
        return new String(chars);
    }

    private static byte[] pad(String key) {
        byte[] result = "00000000".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < key.length() && i < 8; i++) {
            result[i] = (byte) key.charAt(i);
        }
        return result;
    }
}
