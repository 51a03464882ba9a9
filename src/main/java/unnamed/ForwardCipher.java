/*
 * Encrypts text in three rounds of chained byte addition over its UTF-8 bytes and writes the
 * result as uppercase hex; decrypt parses the hex and undoes the rounds in reverse key order. Each
 * round feeds the previous output byte in, so one changed byte alters every later one. On any
 * exception either method returns its input unchanged.
 */
package unnamed;

/**
 * 正向加密模块：明文的UTF-8字节依次按三个密钥做带链接的加法(每个字节加上密钥字节和前一个密文字节)，
 * 结果写成大写十六进制文本；解密按相反次序做减法。密钥规整为8位，不足以'0'补齐。
 */
public final class ForwardCipher {
    public static String encrypt(String plain, String key1, String key2, String key3) {
        String result = plain;
        try {
            byte[] data = plain.getBytes("UTF-8");
            chain(data, padKey(key1), true);
            chain(data, padKey(key2), true);
            chain(data, padKey(key3), true);
            StringBuffer hex = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                // data[i] >> 4 sign-extends negative bytes, so the mask keeps only the high
                // nibble.
                hex.append(HEX.charAt(data[i] >> 4 & 0x0f)).append(HEX.charAt(data[i] & 0x0f));
            }
            result = hex.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static String decrypt(String cipher, String key1, String key2, String key3) {
        String result = cipher;
        try {
            // An odd-length input drops its last character; a non-hex pair throws, so the input
            // comes back unchanged.
            byte[] data = new byte[cipher.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(cipher.substring(i * 2, i * 2 + 2), 16);
            }
            chain(data, padKey(key3), false);
            chain(data, padKey(key2), false);
            chain(data, padKey(key1), false);
            result = new String(data, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    private static final String HEX = "0123456789ABCDEF";

    /**
     * 加密时 c[i] = p[i] + k[i % 8] + c[i - 1]，解密时还原
     */
    private static void chain(byte[] data, byte[] key, boolean forward) {
        int previous = 0;
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xff;
            if (forward) {
                data[i] = (byte) (value + key[i % key.length] + previous);
                previous = data[i] & 0xff;
            } else {
                data[i] = (byte) (value - key[i % key.length] - previous);
                // Decryption chains on the ciphertext byte it read, not the plain byte it
                // produced, matching how encryption chained on its own output.
                previous = value;
            }
        }
    }

    private static byte[] padKey(String key) {
        byte[] result = {'0', '0', '0', '0', '0', '0', '0', '0'};
        for (int i = 0; key != null && i < key.length() && i < result.length; i++) {
            result[i] = (byte) key.charAt(i);
        }
        return result;
    }
}
