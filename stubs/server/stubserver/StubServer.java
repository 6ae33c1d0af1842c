package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the three servers the app names, for tests and the start command on this machine.
 * One HTTPS server on 127.0.0.1:443; the JVM maps the names to it with
 * -Djdk.net.hosts.file=stubs/hosts and trusts its self-signed certificate (keystore: system property
 * stub.keystore, PKCS12, password changeit; files: system property stub.root = stubs/).
 * It tells the hosts apart by the Host header:
 * - presence.example: POST /heartbeat.php {"session": id} answers {"online": n}, n = distinct
 *   sessions seen in the last 90 s (kept in memory only);
 * - media-host.example and vendor.example: GET /app-downloads/arsenal-media-v1/<file> answers the
 *   bytes of stubs/media/<file> or stubs/vendor/<file>; anything else is 404.
 * While {@link #failing} is true every request answers 503, so tests can make the servers fail.
 * It is not the real services: no rate limits, no other paths, nothing persisted.
 */
public final class StubServer {
    public static volatile boolean failing;
    private static final String PREFIX = "/app-downloads/arsenal-media-v1/";
    private static final Pattern SESSION = Pattern.compile("\"session\"\\s*:\\s*\"([^\"]{1,128})\"");
    private static final Map<String, Long> sessions = new HashMap<>();

    private StubServer() {}

    public static synchronized void start() {
        // One server per JVM. Robolectric loads a copy of this class into each of its sandboxes, so the
        // server is kept in the system properties and the copy whose start() ran last answers the
        // requests (with its own failing flag and sessions).
        if (System.getProperties().get("stubserver.owner") == StubServer.class) return;
        Object shared = System.getProperties().get("stubserver.server");
        HttpsServer https = shared instanceof HttpsServer ? (HttpsServer) shared : create();
        if (shared != null) https.removeContext("/");
        https.createContext("/", StubServer::handle);
        System.getProperties().put("stubserver.server", https);
        System.getProperties().put("stubserver.owner", StubServer.class);
    }

    private static HttpsServer create() {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) { store.load(in, password); }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
            // Started from a daemon thread so that the dispatcher thread is a daemon too and the JVM can exit.
            Thread starter = new Thread(https::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return https;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (failing) {
                reply(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("presence.example") && path.equals("/heartbeat.php") && method.equals("POST")) {
                Matcher session = SESSION.matcher(new String(exchange.getRequestBody().readNBytes(4096), StandardCharsets.UTF_8));
                if (!session.find()) { reply(exchange, 400, "text/plain", new byte[0]); return; }
                int online;
                synchronized (sessions) {
                    long now = System.currentTimeMillis();
                    sessions.put(session.group(1), now);
                    sessions.values().removeIf(seen -> now - seen > 90_000);
                    online = sessions.size();
                }
                reply(exchange, 200, "application/json", ("{\"online\":" + online + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                String folder = host.equals("media-host.example") ? "media" : host.equals("vendor.example") ? "vendor" : null;
                String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
                Path file = Path.of(System.getProperty("stub.root"), String.valueOf(folder), name);
                if (folder == null || !method.equals("GET") || !name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !Files.isRegularFile(file)) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, name.endsWith(".json") ? "application/json" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(file));
                }
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }
}
