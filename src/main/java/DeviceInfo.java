import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's saved progress: one record in a RecordStore on the phone. With nothing saved the
 * values are day 1, 3 lives, scores 0 and an empty userId and phone.
 */
public final class DeviceInfo {
  /**
   * Static: the program has one copy of the progress, shared by every instance.
   */
  public static int score,bestScore,lastScore,lives=3,day=1,ranked;
  public static String userId="",phone="";
  // held in memory only; the login form sets it
  public static String password="";
  // sent with an upload as vc
  public static String versionCode;

  public DeviceInfo(String gid,String uid) {
    // Shared as well: the last instance built sets versionCode for everyone.
    versionCode=uid;
  }

  /**
   * Reads the saved values, or the values of a new player when nothing is saved.
   */
  public static void load() {
    // Reset before reading, so a missing record gives a new player's values. A record cut short
    // keeps the fields read before its end.
    score=bestScore=lastScore=ranked=0;
    lives=3;
    day=1;
    userId=phone="";
    try {
      // Not created here: a missing store throws and the values above stay.
      RecordStore store=RecordStore.openRecordStore("DeviceInfo",false);
      // Only record 1 is used.
      byte record[]=store.getRecord(1);
      store.closeRecordStore();
      DataInputStream in=new DataInputStream(new ByteArrayInputStream(record));
      score=in.readInt();
      bestScore=in.readInt();
      lastScore=in.readInt();
      lives=in.readInt();
      day=in.readInt();
      ranked=in.readInt();
      userId=in.readUTF();
      phone=in.readUTF();
    }catch(Exception e){}
  }

  public static String loadUserId() {
    // Rereads the store every time, overwriting whatever is in memory.
    load();
    return userId;
  }

  public static String loadPhone() {
    load();
    return phone;
  }

  /**
   * The saved userId; throws when there is none.
   */
  public static String getSubscriberId() throws Exception {
    if(loadUserId().length()==0)throw new Exception("No subscriber id");
    return userId;
  }

  public void save(int score,int bestScore,int lastScore,int lives,int day,int ranked,String userId,String phone) {
    // Memory changes first, so the values stay even when the write below fails.
    DeviceInfo.score=score;
    DeviceInfo.bestScore=bestScore;
    DeviceInfo.lastScore=lastScore;
    DeviceInfo.lives=lives;
    DeviceInfo.day=day;
    DeviceInfo.ranked=ranked;
    DeviceInfo.userId=userId;
    DeviceInfo.phone=phone;
    try {
      ByteArrayOutputStream bytes=new ByteArrayOutputStream();
      DataOutputStream out=new DataOutputStream(bytes);
      // The write order must match load's reads exactly.
      out.writeInt(score);
      out.writeInt(bestScore);
      out.writeInt(lastScore);
      out.writeInt(lives);
      out.writeInt(day);
      out.writeInt(ranked);
      out.writeUTF(userId);
      out.writeUTF(phone);
      byte record[]=bytes.toByteArray();
      RecordStore store=RecordStore.openRecordStore("DeviceInfo",true);
      // The first save adds record 1, and later saves overwrite it.
      if(store.getNumRecords()==0)store.addRecord(record,0,record.length);
      else store.setRecord(1,record,0,record.length);
      store.closeRecordStore();
    }catch(Exception e){}
  }
}
