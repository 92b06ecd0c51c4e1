/*
 * Stand-in for the app's servers (none can be had here): the Police API (client-credentials
 * tokens and the app version check), the banner feed, the Merchant API and the files the app
 * fetches (images, the update APK, pages). JDK only; start it from the project's root with
 *
 *     java stubs/server/StubServer.java [dataDir]
 *
 * It listens on 127.0.0.1 and the port of police_api_url (80 when it names none) in src/main/res/values/strings.xml, and
 * reads its data from dataDir (default stubs/data) on every request, so editing a file changes
 * what it answers.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static HttpServer server;
    private static Path dataDir;
    /** Issued access tokens and their expiry in epoch milliseconds. */
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The bodies the Merchant API was sent, in order. */
    private static final List<String> merchantReports = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("StubServer on http://127.0.0.1:" + port() + " with data from " + dataDir);
    }

    /** Starts the server on the app's port, answering from the given data folder. */
    public static synchronized void start(Path data) throws IOException {
        stop();
        dataDir = data;
        tokens.clear();
        synchronized (merchantReports) {
            merchantReports.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port of the app's police_api_url setting. */
    static int port() throws IOException {
        String strings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
        Matcher matcher = Pattern.compile("name=\"police_api_url\">(https?)://[^:/<]+(?::(\\d+))?").matcher(strings);
        if (!matcher.find()) {
            throw new IOException("police_api_url is no http URL");
        }
        return matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : matcher.group(1).equals("https") ? 443 : 80;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/police/api/token") && method.equals("POST")) {
                token(exchange);
            } else if (path.equals("/police/api/appVersionCheck")) {
                appVersionCheck(exchange);
            } else if (path.equals("/feed")) {
                feed(exchange);
            } else if (path.startsWith("/merchant/")) {
                merchant(exchange, method);
            } else {
                file(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Client credentials from data/police.json get a fresh token; others get 401. */
    private static void token(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String police = read("police.json");
        String clientId = field(body, "client_id");
        String secret = field(body, "client_secret");
        boolean known = "client_credentials".equals(field(body, "grant_type")) && clientId != null
                && police.matches("(?s).*\\{[^{}]*\"client_id\"\\s*:\\s*\"" + Pattern.quote(clientId)
                + "\"\\s*,\\s*\"client_secret\"\\s*:\\s*\"" + Pattern.quote(String.valueOf(secret)) + "\"[^{}]*\\}.*");
        if (!known) {
            sendJson(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        int lifetime = Integer.parseInt(field(police, "tokenLifetimeSeconds"));
        long now = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        tokens.put(token, now + lifetime * 1000L);
        sendJson(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":" + lifetime
                + ",\"created\":\"" + iso(now) + "\",\"expires\":\"" + iso(now + lifetime * 1000L) + "\"}");
    }

    /**
     * The newest activated entry of data/app_versions.json for the identifier whose version code
     * is above the given one and whose OS range holds osVersion; an empty answer when there is none.
     */
    private static void appVersionCheck(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        String identifier = query.get("identifier");
        int version = Integer.parseInt(query.getOrDefault("version", "0"));
        int osVersion = Integer.parseInt(query.getOrDefault("osVersion", "0"));
        String best = null;
        int bestCode = version;
        Matcher entries = Pattern.compile("\\{[^{}]*\\}").matcher(read("app_versions.json").replace("{host}", host(exchange)));
        while (entries.find()) {
            String entry = entries.group();
            int code = Integer.parseInt(field(entry, "versionCode"));
            if (entry.matches("(?s).*\"activated\"\\s*:\\s*true.*") && String.valueOf(identifier).equals(field(entry, "identifier"))
                    && code > bestCode && Integer.parseInt(field(entry, "minOSVersion")) <= osVersion
                    && osVersion <= Integer.parseInt(field(entry, "maxOSVersion"))) {
                best = entry;
                bestCode = code;
            }
        }
        sendJson(exchange, 200, best == null ? "" : best);
    }

    /** data/feed.json for a bearer token this server issued and that has not expired; else 401. */
    private static void feed(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long expires = authorization == null || !authorization.startsWith("Bearer ") ? null : tokens.get(authorization.substring(7));
        if (expires == null || expires < System.currentTimeMillis()) {
            sendJson(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        sendJson(exchange, 200, read("feed.json").replace("{host}", host(exchange)));
    }

    /** POST records the report and answers 200; GET lists the reports recorded so far. */
    private static void merchant(HttpExchange exchange, String method) throws IOException {
        synchronized (merchantReports) {
            if (method.equals("POST")) {
                merchantReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                sendJson(exchange, 200, "{\"status\":\"recorded\"}");
            } else {
                sendJson(exchange, 200, "[" + String.join(",", merchantReports) + "]");
            }
        }
    }

    /** Files under data/files, by the request's path. */
    private static void file(HttpExchange exchange, String path) throws IOException {
        Path file = dataDir.resolve("files").resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name));
    }

    /** The value of a string or number field in flat JSON text, or null. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)").matcher(json);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> result = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String host(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void sendJson(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
