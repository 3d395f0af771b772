// Stand-in for the backend API server, which can't be had here: a small HTTP server on 127.0.0.1
// that serves the endpoints the app's download calls (objects, object, diff, to_remove, version,
// download_complete) from the data files beside it (data/<endpoint>.json) and the documents' files
// (files/). It does the work of each endpoint on those rows; it is not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendStandIn {
    private final HttpServer server;
    private final File dir;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger completedDownloads = new AtomicInteger();
    private final PartnerConnectors partners = new PartnerConnectors();

    private BackendStandIn(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the data of [dir] (the folder of this file) on a free port of 127.0.0.1. */
    public static BackendStandIn start(File dir) throws IOException {
        return new BackendStandIn(dir, 0);
    }

    /** Serves the data of [dir] on [port] of 127.0.0.1. */
    public static BackendStandIn start(File dir, int port) throws IOException {
        return new BackendStandIn(dir, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address that the app's API_BASE_URL setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The requests served so far. */
    public int requests() {
        return requests.get();
    }

    /** The downloads that devices reported complete. */
    public int completedDownloads() {
        return completedDownloads.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(dir, path.substring(1));
                if (!file.isFile()) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/ecolix/") || path.startsWith("/spi/") || path.startsWith("/api/auth/") || path.startsWith("/api/smo/")) {
                partners.handle(exchange, path, baseUrl());
            } else if (path.equals("/api/download_complete")) {
                completedDownloads.incrementAndGet();
                exchange.sendResponseHeaders(204, -1);
            } else if (path.startsWith("/api/")) {
                String[] parts = path.substring(5).split("/");
                String action = parts.length > 1 ? parts[1] : "";
                JsonElement data = read(parts[0]);
                JsonElement answer;
                switch (action) {
                    case "":
                        answer = data;
                        break;
                    case "diff":
                        answer = changedSince(data.getAsJsonArray(), Long.parseLong(query(exchange).getOrDefault("last_update_date", "0")));
                        break;
                    case "to_remove":
                        answer = removedOf(data.getAsJsonArray(), parts[0].equals("documents") ? "internal_id" : "_id", form(exchange));
                        break;
                    default:
                        reply(exchange, 404, new byte[0]);
                        return;
                }
                reply(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** The rows of [endpoint] (one object for version and user_infos), or none. */
    private JsonElement read(String endpoint) throws IOException {
        File file = new File(dir, "data/" + endpoint + ".json");
        if (!file.isFile()) return new JsonArray();
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The rows changed after [since] (seconds), by their updated_at. */
    private static JsonArray changedSince(JsonArray rows, long since) {
        JsonArray changed = new JsonArray();
        for (JsonElement row : rows) {
            JsonElement updated = row.getAsJsonObject().get("updated_at");
            if (updated != null && updated.getAsLong() > since) changed.add(row);
        }
        return changed;
    }

    /** {"ids": the ids that the device sent and that the rows no longer hold in [idColumn]}. */
    private static JsonObject removedOf(JsonArray rows, String idColumn, Map<String, List<String>> form) {
        Set<Long> present = new HashSet<>();
        for (JsonElement row : rows) present.add(row.getAsJsonObject().get(idColumn).getAsLong());
        JsonArray removed = new JsonArray();
        for (String id : form.getOrDefault("ids[]", new ArrayList<>())) {
            if (!present.contains(Long.parseLong(id))) removed.add(Long.parseLong(id));
        }
        JsonObject answer = new JsonObject();
        answer.add("ids", removed);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery()).forEach((k, v) -> values.put(k, v.get(0)));
        return values;
    }

    private static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        return parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
