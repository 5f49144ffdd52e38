import javax.microedition.lcdui.Image;

public class Sprite
{
  public int x;
  public int y;
  public int velocityX;
  public int velocityY;
  public int spawnX;
  public int spawnY;
  public int width;
  public int height;
  private int hitHeight;
  public int moveStep;
  public int maxSpeed;
  public int jumpSpeed;
  public int hitDelay;
  public boolean finished = false;
  public Image[] frames;
  
  public Sprite()
  {
  }
  
  public Sprite(int spawnX, int depth, int width, int spawnY, int x, int y, int velStep, int velSpeed, int hitDelay, int hitHeight)
  {
    this.finished = false;
    
    this.x = x;
    this.y = y;
    
    this.velocityX = 0;
    this.velocityY = 0;
    
    this.spawnX = spawnX;
    this.spawnY = spawnY;
    
    this.moveStep = 1;
    this.maxSpeed = (this.jumpSpeed = 5);
    this.hitDelay = 20;
    
    this.hitHeight = hitHeight;
  }
  
  /**
   * Width and height come from the first image only, so frames must be non-empty with a non-null
   * first entry.
   */
  public final void setFrames(Image[] frames)
  {
    this.frames = frames;
    this.width = frames[0].getWidth();
    this.height = frames[0].getHeight();
  }
  
  public int update()
  {
    return 0;
  }
  
  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public final void setVelocity(int x, int y)
  {
    this.velocityX = x;
    this.velocityY = y;
  }
  
  public final boolean collidesWith(Sprite o)
  {
    // A sprite never collides with itself.
    if (o != this)
    {
      int otherX = o.x;
      int otherY = o.y;
      int otherWidth = o.width;
      int otherHeight = o.hitHeight;
      // Bounding-box overlap using the hit height rather than the image height
      return (otherX < this.x + this.width) && (this.x < otherX + otherWidth) && (otherY < this.y + this.hitHeight) && (this.y < otherY + otherHeight);
    }
    return false;
  }
}
