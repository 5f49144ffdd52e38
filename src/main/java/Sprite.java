/*
 * Base sprite holding position, velocity, animation counters and a frame array, with a box overlap
 * test that uses a separate hit height for the vertical extent; subclasses override update.
 */
import javax.microedition.lcdui.Image;

public class Sprite
{
  public int x;
  public int y;
  public int velocityX;
  public int velocityY;
  public int frameIndex;
  public int frameCount;
  public int width;
  public int height;
  private int hitHeight;
  public int frameStep;
  public int frameDelay;
  public int frameTicks;
  public int depth;
  public boolean finished = false;
  public Image[] frames;
  
  public Sprite()
  {
  }
  
  public Sprite(int frameIndex, int frameStep, int frameDelay, int frameCount, int x, int y, int velocityX, int velocityY, int depth, int hitHeight)
  {
    this.finished = false;
    
    this.x = x;
    this.y = y;
    
    // Velocity, frame step, frame delay and depth start at fixed values here; callers set motion
    // afterwards with setVelocity.
    this.velocityX = 0;
    this.velocityY = 0;
    
    this.frameIndex = frameIndex;
    this.frameCount = frameCount;
    
    this.frameStep = 1;
    this.frameDelay = this.frameTicks = 5;
    this.depth = 20;
    
    this.hitHeight = hitHeight;
  }
  
  public final void setFrames(Image[] frames)
  {
    this.frames = frames;
    // Width and height come from the first frame, so the array needs a non-null element 0.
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
    // The comparisons are strict, so boxes that only touch do not collide: a 20-wide sprite at x 0
    // and another at x 20 fail 20 < 0 + 20.
    if (o != this)
    {
      // Bounding-box overlap using the hit height rather than the image height
      return (o.x < this.x + this.width) && (this.x < o.x + o.width) && (o.y < this.y + this.hitHeight) && (this.y < o.y + o.hitHeight);
    }
    return false;
  }
}
