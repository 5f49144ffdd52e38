/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * The phone's sound device is not rebuilt: a Sound keeps its clip and gain, and tells its listener
 * when it starts and stops playing; nothing is heard. Only what the game calls.
 */
package com.nokia.mid.sound;

public class Sound {
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;

  private byte[] data;
  private int gain = 255;
  private boolean playing;
  private SoundListener listener;

  public Sound(byte[] data, int type) {
    init(data, type);
  }

  /**
   * Ignores type here, unlike Nokia's Sound, which rejects an unsupported type.
   */
  public void init(byte[] data, int type) {
    if (data == null) {
      throw new NullPointerException();
    }
    this.data = data;
  }

  public void setGain(int gain) {
    this.gain = Math.max(0, Math.min(255, gain));
  }

  public void play(int loops) {
    if (loops < 0) {
      throw new IllegalArgumentException();
    }
    playing = true;
    tell(SOUND_PLAYING);
  }

  public void stop() {
    if (playing) {
      playing = false;
      tell(SOUND_STOPPED);
    }
  }

  public void setSoundListener(SoundListener listener) {
    this.listener = listener;
  }

  private void tell(int event) {
    if (listener != null) {
      listener.soundStateChanged(this, event);
    }
  }
}
