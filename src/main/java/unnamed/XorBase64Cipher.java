/*
 * Encrypts and decrypts text with three keys. encrypt pads each key to eight characters and
 * spreads the key characters through the text. It then XORs the UTF-8 bytes with the keys and
 * encodes every three bytes as four characters from a shuffled 64-entry table before handing them
 * to Compressor. decrypt runs the stages backwards, with the keys in reverse order. On failure,
 * encrypt returns null and decrypt returns the last string it had assigned.
 */
package unnamed;

/**
 * XorBase64算法加密模块，提供带密钥混淆的Base64编码
 */
public final class XorBase64Cipher {
    /**
     * base64编码用的散列码表64个
     */
    private static final byte[] BASE64_ALPHABET = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', '+', '-',
            'o', 'p', 'q', 'r', 's', 't',
            'O', 'P', 'Q', 'R', 'S', 'T',
            'h', 'i', 'j', 'k', 'l', 'm', 'n',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'u', 'v', 'w', 'x', 'y', 'z',
            'U', 'V', 'W', 'X', 'Y', 'Z',
            '0', '1', '2', '3', '4',
            'H', 'I', 'J', 'K', 'L', 'M', 'N'
    };
    /**
     * base64解码用的索引反向索引数组128
     */
    private static final byte[] BASE64_INDEX = new byte[128];

    static {
        // Characters not in the table keep index 0, so they decode as if they were 'a'.
        for (int i = 0, count = BASE64_ALPHABET.length; i < count; i++) {
            BASE64_INDEX[BASE64_ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * A null plain fails at getBytes and ends as null through the catch.
     */
    public static String encrypt(String key1, String key2, String key3, String plain) {
        String result = plain;
        try {
            String k1 = padKey(key1, 8);
            String k2 = padKey(key2, 8);
            String k3 = padKey(key3, 8);
            // Each call inserts eight key characters, so the text grows by 24 characters over the
            // three calls.
            result = interleave(k1, result);
            result = interleave(k2, result);
            result = interleave(k3, result);
            byte[] raw = result.getBytes("UTF-8");
            raw = xorWithKeys(k1, k2, k3, raw);
            byte[] encodedBytes;
            if (raw == null) {
                encodedBytes = null;
            } else {
                int len = raw.length;
                // Gives four characters for each full 3-byte group and one for each leftover byte,
                // with no padding: 7 bytes give (2 << 2) + 1 = 9.
                encodedBytes = new byte[(len / 3 << 2) + len % 3];
                // 每3个字节编码为4个码表字符
                for (int i = 0; i + 2 < len; i += 3) {
                    // Bytes 0x61, 0x62, 0x63 form 0x616263, whose 6-bit groups 24, 22, 9 and 35
                    // map to "kioC"; the top group needs no mask because the value has at most 24
                    // bits.
                    int triple = ((raw[i] & 0xff) << 16) + ((raw[i + 1] & 0xff) << 8) + (raw[i + 2] & 0xff);
                    int outIndex = i / 3 << 2;
                    encodedBytes[outIndex] = BASE64_ALPHABET[triple >> 18];
                    encodedBytes[outIndex + 1] = BASE64_ALPHABET[triple >> 12 & 0x3f];
                    encodedBytes[outIndex + 2] = BASE64_ALPHABET[triple >> 6 & 0x3f];
                    encodedBytes[outIndex + 3] = BASE64_ALPHABET[triple & 0x3f];
                }
                // 剩余不足3个的字节原样复制
                int rest = len % 3;
                for (int i = 0; i < rest; i++) {
                    encodedBytes[(len / 3 << 2) + i] = raw[len - rest + i];
                }
            }
            byte[] compressedBytes = Compressor.compress(encodedBytes);
            result = new String(compressedBytes, "UTF-8");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 完整的解密过程
     *
     * @param key1      密钥1，8位
     * @param key2      密钥2，8位
     * @param key3      密钥3，8位
     * @param encrypted 加密后的报文
     * @return 解密后的报文
     */
    public static String decrypt(String key1, String key2, String key3, String encrypted) {
        String result = encrypted;
        try {
            String k1 = padKey(key1, 8);
            String k2 = padKey(key2, 8);
            String k3 = padKey(key3, 8);
            byte[] decompressedBytes = Compressor.decompress(encrypted.getBytes("UTF-8"));
            byte[] raw;
            if (decompressedBytes == null) {
                raw = null;
            } else {
                int len = decompressedBytes.length;
                // Reverses the encrypt sizing: 9 characters give 9 / 4 * 3 + 9 % 4 = 7 bytes.
                raw = new byte[len / 4 * 3 + len % 4];
                // 每4个码表字符解码为3个字节
                for (int i = 0; i + 3 < len; i += 4) {
                    // A byte of 0x80 or above is negative in Java and throws at the lookup, so
                    // decrypt returns its input from the empty catch.
                    int quad = (BASE64_INDEX[decompressedBytes[i]] << 18)
                            + (BASE64_INDEX[decompressedBytes[i + 1]] << 12)
                            + (BASE64_INDEX[decompressedBytes[i + 2]] << 6)
                            + BASE64_INDEX[decompressedBytes[i + 3]];
                    int outIndex = i / 4 * 3;
                    raw[outIndex] = (byte) (quad >> 16);
                    raw[outIndex + 1] = (byte) (quad >> 8);
                    raw[outIndex + 2] = (byte) quad;
                }
                // 剩余不足4个的字节原样复制
                int rest = len % 4;
                for (int i = 0; i < rest; i++) {
                    raw[len / 4 * 3 + i] = decompressedBytes[len - rest + i];
                }
            }
            // XOR with the same keys in the same order undoes the XOR applied in encrypt.
            byte[] encryptedRaw = xorWithKeys(k1, k2, k3, raw);
            String decoded = new String(encryptedRaw, "UTF-8");
            result = decoded;
            // k3 was inserted last, so it is removed first.
            result = deinterleave(k3, result);
            result = deinterleave(k2, result);
            result = deinterleave(k1, result);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 以均匀分布的方式把插入串插入到被插入串中
     *
     * @param interval 必须要插入的字符串
     * @param plain    要被插入的字符
     * @return 插入后的字符串
     */
    private static String interleave(String interval, String plain) {
        if (plain == null || interval == null) {
            return plain;
        }
        int plainLen = plain.length();
        int keyLen = interval.length();
        StringBuffer ret = new StringBuffer();
        if (plainLen >= keyLen) {
            // slice * keyLen never exceeds plainLen, so exactly keyLen key characters are
            // inserted.
            int slice = plainLen / keyLen;
            for (int i = 0; i < plainLen; i++) {
                // A 10-character text with an 8-character key gives slice 1: key characters go
                // before text positions 0 to 7, and the 18-character result has them at even
                // indexes 0 to 14.
                if (i % slice == 0) {
                    int inx = i / slice;
                    if (inx < keyLen) {
                        ret.append(interval.charAt(inx));
                    }
                }
                ret.append(plain.charAt(i));
            }
        } else {
            // A text shorter than the key just gets the key prepended.
            ret.append(interval);
            ret.append(plain);
        }
        return ret.toString();
    }

    /**
     * 把以均匀分布的方式插入的串从字符串中去除
     *
     * @param interval 插入过的字符串
     * @param plain    含有插入串的字符串
     * @return 去除插入串后的字符串
     */
    private static String deinterleave(String interval, String plain) {
        if (plain == null || interval == null) {
            return plain;
        }
        int keyLen = interval.length();
        int plainLen = plain.length();
        if (plainLen - keyLen <= 0) {
            return plain;
        }
        StringBuffer ret = new StringBuffer();
        if (plainLen - keyLen >= keyLen) {
            // slice comes from the combined length, so the 18-character example gives 18 / 8 = 2;
            // the even indexes 0 to 14 are dropped and the ten text characters remain.
            int slice = plainLen / keyLen;
            for (int i = 0; i < plainLen; i++) {
                if (i % slice == 0) {
                    int inx = i / slice;
                    if (inx >= keyLen) {
                        ret.append(plain.charAt(i));
                    }
                } else {
                    ret.append(plain.charAt(i));
                }
            }
        } else {
            // Matches interleave's prepend branch by dropping the first keyLen characters.
            ret.append(plain.substring(keyLen));
        }
        return ret.toString();
    }

    /**
     * XORs stretches of plain with k1's bytes, then k2's, then k3's, repeating to the end, so with
     * 8-byte keys byte 24 uses k1[0] again. Because XOR undoes itself, both directions use this
     * call. A null key returns plain itself.
     */
    private static byte[] xorWithKeys(String key1, String key2, String key3, byte[] plain) {
        if (plain == null) {
            return null;
        }
        byte[] result = plain;
        try {
            int srcLen = plain.length;
            if (key1 == null || key2 == null || key3 == null) {
                return result;
            }
            byte[] k1 = key1.getBytes("UTF-8");
            byte[] k2 = key2.getBytes("UTF-8");
            byte[] k3 = key3.getBytes("UTF-8");
            int k1Len = k1.length;
            int k2Len = k2.length;
            int k3Len = k3.length;
            byte[] ret = new byte[srcLen];
            int offset = 0;
            // offset only advances if some key is non-empty; padKey guarantees eight characters.
            while (offset < srcLen) {
                int i;
                for (i = 0; offset + i < srcLen && i < k1Len; i++) {
                    ret[offset + i] = (byte) (plain[offset + i] ^ k1[i]);
                }
                offset += i;
                for (i = 0; offset + i < srcLen && i < k2Len; i++) {
                    ret[offset + i] = (byte) (plain[offset + i] ^ k2[i]);
                }
                offset += i;
                for (i = 0; offset + i < srcLen && i < k3Len; i++) {
                    ret[offset + i] = (byte) (plain[offset + i] ^ k3[i]);
                }
                offset += i;
            }
            result = ret;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将key规整为size长度的字符串，长度不够的右方以'0'补位，超出的截去尾部
     *
     * @param orig 原始字符串
     * @param size 最大长度
     * @return 规整化之后的字符串。
     */
    private static String padKey(String orig, int size) {
        // For example, "abc" becomes "abc00000" and null becomes "00000000".
        if (orig == null) {
            return repeatChar(size, '0');
        } else if (orig.length() > size) {
            return orig.substring(0, size);
        } else if (orig.length() < size) {
            return new StringBuffer().append(orig).append(repeatChar(size - orig.length(), '0')).toString();
        }
        return orig;
    }

    /**
     * 生成由count个'0'组成的字符串
     *
     * @param count     重复次数
     * @param character 未使用，始终以'0'填充
     * @return 生成的字符串
     */
    private static String repeatChar(int count, char character) {
        char[] ret = new char[count];
        // The update clause does the filling; a count of 0 gives an empty string.
        for (int i = 0; i < count; ret[i++] = '0') {
            ;
        }
        return new String(ret);
    }
}
