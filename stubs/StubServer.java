/*
 * Stand-in for the launcher's outside servers, for running and testing here: the Northgate forum
 * (its launcher sign-in and a file host for project MPQs), the promo-studio.example campaign
 * service and the Play-Game.org AddOn download host. One HTTPS server on 127.0.0.1:443 answers for
 * all of them with the self-signed certificate in stub.p12; stubs/hosts points their names here.
 * Run: java stubs/StubServer.java [stubs folder]
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {
    /** One forum sign-in: the launcher polls with its token, the user confirms by code. */
    private static final class SignIn {
        final String token;
        volatile String status = "pending", name = "", session = "";
        SignIn(String token) { this.token = token; }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Path folder;
    private final Map<String, SignIn> byCode = new ConcurrentHashMap<>();
    private final Map<String, SignIn> byToken = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private StubServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs"));
        System.out.println("Stand-in servers on https://127.0.0.1:443");
    }

    static HttpsServer start(Path folder) throws Exception {
        StubServer stub = new StubServer(folder);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder.resolve("stub.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/launcher-auth/", stub::forum);
        server.createContext("/launcher-builder/", stub::campaigns);
        server.createContext("/addons/wotlk/", exchange -> stub.file(exchange, folder.resolve("addons")));
        server.createContext("/files/", exchange -> stub.file(exchange, folder.resolve("files")));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The forum's side of the launcher sign-in. */
    private void forum(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post && path.endsWith("/start")) {
            SignIn signIn = new SignIn(random(24));
            String code = random(4).toUpperCase() + "-" + (1000 + RANDOM.nextInt(9000));
            byCode.put(code, signIn);
            byToken.put(signIn.token, signIn);
            send(exchange, 200, "text/plain", "request=" + signIn.token + "\ncode=" + code + "\n");
        } else if (!post && path.endsWith("/poll")) {
            SignIn signIn = byToken.get(query.getOrDefault("request", ""));
            String status = signIn == null ? "unknown" : signIn.status;
            send(exchange, 200, "text/plain", "status=" + status + "\n"
                    + (status.equals("confirmed") ? "name=" + escape(signIn.name) + "\nsession=" + signIn.session + "\n" : ""));
        } else if (!post && path.endsWith("/confirm")) {
            String code = query.getOrDefault("code", "");
            send(exchange, byCode.containsKey(code) ? 200 : 404, "text/html; charset=utf-8", "<!doctype html><title>Northgate sign-in</title>"
                    + "<h1>Launcher sign-in</h1><p>Check that the launcher shows the code <b>" + html(code) + "</b>.</p>"
                    + "<form method=post><input type=hidden name=code value=\"" + html(code) + "\">"
                    + "<label>Forum name <input name=name required maxlength=40></label> "
                    + "<button name=answer value=confirm>Confirm</button> <button name=answer value=refuse>Refuse</button></form>");
        } else if (post && path.endsWith("/confirm")) {
            Map<String, String> answer = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            SignIn signIn = byCode.remove(answer.getOrDefault("code", ""));
            String name = answer.getOrDefault("name", "").strip();
            if (signIn == null || !signIn.status.equals("pending")) {
                send(exchange, 404, "text/plain", "No such sign-in\n");
            } else if (answer.getOrDefault("answer", "").equals("confirm") && !name.isEmpty()) {
                signIn.name = name;
                signIn.session = random(24);
                sessions.put(signIn.session, name);
                signIn.status = "confirmed";
                send(exchange, 200, "text/plain; charset=utf-8", "Signed in as " + name + ". Return to the launcher.\n");
            } else {
                signIn.status = "refused";
                send(exchange, 200, "text/plain", "Sign-in refused.\n");
            }
        } else if (post && path.endsWith("/sign-out")) {
            String name = sessions.remove(query.getOrDefault("session", ""));
            System.out.println("forum sign-out: " + (name == null ? "unknown session" : name));
            send(exchange, 200, "text/plain", "status=signed-out\n");
        } else {
            send(exchange, 404, "text/plain", "Not found\n");
        }
    }

    /** The campaign feed from sponsored.properties, and the impression log. */
    private void campaigns(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (query.containsKey("adView")) {
            String line = java.time.Instant.now() + " " + exchange.getRequestURI() + "\n";
            System.out.print("impression: " + line);
            Files.writeString(folder.resolve("impressions.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "text/plain", "counted=1\n");
        } else if ("1".equals(query.get("sponsored"))) {
            send(exchange, 200, "text/plain; charset=utf-8", Files.readString(folder.resolve("sponsored.properties")));
        } else {
            send(exchange, 404, "text/plain", "Not found\n");
        }
    }

    private void file(HttpExchange exchange, Path directory) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        Path file = directory.resolve(name);
        if (name.isEmpty() || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found\n");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String random(int length) {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < length; i++) value.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return value.toString();
    }

    /** Properties escaping, so any forum name survives the launcher's Properties.load. */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder();
        value.chars().forEach(c -> escaped.append(c < 0x20 || c > 0x7e || c == '\\' ? "\\u%04x".formatted(c) : String.valueOf((char) c)));
        return escaped.toString();
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
