/*
 * Shows a logo centred on a white full-screen canvas; run() builds the BeerBarGame, stores it on
 * the midlet, switches to screen 11 and requests garbage collection.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen 
  extends FullCanvas
  implements Runnable 
{  
    private Image logoImage;
    public Thread thread;
    private MainMidlet midlet;

  public SplashScreen( MainMidlet midlet )
  {
        this.midlet = midlet;
    try {
      logoImage = Image.createImage("/CompanyLogo.i");
    } 
    catch (Exception e)
    {
      // A failed load is only printed, and logoImage stays null.
      System.out.println("logo image not found\n" + e);
    }
  }
  
  public final void paint( Graphics g )
  {
    // clear screen to white
    g.setColor( 255, 255, 255 );
    g.fillRect( 0, 0, getWidth(), getHeight() );
    // Anchoring the bottom at half the height plus half the image height puts the image's centre
    // at the screen's centre.
    g.drawImage(logoImage, getWidth() / 2, 
		(getHeight() / 2) + (logoImage.getHeight() / 2),
		Graphics.BOTTOM | Graphics.HCENTER);
  }
  
  public final void run()
  {
    midlet.game = new BeerBarGame(midlet);
    midlet.game.changeScreen(11);
    System.gc();
  }
}
