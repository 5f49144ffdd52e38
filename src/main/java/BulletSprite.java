import javax.microedition.lcdui.Image;

public final class BulletSprite extends Sprite {

  // Shared by all bullets.
  private static Image[] bulletFrames;
  /**
   * limitY bounds the vertical position while the round runs. limitX bounds the horizontal
   * position after the round is over.
   */
  private static int limitY = 0;
  private static int limitX = 0;

  public BulletSprite(){

  }
  
  public BulletSprite(int f, int v, int p, int spawnX, int spawnY){
    super(0, 1, 5, 4, 176, 208, 0, 0, 20, 10);
    setFrames(bulletFrames);
  }
  
  public static void loadImages(){
    byte[] palette = ResourceLoader.readResource("/Uni.p");
    byte[] sheet = ResourceLoader.readResource("/Weapon.d");

    bulletFrames = new Image[5];
    for(int i = 0; i < 4; i++)
      if(bulletFrames[i] == null)
	bulletFrames[i] = ResourceLoader.loadImage(13,10,256,sheet,palette,0,i,0,0);
    if(bulletFrames[4] == null) {
      bulletFrames[4] = ResourceLoader.loadImage(19,15,256,
				    ResourceLoader.readResource("/Break.d"),
				    ResourceLoader.readResource("/Uni.p"),
				    0,0,0,0);	
    }    
  }

  public static void setLimitY(int y){
    limitY = y;
  }

  public static void setLimitX(int x){
    // The argument is ignored; the limit is always 170.
    limitX = 170;
  }

  /**
   * When frameDelay is positive, frameTicks counts down ticks between frame steps. frameIndex
   * wraps within 0 to frameCount-1 in either direction.
   */
  public final int update(){
    if(this.frameDelay > 0) {
      this.frameTicks--;

      if(frameTicks <= 0){
	frameTicks = frameDelay;
	frameIndex += frameStep;

	if(frameIndex >= frameCount) {
	  frameIndex = 0;
	} else if(frameIndex < 0) {
	  frameIndex = frameCount - 1;
	}
      }

    }
    
    int newX = (x + (velocityX));
    // Velocity rises by two each tick: once before it is added and once after. Starting from 0,
    // the fall goes 1, 3, 5.
    int newY = (y + (++velocityY));
    // falls faster each tick
    velocityY++;

    if(BeerBarGame.roundOver){
      if(newX >= limitX) {
	setVelocity(0, 0);
	finished = true;
	setPosition(0,0);
      } else {
	finished = false;
      }
    } else {
      if(newY >= limitY) {
	setVelocity(0, 0);
	finished = true;
	setPosition(0,0);
      } else {
	finished = false;
      }
    }

    // This runs even after a finish, so the (0,0) reset above is overwritten by the new position.
    setPosition(newX, newY);
    
    return 0;
  }

}
