// Stands in for the playlists ("mixtapes") server of MixtapesService (scheme and authority: mixtape_sync_api_* in
// urls.xml): each signed-in user's playlists and their episodes, kept in memory while the server runs.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GET /profile answers the user's playlists by key; a new user gets an empty "default" one, with a program id for its
 * feed. PUT /mixtapes/{id} takes a playlist's title, description and image; POST /mixtapes/{id}/episodes adds an
 * episode (once per source guid and feed url) and answers 201 with its location; DELETE
 * /mixtapes/{id}/episodes/{episodeId} removes it; GET /mixtapes/{id} shows the playlist with its episodes. Every
 * request needs "Authorization: Bearer" with an ID token of the sign-in stand-in (FirebaseUser): its uid (32 hex
 * digits), a dot, and 32 random bytes in URL-safe Base64; the uid names the user. Else 401; another user's or an
 * unknown playlist 404.
 */
public final class PlaylistServer implements StubServer.Handlers {
    private final Map<String, Map<String, JsonObject>> users = new HashMap<>();

    @Override
    public void register(StubServer server) {
        server.handle("/profile", this::serve);
        server.handle("/mixtapes/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            JsonObject body = null;
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                try {
                    body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
            }
            String uid = user(exchange.getRequestHeaders().getFirst("Authorization"));
            if (uid == null) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            synchronized (users) {
                answer(exchange, method, exchange.getRequestURI().getPath().split("/"), mixtapes(uid), body);
            }
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String method, String[] path, Map<String, JsonObject> mixtapes, JsonObject body)
            throws IOException {
        if (path.length == 2 && "profile".equals(path[1]) && "GET".equals(method)) {
            JsonObject profile = new JsonObject();
            JsonObject byKey = new JsonObject();
            for (Map.Entry<String, JsonObject> mixtape : mixtapes.entrySet()) {
                JsonObject shown = mixtape.getValue().deepCopy();
                shown.remove("episodes");
                byKey.add(mixtape.getKey(), shown);
            }
            profile.add("mixtapes", byKey);
            send(exchange, 200, profile);
            return;
        }
        JsonObject mixtape = null;
        for (JsonObject one : mixtapes.values()) {
            if (path.length > 2 && one.get("id").getAsString().equals(path[2])) mixtape = one;
        }
        boolean onEpisodes = path.length > 3 && "episodes".equals(path[3]);
        if (mixtape == null || (path.length > 3 && !onEpisodes) || path.length > 5) {
            exchange.sendResponseHeaders(404, -1);
        } else if (path.length == 3 && "GET".equals(method)) {
            send(exchange, 200, mixtape);
        } else if (path.length == 3 && "PUT".equals(method)) {
            for (String field : new String[] {"title", "description", "imageUrl"}) {
                if (body.has(field)) mixtape.add(field, body.get(field));
            }
            exchange.sendResponseHeaders(204, -1);
        } else if (path.length == 4 && "POST".equals(method)) {
            JsonObject episode = body.has("episode") && body.get("episode").isJsonObject() ? body.getAsJsonObject("episode") : null;
            if (episode == null || !episode.has("sourceEpisodeGuid") || !episode.has("sourceFeedUrl")) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            JsonObject episodes = mixtape.getAsJsonObject("episodes");
            String id = null;
            for (Map.Entry<String, JsonElement> held : episodes.entrySet()) {
                JsonObject one = held.getValue().getAsJsonObject();
                if (one.get("sourceEpisodeGuid").equals(episode.get("sourceEpisodeGuid"))
                        && one.get("sourceFeedUrl").equals(episode.get("sourceFeedUrl"))) id = held.getKey();
            }
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                episodes.add(id, episode.deepCopy());
            }
            exchange.getResponseHeaders().set("Location", "/mixtapes/" + path[2] + "/episodes/" + id);
            exchange.sendResponseHeaders(201, -1);
        } else if (path.length == 5 && "DELETE".equals(method)) {
            exchange.sendResponseHeaders(mixtape.getAsJsonObject("episodes").remove(path[4]) != null ? 204 : 404, -1);
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }

    /** The user's playlists; a user seen for the first time gets the default one. */
    private Map<String, JsonObject> mixtapes(String uid) {
        return users.computeIfAbsent(uid, key -> {
            JsonObject mixtape = new JsonObject();
            mixtape.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            mixtape.addProperty("followableProgramId", UUID.randomUUID().toString());
            mixtape.add("episodes", new JsonObject());
            Map<String, JsonObject> mixtapes = new LinkedHashMap<>();
            mixtapes.put("default", mixtape);
            return mixtapes;
        });
    }

    /** The uid of a bearer token made as the sign-in stand-in makes them, or null. */
    private static String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring("Bearer ".length()).trim().split("\\.", -1);
        if (parts.length != 2 || !parts[0].matches("[0-9a-f]{32}") || !parts[1].matches("[A-Za-z0-9_-]{43}")) return null;
        return Base64.getUrlDecoder().decode(parts[1]).length == 32 ? parts[0] : null;
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
