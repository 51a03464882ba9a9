/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * A small HTTP server on the loopback address answering what the HSML client asks, computed from the request
 * and from the files in stubs/data and stubs/pages. Ports: HTTP on the given port, the socket service
 * (sys-net-service=socket) on port + 1, and a second HTTP "host" on port + 2 for links to another host.
 *
 *   mvn -q test-compile && java -cp target/test-classes standin.StandIn 18080 [stubs-folder]
 *   or, in a test: StandIn server = StandIn.start(18080); ... server.stop();
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandIn {
    final Path dir;
    final int port;
    private final HttpServer http;
    private final HttpServer other;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    final Random random = new SecureRandom();
    final Site site;
    final Market market;
    private volatile boolean running = true;
    private boolean verbose;

    /** What a login or trade session holds. */
    static final class Session {
        final String id;
        String captcha;
        String user;
        String account;
        long cash;
        final Map<String, Integer> holdings = new LinkedHashMap<String, Integer>();
        final List<String> orders = new ArrayList<String>();
        int token;

        Session(String id) {
            this.id = id;
        }
    }

    /** One request, from HTTP or from the socket service. */
    static final class Req {
        String method = "GET";
        String path;
        String sid;
        String hsType;
        String localIp;
        int localPort;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<String[]> fields = new ArrayList<String[]>();

        /** The first value of a parameter, or "" (page params can arrive twice). */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        void parse(String source, String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                fields.add(new String[] {source, name, value});
                if (!params.containsKey(name)) {
                    params.put(name, value);
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    /** One answer: an HSML page, optionally with a header block and a marker block, or raw bytes. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] page;
        byte[] header;
        int headerType = 13;
        byte[] extra;
        byte[] raw;
        boolean framed;

        static Reply page(String hsml) {
            Reply r = new Reply();
            r.page = hsml.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply raw(String type, byte[] data) {
            Reply r = new Reply();
            r.type = type;
            r.raw = data;
            return r;
        }

        String contentType() {
            if (raw != null) {
                return type;
            }
            if (framed) {
                return "text/x-trade-hsml; charset=utf-8";
            }
            return header != null || extra != null ? "text/x-combine" : "text/hsml; charset=utf-8";
        }

        byte[] httpBody() {
            if (raw != null) {
                return raw;
            }
            if (framed) {
                return Blocks.framed(header, page);
            }
            return header != null || extra != null ? Blocks.combine(page, headerType, header, extra) : page;
        }

        /** The socket packet: type 1 [length][page or raw data], or type 80 with the x-combine blocks. */
        byte[] packet() {
            if (raw == null && (header != null || extra != null)) {
                return Blocks.packet(80, Blocks.combine(page, headerType, header, extra));
            }
            byte[] body = raw != null ? raw : page;
            return Blocks.packet(1, new Blocks.Out().i32(body.length).raw(body).bytes());
        }
    }

    private StandIn(int port, Path dir) throws IOException {
        this.port = port;
        this.dir = dir;
        this.site = new Site(this);
        this.market = new Market(this);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        other = HttpServer.create(new InetSocketAddress(loopback, port + 2), 0);
        for (HttpServer server : new HttpServer[] {http, other}) {
            server.createContext("/", this::exchange);
            server.setExecutor(pool);
            server.start();
        }
        socket = new ServerSocket(port + 1, 50, loopback);
        Thread acceptor = new Thread(this::accept, "stand-in socket " + (port + 1));
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static StandIn start(int port) throws IOException {
        return start(port, Paths.get("stubs"));
    }

    public static StandIn start(int port, Path stubsFolder) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StandIn(port, stubsFolder);
    }

    public void stop() {
        running = false;
        http.stop(0);
        other.stop(0);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** The requests received so far, one line each: method, URI as sent (with ;jsessionid=), and a POST body. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /** The verification code last drawn for a session (what the user reads off the picture). */
    public String captcha(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.captcha;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandIn server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs"));
        server.verbose = true;
        System.out.println("stand-in server: http://127.0.0.1:" + port + "/app/index.hsml, socket " + (port + 1)
                + ", other host " + (port + 2));
    }

    Path file(String folder, String name) {
        return dir.resolve(folder).resolve(name);
    }

    int hit(String key) {
        AtomicInteger n = hits.get(key);
        if (n == null) {
            hits.putIfAbsent(key, new AtomicInteger());
            n = hits.get(key);
        }
        return n.incrementAndGet();
    }

    Session session(Req r, boolean create) {
        Session s = r.sid == null ? null : sessions.get(r.sid);
        if (s == null && create) {
            s = new Session(String.format("S%08X", random.nextInt()));
            sessions.put(s.id, s);
            r.sid = s.id;
        }
        return s;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.hsType = ex.getRequestHeaders().getFirst("X-hs-type");
        r.localIp = ex.getLocalAddress().getAddress().getHostAddress();
        r.localPort = ex.getLocalAddress().getPort();
        target(r, ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String bodyText = new String(body, StandardCharsets.UTF_8);
        r.parse("body", bodyText);
        note(r.method + " " + ex.getRequestURI() + (body.length > 0 ? " " + bodyText : ""));
        Reply reply = answer(r);
        byte[] data = reply.httpBody();
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** Splits ";jsessionid=..." off the path (the client's session rewriting) and reads the query. */
    private static void target(Req r, String rawPath, String rawQuery) {
        int semi = rawPath.indexOf(';');
        r.path = semi < 0 ? rawPath : rawPath.substring(0, semi);
        if (semi >= 0) {
            for (String part : rawPath.substring(semi + 1).split(";")) {
                if (part.startsWith("jsessionid=")) {
                    r.sid = part.substring("jsessionid=".length());
                }
            }
        }
        r.path = Req.decode(r.path);
        r.parse("query", rawQuery);
    }

    private Reply answer(Req r) {
        try {
            Reply reply = market.answer(r);
            return reply != null ? reply : site.answer(r);
        } catch (Exception e) {
            e.printStackTrace();
            Reply reply = Reply.page("<hsml><head title=\"服务器错误\"/><body><text>" + Template.escape(String.valueOf(e))
                    + "</text></body></hsml>");
            reply.status = 500;
            return reply;
        }
    }

    private void note(String line) {
        log.add(line);
        if (verbose) {
            System.out.println(line);
        }
    }

    /** The socket service: one request packet per connection (type 1, [length][URL]), one reply packet, then close. */
    private void accept() {
        while (running) {
            try {
                final Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (Exception e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] head = new byte[14];
            in.readFully(head);
            int length = (head[10] & 0xFF) | (head[11] & 0xFF) << 8 | (head[12] & 0xFF) << 16 | (head[13] & 0xFF) << 24;
            byte[] address = new byte[length];
            in.readFully(address);
            String url = new String(address, StandardCharsets.UTF_8);
            note("SOCKET " + url);
            Req r = new Req();
            r.localIp = client.getLocalAddress().getHostAddress();
            r.localPort = port;
            String rest = url.replaceFirst("^[a-z]+://[^/]*", "");
            int q = rest.indexOf('?');
            target(r, q < 0 ? rest : rest.substring(0, q), q < 0 ? null : rest.substring(q + 1));
            r.hsType = r.params.get("X-hs-type");
            OutputStream out = client.getOutputStream();
            out.write(answer(r).packet());
            out.flush();
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
            }
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
