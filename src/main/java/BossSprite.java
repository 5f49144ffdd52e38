/*
 * Runs an opponent sprite through a per-tick cycle that does nothing until BeerBarGame.frame
 * passes 36. While idle it picks a random lane other than its last one, moves vertically toward
 * it, parks there and places a beer from BeerBarGame.beers, then on a frame that is a multiple of
 * 8 slides the beer right and goes idle again. Separately, setting trigger sends it sliding right
 * at the player's lane height; once it stops, it sets the player's shotPending on the next frame
 * that is a multiple of 20. Frames come from the shared static array, so loadImages must run
 * before construction.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class BossSprite extends Sprite {

    private static Image[] bossFrames;
    
    public boolean idle = true;
    public boolean charging = false;
    public boolean launched = false;
    public boolean trigger = false;
    private boolean sliding = false;
    private boolean shooting = false;
    private int beerIndex = 0;
    /**
     * Starts at -1 so the first random pick may be any of the four lanes.
     */
    public int targetLane = -1;
    /**
     * Recomputed every tick from the player's y and used only when trigger fires.
     */
    private int zone;

    public BossSprite(){
	
    }
    
    public BossSprite(int f, int v, int p, int spawnX, int spawnY){
	super(0, 1, 5, 4, 15, 104, 0, 0, 20, 43);
	setFrames(bossFrames);
    }
    
    public static void loadImages(){
	byte[] palette = ResourceLoader.readResource("/Uni.p");
	byte[] sheet = ResourceLoader.readResource("/Boss.d");
        
	// Builds ten 23x43 frames from one sheet and palette, one per index i.
	bossFrames = new Image[10];
	for(int i = 0; i < 10; i++)
	    if(bossFrames[i] == null)
		bossFrames[i] = ResourceLoader.loadImage(23,43,256,sheet,palette,0,0,i,0);
    }
    
    public final int update(){
	Random rnd = new Random();
	
	int oldX = x;
	int oldY = y;
	// oldVX is passed back unchanged when the lane pick sets only the vertical speed.
	int oldVX = velocityX;
	int oldVY = velocityY;
	int newX, newY;
	
	if(BeerBarGame.frame > 36){
	    // Frames 0/1, 2/3, 4/5 and 8/9 swap with their partner each tick to animate; frames 6 and
	    // 7 are held.
	    if(frameIndex == 0)
		frameIndex = 1;
	    else if(frameIndex == 1)
		frameIndex = 0;
	    else if(frameIndex == 2)
		frameIndex = 3;
	    else if(frameIndex == 3)
		frameIndex = 2;
	    else if(frameIndex == 4)
		frameIndex = 5;
	    else if(frameIndex == 5)
		frameIndex = 4;
	    else if(frameIndex == 8)
		frameIndex = 9;
	    else if(frameIndex == 9)
		frameIndex = 8;
	    
	    // The position is advanced with the velocity from the start of the tick, so velocities set
	    // further down only take effect on the next tick.
	    newY = (oldY + (velocityY));
	    newX = (oldX + (velocityX));

	    if(BeerBarGame.roundOver){
		// At round end the sprite drops 5 pixels a tick until its next y passes 240, then stops.
		setVelocity(0, 5);
		if(newY > 240)
		    setVelocity(0, 0);
	    }

	    if(idle)
		if(!BeerBarGame.roundOver)
		    if(BeerBarGame.frame > 36)
			if(!BeerBarGame.bonusPending){
			    int tl;

			    do{
				// Math.abs of the remainder gives 0 to 3, and the loop redraws until the lane
				// differs; if the last lane was 2, only 0, 1 or 3 are accepted.
				tl = (Math.abs(rnd.nextInt() % 4));
			    }
			    while(tl == targetLane);

			    targetLane = tl;
			    if((targetLane == 0)||(targetLane == 1)||
			       (targetLane == 2)||(targetLane == 3)){
				// Head up or down toward the chosen lane
				if(newY >= (28 + (targetLane * 36))){
				    frameIndex = 2;
				    // Speed grows with the day by integer division: day 3 gives 2 + 1 = 3 pixels a
				    // tick.
				    oldVY = (-(2 + (BeerBarGame.day / 2)));
				}
				else if(newY < (28 + (targetLane * 36))){
				    frameIndex = 0;
				    oldVY = ((2 + (BeerBarGame.day / 2)));
				} else {
				    frameIndex = 0;
				    oldVY = 0;
				}

				setVelocity(oldVX, oldVY);
				charging = true;
				idle = false;
			    }
			}
	    
	    if(charging){
		// Beers are used in round-robin order over indices 0 to 9, so beers needs at least ten
		// entries.
		if(beerIndex > 9)
		    beerIndex = 0;

		// The boss stops 3 pixels above the player's lane line, at 25 + lane*36, and places a beer
		// at x 6, 17 pixels below that.
		if((targetLane == 0) && (newY <= 25)) {
		    newY = (25);
		    frameIndex = 7;
		    BeerBarGame.beers[beerIndex].frameIndex = 3;
		    BeerBarGame.beers[beerIndex].setPosition(6, 42 + (targetLane * 36));
		    BeerBarGame.beers[beerIndex].finished = false;
		    setVelocity(0, 0);
		    launched = true;
		    charging = false;
		}
		else if((targetLane == 1) &&
			(( (oldVY <= 0) && (newY <= 25 + (targetLane * 36))) ||
			 ( (oldVY >= 0) && (newY >= 25 + (targetLane * 36)))))
		    {
			// Middle lanes can be reached from either side, so the stop test uses the sign of
			// oldVY; the top lane can only be reached moving up and the bottom lane only moving
			// down.
			newY = (25 + (targetLane * 36));
			frameIndex = 7;
			BeerBarGame.beers[beerIndex].frameIndex = 3;
			BeerBarGame.beers[beerIndex].setPosition(6, 42 + (targetLane * 36));
			BeerBarGame.beers[beerIndex].finished = false;
			setVelocity(0, 0);
			launched = true;
			charging = false;
		    }
		else if((targetLane == 2) &&
			(( (oldVY <= 0) && (newY <= 25 + (targetLane * 36))) ||
			 ( (oldVY >= 0) && (newY >= 25 + (targetLane * 36)))))
		    {
			newY = (25 + (targetLane * 36));
			frameIndex = 7;
			BeerBarGame.beers[beerIndex].frameIndex = 3;
			BeerBarGame.beers[beerIndex].setPosition(6, 42 + (targetLane * 36));
			BeerBarGame.beers[beerIndex].finished = false;
			setVelocity(0, 0);
			launched = true;
			charging = false;
		    }
		else if((targetLane == 3) && (newY >= 25 + (targetLane * 36))){ 
		    newY = (25 + (targetLane * 36));
		    frameIndex = 7;
		    BeerBarGame.beers[beerIndex].frameIndex = 3;
		    BeerBarGame.beers[beerIndex].setPosition(6, 42 + (targetLane * 36));
		    BeerBarGame.beers[beerIndex].finished = false;
		    setVelocity(0, 0);
		    launched = true;
		    charging = false;
		}
	    }
	    
	    // A beer is slid only on frames that are a multiple of 8. It restarts at x 26 moving
	    // right at 2 per tick, and the boss goes idle to pick the next lane.
	    if(launched)
		if(BeerBarGame.frame % 8 == 0)
		    if((targetLane == 0)||(targetLane == 1)||
		       (targetLane == 2)||(targetLane == 3)){
			if(!BeerBarGame.roundOver)
			    this.frameIndex = (6);
			BeerBarGame.beers[beerIndex].setPosition(7 + (18) + (1), 
							     42 + ((targetLane) * 36));
			BeerBarGame.beers[beerIndex].frameIndex = 0;
			launched = false;
			idle = true;
			BeerBarGame.beers[beerIndex].setVelocity(2, 0);
			// beerIndex moves to the next slot and is wrapped back to 0 once it passes 9.
			beerIndex++;
		    }
	

	    // One band of 36 pixels a lane, so the lane tops 28, 64, 100 and 136 fall in zones 0 to 3.
	    if(BeerBarGame.player.y <= 53)
		zone = 0;
	    else if((BeerBarGame.player.y > 53) && (BeerBarGame.player.y <= 89))
		zone = 1;
	    else if((BeerBarGame.player.y > 89) && (BeerBarGame.player.y <= 125))
		zone = 2;
	    else if(BeerBarGame.player.y > 125)
		zone = 3;
	    
	    if(trigger){
		// Places the sprite by zone: a player at y 100 is in zone 2, giving y 40 + 72 = 112.
		newY = ((40) + (zone * 36));
		frameIndex = 4;
		setVelocity(4, 0);
		trigger = false;
		sliding = true;
	    }

	    // The slide stops when the right edge, newX plus width, reaches 145.
	    if(sliding)
		if((newX + width) >= 145){
		    setVelocity(0, 0);
		    frameIndex = 8;
		    sliding = false;
		    shooting = true;
		}
	    
	    if(shooting)
		if(BeerBarGame.frame % 20 == 0){
		    BeerBarGame.player.shotPending = true;
		    shooting = false;
		}
	    // Written last so the lane stops and the trigger placement above override the computed y.
	    setPosition(newX, newY);
	}
	
	return 0;
    }
    
}
