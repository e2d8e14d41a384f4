// A local stand-in for the community's feed site (news-feed.example) and its app server
// (community-site.example/api/), used by the tests and the start command. Not the real sites.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443, one handler that tells the two sites apart by the Host header.
 * Paths are relative to the working directory (the project root).
 */
public final class StubServer {

    private static final String FEED_HOST = "news-feed.example";
    private static final String APP_HOST = "community-site.example";
    private static final String API_PREFIX = "/api/";
    private static final String KEYSTORE = "target/stub-keystore.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String DEFAULT_FEED = "stubs/server/feed.xml";
    private static final String IMAGES_DIR = "stubs/server/images";

    private static final Pattern ITEM = Pattern.compile("(?s)<item>.*?</item>\\s*");
    private static final Pattern TITLE = Pattern.compile("(?s)<title>(.*?)</title>");
    private static final Pattern CONTENT = Pattern.compile("(?s)<content:encoded>(.*?)</content:encoded>");
    private static final Pattern JSON_OBJECT = Pattern.compile("\\{([^{}\\[\\]]*)\\}");
    private static final Pattern JSON_ID = Pattern.compile("\"Msg_system_Id\"\\s*:\\s*(-?\\d+)");
    private static final Pattern JSON_MAC = Pattern.compile("\"MAC_ID\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** mac_id -> fields as sent (name, phone, country, token). */
    public static final Map<String, Map<String, String>> devices =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    public static final List<Map<String, String>> pings =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> feedback =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> subscriptions =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Msg_system_Id values of every accepted read report. */
    public static final List<Integer> readReportIds =
            Collections.synchronizedList(new ArrayList<Integer>());
    /** "METHOD path" of every request, in order. */
    public static final List<String> requests =
            Collections.synchronizedList(new ArrayList<String>());

    private static volatile String feed;
    /** While set, feed-site requests wait for it, as on a slow connection. */
    public static volatile CountDownLatch feedGate;
    /** The status the feed site answers with; 200 serves it as usual. */
    public static volatile int feedStatus = 200;
    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(KEYSTORE);
            try {
                keyStore.load(in, KEYSTORE_PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    StubServer.handle(exchange);
                }
            });
            ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            // The dispatcher thread takes its daemon status from the thread that starts it.
            final HttpsServer starting = s;
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    starting.start();
                }
            }, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void reset() {
        devices.clear();
        pings.clear();
        feedback.clear();
        subscriptions.clear();
        readReportIds.clear();
        requests.clear();
        feed = null;
        feedGate = null;
        feedStatus = 200;
    }

    /** The feed document to serve; null serves stubs/server/feed.xml. */
    public static void setFeed(String xml) {
        feed = xml;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            requests.add(method + " " + path);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (FEED_HOST.equalsIgnoreCase(host)) {
                handleFeed(exchange, method, path);
            } else if (APP_HOST.equalsIgnoreCase(host)) {
                handleApp(exchange, method, path, new String(body, StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "Unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // news-feed.example: /feed/, /?s=TEXT&feed=rss2, /images/NAME

    private static void handleFeed(HttpExchange exchange, String method, String path) throws IOException {
        CountDownLatch gate = feedGate;
        try {
            if (gate != null && !gate.await(60, TimeUnit.SECONDS)) {
                throw new IOException("feed gate never opened");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (feedStatus != 200) {
            send(exchange, feedStatus, "text/plain; charset=UTF-8", "Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"GET".equals(method)) {
            send(exchange, 405, "text/plain; charset=UTF-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String rss = "application/rss+xml; charset=UTF-8";
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if ("/feed/".equals(path) || "/feed".equals(path)) {
            send(exchange, 200, rss, currentFeed().getBytes(StandardCharsets.UTF_8));
        } else if ("/".equals(path) && query.containsKey("s")) {
            send(exchange, 200, rss, search(currentFeed(), query.get("s")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            File file = new File(IMAGES_DIR, name);
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                    || !file.isFile()) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
        } else {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String currentFeed() throws IOException {
        String xml = feed;
        if (xml != null) {
            return xml;
        }
        return new String(Files.readAllBytes(new File(DEFAULT_FEED).toPath()), StandardCharsets.UTF_8);
    }

    /** The document with only the items whose title or content:encoded contains text. */
    static String search(String xml, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        Matcher m = ITEM.matcher(xml);
        int last = 0;
        while (m.find()) {
            out.append(xml, last, m.start());
            String item = m.group();
            if (contains(TITLE, item, needle) || contains(CONTENT, item, needle)) {
                out.append(item);
            }
            last = m.end();
        }
        out.append(xml.substring(last));
        return out.toString();
    }

    private static boolean contains(Pattern element, String item, String needle) {
        Matcher m = element.matcher(item);
        if (!m.find()) {
            return false;
        }
        String value = m.group(1);
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            value = value.substring(9, value.length() - 3);
        }
        return value.toLowerCase(Locale.ROOT).contains(needle);
    }

    // community-site.example/api/: POST register, refresh_token, comm_updates, ping, feedback,
    // read_report. 200 "OK", 400 for a missing field, 404 for an unknown device or path.

    private static void handleApp(HttpExchange exchange, String method, String path, String body)
            throws IOException {
        String call = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : null;
        if (!"POST".equals(method) || call == null) {
            reply(exchange, 404);
            return;
        }
        int code;
        if ("read_report".equals(call)) {
            code = readReport(body);
        } else {
            code = formCall(call, parseForm(body));
        }
        reply(exchange, code);
    }

    private static int formCall(String call, Map<String, String> form) {
        if ("register".equals(call)) {
            if (!has(form, "name", "phone", "country", "token", "mac_id", "secret")) {
                return 400;
            }
            devices.put(form.get("mac_id"), device(form));
            return 200;
        } else if ("refresh_token".equals(call)) {
            if (!has(form, "name", "phone", "country", "token", "mac_id", "secret")) {
                return 400;
            }
            synchronized (devices) {
                Map<String, String> device = devices.get(form.get("mac_id"));
                if (device == null) {
                    return 404;
                }
                device.put("token", form.get("token"));
            }
            return 200;
        } else if ("comm_updates".equals(call)) {
            return record(subscriptions, form, "mac_id", "token");
        } else if ("ping".equals(call)) {
            return record(pings, form, "mac_id", "app_version", "os_version");
        } else if ("feedback".equals(call)) {
            return record(feedback, form, "mac_id", "name", "message");
        }
        return 404;
    }

    private static Map<String, String> device(Map<String, String> form) {
        Map<String, String> device = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        device.put("name", form.get("name"));
        device.put("phone", form.get("phone"));
        device.put("country", form.get("country"));
        device.put("token", form.get("token"));
        return device;
    }

    private static int record(List<Map<String, String>> list, Map<String, String> form, String... required) {
        if (!has(form, required)) {
            return 400;
        }
        if (!devices.containsKey(form.get("mac_id"))) {
            return 404;
        }
        list.add(Collections.unmodifiableMap(form));
        return 200;
    }

    /** {"read_report":[{"Msg_system_Id":int,"Category_Id":int,"MAC_ID":str},...]} */
    private static int readReport(String body) {
        int key = body.indexOf("\"read_report\"");
        int open = key < 0 ? -1 : body.indexOf('[', key);
        int close = open < 0 ? -1 : body.indexOf(']', open);
        if (close < 0) {
            return 400;
        }
        List<Integer> ids = new ArrayList<>();
        List<String> macs = new ArrayList<>();
        Matcher m = JSON_OBJECT.matcher(body.substring(open + 1, close));
        while (m.find()) {
            Matcher id = JSON_ID.matcher(m.group(1));
            Matcher mac = JSON_MAC.matcher(m.group(1));
            if (!id.find() || !mac.find() || mac.group(1).isEmpty()) {
                return 400;
            }
            ids.add(Integer.valueOf(id.group(1)));
            macs.add(mac.group(1).replaceAll("\\\\(.)", "$1"));
        }
        if (ids.isEmpty()) {
            return 400;
        }
        for (String mac : macs) {
            if (!devices.containsKey(mac)) {
                return 404;
            }
        }
        readReportIds.addAll(ids);
        return 200;
    }

    private static boolean has(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(name), decode(value));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void reply(HttpExchange exchange, int code) throws IOException {
        String text = code == 200 ? "OK" : code == 400 ? "Missing field" : "Not found";
        send(exchange, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
