import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game ends the program, so it has a phone of its own. */
public class GameExitTest {

  @Test
  public void theThanksScreenEndsTheProgramWithProgressSaved() {
    WRAPPER w = Phone.start();
    Phone.game();
    // Key 5 leaves the title screen.
    Phone.press(53);
    Phone.await("the menu", () -> BeerBarGame.screen == 12);
    Phone.press(53); // Start Game
    Phone.await("play", () -> BeerBarGame.screen == 90);
    BeerBarGame.score = 9; // the beers caught so far
    Phone.press(-6); // the pause panel: New Game, Main Menu, Sound, Exit
    // Key 2 and then key 5 choose Exit on the panel.
    Phone.press(50);
    Phone.press(53);
    Phone.await("the thanks screen", () -> BeerBarGame.screen == 20);
    // The program has ended once the bridge holds a MIDlet other than w.
    Phone.await("the end", () -> MIDletBridge.getCurrentMIDlet() != w);
    DeviceInfo.load();
    // Leaving through Exit saved the score set above.
    assertEquals(9, DeviceInfo.score);
  }
}
