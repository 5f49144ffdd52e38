/*
 * Game MIDlet that starts on a splash screen and saves scores on exit before handing shutdown to
 * WRAPPER.startOrExit. It also shows a login form whose entries go into BeerBarGame.scores, then
 * switches the game to screen 33.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMidlet
  extends MIDlet
  implements CommandListener
{
  public Display display;
  public BeerBarGame game;
  public SplashScreen splash;
  public Command loginCommand;
  public Command cancelCommand;
  
  public void startApp()
  {
    this.splash.thread = new Thread(this.splash);
    this.splash.thread.start();
    this.display.setCurrent(this.splash);
  }
  
  public void pauseApp() 
  {
      
  }
  
  public void destroyApp(boolean unconditional)
  {
    try
    {
      this.game.timer.cancel();
      // A negative life count resets the saved day to 1 before the save below.
      if (BeerBarGame.lives < 0) {
        BeerBarGame.day = 1;
      }
      BeerBarGame.scores.save(BeerBarGame.score, BeerBarGame.bestScore, BeerBarGame.lastScore, BeerBarGame.lives, BeerBarGame.day, 
        BeerBarGame.scores.ranked, BeerBarGame.scores.userId, BeerBarGame.scores.phone);
    }
    catch (Exception e) {}
    // A failure while cancelling the timer or saving is ignored, so the shutdown call below still
    // runs.
    System.gc();
    
    WRAPPER.startOrExit(this);
  }
  
  public void showLogin()
  {
    Form form = new Form("Login");
    form.append(new TextField("Phone number", BeerBarGame.scores.phone, 20, TextField.PHONENUMBER));
    // The password field is added only in request mode 2, and commandAction reads form item 1
    // under the same test, so requestMode must not change while the form is shown.
    if (this.game.requestMode == 2) {
      form.append(new TextField("Password (SMS)", "", 20, TextField.PASSWORD));
    }
    form.addCommand(this.loginCommand);
    form.addCommand(this.cancelCommand);
    form.setCommandListener(this);
    this.display.setCurrent(form);
  }
  
  public void commandAction(Command c, Displayable s)
  {
    if (c == this.cancelCommand)
    {
      this.display.setCurrent(this.game);
      return;
    }
    if (c == this.loginCommand)
    {
      BeerBarGame.scores.phone = ((TextField)((Form)s).get(0)).getString();
      if (this.game.requestMode == 2) {
        BeerBarGame.scores.password = ((TextField)((Form)s).get(1)).getString();
      }
      this.game.changeScreen(33);
      this.display.setCurrent(this.game);
    }
  }
}
