// Stand-in for the shop server the app calls: HTTP layer, start-up and the log of what it "sends".
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory replacement of the app's shop server (see the server contract). Run {@link #main} for a
 * standalone server, or call {@link #ensureStarted()} from tests.
 */
public final class ShopServer {
    static final int DEFAULT_PORT = 18080;
    static final String COOKIE = "SHOPSESSION";
    private static final String STARTED = "shopserver.started";
    private static final String LOG_PATH = "__shopserver/log";
    private static final String GIVE_GOLD = "shopserver.giveGold";
    private static final List<String> LOG = new ArrayList<>();
    private static HttpServer server;
    private static Shop shop;

    private ShopServer() {}

    /** Listens on 127.0.0.1:18080, or on the port given as the first argument. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, false);
    }

    /** Starts the server once per JVM on 127.0.0.1:18080, in daemon threads. */
    public static synchronized void ensureStarted() {
        // The system property also covers copies of this class loaded by other class loaders (test sandboxes).
        if (server != null || System.getProperty(STARTED) != null) return;
        try {
            start(DEFAULT_PORT, true);
        } catch (BindException e) {
            if (remoteLog() == null) throw new UncheckedIOException("port " + DEFAULT_PORT + " is in use", e);
            System.setProperty(STARTED, "external");
            System.out.println("[shopserver] using the shop server already running on port " + DEFAULT_PORT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A copy of the lines the server printed (SMS codes, captcha texts, mails...). */
    public static List<String> log() {
        synchronized (ShopServer.class) {
            if (server == null && System.getProperty(STARTED) != null) {
                List<String> remote = remoteLog();
                return remote == null ? new ArrayList<>() : remote;
            }
        }
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /**
     * For tests only, in the JVM that runs the server (any class loader): credits gold to an
     * account, as no charge order ever does.
     */
    @SuppressWarnings("unchecked")
    public static void giveGold(String name, int golds) {
        ((BiConsumer<String, Integer>) System.getProperties().get(GIVE_GOLD)).accept(name, golds);
    }

    static void say(String msg) {
        String line = "[shopserver] " + msg;
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println(line);
    }

    private static void start(int port, boolean daemon) throws IOException {
        Shop s = new Shop(port);
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        srv.createContext("/", ShopServer::exchange);
        srv.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(daemon);
            return t;
        }));
        shop = s;
        System.getProperties().put(GIVE_GOLD, (BiConsumer<String, Integer>) s::giveGold);
        if (daemon) { // the dispatcher thread inherits the daemon flag of the thread that starts it
            Thread t = new Thread(srv::start, "shopserver-start");
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            srv.start();
        }
        server = srv;
        System.setProperty(STARTED, "true");
        say("listening on http://127.0.0.1:" + port + "/");
    }

    private static List<String> remoteLog() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + DEFAULT_PORT + "/" + LOG_PATH).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A parsed request: path without the leading '/', decoded parameters, the session cookie, an uploaded file. */
    static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        String cookie, fileName, fileType, setCookie;
        byte[] file;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** A response body with its content type; always sent with HTTP 200 and an exact Content-Length. */
    static final class Res {
        final byte[] body;
        final String type;

        Res(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            Res res;
            if (r.path.equals(LOG_PATH)) {
                res = new Res(String.join("\n", log()).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            } else {
                synchronized (shop) {
                    res = shop.handle(r);
                }
            }
            if (res == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            if (r.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + r.setCookie + "; Path=/; HttpOnly");
            ex.sendResponseHeaders(200, res.body.length == 0 ? -1 : res.body.length);
            ex.getResponseBody().write(res.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        r.path = path == null ? "" : path.replaceFirst("^/+", "");
        form(ex.getRequestURI().getRawQuery(), r.params);
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String c = part.trim();
                if (c.startsWith(COOKIE + "=")) r.cookie = c.substring(COOKIE.length() + 1);
            }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase(java.util.Locale.ROOT).startsWith("multipart/") && m.find()) multipart(body, m.group(1).trim(), r);
            else if (type.toLowerCase(java.util.Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** Form decoding ('+' is a space); the first value of a repeated key wins; undecodable values stay raw. */
    private static void form(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]+)");

    /** Multipart form data as the app's HttpClient.upload writes it (also accepts a space after "Content-Type:"). */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        int start = pos + first.length;
        while (start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int next = indexOf(body, delim, start);
            if (next < 0) next = body.length; // tolerate a missing closing boundary
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = PART_TYPE.matcher(head);
                if (file.find()) {
                    r.file = data;
                    r.fileName = file.group(1);
                    r.fileType = type.find() ? type.group(1).trim() : "application/octet-stream";
                } else if (name.find()) {
                    r.params.putIfAbsent(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next + delim.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
