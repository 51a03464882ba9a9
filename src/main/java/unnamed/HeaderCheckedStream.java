/*
 * Decompresses gzip data whose first four bytes the caller has already read and matched against
 * MAGIC.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;

/**
 * x-zip-hsml数据的解压流，数据为gzip格式。调用方已读出并比对了开头4个字节(MAGIC)，
 * 这些字节先交回解压器，由它检查gzip头并在结尾核对CRC32和长度。
 */
public final class HeaderCheckedStream extends InflaterStream {
    // gzip: ID1 ID2, CM=8(deflate), FLG=0
    public static final byte[] MAGIC = {0x1f, (byte) 0x8b, 0x08, 0x00};

    // 带文件名的gzip(FLG=FNAME)，调用方原样保留
    public static final byte[] WRAPPED_MAGIC = {0x1f, (byte) 0x8b, 0x08, 0x08};

    public HeaderCheckedStream(InputStream in) throws IOException {
        // Those bytes go to the gzip-mode Inflater first, so it still sees the whole header.
        super(in, new Inflater(JZlib.W_GZIP), MAGIC);
    }
}
