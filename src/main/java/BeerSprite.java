/*
 * A beer sprite whose four frames live in one shared static array that loadFrames fills. Each
 * update moves it by its velocity. On reaching a fixed x band it drops and takes a life through
 * BeerBarGame's shared state.
 */
import javax.microedition.lcdui.Image;

public final class BeerSprite
  extends Sprite
{
  private static Image[] beerFrames;
  
  public BeerSprite() {}
  
  public BeerSprite(int x, int y, int speedX, int speedY, int kind)
  {
    super(0, 1, 5, 0, 0, 0, 0, 0, 20, 17);
    
    // loadFrames must have run first, because setFrames reads the width and height of
    // beerFrames[0].
    setFrames(beerFrames);
  }
  
  public static void loadFrames()
  {
    byte[] uniData = ResourceLoader.readResource("/Uni.p");
    byte[] beerData = ResourceLoader.readResource("/Beer.d");
    beerFrames = new Image[4];
    int i = 0;
    for (i = 0; i < 3; i++) {
      if (beerFrames[i] == null) {
        beerFrames[i] = ResourceLoader.loadImage(24, 17, 256, beerData, uniData, 0, 0, i, 0);
      }
    }
    if (beerFrames[3] == null) {
      beerFrames[3] = ResourceLoader.loadImage(24, 17, 256, beerData, uniData, 0, 4, 0, 0);
    }
  }
  
  public final int update()
  {
    int x = this.x;
    int y = this.y;
    x += this.velocityX;
    y += this.velocityY;
    // A beer entering x 140 to 145 stops, jumps to x 147 and 20 pixels lower, costs a life and
    // shows dropped for 10 ticks.
    if ((x > 139) && (x < 146))
    {
      setVelocity(0, 0);
      x = 147;
      y += 20;
      BeerBarGame.lives -= 1;
      BeerBarGame.dropTicks = 10;
      this.frameIndex = 2;
      BeerBarGame.sound.play(2, 255, 1, 1);
    }
    else if ((BeerBarGame.dropTicks == 0) && (x > 146))
    {
      // After a drop the beer rests at x 147, which is past 146, so once dropTicks is 0 it is
      // marked finished and moved off screen to x -20.
      this.finished = true;
      x = -20;
    }
    setPosition(x, y);
    
    return 0;
  }
}
