/*
 * Saves a profile to a record store on its own thread. run opens the named store, creating it if
 * needed, writes the six string fields and then the byte data, and closes the store in finally. A
 * status of "0" skips saving entirely. Any exception is kept for getError instead of being thrown.
 */
import javax.microedition.rms.RecordStore;

final class ProfileSaver
    extends Thread {

  private String storeName;

  private String url;

  String user;

  String password;

  String status;

  String score;

  String extra;

  byte[] data;

  /**
   * Stays null when saving succeeds or is skipped.
   */
  private Exception error;

  public ProfileSaver(String storeName, String url, String user,
                      String password, String status, String score,
                      String extra, byte[] data) {
    this.storeName = storeName;
    this.url = url;
    this.user = user;
    this.password = password;
    this.status = status;
    this.score = score;
    this.extra = extra;
    this.data = data;
  }

  public final void run() {
    if("0".equals(status)) {
      return;
    }
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(storeName, true);
      Thread.yield();
      // Records 1 to 7 hold the profile fields in order.
      ProfileStore.write(rs, 1, url);
      ProfileStore.write(rs, 2, user);
      ProfileStore.write(rs, 3, password);
      ProfileStore.write(rs, 4, status);
      ProfileStore.write(rs, 5, score);
      ProfileStore.write(rs, 6, extra);

      Thread.yield();
      ProfileStore.write(rs, 7, data);
      // Drops the reference once written so the byte array isn't kept alive.
      data = null;
    }
    catch (Exception e) {
      error = e;
    }
    finally {
      Browser.closeStore(rs);
    }
  }

  public final Exception getError() {
    return error;
  }
}
