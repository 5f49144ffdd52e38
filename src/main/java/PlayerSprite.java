/*
 * Moves the player sprite between four lanes whose tops are at y 28 + lane*36, driven by flags
 * that other code sets (jumpPressed, landed, hitFlag, shotPending). Each tick it animates paired
 * frames, settles the sprite when it reaches the current BeerBarGame.lane, and signals the end of
 * the day once it falls past y 220. It reads and writes shared BeerBarGame statics, and its frames
 * come from the static array that loadImages fills before construction.
 */
import javax.microedition.lcdui.Image;

// The player's sprite. Moves between the lanes, animates, and drops off the
// bottom of the screen when the day ends.

public final class PlayerSprite extends Sprite {

  private static Image[] playerFrames;
  public boolean jumping = false;
  public boolean landed = false;
  public boolean jumpPressed = false;
  public boolean hitFlag = false;
  public boolean shotPending = false;

  public PlayerSprite(){

  }

  public PlayerSprite(int f, int v, int p, int spawnX, int spawnY){
    super(4, 1, 5, 4, 146, 104, 0, 0, 20, 24);
    setFrames(playerFrames);
  }
  
  public static void loadImages(){
    byte[] palette = ResourceLoader.readResource("/Uni.p");
    byte[] sheet = ResourceLoader.readResource("/Bety.d");

    playerFrames = new Image[10];
    for(int i = 0; i < 10; i++)
      if(playerFrames[i] == null)
	playerFrames[i] = ResourceLoader.loadImage(33,50,256,sheet,palette,0,0,i,0);
  }

    public final int update(){
	int oldVY = velocityY;
	int newX = (x + (velocityX));
	int newY = (y + (velocityY));
	
	// Frame indices run in pairs, and each tick flips to the partner frame to animate. Frames 5 to
	// 7 fall back to 4 once poseTicks reaches zero.
	if(frameIndex == 0)
	    frameIndex = 1;
	else if(frameIndex == 1)
	    frameIndex = 0;
	else if(frameIndex == 2)
	    frameIndex = 3;
	else if(frameIndex == 3)
	    frameIndex = 2;
	else if(frameIndex == 8)
	    frameIndex = 9;
	else if(frameIndex == 9)
	    frameIndex = 8;
	else if(frameIndex == 6 || frameIndex == 7 || frameIndex == 5)
	    if(BeerBarGame.poseTicks == 0)
		frameIndex = 4;
	
	// bonusPending is cleared on any tick the sprite lies fully between y 0 and 208.
	if((newY > 0) && ((newY + height) < 208))
	    BeerBarGame.bonusPending = false;
	
	if(jumping)
	    if(!BeerBarGame.fired)
		if(BeerBarGame.frame > 36){
		    // The target lane top: lane 2 gives 28 + 72 = 100.
		    int dest = (28 + ((BeerBarGame.lane) * 36));
		    
		    if(((BeerBarGame.lane) == 0) && 
		       (newY <= dest)){
			newY = dest;
			frameIndex = 4;
			setVelocity(0, 0);
			jumping = false;
		    } else if((((BeerBarGame.lane) == 1) || ((BeerBarGame.lane) == 2)) && 
			      ((((oldVY <= 0) && (newY <= dest)) || 
				((oldVY >= 0) && (newY >= dest)))))
			{
			    newY = dest;
			    frameIndex = 4;
			    setVelocity(0, 0);
			    jumping = false;
			} else if(((BeerBarGame.lane) == 3) && (newY >= dest)){
			    newY = dest;
			    frameIndex = 4;
			    setVelocity(0, 0);
			    jumping = false;
			}
		}
	
	if(landed){
	    if(frameIndex == 4 || frameIndex == 2 || frameIndex == 3){
		frameIndex = 0;
		// A landing drops the sprite at 4 pixels a tick, but only from frames 4, 2 or 3.
		setVelocity(0, 4);
	    }
	    landed = false;
	}
	
	// Checked after landed, so if both are set in one tick the upward -4 velocity wins.
	if(jumpPressed){
	    setVelocity(0, -4);
	    frameIndex = 2;
	    jumping = true;
	    jumpPressed = false;
	}
	
	if(newY > 220 && !BeerBarGame.fired){
	    setVelocity(0, 0);
	    // Past y 220 the sprite is held at 208 and dayEnding is raised, unless BeerBarGame.fired
	    // is set.
	    newY = (208);
	    BeerBarGame.dayEnding = true;
	}
		
	if(hitFlag){
	    this.frameIndex = (8);
	    hitFlag = false;
	}
	
	
	if(shotPending) {
	    // The shot requested by the boss is turned into splashShown on the next frame that is a
	    // multiple of 30.
	    if(BeerBarGame.frame % 30 == 0) {
		BeerBarGame.splashShown = true;

		shotPending = false;
	    }	}
	
	// As in BossSprite, velocities set above move the sprite only from the next tick.
	setPosition(newX, newY);

	return 0;
    }

}
