import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of <tt>Sprite</tt>s kept in order of their depth.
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
          // Any sprite that fails to draw is skipped silently.
          g.drawImage(s.frames[s.frameIndex], s.x, s.y, Graphics.LEFT | Graphics.TOP);
        }
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Inserts a sprite into the <tt>ActorList</tt> in depth order.
   * @param s - the <tt>Sprite</tt> to insert
   * @return the position of the <tt>Sprite</tt> in the<tt>ActorList</tt>
   */
  public final int insertSorted(Sprite s) {

    // Binary search on the depth
    int nDepth = s.depth;
    int nTop = 0;
    int nBot = this.size();

    int nMid = 0;
    // Starts greater than the new depth, so an empty list inserts at 0.
    int midDepth = nDepth + 1;

    while (nBot > nTop) {
      nMid = (nTop + nBot) / 2;

      midDepth = ( (Sprite) this.elementAt(nMid)).depth;

      if (nDepth < midDepth) {
        nBot = nMid;
      }
      else {
        nTop = nMid + 1;
      }

      // On an equal depth the search stops early, and the increment below places the new sprite
      // right after that match.
      if (nDepth == midDepth) {
        break;
      }
    }

    // After a miss the sprite lands after a smaller last probe, for example inserting 5 into [3,7]
    // probes 7 and then 3, so it goes at 1.
    if (nDepth >= midDepth) {
      nMid++;
    }

    this.insertElementAt(s, nMid);

    // Return the position
    return nMid;

  }

}
