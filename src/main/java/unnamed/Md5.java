/*
 * Computes an MD5 digest of a string as 32 lowercase hex characters. digest turns the text into
 * UTF-8 bytes, and padToBlocks packs them into little-endian words in 64-byte blocks with an end
 * marker and the bit length. Each block then passes through 64 steps built from roundF, roundG,
 * roundH and roundI, which all funnel into mixStep and addUnsigned. The words a, b, c and d carry
 * state from block to block, and toHex prints them at the end.
 */
package unnamed;

public final class Md5 {
    private String hexDigits = "0123456789abcdef";

    /**
     * Emits the bytes from least to most significant, each as high nibble then low nibble, so
     * 0x01020304 becomes "04030201"; the shift is offset * 8 + 4, applied before the mask.
     */
    private String toHex(int value) {
        String hex = "";
        for (int offset = 0; offset <= 3; offset++) {
            hex = new StringBuffer().append(hex).append(hexDigits.charAt(value >> offset * 8 + 4 & 0xf)).append(hexDigits.charAt(value >> offset * 8 & 0xf)).toString();
        }
        return hex;
    }

    /**
     * Each char is packed as one byte, so every char must be below 256, which digest arranges.
     */
    private static int[] padToBlocks(String data) {
        // Sizes the array so that the data, the marker and the length fill whole 16-int blocks: 3
        // chars give ((3 + 8) >> 6) + 1 = 1 block, and 56 chars give 2 because no room is left for
        // the length.
        int blockCount = ((data.length() + 8) >> 6) + 1;
        int[] blocks = new int[blockCount << 4];
        int index;
        for (index = 0; index < (blockCount << 4); index++) {
            blocks[index] = 0;
        }
        for (index = 0; index < data.length(); index++) {
            // Char i goes into word i / 4 at byte i % 4, so for "abc" word 0 becomes 0x00636261.
            blocks[index >> 2] |= data.charAt(index) << ((index % 4) * 8);
        }
        // index now equals the length, so the 0x80 marker lands right after the data and word 0 of
        // "abc" becomes 0x80636261.
        blocks[index >> 2] |= 0x80 << ((index % 4) * 8);
        // The bit length goes in the next-to-last word of the last block, which is 24 for "abc";
        // the last word stays zero.
        blocks[(blockCount << 4) - 2] = data.length() << 3;
        return blocks;
    }

    /**
     * Adds the low 31 bits, then XORs in both sign bits, which gives the bits of 32-bit wrapping
     * addition; 0x80000000 plus 0x80000000 gives 0.
     */
    private static int addUnsigned(int x, int y) {
        return ((x & 0x7FFFFFFF) + (y & 0x7FFFFFFF)) ^ (x & 0x80000000) ^ (y & 0x80000000);
    }

    /**
     * c is the round function's value; it is added to a with word x and constant t, rotated left
     * by s, then added to b.
     */
    private int mixStep(int c, int a, int b, int x, int s, int t) {
        a = addUnsigned(addUnsigned(a, c), addUnsigned(x, t));
        return addUnsigned((a << s) | (a >>> (32 - s)), b);
    }

    /**
     * Per bit, takes c where b is 1 and d where b is 0.
     */
    private int roundF(int a, int b, int c, int d, int x, int s, int t) {
        return mixStep((b & c) | (~b & d), a, b, x, s, t);
    }

    /**
     * Per bit, takes b where d is 1 and c where d is 0.
     */
    private int roundG(int a, int b, int c, int d, int x, int s, int t) {
        return mixStep((b & d) | (c & ~d), a, b, x, s, t);
    }

    private int roundH(int a, int b, int c, int d, int x, int s, int t) {
        return mixStep(b ^ c ^ d, a, b, x, s, t);
    }

    private int roundI(int a, int b, int c, int d, int x, int s, int t) {
        return mixStep(c ^ (b | ~d), a, b, x, s, t);
    }

