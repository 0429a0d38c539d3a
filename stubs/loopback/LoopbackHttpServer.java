/*
 * The shared HTTP core of the stand-in servers (stubs/backend, kastleserver, proxyserver,
 * braxosserver, gallagherserver), for tests and local runs only: a ServerSocket on 127.0.0.1 with
 * start/stop/port, an accept loop on a daemon thread pool, and HTTP/1.1 read by hand (request line,
 * headers, Content-Length or chunked body, keep-alive) and written back from a Response. Each server
 * keeps its own routing, body formats and replies; this class only carries bytes.
 *
 * The JDK's com.sun.net.httpserver refuses raw JSON in a query (it builds a java.net.URI from the
 * request line), which the host backend's GET payloads carry, hence the hand-written reader.
 */
package loopback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoopbackHttpServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request);
    }

    /** One request as read: method, target (path and raw query), HTTP version, headers (lower-case names), body. */
    public static final class Request {
        /** The method as sent; a handler may normalise it (the body of a reply to "HEAD" is not sent). */
        public String method;
        public final String target;
        public final String version;
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;

        Request(String method, String target, String version) {
            this.method = method;
            this.target = target;
            this.version = version;
        }

        /** The target up to its first '?'. */
        public String path() {
            int q = target.indexOf('?');
            return q >= 0 ? target.substring(0, q) : target;
        }

        /** The raw text after the target's first '?', or null when there is none. */
        public String query() {
            int q = target.indexOf('?');
            return q >= 0 ? target.substring(q + 1) : null;
        }
    }

    /** One reply: status line, Content-Type (null: none), extra headers, body (null: no Content-Length, no body). */
    public static final class Response {
        final int status;
        final String reason;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String reason, String contentType, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.contentType = contentType;
            this.body = body;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final String threadName;
    private final Handler handler;
    private boolean rawTargets;
    private Charset headCharset = StandardCharsets.US_ASCII;
    private ServerSocket serverSocket;
    private ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public LoopbackHttpServer(String threadName, Handler handler) {
        this.threadName = threadName;
        this.handler = handler;
    }

    /** The target runs from the request line's first to its last space (a raw payload may hold spaces), not to the second. */
    public LoopbackHttpServer rawTargets() {
        this.rawTargets = true;
        return this;
    }

    /** The charset the reply's status line and headers are written in (US-ASCII unless set). */
    public LoopbackHttpServer headCharset(Charset charset) {
        this.headCharset = charset;
        return this;
    }

    /** Listens on 127.0.0.1:port (0 = any free port); does nothing while listening already. */
    public synchronized void listen(int port) throws IOException {
        if (serverSocket != null) return;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        ServerSocket ss = serverSocket;
        pool.execute(() -> acceptLoop(ss));
    }

    /** As listen, with a failure to bind thrown as IllegalStateException. */
    public void start(int port) {
        try {
            listen(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public synchronized void stop() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        pool.shutdownNow();
        serverSocket = null;
    }

    public int port() {
        if (serverSocket == null) throw new IllegalStateException("not started");
        return serverSocket.getLocalPort();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                return; // closed, or the pool shut down
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                Request req = requestLine(line);
                if (req == null) return;
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                req.body = readBody(in, req.headers);
                Response reply = handler.handle(req);
                boolean close = "close".equalsIgnoreCase(req.headers.get("connection")) || "HTTP/1.0".equals(req.version);
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reply.reason).append("\r\n");
                if (reply.contentType != null) head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                if (reply.body != null) head.append("Content-Length: ").append(reply.body.length).append("\r\n");
                head.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n").append("\r\n");
                out.write(head.toString().getBytes(headCharset));
                if (reply.body != null && !"HEAD".equals(req.method)) out.write(reply.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
            // peer went away, idle keep-alive ended, the server stopped or the request was unreadable
        } finally {
            open.remove(socket);
        }
    }

    /** Method, target and version; null for a line that has no target. */
    private Request requestLine(String line) {
        if (rawTargets) {
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            if (first < 0) return null;
            return last > first && line.substring(last + 1).startsWith("HTTP/")
                    ? new Request(line.substring(0, first), line.substring(first + 1, last), line.substring(last + 1))
                    : new Request(line.substring(0, first), line.substring(first + 1), null);
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        return new Request(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    break;
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    /** The key=value pairs of a query (pairs without a key or '=' are skipped), URL-decoded. */
    public static Map<String, String> queryPairs(String query) {
        Map<String, String> m = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** Decodes %XX only: a raw payload may hold a literal '+', which stays. */
    public static String percentDecode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
                byte[] bytes = s.substring(i, end).getBytes(StandardCharsets.UTF_8);
                b.write(bytes, 0, bytes.length);
                i = end - 1;
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
