/*
 * Stand-in for the game's score server, which cannot be had here (BusyBar.jad: url and url2).
 * url (/score) takes the score upload (subid, gameID, score: keeps each subscriber's best), the
 * phone registration (pn: a password for that phone, printed on this console in place of the SMS;
 * pn, pw, gid: the right password gets a user id) and the rank request (uid, sc: the rank of that
 * score among the kept ones). url2 (/table) answers the best ten of game_id as name and score lines.
 */
import com.sun.net.httpserver.HttpServer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class GameServerStandIn {

  /** Best score of each subscriber, by game id. */
  static final Map<String, Map<String, Integer>> BEST = new ConcurrentHashMap<>();
  /** The password sent by "SMS" to each phone number. */
  static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
  /** The user id given to each verified phone number. */
  static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();

  private static final Random RANDOM = new Random();

  private GameServerStandIn() {}

  static void mount(HttpServer server) {
    server.createContext("/score", exchange -> StandInServer.answer(exchange, "text/plain",
        score(StandInServer.params(exchange))));
    server.createContext("/table", exchange -> StandInServer.answer(exchange, "text/plain",
        table(StandInServer.params(exchange).get("game_id"))));
  }

  private static synchronized String score(Map<String, String> p) {
    String phone = p.get("pn");
    if (p.containsKey("uid")) {
      // The rank request: 1 + the other subscribers whose kept best beats this score.
      if (!USER_IDS.containsValue(p.get("uid")) || !p.getOrDefault("sc", "").matches("-?\\d+")) {
        return "0|Unknown player";
      }
      int sc = Integer.parseInt(p.get("sc"));
      return String.valueOf(1 + game(p.get("gid")).entrySet().stream()
          .filter(e -> !e.getKey().equals(p.get("uid")) && e.getValue() > sc).count());
    }
    if (phone != null && p.containsKey("pw")) {
      if (!p.get("pw").equals(PASSWORDS.get(phone))) {
        return "0|Wrong password";
      }
      return "1|" + USER_IDS.computeIfAbsent(phone, k -> "U" + (1000 + USER_IDS.size()));
    }
    if (phone != null) {
      if (!phone.matches("\\+?\\d{6,15}")) {
        return "0";
      }
      String password = String.valueOf(1000 + RANDOM.nextInt(9000));
      PASSWORDS.put(phone, password);
      System.out.println("SMS to " + phone + ": your password is " + password);
      return "1";
    }
    String subId = p.get("subid");
    if (subId == null || subId.isEmpty() || !p.getOrDefault("score", "").matches("-?\\d+")) {
      return "Error.";
    }
    return String.valueOf(game(p.get("gameID")).merge(subId, Integer.parseInt(p.get("score")), Math::max));
  }

  private static synchronized String table(String gameId) {
    if (gameId == null) {
      return "No game given.";
    }
    String lines = game(gameId).entrySet().stream()
        .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder())).limit(10)
        .map(e -> e.getKey() + "\n" + e.getValue() + "\n").collect(Collectors.joining());
    return lines.isEmpty() ? "No scores yet." : lines;
  }

  private static Map<String, Integer> game(String gameId) {
    return BEST.computeIfAbsent(String.valueOf(gameId), k -> new HashMap<>());
  }
}
