import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The profile record store. Records 1 to 7 hold, in order, the licence URL, user, password, status,
 * score, extra and the licence answer's data (ProfileSaver writes them).
 */
final class ProfileStore {

  static final String NAME = "profile";

  static void write(RecordStore rs, int record, String value) throws
      RecordStoreException, java.io.UnsupportedEncodingException {
    write(rs, record, value.getBytes("UTF-8"));
  }

  /**
   * Sets the record when it exists, and otherwise adds it.
   */
  static void write(RecordStore rs, int record, byte[] data) throws
      RecordStoreException {
    // Adds take the next record id, so records must be written in order 1, 2, 3… for the ids to
    // match their numbers.
    if (rs.getNumRecords() >= record) {
      rs.setRecord(record, data, 0, data.length);
    }
    else {
      rs.addRecord(data, 0, data.length);
    }
  }

  /**
   * The stored user, password and status, or null when nothing is stored.
   */
  static String[] read() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(NAME, false);
      // Status is record 4, so all four records must exist.
      if (rs.getNumRecords() < 4) {
        return null;
      }
      return new String[] {
          new String(rs.getRecord(2), "UTF-8"),
          new String(rs.getRecord(3), "UTF-8"),
          new String(rs.getRecord(4), "UTF-8")};
    }
    catch (Exception e) {
      return null;
    }
    finally {
      // rs is null when the store is missing. closeStore swallows the exception that follows.
      Browser.closeStore(rs);
    }
  }
}
