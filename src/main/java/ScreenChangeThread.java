/**
 * This thread handles the loading of new screens while a message is on display.
 */
public final class ScreenChangeThread
    extends Thread {

  /**
   * Reference to the game.
   */
  private final BeerBarGame game;

  /**
   * The index of the screen to load.
   */
  private int target;

  /**
   * Creates a new ScreenChangeThread, which handles the loading of
   * a new screen while a message is on display.
   * @param g the game object.
   * @param target the index of the target screen.
   */
  public ScreenChangeThread(BeerBarGame g, int target) {
    this.game = g;
    this.target = target;
  }

  /**
   * Runs the work behind screen 90 or 100 off the event thread, then loads the resulting screen.
   */
  public final void run() {
    // Flush pending repaints.
    game.serviceRepaints();

    // Now evaluate the command.
    try {

      // Splash screen
      if (target == 90) {
        // Keeps the splash screen up for one second before loading it.
        Thread.sleep(1000);
      }

      // Score submission
      else if (target == 100) {
        // Submit the scores to the server and receive all of the
        // scores back.
        try {
          game.rankings = game.net.submitScore(BeerBarGame.scores.bestScore);
          // Row 0 of the reply is a status: column 0 holds "true" on success, otherwise column 1
          // holds the error text shown to the player.
          if (game.rankings[0][0].equals("true")) {
            game.hasError = false;
          }
          else {
            game.hasError = true;
            game.errorText = game.rankings[0][1];
          }
        }
        catch (Exception e) {
          game.hasError = true;
          game.errorText = "Connection error...";
        }
        // Show the high scores next.
        target = 101;
      }
      // Short pause before connecting is cleared and the screen loads; an exception anywhere above
      // skips straight to the load.
      Thread.sleep(50);
    }
    catch (Exception e) {

    }

    // We are finished handling the command.
    BeerBarGame.connecting = false;

    // Load the target screen.
    game.loadScreen(target);

  }

}
