import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stands between the phone and the game: shows the portal menu, asks the licence server (the
 * descriptor's License-URL) and starts the game through WRAPPER.initialize() only when that very
 * answer grants a licence. Every licence answer is handed to a ProfileSaver.
 */
public final class LicenseChecker
    implements ResponseListener {

  /**
   * Prefix the Browser compares URLs with: every URL starting with it is a licence request.
   */
  final String licenceUrl;

  private final MIDlet midlet;

  private final Browser browser;

  private String appId;

  private WRAPPER wrapper;

  // The request that is running, or null.
  private ChainedTask request;

  // The status and body of the licence answer being received.
  private String status;

  private String answer;

  public LicenseChecker(MIDlet midlet) {
    this.midlet = midlet;
    licenceUrl = midlet.getAppProperty("License-URL");
    browser = new Browser(this, midlet);
  }

  public final void setAppId(String appId) {
    this.appId = appId;
  }

  public final void setMidlet(WRAPPER wrapper) {
    this.wrapper = wrapper;
  }

  public final void onStart() {
    Display.getDisplay(midlet).setCurrent(new MenuCanvas(browser, new MenuItem[] {
        new MenuItem("Start", "cmd:start"),
        new MenuItem("Login", "cmd:login"),
        new MenuItem("Help", "cmd:help"),
        new MenuItem("Community", "cmd:community"),
        new MenuItem("Exit", "cmd:exit")}));
  }

  public final void onExit() {
    wrapper.exitApp();
  }

  /**
   * Asks the licence server about this app id, with the stored profile's user and password.
   */
  final void check() {
    // appId must be set first, because encoding a null value throws.
    StringBuffer p = new StringBuffer();
    Browser.appendParam(p, "app", appId);
    // Fields 0 and 1 are records 2 and 3, the user and password.
    String[] profile = ProfileStore.read();
    if (profile != null) {
      Browser.appendParam(p, "user", profile[0]);
      Browser.appendParam(p, "password", profile[1]);
    }
    browser.postForm(licenceUrl, p.toString());
  }

  /**
   * Runs the task on its own thread unless a request is already running.
   */
  final void run(ChainedTask task) {
    // One request at a time: a second one is dropped, not queued, until endRequest clears the
    // field.
    if (request != null) {
      return;
    }
    request = task;
    task.setCallback(new ChainedCallback(this, null));
    new Thread(task).start();
  }

  public final void finishRequest() {
    // The waiting page stays until the answer's page or an error replaces it.
    browser.deleteAll();
    browser.append("Please wait.");
    Display.getDisplay(midlet).setCurrent(browser);
  }

  public final void endRequest() {
    request = null;
  }

  public final void handleError(Exception e) {
    browser.show("Error", e.getMessage() == null ? e.toString() : e.getMessage());
  }

  public final void begin() {
    // Cleared so that an earlier answer's status can never grant this one.
    status = null;
  }

  public final void receive(Hashtable headers, String contentType, long length,
                            InputStream stream) throws IOException {
    byte[] data = Browser.readAll(stream);
    // fetch stores header names in lower case.
    status = (String) headers.get("status");
    answer = new String(data, "UTF-8");
    // Every answer is handed over, whatever its status, before end decides.
    new ProfileSaver(ProfileStore.NAME, licenceUrl, (String) headers.get("user"),
                     (String) headers.get("password"), status,
                     (String) headers.get("score"), (String) headers.get("extra"),
                     data).start();
  }

  /**
   * Only a status other than "0" in this answer grants the licence.
   */
  public final void end() {
    // A missing status header counts as not licensed, and the answer body is shown.
    if (status != null && !"0".equals(status)) {
      wrapper.initialize();
    }
    else {
      browser.show("Not licensed", answer);
    }
  }
}
