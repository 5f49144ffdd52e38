/*
 * Drives the game's menus by key presses on one emulated phone that the tests share. They run in
 * name order, so each test starts on the screen where the one before it stopped. Before any test,
 * the game is started and the emulator is wrapped in a proxy. The proxy records each URL the game
 * asks the phone to open and passes every other call through unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The game's menus as a new player meets them, behind the licence: one phone, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
  static BeerBarGame game;
  /**
   * The last URL the game passed to platformRequest; it stays null until the game asks for one.
   */
  static String requested;

  @BeforeClass
  public static void start() {
    game = Phone.game();
    // The phone's emulator, noting what the game asks it to open instead of opening it.
    MicroEmulator phone = MIDletBridge.getMicroEmulator();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
        MicroEmulator.class.getClassLoader(), new Class<?>[] {MicroEmulator.class}, (p, m, args) -> {
          // Returning false tells the MIDlet that it need not exit for the request, and nothing is
          // actually opened.
          if (m.getName().equals("platformRequest")) {
            requested = (String) args[0];
            return false;
          }
          return m.invoke(phone, args);
        }));
  }

  /**
   * Key code 53 ('5') selects the highlighted entry, then the test waits until the given screen
   * number is current.
   */
  static void choose(int screen) {
    Phone.press(53);
    Phone.await("screen " + screen, () -> BeerBarGame.screen == screen);
  }

  @Test
  public void a_theTitleScreenLeadsToTheMainMenu() {
    assertEquals(11, BeerBarGame.screen);
    Phone.press(49); // any key
    Phone.await("the main menu", () -> BeerBarGame.screen == 12);
  }

  @Test
  public void b_rightChoosesHighScoreAndBackReturnsToTheMenu() {
    Phone.press(54); // a new player's menu: Start Game, High Score, ...
    choose(50);
    Phone.press(-7);
    Phone.await("the main menu", () -> BeerBarGame.screen == 12);
  }

  @Test
  public void c_helpScrollsAndMobileSpaceAsksThePhoneForThePortal() {
    Phone.press(54);
    Phone.press(54);
    Phone.press(54); // Help
    choose(41);
    // Key 8 scrolls the help down by 150, and key 2 brings it back to 0.
    Phone.press(56);
    assertEquals(-150, BeerBarGame.scrollOffset);
    Phone.press(50);
    assertEquals(0, BeerBarGame.scrollOffset);
    Phone.press(-7);
    Phone.await("the main menu", () -> BeerBarGame.screen == 12);
    Phone.press(52); // Mobile Space
    choose(42);
    assertTrue(requested, requested.startsWith("http://portal.example/Phone/index.asp?sub_id="));
    Phone.press(-7);
    Phone.await("the main menu", () -> BeerBarGame.screen == 12);
  }

  @Test
  public void d_soundIsSwitchedOffAndOnFromBothMenus() {
    Phone.press(52); // Sound
    assertTrue(SoundPlayer.enabled);
    Phone.press(53);
    assertFalse(SoundPlayer.enabled);
    Phone.press(53);
    assertTrue(SoundPlayer.enabled);
    Phone.press(52);
    Phone.press(52); // Start Game
    choose(90);
    Phone.press(-6); // the pause panel: New Game, Main Menu, Sound, Exit
    // Two presses of key 8 move the highlight from New Game down to Sound, following the panel
    // order noted above.
    Phone.press(56);
    Phone.press(56);
    Phone.press(53);
    assertFalse(SoundPlayer.enabled);
    Phone.press(53);
    assertTrue(SoundPlayer.enabled);
    Phone.press(-7);
  }

  @Test
  public void e_hidingThePlayPausesItAndTheLeftSoftKeyResumes() throws Exception {
    Phone.await("play", () -> BeerBarGame.frame > 40);
    // Showing another Form hides the game as an incoming call would, and the game stays paused
    // once it is shown again.
    Phone.start().display.setCurrent(new Form("a call"));
    Phone.settle();
    Phone.start().display.setCurrent(game);
    Phone.settle();
    int frame = BeerBarGame.frame;
    Thread.sleep(500);
    assertEquals("paused", frame, BeerBarGame.frame);
    Phone.press(-6);
    Phone.await("play to resume", () -> BeerBarGame.frame != frame);
  }
}
