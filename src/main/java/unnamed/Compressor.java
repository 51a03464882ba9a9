/*
 * Run-length packs bytes so each escape triple stays printable: the length byte is a space plus
 * the run length, so runs of 1 to 94 become '!' through '~'; decompress reverses this.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * 文本安全的游程压缩：连续4个以上相同字节或转义字符本身写作 转义符、长度字符、字节
 */
public final class Compressor {
    private static final int ESCAPE = '~';
    private static final int MAX_RUN = 94;

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int i = 0;
        while (i < data.length) {
            byte b = data[i];
            int run = 1;
            while (i + run < data.length && data[i + run] == b && run < MAX_RUN) {
                run++;
            }
            // A lone escape byte also becomes a triple with run 1, so decompress never misreads
            // it; five 'a' bytes become '~', '%', 'a'.
            if (run >= 4 || b == ESCAPE) {
                out.write(ESCAPE);
                out.write(' ' + run);
                out.write(b);
            } else {
                for (int j = 0; j < run; j++) {
                    out.write(b);
                }
            }
            i += run;
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int i = 0;
        while (i < data.length) {
            // An escape near the end, without two following bytes, is copied literally.
            if (data[i] == ESCAPE && i + 2 < data.length) {
                for (int run = data[i + 1] - ' '; run > 0; run--) {
                    out.write(data[i + 2]);
                }
                i += 3;
            } else {
                out.write(data[i++]);
            }
        }
        return out.toByteArray();
    }
}
