/*
 * Stand-in for the servers the app talks to, which cannot be had here: the app's own backend
 * (Backend), Auth0's sign-in service (Auth0Server) and PubNub's network (PubNubServer). One
 * process on loopback serves all three from one in-memory Store, with the JDK's built-in HTTP
 * server. Start it with main (port from the first argument or -Dlit.port, default 8180) or from a
 * test with start(port) / stop().
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static Backend backend;
    private static Auth0Server auth0;
    private static PubNubServer pubnub;
    /** Set through /stub/down: the backend answers 502, as its gateway does while it is down. */
    private static volatile boolean backendDown;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("lit.port", 8180);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    /**
     * Starts on loopback with a fresh, empty store; port 0 picks a free port. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        pubnub = new PubNubServer(store);
        backend = new Backend(store, pubnub);
        auth0 = new Auth0Server(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            pubnub.stop();
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static Store getStore() {
        return store;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            String path = call.path;
            if (path.startsWith("/v2/subscribe/") || path.startsWith("/v2/presence/") || path.startsWith("/publish/")
                    || path.startsWith("/v1/channel-registration/") || path.startsWith("/time/")) {
                pubnub.handle(call);
            } else if (path.startsWith("/dbconnections/") || path.startsWith("/oauth/") || path.equals("/tokeninfo")
                    || path.equals("/userinfo") || path.equals("/delegation") || path.startsWith("/passwordless/")
                    || path.startsWith("/api/v2/")) {
                auth0.handle(call);
            } else if (path.startsWith("/stub/")) {
                handleTestHook(call);
            } else if (path.equals("/instabug/surveys")) {
                // The surveys that the Instabug stand-in fetches when a session starts
                call.json(200, store.surveys());
            } else if (backendDown) {
                call.error(502, "bad_gateway", "The backend is down.");
            } else {
                backend.handle(call);
            }
        } catch (IOException e) {
            // the client went away, e.g. a cancelled long-poll
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                JsonObject error = new JsonObject();
                error.addProperty("error", "server_error");
                error.addProperty("error_description", String.valueOf(t));
                new Call(exchange, true).json(500, error);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * GET /stub/sms?phone=... answers the last code sent to that number, for tests.
     * POST /stub/down?on=true|false takes the backend down or brings it back.
     */
    private static void handleTestHook(Call call) throws IOException {
        if (call.path.equals("/stub/down") && call.method.equals("POST")) {
            backendDown = "true".equals(call.query("on"));
            call.empty(204);
        } else if (call.path.equals("/stub/sms") && call.method.equals("GET")) {
            String phone = call.query("phone");
            String code = phone == null ? null : store.lastSmsCode(phone);
            if (code == null) {
                call.error(404, "not_found", "No code was sent to this number.");
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("phone", phone);
            result.addProperty("code", code);
            call.json(200, result);
        } else {
            call.error(404, "not_found", "No such path.");
        }
    }

    /**
     * An unsigned JWT (alg none): base64url segments "header.payload." whose payload holds the
     * given claims. Characters that would encode to '-' or '_' are written as JSON \\u escapes, so
     * the segments are the same in the standard base64 alphabet that JwtDecoder reads.
     */
    static String jwt(JsonObject claims) {
        // Unlike Auth0, which signs its ID tokens (RS256 or HS256) so that apps and APIs can check
        // them, these tokens carry no signature at all, so the claims in any token built this way
        // are taken as they stand.
        return segment("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + segment(claims.toString()) + ".";
    }

    static JsonObject readJwt(String token) {
        try {
            String[] parts = token.split("\\.");
            // Reads only the payload segment, checking neither the header nor any signature, and
            // gives null for a token with fewer than two segments or a payload that is not a JSON
            // object; a real Auth0 token is rejected when its signature does not verify.
            return new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String segment(String json) {
        StringBuilder safe = new StringBuilder();
        boolean inString = false;
        boolean escaped = false;
        for (char c : json.toCharArray()) {
            int position = safe.length() % 3;
            boolean unsafe = c >= 0x80 || (position == 1 && (c & 15) == 15) || (position == 2 && (c & 63) >= 62);
            if (inString && !escaped && unsafe) {
                safe.append(String.format("\\u%04x", (int) c));
                continue;
            }
            safe.append(c);
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                inString = !inString;
            }
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(safe.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One request: method, decoded path segments, query, body, and the ways to answer it.
     */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<String> segments = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this(exchange, false);
        }

        Call(HttpExchange exchange, boolean skipBody) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath();
            for (String part : rawPath.split("/")) {
                if (!part.isEmpty()) segments.add(percentDecode(part));
            }
            this.path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(java.net.URLDecoder.decode(name, "UTF-8"), java.net.URLDecoder.decode(value, "UTF-8"));
                }
            }
            this.body = skipBody ? new byte[0] : readAll(exchange.getRequestBody());
        }

        String query(String name) {
            return query.get(name);
        }

        int queryInt(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** http://host:port of this server as the client reached it. */
        String base() {
            String host = header("Host");
            if (host == null) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            return "http://" + host;
        }

        String bearer() {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) return null;
            return authorization.substring("Bearer ".length()).trim();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement jsonBody() {
            try {
                JsonElement element = new JsonParser().parse(text());
                return element.isJsonNull() ? null : element;
            } catch (RuntimeException e) {
                return null;
            }
        }

        JsonObject jsonObjectBody() {
            JsonElement element = jsonBody();
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        void json(int status, JsonElement value) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            bytes(status, value.toString().getBytes(StandardCharsets.UTF_8));
        }

        void text(int status, String value) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            bytes(status, value.getBytes(StandardCharsets.UTF_8));
        }

        void bytes(int status, byte[] value) throws IOException {
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, value.length == 0 ? -1 : value.length);
            if (value.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(value);
                out.close();
            }
        }

        void empty(int status) throws IOException {
            exchange.sendResponseHeaders(status, -1);
        }

        void header(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        void error(int status, String code, String description) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("error", code);
            error.addProperty("error_description", description);
            error.addProperty("code", code);
            error.addProperty("description", description);
            error.addProperty("statusCode", status);
            json(status, error);
        }

        /** True for this method and these segments, where "*" stands for any one segment. */
        boolean matches(String method, String... pattern) {
            if (!this.method.equals(method) || segments.size() != pattern.length) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(segments.get(i))) return false;
            }
            return true;
        }
    }

    /** Decodes %XX escapes only; a '+' in a path stays a '+'. */
    static String percentDecode(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static List<String> list(String commaSeparated) {
        List<String> result = new ArrayList<>();
        if (commaSeparated == null) return result;
        for (String item : Arrays.asList(commaSeparated.split(","))) {
            if (!item.trim().isEmpty()) result.add(item.trim());
        }
        return result;
    }
}
