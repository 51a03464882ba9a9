/*
 * Runs one background loop that takes queued HttpRequest objects one at a time, in arrival order,
 * and performs each over HttpConnection, directly or through a gateway. It hands status, body,
 * content type and error to each request's callback. The queue vector is both the shared list and
 * the lock: schedule, cancel and stop change it under its monitor, and run waits on it while it is
 * empty. start must come before requests are served; stop ends the loop and drops pending
 * requests.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 请求加载线程：按排队次序逐个发出HTTP请求(有数据时POST，否则GET)，应答经请求的回调返回。
 * 回调状态：100 完成，非200的应答带error；101 经WAP网关时收到网关的WML提示页，请求需重发；
 * -1 连接或读写失败，error为原因。
 * Thread.stop()是final的，所以这里不继承Thread，而是持有一个线程。
 */
public final class RequestThread implements Runnable {
    private final Vector queue = new Vector();
    private boolean running = false;

    /**
     * running is set before the thread starts, so run does not return at once on an empty queue.
     */
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    /**
     * 停止加载：清空队列，正在进行的请求的应答不再交给回调
     */
    public final void stop() {
        synchronized (this.queue) {
            this.running = false;
            this.queue.removeAllElements();
            // Waking the waiting loop lets it see running as false and return. A request already
            // executing still finishes its network call, but its callback is skipped.
            this.queue.notifyAll();
        }
    }

    public final void schedule(HttpRequest request) {
        synchronized (this.queue) {
            this.queue.addElement(request);
            this.queue.notifyAll();
        }
    }

    /**
     * 取消一个尚未发出的请求
     */
    public final void cancel(HttpRequest request) {
        synchronized (this.queue) {
            this.queue.removeElement(request);
        }
    }

    public final void run() {
        while (true) {
            HttpRequest request;
            synchronized (this.queue) {
                // Waits while there is nothing to do; interrupts are ignored and the condition is
                // checked again.
                while (this.running && this.queue.isEmpty()) {
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!this.running) {
                    return;
                }
                request = (HttpRequest) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            // The request runs outside the lock, so schedule and cancel are not blocked by network
            // I/O.
            this.execute(request);
        }
    }

    private void execute(HttpRequest request) {
        int status = 100;
        byte[] data = null;
        String type = null;
        String error = null;
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            ParsedUrl url = request.origin;
            if (request.proxy != null) {
                // 经网关：连接网关地址加路径，目标主机放在X-Online-Host中
                connection = (HttpConnection) Connector.open(request.proxy + url.file, Connector.READ_WRITE, true);
                // The header carries host and port, e.g. "a.com:80" when the URL named no port.
                connection.setRequestProperty("X-Online-Host", url.host + ":" + url.port);
            } else {
                connection = (HttpConnection) Connector.open(url.fullUrl, Connector.READ_WRITE, true);
            }
            connection.setRequestMethod(request.params != null ? HttpConnection.POST : HttpConnection.GET);
            if (request.headers != null) {
                Object[] keys = request.headers.keys();
                for (int i = 0; i < keys.length; i++) {
                    connection.setRequestProperty((String) keys[i], (String) request.headers.get(keys[i]));
                }
            }
            if (request.params != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(request.params.length));
                out = connection.openOutputStream();
                out.write(request.params);
                out.flush();
            }
            int code = connection.getResponseCode();
            type = connection.getType();
            // A non-200 code still reports status 100, with no data and an error such as "HTTP
            // 404".
            if (code != HttpConnection.HTTP_OK) {
                error = "HTTP " + code;
            } else {
                in = connection.openInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int read;
                while ((read = in.read(chunk, 0, chunk.length)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                data = buffer.toByteArray();
                // A WML reply through the gateway is taken as the gateway's own page, so the data
                // is passed on with status 101.
                if (request.proxy != null && type != null && type.indexOf("vnd.wap.wml") >= 0) {
                    status = 101;
                }
            }
        } catch (Exception e) {
            status = -1;
            error = e.toString();
        } finally {
            close(in, out, connection);
        }
        // After stop, the result is discarded rather than delivered.
        if (!this.running) {
            return;
        }
        // 回调出错不能让加载线程结束
        try {
            request.callback.onResponse(request, status, data, type, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a request's streams and connection, whichever were opened.
     */
    static void close(InputStream in, OutputStream out, Connection connection) {
        // Also used by NetworkClient. Null arguments are skipped, and any exception while closing
        // is swallowed.
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
