package com.torvinor.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's back ends, which can't be had here: one small HTTP server on 127.0.0.1,
 * port {@link #PORT} (the port that src/main/assets/server_env_config.json names). Each answer is
 * computed from the request or from the run's data (a JSON object, see the README); every request
 * is printed and kept in {@link #requests}.
 */
public final class StubServer {

    public static final int PORT = 28765;

    private static StubServer started;

    /** The run's data: one member per back end. */
    final JsonObject data = new JsonObject();

    /** "METHOD path?query" of each request, in order. */
    public final List<String> requests = new ArrayList<>();

    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** An answer to one request: the status and the body. */
    public interface Route {
        Answer answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            body = exchange.getRequestBody().readAllBytes();
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Answer {
        final int status;
        final byte[] body;
        /** Headers of the answer, names as given, besides the JSON content type (which one of them may replace). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Answer(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Answer json(JsonElement body) {
            return new Answer(200, body.toString());
        }

        /** The back ends' success envelope: retcode 0, message "OK" and the data. */
        public static Answer ok(JsonElement data) {
            JsonObject answer = new JsonObject();
            answer.addProperty("retcode", 0);
            answer.addProperty("message", "OK");
            answer.add("data", data);
            return json(answer);
        }
    }

    /**
     * Starts the server once per process; later calls answer the running one.
     */
    public static synchronized StubServer start() throws IOException {
        if (started == null) {
            started = new StubServer();
        }
        return started;
    }

    private StubServer() throws IOException {
        Foundation.register(this);
        OssBackend.register(this);
        TraceBackend.register(this);
        AccountBackend.register(this);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves requests whose path starts with prefix; the longest prefix wins. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** Replaces the run's data with the JSON object in file. */
    public void load(Path file) throws IOException {
        JsonObject given = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        synchronized (data) {
            data.keySet().clear();
            given.entrySet().forEach(entry -> data.add(entry.getKey(), entry.getValue()));
        }
    }

    /** Forgets the run's data and the requests seen. */
    public void clear() {
        synchronized (data) {
            data.keySet().clear();
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Sets one member of the run's data to a JSON text; null removes it. */
    public void put(String key, String json) {
        synchronized (data) {
            if (json == null) {
                data.remove(key);
            } else {
                data.add(key, JsonParser.parseString(json));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        String line = request.method + " " + exchange.getRequestURI();
        synchronized (requests) {
            requests.add(line);
        }
        System.out.println("[server] " + line);
        Answer answer;
        String prefix = routes.keySet().stream().filter(request.path::startsWith)
                .max((a, b) -> a.length() - b.length()).orElse(null);
        try {
            answer = prefix == null ? new Answer(404, "{\"retcode\":-1,\"message\":\"no such path\"}")
                    : routes.get(prefix).answer(request);
        } catch (RuntimeException e) {
            answer = new Answer(500, "{\"retcode\":-1,\"message\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        Map<String, List<String>> exact = exactly(exchange.getResponseHeaders());
        answer.headers.forEach((name, value) -> {
            exchange.getResponseHeaders().remove(name);
            exact.put(name, List.of(value));
        });
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /**
     * The map under the JDK's Headers, which would write each name as "Xxxx": an answer's own
     * headers keep their case, as clients that read names case-sensitively (the OSS SDK) need. It
     * takes --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED (pom.xml).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> exactly(Headers headers) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            return (Map<String, List<String>>) map.get(headers);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