    public final String digest(String data) {
        // A null input yields an empty string, not a digest.
        if (data == null) {
            return "";
        }
        // the input's UTF-8 bytes are hashed, one char a byte
        try {
            data = new String(data.getBytes("UTF-8"), "ISO-8859-1");
        } catch (Exception e) {
            // On failure, the unconverted string is hashed as it is.
            System.out.println(e.toString());
        }
        int[] blocks = padToBlocks(data);
        int a = 0x67452301;
        int b = 0xEFCDAB89;
        int c = 0x98BADCFE;
        int d = 0x10325476;
        int offset = 0;
        // padToBlocks always returns a multiple of 16 words, so offset + 15 stays in range.
        while (offset < blocks.length) {
            int oldA = a;
            int oldB = b;
            int oldC = c;
            int oldD = d;
            // Round one reads words 0 to 15 in order with shifts 7, 12, 17 and 22; the target
            // register cycles a, d, c, b.
            a = roundF(a, b, c, d, blocks[offset + 0], 7, 0xD76AA478);
            d = roundF(d, a, b, c, blocks[offset + 1], 12, 0xE8C7B756);
            c = roundF(c, d, a, b, blocks[offset + 2], 17, 0x242070DB);
            b = roundF(b, c, d, a, blocks[offset + 3], 22, 0xC1BDCEEE);
            a = roundF(a, b, c, d, blocks[offset + 4], 7, 0xF57C0FAF);
            d = roundF(d, a, b, c, blocks[offset + 5], 12, 0x4787C62A);
            c = roundF(c, d, a, b, blocks[offset + 6], 17, 0xA8304613);
            b = roundF(b, c, d, a, blocks[offset + 7], 22, 0xFD469501);
            a = roundF(a, b, c, d, blocks[offset + 8], 7, 0x698098D8);
            d = roundF(d, a, b, c, blocks[offset + 9], 12, 0x8B44F7AF);
            c = roundF(c, d, a, b, blocks[offset + 10], 17, 0xFFFF5BB1);
            b = roundF(b, c, d, a, blocks[offset + 11], 22, 0x895CD7BE);
            a = roundF(a, b, c, d, blocks[offset + 12], 7, 0x6B901122);
            d = roundF(d, a, b, c, blocks[offset + 13], 12, 0xFD987193);
            c = roundF(c, d, a, b, blocks[offset + 14], 17, 0xA679438E);
            b = roundF(b, c, d, a, blocks[offset + 15], 22, 0x49B40821);
            // Round two reads word (1 + 5k) mod 16 at step k, which gives 1, 6, 11, 0 and so on.
            a = roundG(a, b, c, d, blocks[offset + 1], 5, 0xF61E2562);
            d = roundG(d, a, b, c, blocks[offset + 6], 9, 0xC040B340);
            c = roundG(c, d, a, b, blocks[offset + 11], 14, 0x265E5A51);
            b = roundG(b, c, d, a, blocks[offset + 0], 20, 0xE9B6C7AA);
            a = roundG(a, b, c, d, blocks[offset + 5], 5, 0xD62F105D);
            d = roundG(d, a, b, c, blocks[offset + 10], 9, 0x02441453);
            c = roundG(c, d, a, b, blocks[offset + 15], 14, 0xD8A1E681);
            b = roundG(b, c, d, a, blocks[offset + 4], 20, 0xE7D3FBC8);
            a = roundG(a, b, c, d, blocks[offset + 9], 5, 0x21E1CDE6);
            d = roundG(d, a, b, c, blocks[offset + 14], 9, 0xC33707D6);
            c = roundG(c, d, a, b, blocks[offset + 3], 14, 0xF4D50D87);
            b = roundG(b, c, d, a, blocks[offset + 8], 20, 0x455A14ED);
            a = roundG(a, b, c, d, blocks[offset + 13], 5, 0xA9E3E905);
            d = roundG(d, a, b, c, blocks[offset + 2], 9, 0xFCEFA3F8);
            c = roundG(c, d, a, b, blocks[offset + 7], 14, 0x676F02D9);
            b = roundG(b, c, d, a, blocks[offset + 12], 20, 0x8D2A4C8A);
            // Round three reads word (5 + 3k) mod 16, which gives 5, 8, 11, 14 and so on.
            a = roundH(a, b, c, d, blocks[offset + 5], 4, 0xFFFA3942);
            d = roundH(d, a, b, c, blocks[offset + 8], 11, 0x8771F681);
            c = roundH(c, d, a, b, blocks[offset + 11], 16, 0x6D9D6122);
            b = roundH(b, c, d, a, blocks[offset + 14], 23, 0xFDE5380C);
            a = roundH(a, b, c, d, blocks[offset + 1], 4, 0xA4BEEA44);
            d = roundH(d, a, b, c, blocks[offset + 4], 11, 0x4BDECFA9);
            c = roundH(c, d, a, b, blocks[offset + 7], 16, 0xF6BB4B60);
            b = roundH(b, c, d, a, blocks[offset + 10], 23, 0xBEBFBC70);
            a = roundH(a, b, c, d, blocks[offset + 13], 4, 0x289B7EC6);
            d = roundH(d, a, b, c, blocks[offset + 0], 11, 0xEAA127FA);
            c = roundH(c, d, a, b, blocks[offset + 3], 16, 0xD4EF3085);
            b = roundH(b, c, d, a, blocks[offset + 6], 23, 0x04881D05);
            a = roundH(a, b, c, d, blocks[offset + 9], 4, 0xD9D4D039);
            d = roundH(d, a, b, c, blocks[offset + 12], 11, 0xE6DB99E5);
            c = roundH(c, d, a, b, blocks[offset + 15], 16, 0x1FA27CF8);
            b = roundH(b, c, d, a, blocks[offset + 2], 23, 0xC4AC5665);
            // Round four reads word 7k mod 16, which gives 0, 7, 14, 5 and so on.
            a = roundI(a, b, c, d, blocks[offset + 0], 6, 0xF4292244);
            d = roundI(d, a, b, c, blocks[offset + 7], 10, 0x432AFF97);
            c = roundI(c, d, a, b, blocks[offset + 14], 15, 0xAB9423A7);
            b = roundI(b, c, d, a, blocks[offset + 5], 21, 0xFC93A039);
            a = roundI(a, b, c, d, blocks[offset + 12], 6, 0x655B59C3);
            d = roundI(d, a, b, c, blocks[offset + 3], 10, 0x8F0CCC92);
            c = roundI(c, d, a, b, blocks[offset + 10], 15, 0xFFEFF47D);
            b = roundI(b, c, d, a, blocks[offset + 1], 21, 0x85845DD1);
            a = roundI(a, b, c, d, blocks[offset + 8], 6, 0x6FA87E4F);
            d = roundI(d, a, b, c, blocks[offset + 15], 10, 0xFE2CE6E0);
            c = roundI(c, d, a, b, blocks[offset + 6], 15, 0xA3014314);
            b = roundI(b, c, d, a, blocks[offset + 13], 21, 0x4E0811A1);
            a = roundI(a, b, c, d, blocks[offset + 4], 6, 0xF7537E82);
            d = roundI(d, a, b, c, blocks[offset + 11], 10, 0xBD3AF235);
            c = roundI(c, d, a, b, blocks[offset + 2], 15, 0x2AD7D2BB);
            b = roundI(b, c, d, a, blocks[offset + 9], 21, 0xEB86D391);
            // Adding back the saved values makes each block's result depend on the state it
            // started from.
            a = addUnsigned(a, oldA);
            b = addUnsigned(b, oldB);
            c = addUnsigned(c, oldC);
            d = addUnsigned(d, oldD);
            offset += 16;
        }
        return new StringBuffer().append(toHex(a)).append(toHex(b)).append(toHex(c)).append(toHex(d)).toString();
    }
}
