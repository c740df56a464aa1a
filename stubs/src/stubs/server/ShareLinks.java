// Stands in for the web pages behind the app's share links (share_show_url, share_episode_url in urls.xml): a show's
// link leads to its feed.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;

/** /s/<slug> and /e/<slug>/<guid> answer 302 to the full URL of /feeds/<slug>.rss where stubs/data has that feed, else 404. */
public final class ShareLinks implements StubServer.Handlers {
    @Override
    public void register(StubServer server) {
        for (String prefix : new String[] {"/s/", "/e/"}) {
            server.handle(prefix, exchange -> redirect(server, exchange));
        }
    }

    private static void redirect(StubServer server, HttpExchange exchange) throws IOException {
        try {
            String[] segments = exchange.getRequestURI().getPath().split("/");
            String slug = segments.length > 2 ? segments[2] : "";
            if (slug.matches("[A-Za-z0-9_-]+") && new File(server.getDataDir(), "feeds/" + slug + ".rss").isFile()) {
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + StubServer.PORT + "/feeds/" + slug + ".rss");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
