/*
 * Presents decompressed bytes as an InputStream. Compressed bytes are pulled from the wrapped
 * stream up to 512 at a time and handed to a jzlib Inflater, which writes straight into the
 * caller's array. The package constructor takes a chosen Inflater and bytes already read from the
 * source, which become its first input.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;

/**
 * 解压zlib格式(deflate数据加Adler32校验)的输入流，解压由jzlib完成
 */
public class InflaterStream extends InputStream {
    private final InputStream in;
    private final Inflater inflater;
    private final byte[] buffer = new byte[512];
    /**
     * Set once the inflater reports stream end; every later read returns -1 without touching the
     * source.
     */
    private boolean finished = false;

    public InflaterStream(InputStream in) {
        this(in, new Inflater(), new byte[0]);
    }

    /**
     * @param head 已从in中读出、需先交给解压器的字节
     */
    InflaterStream(InputStream in, Inflater inflater, byte[] head) {
        this.in = in;
        this.inflater = inflater;
        this.inflater.setInput(head, 0, head.length, false);
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking to 0-255 keeps a 0xff byte apart from the -1 end marker.
        return this.read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (this.finished) {
            return -1;
        }
        this.inflater.setOutput(b, off, len);
        while (true) {
            // The source is read only once all pending input is used; running out before stream
            // end raises EOFException.
            if (this.inflater.getAvailIn() == 0) {
                int read = this.in.read(this.buffer, 0, this.buffer.length);
                if (read == -1) {
                    throw new EOFException("unexpected end of compressed data");
                }
                this.inflater.setInput(this.buffer, 0, read, false);
            }
            // Z_BUF_ERROR only means no progress was possible, so the loop goes on and fetches
            // more input.
            int result = this.inflater.inflate(JZlib.Z_NO_FLUSH);
            int produced = len - this.inflater.getAvailOut();
            if (result == JZlib.Z_STREAM_END) {
                this.finished = true;
                return produced > 0 ? produced : -1;
            }
            if (result != JZlib.Z_OK && result != JZlib.Z_BUF_ERROR) {
                throw new IOException(this.inflater.getMessage());
            }
            // The loop continues until output appears; a zero-length request returns 0 at once.
            if (produced > 0 || len == 0) {
                return produced;
            }
        }
    }

    public void close() throws IOException {
        // The inflater is freed before the source is closed.
        this.inflater.end();
        this.in.close();
    }
}
