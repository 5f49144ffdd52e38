import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: the suite as the phone runs it, in MicroEmulator headless in this JVM (one phone a
 * test class, its record stores in memory). Keys go through the emulator's event queue.
 */
final class Phone {
  /**
   * Set once and never reset: one program and one set of record stores serve every test in this
   * JVM.
   */
  private static WRAPPER wrapper;
  private static boolean serverUp;

  private Phone() {}

  /** Starts WRAPPER from BusyBar.jad, as the phone does, and waits for its first screen. */
  static synchronized WRAPPER start() {
    if (wrapper == null) {
      Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "BusyBar.jad", "WRAPPER"});
      await("WRAPPER shows its first screen",
          () -> MIDletBridge.getCurrentMIDlet() instanceof WRAPPER && current() != null);
      wrapper = (WRAPPER) MIDletBridge.getCurrentMIDlet();
    }
    return wrapper;
  }

  /** The game, started behind the licence check through WRAPPER.initialize(), on its title screen. */
  static synchronized BeerBarGame game() {
    WRAPPER w = start();
    if (w.game == null) {
      w.initialize();
      await("the title screen", () -> w.game != null && BeerBarGame.screen == 11 && current() == w.game);
    }
    return w.game;
  }

  /** The stand-in server of stubs/, on the port that BusyBar.jad names. */
  static synchronized void server() throws Exception {
    if (!serverUp) {
      // Never stopped; the flag keeps a second start from binding a port already held.
      StandInServer.start(StandInServer.DEFAULT_PORT);
      serverUp = true;
    }
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /** Presses and releases a key on the current screen, and waits until the phone has handled it. */
  static void press(int keyCode) {
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    settle();
  }

  /** Waits until every event queued so far, key presses and repaints, has been handled. */
  static void settle() {
    final boolean[] done = new boolean[1];
    // Runs only after the events queued before it, so done turns true once they are handled.
    display().getDisplay().callSerially(() -> done[0] = true);
    await("the event queue", () -> done[0]);
  }

  static void await(String what, BooleanSupplier condition) {
    // A 20-second limit; fail ends the test with an AssertionError.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  private static DisplayAccess display() {
    // Before start, the current MIDlet's display is used.
    return MIDletBridge.getMIDletAccess(wrapper != null ? wrapper : MIDletBridge.getCurrentMIDlet())
        .getDisplayAccess();
  }
}
