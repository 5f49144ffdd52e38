/*
 * Drives WRAPPER's licence menu and portal pages through the Phone harness, checking what the
 * phone shows and what reaches the HTTP servers that each test opens on
 * StandInServer.DEFAULT_PORT. The tests run in name order and share one phone, because Phone.start
 * starts WRAPPER only on its first call, so the profile that c stores is still there when c later
 * asks again. Every server is stopped in a finally block so that the next test can bind the same
 * port. The helpers go through the emulator: menu rebuilds the menu with a LicenseChecker, back
 * and activate reach commands and listeners by reflection, and item and text read the Browser page
 * on screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The licence and portal layer as the phone starts it (WRAPPER), in the order a user meets it:
 * refused, pages, granted by a server of the test's own on the descriptor's port, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenceTest {

  @Test
  public void a_startIsRefusedByTheStandInAndAFailureIsShown() throws Exception {
    WRAPPER w = Phone.start();
    assertTrue(Phone.current() instanceof MenuCanvas);
    Phone.press(Canvas.KEY_NUM5); // Start, with no server at all
    // With nothing listening on the port, the request fails and an "Error" page replaces the menu;
    // back returns to the menu before any server starts.
    Phone.await("the failure", () -> "Error".equals(Phone.current().getTitle()));
    back();
    HttpServer standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
    try {
      Phone.press(Canvas.KEY_NUM5);
      // The refusing /licence handler names the app parameter, and no "and user" part appears
      // because no profile is stored yet.
      Phone.await("the refusal", () -> text().contains("No licence for app YOUR_APP_ID"));
      assertEquals("Not licensed", Phone.current().getTitle());
      // The pause lets any profile write land before the store is checked, so the null shows that
      // the refusal stored nothing.
      Thread.sleep(300);
      assertNull(ProfileStore.read());
      assertNull(w.splash);
      back();
    } finally {
      standIn.stop(0);
    }
  }

  @Test
  public void b_pageLinksOpenAndFormsAreSentByPostAndGet() throws Exception {
    // Phone.start returns the phone that test a left running; menu puts it back on MenuCanvas.
    menu(Phone.start());
    HttpServer standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
    try {
      // Two presses of key 8 move the selection down to Help, which key 5 chooses.
      Phone.press(Canvas.KEY_NUM8);
      Phone.press(Canvas.KEY_NUM8);
      Phone.press(Canvas.KEY_NUM5); // Help
      // Waiting for the Community item as well as the title means the items are on the page before
      // item() looks for them.
      Phone.await("the help page", () -> "Help".equals(Phone.current().getTitle())
          && item("Community") != null);
      // Follows the link as the phone's select would.
      activate(item("Community"));
      Phone.await("the community page", () -> "Community".equals(Phone.current().getTitle())
          && item("message") != null);
      ((FormField) item("message")).setString("hi & <bye>");
      activate(item("Post"));
      Phone.await("the post's answer", () -> text().contains("You sent by POST:\nmessage: hi & <bye>"));
      ((FormField) item("player")).setString("zed");
      activate(item("Find"));
      // The trailing newline requires the value to be exactly "zed".
      Phone.await("the get's answer", () -> text().contains("You sent by GET:\nplayer: zed\n"));
      back();
    } finally {
      standIn.stop(0);
    }
  }

  @Test
  public void c_grantStoresTheProfileStartsTheGameAndTheMenuGreets() throws Exception {
    WRAPPER w = Phone.start();
    StringBuffer asked = new StringBuffer();
    // Instead of the refusing handler, this server grants on the same port: status 1 and profile
    // fields sent as headers.
    HttpServer granter = HttpServer.create(new InetSocketAddress("localhost",
        StandInServer.DEFAULT_PORT), 0);
    granter.createContext("/licence", exchange -> {
      // The handler runs on the server's thread, so the body goes into a synchronized StringBuffer
      // and is checked once the game is up.
      asked.append(new String(exchange.getRequestBody().readAllBytes()));
      String[] fields = {"status", "1", "user", "ann", "password", "pw", "score", "9", "extra", "x"};
      for (int i = 0; i < fields.length; i += 2) {
        exchange.getResponseHeaders().set(fields[i], fields[i + 1]);
      }
      // A length of 2 matches the "ok" body.
      exchange.sendResponseHeaders(200, 2);
      exchange.getResponseBody().write("ok".getBytes());
      exchange.close();
    });
    granter.start();
    try {
      menu(w);
      Phone.press(Canvas.KEY_NUM5);
      Phone.await("the game", () -> w.game != null && BeerBarGame.screen == 11
          && Phone.current() == w.game);
      // With no stored profile, the request carries only the app id.
      assertEquals("app=YOUR_APP_ID", asked.toString());
      Phone.await("the profile", () -> ProfileStore.read() != null);
      // The profile holds user, password and the status "1", not the score "9" that was also sent.
      assertArrayEquals(new String[] {"ann", "pw", "1"}, ProfileStore.read());
      // Brings the phone back from the game to the menu, whose paint is then captured.
      menu(w);
      List<String> drawn = new ArrayList<>();
      // A Graphics that notes the texts drawn and draws nothing else.
      ((MenuCanvas) Phone.current()).paint(new Graphics() {
        @Override public void drawString(String s, int x, int y, int anchor) {
          drawn.add(s);
        }
        @Override public void drawImage(Image i, int x, int y, int anchor) {}
        @Override public void drawRect(int x, int y, int width, int height) {}
        @Override public void fillRect(int x, int y, int width, int height) {}
        @Override public void setClip(int x, int y, int width, int height) {}
        @Override public void setColor(int rgb) {}
        @Override public void setFont(Font font) {}
        @Override public int getClipX() { return 0; }
        @Override public int getClipY() { return 0; }
        @Override public int getClipWidth() { return 0; }
        @Override public int getClipHeight() { return 0; }
      });
      // Passing the list of drawn texts as the message shows what was drawn when the greeting is
      // missing.
      assertTrue(drawn.toString(), drawn.contains("Welcome ann"));
      // Frees the port so the refusing server can bind it.
      granter.stop(0);
      HttpServer standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
      try {
        Phone.press(Canvas.KEY_NUM5); // Start again asks with the stored user
        // The stored user "ann" is now part of the request, so the refusal names her.
        Phone.await("the refusal", () -> text().contains("No licence for app YOUR_APP_ID and user ann"));
      } finally {
        standIn.stop(0);
      }
    } finally {
      granter.stop(0);
    }
  }

  @Test
  public void d_exitEndsTheProgram() {
    WRAPPER w = Phone.start();
    menu(w);
    // Four steps down from the rebuilt menu select the entry that key 5 then takes to end the
    // program.
    for (int i = 0; i < 4; i++) {
      Phone.press(Canvas.KEY_NUM8);
    }
    // Not Phone.press: its wait needs the program's event queue, which ends here.
    MIDletBridge.getMIDletAccess(w).getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
    // Sorts last by name, because the other tests need the program this one ends.
    Phone.await("the end", () -> MIDletBridge.getCurrentMIDlet() != w);
  }

  /** The menu, as WRAPPER's first start shows it. */
  private static void menu(WRAPPER w) {
    // A fresh checker, set with the descriptor's app id and this MIDlet, shows the menu from
    // onStart.
    LicenseChecker checker = new LicenseChecker(w);
    checker.setAppId("YOUR_APP_ID");
    checker.setMidlet(w);
    checker.onStart();
    Phone.await("the menu", () -> Phone.current() instanceof MenuCanvas);
  }

  /** Chooses the page's Back command, and waits for the menu. */
  private static void back() throws Exception {
    Displayable page = Phone.current();
    // getCommands is not public, so it is read by reflection; index 0 is the page's first command,
    // which this helper takes to be Back.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    Command back = (Command) ((Vector<?>) commands.invoke(page)).get(0);
    MIDletBridge.getMIDletAccess(Phone.start()).getDisplayAccess().commandAction(back, page);
    Phone.await("the menu", () -> Phone.current() instanceof MenuCanvas);
  }

  /** Activates an item as its command would: through its ItemCommandListener. */
  private static void activate(Item item) throws Exception {
    // getItemCommandListener is not public either; the listener is called with a null command.
    Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
    listener.setAccessible(true);
    ((ItemCommandListener) listener.invoke(item)).commandAction(null, item);
  }

  /** The shown page's item of that text, or that form field, or null. */
  private static Item item(String name) {
    // Callers use this only while a Browser page is shown; any other screen makes the cast throw.
    Browser page = (Browser) Phone.current();
    for (int i = 0; i < page.size(); i++) {
      Item item = page.get(i);
      // Links and buttons match by their text, and form fields by their name; the first match in
      // page order wins.
      if (item instanceof StringItem && name.equals(((StringItem) item).getText())
          || item instanceof FormField && name.equals(((FormField) item).getName())) {
        return item;
      }
    }
    return null;
  }

  /** The text items of the shown page, a line each. */
  private static String text() {
    StringBuilder text = new StringBuilder();
    // Any screen that is not a Browser gives "", so awaits keep polling instead of throwing.
    if (Phone.current() instanceof Browser page) {
      for (int i = 0; i < page.size(); i++) {
        if (page.get(i) instanceof StringItem item) {
          text.append(item.getText()).append('\n');
        }
      }
    }
    return text.toString();
  }
}
