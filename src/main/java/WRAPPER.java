/*
 * MIDlet subclass that routes start and exit through a LicenseChecker. The first startApp runs the
 * checker's start step. startOrExit runs its exit step for WRAPPER instances and destroys any
 * other MIDlet directly. The static licensed flag gates later startApp calls, which reach
 * MainMidlet.startApp only while it is false.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WRAPPER
  extends MainMidlet
{
  private boolean initialized;
  private static boolean licensed;
  
  public WRAPPER() {}
  
  public static void startOrExit(MIDlet midlet)
  {
    if ((midlet instanceof WRAPPER))
    {
      // Set before the checker runs; exitApp clears it when destroying.
      licensed = true;
      
      String appCode = "YOUR_APP_ID";
      LicenseChecker licenseChecker = new LicenseChecker(midlet);
      licenseChecker.setAppId(appCode);
      licenseChecker.setMidlet((WRAPPER)midlet);
      licenseChecker.onExit();
    }
    else
    {
      midlet.notifyDestroyed();
    }
  }
  
  public final void exitApp()
  {
    licensed = false;
    super.notifyDestroyed();
  }
  
  public void startApp()
  {
    // On later calls the game starts only while licensed is false, the state that initialize and
    // exitApp leave.
    if (this.initialized)
    {
      if (!licensed) {
        try
        {
          super.startApp();
        }
        catch (Exception localException) {}
      } else {
        return;
      }
    } else {
      licensed = true;
      this.initialized = true;
      
      String appCode = "YOUR_APP_ID";
      LicenseChecker licenseChecker = new LicenseChecker(this);
      licenseChecker.setAppId(appCode);
      licenseChecker.setMidlet(this);
      licenseChecker.onStart();
    }
  }
  
  public final void initialize()
  {
    // Clearing licensed lets the startApp call below reach MainMidlet.startApp once initialized is
    // set; commands, display and splash are built first because that method uses splash and
    // display.
    licensed = false;
    try
    {
      super.loginCommand = new Command("Login", Command.HELP, 1);
      super.cancelCommand = new Command("Cancel", Command.BACK, 1);
      super.display = Display.getDisplay(this);
      super.splash = new SplashScreen(this);
    }
    catch (Exception localException)
    {
      throw new Error(localException.toString());
    }
    try
    {
      startApp();
    }
    catch (Exception e)
    {
      throw new Error(e.getMessage());
    }
  }
}
