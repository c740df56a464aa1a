// Stands in for the podcast feed hosts and the featured-OPML server: serves the RSS, OPML, audio and image files of
// stubs/data under /feeds/, /opml/, /audio/ and /images/, with ETags.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A GET or HEAD of /feeds/x.rss answers the file stubs/data/feeds/x.rss, read anew on each request, so a changed
 * file is served changed. Its ETag is a hash of the content; an If-None-Match naming it gets 304 with no body. A
 * Range of bytes gets 206, as media players ask.
 */
final class FeedHost implements StubServer.Handlers {
    private final File root;

    FeedHost(File root) {
        this.root = root;
    }

    @Override
    public void register(StubServer server) {
        for (String prefix : new String[] {"/feeds/", "/opml/", "/audio/", "/images/"}) {
            server.handle(prefix, this::serve);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()
                    || !(head || "GET".equals(exchange.getRequestMethod()))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = "\"" + hash(body) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String match = exchange.getRequestHeaders().getFirst("If-None-Match");
            if (match != null && (match.trim().equals("*") || Arrays.asList(match.split("\\s*,\\s*")).contains(etag))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = ends[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
                int to = ends[0].isEmpty() || ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
            exchange.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static String type(String name) {
        if (name.endsWith(".rss") || name.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
        if (name.endsWith(".opml")) return "text/x-opml; charset=utf-8";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static String hash(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hex.append(String.format("%02x", b));
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
