// Stands in for the tip server (POST {rp_api_host}/v1/tips/{programId}, PATCH of a note to the tip's location):
// no payment is ever made on this machine, so every charge is refused with an error response.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request without the "Bearer" token the sign-in stand-in hands out gets 401. A POST of a tip goes to {@link #charge},
 * which refuses it here: 402 with a JSON error. A tip that was charged gets 201 with its location, where a PATCH
 * records the podcaster's note (204); as no tip is ever charged here, anything else gets 404.
 */
public class TipServer implements StubServer.Handlers, HttpHandler {
    /** The paths of the tips charged, each with the last note sent to it ("" until one is). */
    protected final Map<String, String> tips = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.handle("/v1/tips/", this);
    }

    /**
     * Charges the tip that body (JSON: amount, podcasterAmount, bridaBexAmount in cents, stripeToken) posts to
     * path and returns the new tip's path, or null when it is refused: no payment is made on this machine.
     */
    protected String charge(String path, String body) {
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String tip;
            if (auth == null || !auth.trim().startsWith("Bearer ") || auth.trim().length() <= "Bearer ".length()) {
                exchange.sendResponseHeaders(401, -1);
            } else if ("POST".equals(exchange.getRequestMethod()) && (tip = charge(path, body)) != null) {
                tips.put(tip, "");
                exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + tip);
                exchange.sendResponseHeaders(201, -1);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] error = "{\"error\":\"payment_refused\",\"message\":\"No payment is made on this machine.\"}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(402, error.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(error);
                }
            } else if ("PATCH".equals(exchange.getRequestMethod()) && tips.containsKey(path)) {
                tips.put(path, body);
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
