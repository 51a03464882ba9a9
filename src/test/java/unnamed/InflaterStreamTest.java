/*
 * Sends compressed copies of a small page through InflaterStream and HeaderCheckedStream, and
 * checks that the UTF-8 text comes back unchanged. The input is made with the JDK's
 * DeflaterOutputStream and GZIPOutputStream. For gzip, the test strips the four magic bytes first
 * and expects a damaged CRC to end in an IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class InflaterStreamTest {

    /**
     * The Chinese characters take several bytes each in UTF-8, so any lost or reordered byte would
     * break the comparison.
     */
    private static final String PAGE = "<hsml><body><text>\u884c\u60c5 600000</text></body></hsml>";

    @Test
    public void inflatesZlibData() throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(packed);
        out.write(PAGE.getBytes("UTF-8"));
        out.close();
        assertEquals(PAGE, readAll(new InflaterStream(new ByteArrayInputStream(packed.toByteArray()))));
    }

    @Test
    public void inflatesGzipAfterTheCallerReadTheMagicAndChecksItsCrc() throws Exception {
        byte[] gzip = gzip(PAGE);
        assertEquals(PAGE, readAll(new HeaderCheckedStream(afterMagic(gzip))));

        // The gzip trailer is the 4-byte CRC32 followed by the 4-byte size, so eight bytes from
        // the end is the CRC's first byte.
        gzip[gzip.length - 8] ^= 1; // CRC32 of the trailer
        try {
            readAll(new HeaderCheckedStream(afterMagic(gzip)));
            fail("a wrong CRC must fail");
        } catch (IOException e) {
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(packed);
        out.write(text.getBytes("UTF-8"));
        out.close();
        byte[] data = packed.toByteArray();
        // HeaderCheckedStream.MAGIC must match the first four bytes GZIPOutputStream writes,
        // because afterMagic drops exactly four.
        for (int i = 0; i < 4; i++) {
            assertEquals(HeaderCheckedStream.MAGIC[i], data[i]);
        }
        return data;
    }

    private static InputStream afterMagic(byte[] data) {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        in.skip(4);
        return in;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Seven bytes per read forces many short reads, checking that the streams give partial
        // results correctly.
        byte[] buffer = new byte[7];
        int read;
        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
