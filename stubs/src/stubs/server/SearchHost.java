// Stands in for the podcast search server (GET /autocomplete?query=) and the iTunes lookup API (GET /lookup?id=):
// both answer from the shows of the stand-in feed host (stubs/data/feeds), in the JSON the app's api classes read.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A show matches a query when each of the query's words is in its title or author (any case). A lookup id is a
 * show's program id or its feed's file name (without .rss). The query "error" answers 500, as a failing server.
 */
public final class SearchHost implements StubServer.Handlers {
    private File feeds;

    @Override
    public void register(StubServer server) {
        feeds = new File(server.getDataDir(), "feeds");
        server.handle("/autocomplete", exchange -> answer(exchange, true));
        server.handle("/lookup", exchange -> answer(exchange, false));
    }

    private void answer(HttpExchange exchange, boolean search) throws IOException {
        String value = param(exchange.getRequestURI().getRawQuery(), search ? "query" : "id");
        int status = 200;
        StringBuilder json = new StringBuilder();
        if (search && "error".equalsIgnoreCase(value.trim())) {
            status = 500;
        } else {
            List<String> found = new ArrayList<>();
            File[] files = feeds.listFiles((dir, name) -> name.endsWith(".rss"));
            for (File file : files == null ? new File[0] : files) {
                String rss = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String name = file.getName().replace(".rss", "");
                String title = tag(rss, "<title>([^<]*)</title>");
                String programId = tag(rss, "<rp:program-id>([^<]*)</rp:program-id>");
                String url = "http://127.0.0.1:" + StubServer.PORT + "/feeds/" + file.getName();
                if (search ? matches(value, title + " " + tag(rss, "<itunes:author>([^<]*)</itunes:author>"))
                        : value.equals(name) || value.equals(programId)) {
                    // Each lookup result carries only collectionName and feedUrl in this stub,
                    // unlike the iTunes lookup API, whose podcast results also carry fields such
                    // as artistName, trackName and artworkUrl100.
                    found.add(search
                            ? "{\"title\":" + quote(title) + ",\"url\":" + quote(url) + ",\"programId\":" + quote(programId)
                                    + ",\"imageUrl\":" + quote(tag(rss, "<itunes:image href=\"([^\"]*)\"")) + "}"
                            : "{\"collectionName\":" + quote(title) + ",\"feedUrl\":" + quote(url) + "}");
                }
            }
            String list = "[" + String.join(",", found) + "]";
            json.append(search ? list : "{\"resultCount\":" + found.size() + ",\"results\":" + list + "}");
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(String query, String text) {
        String haystack = text.toLowerCase(Locale.ROOT);
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String word : words) {
            if (word.isEmpty() || !haystack.contains(word)) return false;
        }
        return true;
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String tag(String xml, String regex) {
        Matcher m = Pattern.compile(regex).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
