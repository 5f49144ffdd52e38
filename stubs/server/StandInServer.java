/*
 * Stand-in for the two servers the phone talks to, which cannot be had here: the game's score
 * server (GameServerStandIn) and the licence and portal server (PortalStandIn). One small HTTP
 * server on localhost; its port is the first argument (default 8765, as in BusyBar.jad).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

  public static final int DEFAULT_PORT = 8765;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    start(port);
    System.out.println("Stand-in server on http://localhost:" + port);
  }

  /** Starts the server on localhost; stop it with stop(0). */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    GameServerStandIn.mount(server);
    PortalStandIn.mount(server);
    server.start();
    return server;
  }

  /** The form parameters of a request: the query string, then a form-encoded body. */
  static Map<String, String> params(HttpExchange exchange) throws IOException {
    Map<String, String> params = new LinkedHashMap<>();
    parse(exchange.getRequestURI().getRawQuery(), params);
    parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
    return params;
  }

  private static void parse(String text, Map<String, String> into) {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
          URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  /** Sends a 200 answer with the given type and text body. */
  static void answer(HttpExchange exchange, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
