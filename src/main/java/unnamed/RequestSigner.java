/*
 * sign applies the mask to text once per call. A null text gives null, and a null or empty key
 * counts as the character '0' at every position.
 */
package unnamed;

/**
 * 表单值签名：每个字符的低4位与三个密钥对应位置字符之和的低4位异或。
 * 这一运算是自反的，页面中签过名的值也用它还原。
 */
public final class RequestSigner {
    private final String key1;
    private final String key2;
    private final String key3;
    private final String text;

    public RequestSigner(String key1, String key2, String key3, String text) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.text = text;
    }

    public final String sign() {
        if (this.text == null) {
            return null;
        }
        char[] chars = this.text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // + binds tighter than &, so only the sum is masked. With all three keys empty, 3 ×
            // '0' = 144 = 0x90 masks to 0 and leaves the text unchanged.
            chars[i] = (char) (chars[i] ^ (keyAt(this.key1, i) + keyAt(this.key2, i) + keyAt(this.key3, i) & 0x0f));
        }
        return new String(chars);
    }

    private static int keyAt(String key, int index) {
        return key == null || key.length() == 0 ? '0' : key.charAt(index % key.length());
    }
}
