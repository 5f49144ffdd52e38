/*
 * Plays the MIDI files listed in fileNames through MMAPI Players, one per file, with players and
 * volumeControls sharing the same index. The constructor loads and prefetches every player and
 * registers this object as their listener. playerUpdate turns playback off while the audio device
 * is unavailable and back on when it returns, and play checks those flags.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
    extends SoundPlayer
    implements PlayerListener {

  private Player[] players;

  private VolumeControl[] volumeControls;

  private boolean deviceReady;

  private String[] fileNames = {
      "Intro.mid"};

  public MidiPlayer() {
    loadSounds();
    enabled = true;
    deviceReady = true;

  }

  public final void loadSounds() {

    int len = fileNames.length;

    players = new Player[len];
    volumeControls = new VolumeControl[len];

    // A file that fails to load leaves a null slot, which later calls check for.
    for (int i = 0; i < len; i++) {
      try {
        InputStream is = getClass().getResourceAsStream(fileNames[i]);
        players[i] = Manager.createPlayer(is, "audio/midi");
        if (players[i] != null) {
          players[i].realize();
          players[i].prefetch();

          // A loop count of 1 plays the file once.
          players[i].setLoopCount(1);
        }
      }
      catch (Exception e) {}

      // Listen for events from this player
      if (players[i] != null) {
        players[i].addPlayerListener(this);
      }

      // Get player's volume control
      try {
        // For a null player this throws and is caught, leaving the volume control null.
        volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
      }
      catch (Exception e) {}
    }
  }

  /**
   * mode is not used, and only a player in the STARTED state is stopped.
   */
  public final void stop(int index, int mode) {
    if (players[index] != null) {
      if (players[index].getState() == Player.STARTED) {
        try {
          players[index].stop();
        }
        catch (Exception e) {}
      }
    }
  }

  /**
   * Starts the player at index only when no player is already STARTED, so at most one file sounds
   * at a time. The gain, loops and priority arguments are not used.
   */
  public final synchronized void play(int index, int gain, int loops,
                                      int priority) {
    try {
      players[index].setLoopCount(1);
      boolean playing = false;
      int len = fileNames.length;
      for (int i = 0; i < len; i++) {
        if (players[i] != null) {
          if (players[i].getState() == Player.STARTED) {
            playing = true;
            break;
          }
        }
      }
      // Playback needs no other player running, a loaded player, and both flags set by
      // playerUpdate.
      if ( (!playing) && players[index] != null && enabled && deviceReady) {

        try {
          if (players[index].getState() == Player.PREFETCHED ||
              players[index].getState() == Player.REALIZED) {
            players[index].start();
          }
        }
        catch (Exception e) {}
      }
    }
    catch (Exception e) {}
  }

  public void playerUpdate(Player player, String event, Object data) {

    if (event == PlayerListener.DEVICE_UNAVAILABLE) {
      enabled = false;
      deviceReady = false;
    }
    else if (event == PlayerListener.DEVICE_AVAILABLE) {
      enabled = true;
      deviceReady = true;
    }
  }

}
