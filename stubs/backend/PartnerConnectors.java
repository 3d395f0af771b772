// Stand-in for the partner servers that the quote sender reaches, which can't be had here: the
// Ecolix connector (POST ecolix/quotes with the shop's account, then the quote's page) and the SPI
// partner tool (api/auth/connectAutoWithAuthToken/ gives a token, api/smo/import/
// documentImportTalrerelProject/ imports a project with it, then the project's page). It keeps
// what it is sent and serves it back; it is not part of the app.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PartnerConnectors {
    private final List<String> quotes = new CopyOnWriteArrayList<>();
    private final List<String> projects = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    void handle(HttpExchange exchange, String path, String baseUrl) throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post && path.equals("/ecolix/quotes")) {
            JsonObject body = body(exchange);
            for (String field : new String[] {"login", "password", "store_code"}) {
                if (!body.has(field) || body.get(field).getAsString().isEmpty()) {
                    BackendStandIn.reply(exchange, 401, new byte[0]);
                    return;
                }
            }
            quotes.add(body.get("quote").getAsString());
            answer(exchange, "url", baseUrl + "ecolix/quotes/" + quotes.size());
        } else if (post && path.equals("/api/auth/connectAutoWithAuthToken/")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer(exchange, "token", token);
        } else if (post && path.equals("/api/smo/import/documentImportTalrerelProject/")) {
            JsonObject body = body(exchange);
            if (!body.has("token") || !tokens.contains(body.get("token").getAsString())) {
                BackendStandIn.reply(exchange, 401, new byte[0]);
                return;
            }
            projects.add(body.get("project").getAsString());
            answer(exchange, "url", baseUrl + "spi/projects/" + projects.size());
        } else if (!post && path.matches("/(ecolix/quotes|spi/projects)/\\d+")) {
            List<String> kept = path.startsWith("/ecolix/") ? quotes : projects;
            int index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) - 1;
            if (index >= kept.size()) {
                BackendStandIn.reply(exchange, 404, new byte[0]);
            } else {
                BackendStandIn.reply(exchange, 200, kept.get(index).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            BackendStandIn.reply(exchange, 404, new byte[0]);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, String name, String value) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty(name, value);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        BackendStandIn.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
