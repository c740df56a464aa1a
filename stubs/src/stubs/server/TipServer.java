// Stands in for the tip server (POST {rp_api_host}/v1/tips/{programId}, PATCH of a note to the tip's location):
// no payment is ever made on this machine, so every charge is refused with an error response.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request without the "Bearer" token the sign-in stand-in hands out gets 401. A POST of a tip gets 402 with a JSON
 * error; as no tip is ever recorded, there is no tip location a note could be sent to, so anything else gets 404.
 */
public final class TipServer implements StubServer.Handlers {

    @Override
    public void register(StubServer server) {
        server.handle("/v1/tips/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.trim().startsWith("Bearer ") || auth.trim().length() <= "Bearer ".length()) {
                exchange.sendResponseHeaders(401, -1);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = "{\"error\":\"payment_refused\",\"message\":\"No payment is made on this machine.\"}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(402, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
