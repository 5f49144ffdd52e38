/*
 * Drives BeerBarGame's high-score screen 50 and its Update key against the score handlers of
 * StandInServer, through the Phone harness. start seeds the scores and walks the menus to screen
 * 50, and the tests then run in name order on that shared state: a reaches no server, b starts the
 * server for good, c registers a phone, and d and e use the registered player. login fills the
 * login form in whichever of its two steps it shows, choose sends a command as a soft key does,
 * and status reads screen 33's private texts by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Screen 50's Update against the game server's stand-in: the upload and the registration. Name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
  /**
   * Set once in start and shared by every test.
   */
  static BeerBarGame game;
  /**
   * Seven digits, within the 6 to 15 that the registration handler accepts.
   */
  static final String PHONE = "5551234";

  @BeforeClass
  public static void start() {
    game = Phone.game();
    // Best 42 is what an upload sends; last 30 is what gets ranked, behind the rival's 35.
    BeerBarGame.bestScore = 42;
    BeerBarGame.lastScore = 30;
    BeerBarGame.scores.save(0, 42, 30, 3, 1, 0, "", "");
    // 53 and 54 are the codes of keys 5 and 6: key 5 leaves the title for menu screen 12, then 6
    // and 5 pick High Score.
    Phone.press(53);
    Phone.await("the menu", () -> BeerBarGame.screen == 12);
    Phone.press(54);
    Phone.press(53); // High Score
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
  }

  /** Chooses a command of the login form, as the phone's soft key does. */
  static void choose(Command c) {
    MIDletBridge.getMIDletAccess(Phone.start()).getDisplayAccess().commandAction(c, Phone.current());
    Phone.settle();
  }

  /** Update on screen 50 for a player with no user id: the login form, filled in and sent. */
  static void login(String password) {
    // Key -6 is Update; with no user id it shows the login form: one phone field at first, and
    // after a phone is sent, that phone plus a password field.
    Phone.press(-6);
    Form form = (Form) Phone.current();
    assertEquals(password == null ? 1 : 2, form.size());
    if (password == null) {
      ((TextField) form.get(0)).setString(PHONE);
    } else {
      assertEquals(PHONE, ((TextField) form.get(0)).getString());
      ((TextField) form.get(1)).setString(password);
    }
    // The game is shown again at once, and the server's answer arrives later, so callers wait on
    // it.
    choose(game.midlet.loginCommand);
    assertSame(game, Phone.current());
  }

  /** What screen 33 shows: its header or subtitle. */
  static String status(String name) {
    try {
      Field f = BeerBarGame.class.getDeclaredField(name);
      f.setAccessible(true);
      return (String) f.get(game);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void a_anUploadToAnUnreachableServerShowsTheConnectionError() {
    // A non-empty user id makes Update upload without the login form; it is cleared at the end so
    // that later tests start unregistered.
    BeerBarGame.scores.userId = "u7"; // a registered player; the server is not started yet
    Phone.press(-6);
    Phone.await("the Hall of Fame", () -> BeerBarGame.screen == 101);
    assertTrue(game.hasError);
    assertEquals("Connection error. Please try again", game.errorText);
    // Key -7 leaves the Hall of Fame for screen 50.
    Phone.press(-7);
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
    BeerBarGame.scores.userId = "";
  }

  @Test
  public void b_cancelOnTheLoginFormGoesBackToTheHighScores() throws Exception {
    // Phone.server starts the server only once, and it stays up for the rest of the class.
    Phone.server();
    Phone.press(-6);
    assertTrue(Phone.current() instanceof Form);
    choose(game.midlet.cancelCommand);
    assertSame(game, Phone.current());
    assertEquals(50, BeerBarGame.screen);
  }

  @Test
  public void c_aNewPlayerRegistersByPhoneThenUploadsUnderTheUserId() throws Exception {
    // Game id "7" is the one uploads use; the map is copied because Map.of is immutable and the
    // handler merges into it. Rank of 30: one other best (35) beats it, so 1 + 1 = 2.
    GameServerStandIn.BEST.put("7", new HashMap<>(Map.of("rival", 35)));
    login(null);
    Phone.await("the password by SMS", () -> GameServerStandIn.PASSWORDS.containsKey(PHONE));
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
    // Passwords run from 1000 to 9999, so "0000" is always refused.
    login("0000");
    Phone.await("the refusal", () -> "Authentication Failed".equals(status("statusHeader")));
    assertEquals("", BeerBarGame.scores.phone); // refused: the phone is asked again
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
    assertEquals("", BeerBarGame.scores.userId);
    // Registering again replaces the password, so the one read next is current.
    login(null);
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
    login(GameServerStandIn.PASSWORDS.get(PHONE));
    Phone.await("the rank", () -> "Your Ranking:".equals(status("statusHeader")));
    assertEquals("2", status("statusSubtitle")); // last score 30, behind the rival's 35
    String userId = GameServerStandIn.USER_IDS.get(PHONE);
    assertEquals(userId, DeviceInfo.getSubscriberId());
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
    Phone.press(-6); // a registered player's Update uploads
    Phone.await("the Hall of Fame", () -> BeerBarGame.screen == 101);
    // Row 0 holds "true"; then come name and score rows, highest first: the player's 42 ahead of
    // the rival's 35.
    assertEquals("true", game.rankings[0][0]);
    assertEquals(userId, game.rankings[1][0]);
    assertEquals("42", game.rankings[1][1]);
    assertEquals("rival", game.rankings[2][0]);
  }

  @Test
  public void d_anUploadAskedForWhileOneRunsIsToldToWaitAndTheFirstGetsItsTable() throws Exception {
    ScoreUploader net = game.net;
    String[][][] first = new String[1][][];
    Thread upload = new Thread(() -> first[0] = net.submitScore(42));
    upload.setDaemon(true);
    upload.start();
    // Spins until the first upload has set busy, so the second call overlaps it.
    while (!net.busy) {
      Thread.onSpinWait();
    }
    assertEquals("Connecting. Please wait...", net.submitScore(42)[0][1]);
    upload.join(20000);
    assertEquals("true", first[0][0][0]);
    // The server holds only two scores here, yet the table has 11 rows: a status row plus ten.
    assertEquals(11, first[0].length);
  }

  @Test
  public void e_aLaterStartReadsTheUploadStoreAndAddsNoRecord() throws Exception {
    // With false the store is not created, so this throws unless the game's start made it.
    RecordStore store = RecordStore.openRecordStore("7UploadScore", false); // made by the game's start
    int records = store.getNumRecords();
    store.closeRecordStore();
    new ScoreUploader(game.midlet); // closes the store twice, so it is opened again to count
    store = RecordStore.openRecordStore("7UploadScore", false);
    // The same count shows that the constructor reads the existing records.
    assertEquals(records, store.getNumRecords());
    store.closeRecordStore();
  }
}
