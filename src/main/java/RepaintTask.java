import java.util.TimerTask;

/**
 * The game's clock, run every 83 ms: it alone advances play, then asks for a repaint.
 */
public final class RepaintTask extends TimerTask {
  // About a minute of play, then a bonus round of about half that (frames of 83 ms).
  private static final int ROUND_FRAMES=720;
  private static final int BONUS_FRAMES=360;
  // About three seconds of the thanks screen.
  private static final int EXIT_FRAMES=36;

  private final BeerBarGame game;
  /**
   * A pending day end: it waits until Betty is in pose 4, and leaving play or being fired drops
   * it.
   */
  private boolean dayOver;
  private int exitFrames;

  public RepaintTask(BeerBarGame game) {
    this.game=game;
  }

  public final void run() {
    // On screen 90 an open or closing pause panel holds everything in play.
    if(BeerBarGame.screen!=90||!game.transitionActive) {
      BeerBarGame.frame++;
      if(BeerBarGame.messageTimer>0)BeerBarGame.messageTimer--;
      if(BeerBarGame.dropTicks>0)BeerBarGame.dropTicks--;
      if(BeerBarGame.poseTicks>0)BeerBarGame.poseTicks--;
      // The door after a lost bonus has shown: the day ends.
      if(BeerBarGame.doorTimer>0&&--BeerBarGame.doorTimer==0)dayOver=true;
      // Leaving play drops a day end still waiting.
      if(BeerBarGame.screen==90)play();
      else dayOver=false;
    }
    // Ticks on screen 20 are never reset, so the program ends on the 36th of them, about three
    // seconds.
    if(BeerBarGame.screen==20&&++exitFrames==EXIT_FRAMES)game.midlet.destroyApp(true);
    game.repaint();
  }

  private void play() {
    BeerBarGame.sprites.resolveCollisions();
    boolean inFlight=false;
    // A throw is allowed only when no mug is in flight.
    for(int i=0;i<BeerBarGame.mugs.length;i++)
      if(!BeerBarGame.mugs[i].finished)inFlight=true;
    BeerBarGame.canThrow=!inFlight;
    ConveyorSprite brat=BeerBarGame.brat;
    // The brat that has left to the right comes back from the right edge in the barkeep's lane.
    if(!BeerBarGame.roundOver&&!BeerBarGame.gameplayPaused&&BeerBarGame.frame>36&&brat.x>=176&&brat.velocityX>=0) {
      brat.setPosition(176,brat.y);
      brat.setVelocity(0,0);
      brat.frameIndex=0;
      ConveyorSprite.arriving=true;
    }
    if(!BeerBarGame.fired) {
      // Frames count from the day's start: 720 ticks × 83 ms ≈ 60 s, and the bonus ends at 1080 ≈
      // 90 s.
      if(BeerBarGame.frame==ROUND_FRAMES) {
        BeerBarGame.roundOver=true;
      }else if(BeerBarGame.roundOver&&BeerBarGame.frame==ROUND_FRAMES+BONUS_FRAMES) {
        // As after a lost bonus, the barkeep stays away until the next day starts.
        BeerBarGame.roundOver=false;
        BeerBarGame.barkeep.idle=false;
        dayOver=true;
      }
    }else dayOver=false;
    // Betty drops off only from a standing pose, which PlayerSprite needs to start the fall.
    if(dayOver&&BeerBarGame.player.frameIndex==4) {
      BeerBarGame.player.landed=true;
      dayOver=false;
    }
  }
}
