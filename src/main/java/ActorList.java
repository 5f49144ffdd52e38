import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of <tt>Sprite</tt>s kept in order of their hit delay.
 */
public class ActorList
    extends Vector {

  /**
   * Creates a new <tt>ActorList</tt> with
   * an initial capacity of 20 sprites.
   */
  public ActorList() {
    // Starts with room for 20 sprites and grows by 5 at a time.
    super(20, 5);
  }

  /**
   * Draws the sprites in the <tt>ActorList</tt>
   * onto the specified <tt>Graphics</tt>.
   * @param g - the <tt>Graphics</tt> to draw onto
   */
  public final void draw(Graphics g) {
    for (int i = 0; i < this.size(); i++) {
      try {
        Sprite s = (Sprite) this.elementAt(i);

        // Don't draw sprites that aren't in use.
        if (!s.finished) {
          // The frame shown is frames[spawnX]. Any sprite that fails to draw is skipped silently.
          g.drawImage(s.frames[s.spawnX], s.x, s.y, Graphics.LEFT | Graphics.TOP);
        }
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Inserts a sprite into the <tt>ActorList</tt> in hit delay order.
   * @param s - the <tt>Sprite</tt> to insert
   * @return the position of the <tt>Sprite</tt> in the<tt>ActorList</tt>
   */
  public final int insertSorted(Sprite s) {

    // Binary search on the hitDelay
    int nHitDelay = s.hitDelay;
    int nTop = 0;
    int nBot = this.size();

    int nMid = 0;
    // Starts greater than the new delay, so an empty list inserts at 0.
    int mHD = nHitDelay + 1;

    while (nBot > nTop) {
      nMid = (nTop + nBot) / 2;

      mHD = ( (Sprite) this.elementAt(nMid)).hitDelay;

      if (nHitDelay < mHD) {
        nBot = nMid;
      }
      else {
        nTop = nMid + 1;
      }

      // On an equal delay the search stops early, and the increment below places the new sprite
      // right after that match.
      if (nHitDelay == mHD) {
        break;
      }
    }

    // After a miss the sprite lands after a smaller last probe, for example inserting 5 into [3,7]
    // probes 7 and then 3, so it goes at 1.
    if (nHitDelay >= mHD) {
      nMid++;
    }

    this.insertElementAt(s, nMid);

    // Return the position
    return nMid;

  }

}
