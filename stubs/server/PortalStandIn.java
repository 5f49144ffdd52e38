/*
 * Stand-in for the licence and portal server, which cannot be had here (BusyBar.jad: License-URL
 * and Portal-URL). /licence is the licence server: it always refuses (status 0), answering the
 * profile fields status, user, password, score and extra as headers with a text body saying what
 * it refused. /portal/login, /portal/help and /portal/community are the portal's pages in the
 * small HTML subset the phone shows (text, <a href>, <form action method> with <input name value>
 * and <input type=submit>), linked to each other; the login form posts to /licence, and the
 * community forms (GET and POST) answer a page showing what was sent.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.Map;

public final class PortalStandIn {

  private PortalStandIn() {}

  static void mount(HttpServer server) {
    server.createContext("/licence", PortalStandIn::licence);
    server.createContext("/portal/login", exchange -> page(exchange,
        "Log in to play.<form action=\"/licence\" method=\"post\">"
            + "<input name=\"user\" value=\"\"><input name=\"password\" value=\"\">"
            + "<input type=\"submit\" value=\"Login\"></form>"));
    server.createContext("/portal/help", exchange -> page(exchange,
        "Start asks the licence server whether this game may be played. Login sends your user"
            + " and password to it. Community is where players meet."));
    server.createContext("/portal/community", exchange -> {
      Map<String, String> p = StandInServer.params(exchange);
      StringBuilder sent = new StringBuilder();
      p.forEach((name, value) -> sent.append(escape(name)).append(": ").append(escape(value))
          .append("<br>"));
      page(exchange, (p.isEmpty() ? "" : "You sent by " + exchange.getRequestMethod() + ":<br>"
          + sent)
          + "<form action=\"/portal/community\" method=\"post\">"
          + "<input name=\"message\" value=\"Hello\"><input type=\"submit\" value=\"Post\">"
          + "</form><form action=\"/portal/community\" method=\"get\">"
          + "<input name=\"player\" value=\"\"><input type=\"submit\" value=\"Find\"></form>");
    });
  }

  /** Refuses: status 0, echoing who asked for which app. */
  private static void licence(HttpExchange exchange) throws IOException {
    Map<String, String> p = StandInServer.params(exchange);
    String user = p.getOrDefault("user", "");
    exchange.getResponseHeaders().set("status", "0");
    exchange.getResponseHeaders().set("user", user);
    exchange.getResponseHeaders().set("password", p.getOrDefault("password", ""));
    exchange.getResponseHeaders().set("score", "0");
    exchange.getResponseHeaders().set("extra", "");
    StandInServer.answer(exchange, "text/plain", "No licence for app "
        + p.getOrDefault("app", "(none)") + (user.isEmpty() ? "" : " and user " + user)
        + ": this stand-in licence server refuses every request.");
  }

  /** A portal page: the body, then links to the three pages. */
  private static void page(HttpExchange exchange, String body) throws IOException {
    StandInServer.answer(exchange, "text/html", "<html><body>" + body
        + "<p><a href=\"/portal/login\">Login</a> <a href=\"/portal/help\">Help</a>"
        + " <a href=\"/portal/community\">Community</a></p></body></html>");
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
