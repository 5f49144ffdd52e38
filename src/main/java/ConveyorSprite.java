import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A sprite that moves along the bar lanes.
 */
public final class ConveyorSprite
    extends Sprite {

  /**
   * The image frames shared by all instances.
   * <ul>
   * <li>0-9 - frames from row 0.</li>
   * <li>10-11 - frames from row 4.</li>
   * </ul>
   */
  private static Image[] conveyorFrames;

  /**
   * Whether the sprite should enter in the barkeep's lane on the next update.
   */
  public static boolean arriving = false;

  /**
   * Whether the sprite is currently serving.
   */
  public static boolean serving = false;

  /**
   * Whether the sprite has bounced off the top or bottom edge.
   */
  public static boolean bounced = false;

  /**
   * Whether the sprite should snap to the nearest lane on the next update.
   */
  public static boolean snap = false;

  /**
   * The lane the sprite entered in, or -1.
   */
  public int lane = -1;

  /**
   * Creates a blank conveyor.
   */
  public ConveyorSprite() {
  }

  /**
   * Creates a sprite with fixed attributes; the arguments are not used.
   * @param collisionCode - unused
   * @param hp - unused
   * @param maxVelX - unused
   * @param spawnX - unused
   * @param spawnY - unused
   */
  public ConveyorSprite(int collisionCode, int hp, int maxVelX, int spawnX,
                        int spawnY) {
    // Every conveyor gets the same fixed attributes whatever arguments are passed.
    super(0, 1, 5, 0, 176, 208, 0, 0, 20, 19);

    // Use the preloaded frames.
    super.setFrames(conveyorFrames);

  }

  /**
   * Loads the image frames shared by all instances.
   */
  public static void loadImages() {
    // Store the image data into temporary buffers.
    byte[] uniData = ResourceLoader.readResource("/Uni.p");
    // Both buffers feed every createFrame call below, which builds 21x36 frames from image rows 0
    // and 4.
    byte[] kidData = ResourceLoader.readResource("/Kid.d");

    // Allocate space for all the images.
    conveyorFrames = new Image[12];

    // Frames from row 0.
    for (int i = 0; i < 10; i++) {
      // The array was just allocated, so this null check always passes and every frame is rebuilt
      // on each call.
      if (conveyorFrames[i] == null) {
        conveyorFrames[i] = ResourceLoader.loadImage(21, 36,
            256, kidData, uniData, 0, 0, i, 0);
      }
    }

    // Frames from row 4.
    for (int i = 10; i < 12; i++) {
      if (conveyorFrames[i] == null) {
        conveyorFrames[i] = ResourceLoader.loadImage(21, 36,
            256, kidData, uniData, 0, 4, i - 10, 0);
      }
    }
  }

  /**
   * Advances the sprite by one frame.
   * @return always 0
   */
  public final int update() {
    // A new generator is created every update and is used only for the random lane change further
    // down.
    Random rgen = new Random();

    // Alternate between paired animation frames.
    if (frameIndex == 0) {
      // These pairs flip each update to animate: 0/1, 6/7, 8/9 and 10/11.
      frameIndex = 1;
    }
    else if (frameIndex == 1) {
      frameIndex = 0;
    }
    else if (frameIndex == 6) {
      frameIndex = 7;
    }
    else if (frameIndex == 7) {
      frameIndex = 6;
    }
    else if (frameIndex == 8) {
      frameIndex = 9;
    }
    else if (frameIndex == 9) {
      frameIndex = 8;
    }
    else if (frameIndex == 10) {
      frameIndex = 11;
    }
    else if (frameIndex == 11) {
      frameIndex = 10;
    }

    // Frame 5 switches to 10 only on every eighth game frame, for example frame 16 but not frame
    // 17.
    if (frameIndex == 5 && BeerBarGame.frame % 8 == 0) {
      frameIndex = 10;
    }

    // Serving ends, and with no pose ticks left the sprite turns right at 4 px per update.
    if (frameIndex == 2 || frameIndex == 3) {
      serving = false;
      if (BeerBarGame.poseTicks == 0) {
        frameIndex = 10;
        setVelocity(4, 0);
      }
    }

    int posx = x;
    int posy = y;
    int velx = velocityX;
    int vely = velocityY;

    posx += velx;
    posy += vely;

    // Enter in the barkeep's lane.
    if (arriving) {
      // Lane rows start at y 47 and are 36 px apart, so lane 2 gives 47 + 72 = 119.
      lane = BeerBarGame.barkeep.targetLane;
      posy = 47 + (lane * 36);
      setVelocity(-2, 0);
      arriving = false;
      serving = true;
    }

    // Turn back at the left edge while the round is on.
    if (posx < 37) {
      // Below x 37 the sprite bounces back right during play; after the round it carries on past
      // the edge.
      if (!BeerBarGame.roundOver) {
        frameIndex = 10;
        setVelocity(4, 0);
      }
    }

    if (BeerBarGame.roundOver) {
      velx = velocityX;
      vely = velocityY;
      // Once the round is over the sprite heads left at 3 px per update until it passes x 17.
      setVelocity(-3, 0);

      if (posx < 17) {
        setVelocity(0, 5);

        if (frameIndex == 0) {
          frameIndex = 11;
        }

        // Vertical travel is clamped between y 25 and y 150, reversing direction at either end.
        if (posy <= 25) {
          bounced = true;
          posy = 25;
          vely = -vely;
        }
        else if (posy >= 150) {
          bounced = true;
          posy = 150;
          vely = -vely;
        }

        if (bounced) {
          setVelocity(velx, vely);
        }

        // Uses the stored y, not posy. At a lane row above y 104 it reverses vertically about one
        // time in seven.
        if ( (y + height < 104) && ( (y - 47) % 36) == 0) {
          if (Math.abs(rgen.nextInt()) % 7 == 1) {
            velocityY = -velocityY;
          }
        }

        // Throws a mug every 40 - 2*day frames, for example every 34 frames on day 3; from day 19
        // on, every 2 frames.
        if (BeerBarGame.frame % Math.max(2, 40 - (2 * BeerBarGame.day)) == 0) {
          // The index wraps to 0 before the increment, so mugs 1 to 4 are used in turn.
          if (BeerBarGame.mugIndex > 3) {
            BeerBarGame.mugIndex = 0;
          }

          BeerBarGame.mugIndex++;

          frameIndex = 5;
          BeerBarGame.mugs[BeerBarGame.mugIndex].setPosition(posx, posy);
          BulletSprite.setLimitX(170);
          BeerBarGame.mugs[BeerBarGame.mugIndex].setVelocity(15, -10);
        }
      }
    }

    // Snap to the nearest lane.
    if (snap) {
      // Snaps to y 44, 84, 124 or 164, which are 40 px apart, unlike the 36 px lane spacing used
      // on arrival.
      if (posy <= 44) {
        posy = 44;
      }
      else if (posy > 44 && posy <= 84) {
        posy = 84;
      }
      else if (posy > 84 && posy <= 124) {
        posy = 124;
      }
      else if (posy > 124) {
        posy = 164;
      }
      snap = false;
    }

    setPosition(posx, posy);

    // All operations completed safely.
    return 0;

  }

}
