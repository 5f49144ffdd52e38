import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMidlet
  extends MIDlet
  implements CommandListener
{
  public Display display;
  public BeerBarGame gameScreen;
  public SplashScreen gameLoop;
  public Command loginCommand;
  public Command cancelCommand;
  
  public void startApp()
  {
    // Each start creates a fresh thread for the splash loop, so the splash runs independently of
    // the display thread that shows it.
    this.gameLoop.thread = new Thread(this.gameLoop);
    this.gameLoop.thread.start();
    this.display.setCurrent(this.gameLoop);
  }
  
  public void pauseApp() 
  {
      
  }
  
  public void destroyApp(boolean unconditional)
  {
    try
    {
      this.gameScreen.timer.cancel();
      // A negative life count ends the game, so the saved day goes back to 1 and the next launch
      // starts from the first day.
      if (BeerBarGame.lives < 0) {
        BeerBarGame.day = 1;
      }
      BeerBarGame.scores.save(BeerBarGame.score, BeerBarGame.bestScore, BeerBarGame.lastScore, BeerBarGame.lives, BeerBarGame.day, 
        BeerBarGame.scores.storedValue, BeerBarGame.scores.url2, BeerBarGame.scores.subId);
    }
    catch (Exception e) {}
    // Failures while cancelling the timer or saving are swallowed so shutdown always reaches
    // startOrExit.
    System.gc();
    
    WRAPPER.startOrExit(this);
  }
  
  public void commandAction(Command c, Displayable s)
  {
    if (c == this.cancelCommand)
    {
      this.display.setCurrent(this.gameScreen);
      return;
    }
    if (c == this.loginCommand)
    {
      BeerBarGame.scores.subId = ((TextField)null).getString();
      if (this.gameScreen.requestMode == 2) {
        BeerBarGame.scores.gameId = ((TextField)null).getString();
      }
      this.gameScreen.changeScreen(33);
      this.display.setCurrent(this.gameScreen);
    }
  }
}
