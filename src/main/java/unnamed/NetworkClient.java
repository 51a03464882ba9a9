/*
 * Fetches a page or image over a plain socket: download opens one connection per call, sends a
 * request packet, reads until the server closes, then unpacks the reply. The body is returned,
 * while header data, extra data and error text go into the calling thread's slot in results. That
 * thread reads them back through getResponseKey, getResponseData and getLastError after its own
 * download.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * socket方式的网络服务(sys-net-service为socket时)。每次下载一个连接：发出请求包，读应答包直到服务器关闭连接。
 * 包头10字节：类型、两个小端short(不用)、标志、4个选项字节，其后是包体。
 * 请求包类型为1，包体为 [小端int 长度][UTF-8的url]。
 * 应答包：选项0为1时包体经unwrapStream、为2时经inflate解开；类型100时实际类型在选项3。
 * 类型1、2、6、25：[长度][页面或图片]；类型80：x-combine块序列 [小端int L][块类型][L-1字节]，
 * 1、2为页面，13、14为头数据，16、17(连块类型在内的L字节)为附加数据；
 * 其他类型：[长度][头数据]，标志为2或3时其后还有 [长度][页面]。
 * 结果按调用线程分开保存，几个下载线程同时进行时互不干扰。
 */
public final class NetworkClient {
    private static NetworkClient instance = null;

    // 线程 -> {头数据, 附加数据, 错误信息}
    private final Hashtable results = new Hashtable();

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls get the
     * same object.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * @return 页面或图片数据，失败时为null
     */
    public final byte[] download(String host, String port, String url) {
        Object[] result = new Object[3];
        byte[] body = null;
        // The slot is registered before connecting and filled in place while parsing. Entries of
        // threads no longer alive are dropped first, so the table does not grow with every thread
        // that downloads.
        synchronized (this.results) {
            // 去掉已结束线程的结果
            Vector ended = new Vector();
            for (Enumeration e = this.results.keys(); e.hasMoreElements(); ) {
                Thread thread = (Thread) e.nextElement();
                if (!thread.isAlive()) {
                    ended.addElement(thread);
                }
            }
            for (int i = 0; i < ended.size(); i++) {
                this.results.remove(ended.elementAt(i));
            }
            this.results.put(Thread.currentThread(), result);
        }
        SocketConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            byte[] address = url.getBytes("UTF-8");
            // For a 3-byte URL the array is 17 bytes: type 1 at byte 0, bytes 10 to 13 set to 3,
            // 0, 0, 0, the URL after them, and the other header bytes zero.
            byte[] request = new byte[14 + address.length];
            request[0] = 1;
            writeIntLE(request, 10, address.length);
            System.arraycopy(address, 0, request, 14, address.length);
            out = connection.openOutputStream();
            out.write(request);
            out.flush();
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = in.read(chunk, 0, chunk.length)) != -1) {
                buffer.write(chunk, 0, read);
            }
            byte[] reply = buffer.toByteArray();
            byte[] payload = copy(reply, 10, reply.length - 10);
            // In the 10-byte header, reply[6] is option byte 0, reply[5] is the flag and reply[9]
            // is option 3.
            if (reply[6] == 1) {
                payload = TextUtils.unwrapStream(payload);
            } else if (reply[6] == 2) {
                payload = TextUtils.inflate(payload);
            }
            int kind = reply[0] == 100 ? reply[9] : reply[0];
            if (kind == 1 || kind == 2 || kind == 6 || kind == 25) {
                body = copy(payload, 4, TextUtils.readIntLE(payload, 0));
            } else if (kind == 80) {
                // pos moves on by 4 + L per block, so [5,0,0,0][1][four bytes] yields a 4-byte
                // page and moves pos from 0 to 9. A later block of the same kind replaces an
                // earlier one.
                for (int pos = 0; pos < payload.length; pos += 4 + TextUtils.readIntLE(payload, pos)) {
                    int length = TextUtils.readIntLE(payload, pos);
                    // A bad length throws into the catch below, so the download returns null with
                    // the error text set.
                    if (length < 1 || length > payload.length - pos - 4) {
                        throw new IllegalArgumentException("invalid length: " + length);
                    }
                    byte type = payload[pos + 4];
                    if (type == 1 || type == 2) {
                        body = copy(payload, pos + 5, length - 1);
                    } else if (type == 13 || type == 14) {
                        result[0] = copy(payload, pos + 5, length - 1);
                    } else if (type == 16 || type == 17) {
                        // Copied from pos + 4, so the block type byte stays as the first byte of
                        // the extra data.
                        result[1] = copy(payload, pos + 4, length);
                    }
                }
            } else {
                // With header length H, the page length sits at 4 + H and the page at 8 + H. For
                // example, H = 6 puts the length at bytes 10 to 13 and the page from byte 14.
                int headerLength = TextUtils.readIntLE(payload, 0);
                if (headerLength > 0) {
                    result[0] = copy(payload, 4, headerLength);
                }
                if (reply[5] == 2 || reply[5] == 3) {
                    body = copy(payload, 8 + headerLength, TextUtils.readIntLE(payload, 4 + headerLength));
                }
            }
        } catch (Exception e) {
            // Any exception, including index errors from a short or malformed reply, ends here
            // with a null result.
            body = null;
            result[2] = "网络连接失败，请检查网络设置后再试。";
        } finally {
            RequestThread.close(in, out, connection);
        }
        return body;
    }

    // 本线程上次下载的头数据
    public final byte[] getResponseKey() {
        return (byte[]) this.current()[0];
    }

    // 本线程上次下载的附加数据
    public final byte[] getResponseData() {
        return (byte[]) this.current()[1];
    }

    // 本线程上次下载的错误信息，成功时为null
    public final String getLastError() {
        return (String) this.current()[2];
    }

    /**
     * A thread without a slot gets a fresh empty array, so the getters return null.
     */
    private Object[] current() {
        Object[] result = (Object[]) this.results.get(Thread.currentThread());
        return result == null ? new Object[3] : result;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    /**
     * Little-endian: 300 is written as 0x2C, 0x01, 0, 0.
     */
    private static void writeIntLE(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (i * 8));
        }
    }
}
