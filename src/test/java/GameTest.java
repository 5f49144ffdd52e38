import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game behind the licence (WRAPPER.initialize()): one phone for the class, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static BeerBarGame game;
  /**
   * The clock driven by tick, used instead of the game's timer.
   */
  static RepaintTask clock;

  @BeforeClass
  public static void start() {
    game = Phone.game();
  }

  /** One tick of the game's clock and the paint it asks for, at most n times, until c holds. */
  static void tick(int n, BooleanSupplier c) {
    // Stops as soon as c holds, and fails when n ticks pass without it.
    for (int i = 0; i < n && !c.getAsBoolean(); i++) {
      clock.run();
      Phone.settle();
    }
    assertTrue("not reached in " + n + " ticks", c.getAsBoolean());
  }

  /** A new game from the pause panel. Its clock is then ticked by the test, so that every step is exact. */
  static void newGame() {
    Phone.press(-6);
    Phone.press(53);
    // A frame below 30 tells the new game from the one before.
    Phone.await("a new game", () -> BeerBarGame.screen == 90 && BeerBarGame.frame < 30);
    // Cancelled so that only tick advances the game, one frame at a time.
    game.timer.cancel();
    clock = new RepaintTask(game);
  }

  /** A beer sliding down the bar in the given lane, past the brat's reach. */
  static void beer(BeerSprite beer, int lane) {
    // Lane rows are 36 pixels apart from 42: lane 0 is y 42 and lane 2 is y 114. It slides right.
    beer.setPosition(100, 42 + lane * 36);
    beer.setVelocity(2, 0);
    beer.frameIndex = 0;
    beer.finished = false;
  }

  @Test
  public void a_newPlayerStartsOnDayOneAndASavedGameComesBack() throws Exception {
    assertEquals(1, DeviceInfo.day);
    assertEquals(3, DeviceInfo.lives);
    assertEquals("", DeviceInfo.userId);
    assertThrows(Exception.class, DeviceInfo::getSubscriberId); // no user id: ScoreUploader sends none
    // In DeviceInfo.save's order: score 40, best 55, last 12, lives 2, day 3, ranked 0, user,
    // phone.
    BeerBarGame.scores.save(40, 55, 12, 2, 3, 0, "u1", "555");
    // What a restart reads: the values in memory are gone, the record store keeps them.
    DeviceInfo.day = DeviceInfo.lives = DeviceInfo.score = 0;
    DeviceInfo.load();
    assertEquals("u1", DeviceInfo.getSubscriberId());
    Phone.press(53);
    Phone.await("the menu", () -> BeerBarGame.screen == 12);
    Phone.press(53); // Continue
    Phone.await("the saved game", () -> BeerBarGame.screen == 90);
    assertEquals(3, BeerBarGame.day);
    assertEquals(2, BeerBarGame.lives);
    assertEquals(40, BeerBarGame.score);
  }

  @Test
  public void b_aFrameComesOutOfASheetByRowAndColumn() {
    byte[] uni = ResourceLoader.readResource("/Uni.p");
    byte[] sheet = ResourceLoader.readResource("/Beer.d");
    // A 24×17 frame at row 4, column 0, with colour 0 see-through.
    Image used = ResourceLoader.loadImage(24, 17, 256, sheet, uni, 0, 4, 0, 0);
    assertEquals(24, used.getWidth());
    assertEquals(17, used.getHeight());
    int[] px = new int[1];
    // The frame's middle pixel.
    used.getRGB(px, 0, 1, 12, 8, 1, 1);
    int i = 4 * 3; // Beer.d's frames are filled with colour 4 of Uni.p
    assertEquals(0xFF000000 | (uni[i] & 0xFF) << 16 | (uni[i + 1] & 0xFF) << 8 | uni[i + 2] & 0xFF, px[0]);
    ResourceLoader.loadImage(24, 17, 256, sheet, uni, 0, 1, 0, 0).getRGB(px, 0, 1, 12, 8, 1, 1);
    assertEquals(0, px[0] >>> 24); // an unused frame: colour 0, the see-through one
    ResourceLoader.loadImage(24, 17, 256, sheet, uni, -1, 1, 0, 0).getRGB(px, 0, 1, 12, 8, 1, 1);
    assertEquals(0xFF, px[0] >>> 24); // with no see-through colour, colour 0 is drawn
  }

  @Test
  public void c_aDayIsPlayedByTheClock() {
    newGame();
    // Only the test's beers fly: the barkeep stays put, and the brat comes in Betty's lane 2.
    BeerBarGame.barkeep.idle = false;
    BeerBarGame.barkeep.targetLane = 2;
    beer(BeerBarGame.beers[0], 2);
    beer(BeerBarGame.beers[1], 0);
    // The lane-2 beer is caught for a point, and the lane-0 one is lost for a life.
    tick(40, () -> BeerBarGame.score == 1 && BeerBarGame.lives == 2);
    // The brat walks in from the right edge; a thrown mug blocks the next throw until it lands.
    tick(40, () -> ConveyorSprite.serving && BeerBarGame.brat.x < 176);
    assertEquals(2, BeerBarGame.brat.lane);
    assertTrue(BeerBarGame.canThrow);
    // Key 5 throws a mug.
    Phone.press(53);
    clock.run();
    assertFalse(BeerBarGame.canThrow);
    tick(40, () -> BeerBarGame.canThrow);
    // About a minute into the day the round turns into the bonus; then the next day starts, saved.
    tick(800, () -> BeerBarGame.roundOver);
    assertTrue(BeerBarGame.frame > 700);
    // The bonus ends at frame 1080, and the next day is saved.
    tick(800, () -> BeerBarGame.day == 2);
    DeviceInfo.load();
    assertEquals(2, DeviceInfo.day);
    assertEquals(2, DeviceInfo.lives);
  }

  @Test
  public void d_theBratStillThrowsMugsInDayTwentysBonusRound() {
    newGame();
    // Set after the new game starts, so play goes on at day 20.
    BeerBarGame.day = 20;
    BeerBarGame.barkeep.idle = false;
    tick(800, () -> BeerBarGame.roundOver);
    int mug = BeerBarGame.mugIndex;
    // Past the left edge the brat walks up and down and throws empty mugs.
    tick(100, () -> BeerBarGame.brat.x < 17 && BeerBarGame.mugIndex != mug);
  }

  @Test
  public void e_livesBelowZeroEndInFiredWithTheScoresSaved() {
    newGame();
    BeerBarGame.barkeep.idle = false;
    BeerBarGame.score = 7;
    // Four lost beers take three lives below zero.
    for (int i = 0; i < 4; i++) {
      beer(BeerBarGame.beers[i], 0);
    }
    tick(40, () -> BeerBarGame.fired);
    // The barkeep charges into Betty's row: she stands in lane 2 (y 104), so row 40 + 2*36.
    tick(40, () -> !BeerBarGame.barkeep.trigger);
    assertEquals(112, BeerBarGame.barkeep.y);
    DeviceInfo.load();
    assertEquals(7, DeviceInfo.lastScore);
    assertEquals(7, DeviceInfo.bestScore); // above the game's best so far
    assertEquals(1, DeviceInfo.day);
    // After firing, play gives way within 400 ticks.
    tick(400, () -> BeerBarGame.screen != 90);
    Phone.await("the high-score screen", () -> BeerBarGame.screen == 50);
  }
}
