/*
 * Checks how the controller's unpackResponse splits a response body by content type into three
 * slots: index 0 the page, index 1 the header, index 2 the data. block() builds the little-endian
 * framed blocks of the combined type, and frame() runs a body through unpackResponse into a fresh
 * three-slot array. A failed frame is seen as a null page.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ResponseFramingTest {

    /** A block of a combined response: 4-byte little-endian length of type and payload, type, payload. */
    private static void block(ByteArrayOutputStream out, int type, byte[] payload) {
        // The length counts the type byte as well, so a one-byte payload gives 2.
        int length = payload.length + 1;
        // write(int) keeps only the low 8 bits, so these four writes put the bytes lowest first:
        // length 8 gives 8, 0, 0, 0.
        out.write(length);
        out.write(length >> 8);
        out.write(length >> 16);
        out.write(length >> 24);
        out.write(type);
        out.write(payload, 0, payload.length);
    }

    private static Object[] frame(String contentType, byte[] data) {
        Object[] parts = new Object[3];
        Phone.controller().unpackResponse(contentType, data, parts, null);
        return parts;
    }

    @Test
    public void aCombinedResponseSplitsIntoPageHeaderAndDataBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        block(out, 13, new byte[] {'k'});
        block(out, 1, "<hsml/>".getBytes());
        block(out, 16, new byte[] {7, 8});
        // In the expected parts, type 1 goes to slot 0, type 13 to slot 1 and type 16 to slot 2.
        Object[] parts = frame("application/x-combine", out.toByteArray());
        assertArrayEquals("<hsml/>".getBytes(), (byte[]) parts[0]);
        assertArrayEquals(new byte[] {'k'}, (byte[]) parts[1]);
        // a data block keeps its type byte
        assertArrayEquals(new byte[] {16, 7, 8}, (byte[]) parts[2]);

        // a length past the end stops at that block and keeps what came before
        out.write(100);
        // With the 100 written before, this block's header reads 100, 0, 0, 0, a length of 100,
        // yet only type 1 and 'x' follow.
        out.write(new byte[] {0, 0, 0, 1, 'x'}, 0, 5);
        assertArrayEquals("<hsml/>".getBytes(), (byte[]) frame("application/x-combine", out.toByteArray())[0]);
    }

    @Test
    public void aChartResponseCarriesABigEndianHeaderLengthAndAPlainOneIsAllPage() {
        // The first four bytes are a big-endian header length of 2, so "hh" is the header and the
        // remaining "<p/>" is the page.
        byte[] data = {0, 0, 0, 2, 'h', 'h', '<', 'p', '/', '>'};
        Object[] parts = frame("application/x-kl_hsml", data);
        assertArrayEquals(new byte[] {'h', 'h'}, (byte[]) parts[1]);
        assertArrayEquals("<p/>".getBytes(), (byte[]) parts[0]);

        parts = frame("text/hsml; charset=UTF-8", data);
        assertArrayEquals(data, (byte[]) parts[0]);
        assertNull(parts[1]);
        assertNull(parts[2]);

        // The header length becomes 20, past the 10-byte body, so no page comes out.
        data[3] = 20;
        assertNull(frame("application/x-fs_hsml", data)[0]);
    }
}
