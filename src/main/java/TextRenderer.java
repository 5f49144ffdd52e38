/*
 * Draws strings on BeerBarGame.buffer from three bitmap font sheets, picked by type. drawText
 * first sums the per-character advances from charAdvance to place the string by its anchor. It
 * then draws each glyph by clipping to one cell and offsetting the whole sheet so that glyph's
 * cell lands under the clip. The sheets are loaded once, in the static initializer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
  private static Image smallFont;
  private static Image mediumFont;
  private static Image largeFont;
  /**
   * Cell sizes within each font sheet; the advance from charAdvance is usually narrower, so glyphs
   * sit closer together than one cell.
   */
  public static int smallCharWidth = 9;
  public static int smallCharHeight = 7;
  private static int mediumCharWidth = 13;
  private static int mediumCharHeight = 12;
  private static int largeCharWidth = 15;
  private static int largeCharHeight = 15;
  
  static
  {
    try
    {
      smallFont = Image.createImage("/SmallChars.i");
      mediumFont = Image.createImage("/MediumChars.i");
      largeFont = Image.createImage("/LargeChars.i");
    }
    catch (Exception e) {}
  }
  
  public static void drawText(String text, int x, int y, int type, int anchor)
  {
    // Anchor 2 moves the start one pixel left; any anchor other than 0 or 1 aligns right.
    if (anchor == 2) {
      x--;
    }
    int startX = x;
    int charOffset = 0;
    int endX = x;
    // This first pass only measures, so charOffset ends as the total advance of the string.
    for (int i = 0; i < text.length(); i++) {
      endX += charAdvance(text.charAt(i), type);
    }
    charOffset = endX - startX;
    // Anchor 0 keeps x as the left edge, 1 centres and the others right-align; for "AB" in type 3
    // the advances 12 and 11 give 23, so a centred string starts 11 pixels left of x after integer
    // halving.
    if (anchor == 0) {
      x = startX;
    } else if (anchor == 1) {
      x = startX - charOffset / 2;
    } else {
      x = startX - charOffset;
    }
    for (int i = 0; i < text.length(); i++)
    {
      char ch = text.charAt(i);
      // Glyph index in the font sheet, laid out in rows of 10
      int index;
      // Letters ignore case and share indices 0 to 25, digits 1 to 9 take 26 to 34 and 0 takes 35,
      // punctuation follows, and any unlisted character uses 50.
      if ((ch >= 'A') && (ch <= 'Z')) {
        index = ch - 'A';
      } else if ((ch >= 'a') && (ch <= 'z')) {
        index = ch - 'a';
      } else if ((ch >= '1') && (ch <= '9')) {
        index = 26 + (ch - '1');
      } else if (ch == '0') {
        index = 35;
      } else if (ch == ':') {
        index = 36;
      } else if (ch == '-') {
        index = 37;
      } else if (ch == '(') {
        index = 38;
      } else if (ch == ')') {
        index = 39;
      } else if (ch == '.') {
        index = 40;
      } else if (ch == '/') {
        index = 41;
      } else if (ch == '&') {
        index = 42;
      } else if ((ch == '"') || (ch == '\'')) {
        index = 43;
      } else if (ch == '@') {
        index = 44;
      } else if (ch == '!') {
        index = 45;
      } else if (ch == ',') {
        index = 46;
      } else if (ch == '?') {
        index = 47;
      } else if (ch == '*') {
        index = 48;
      } else if (ch == '#') {
        index = 49;
      } else {
        index = 50;
      }
      int letterOffset = charAdvance(text.charAt(i), type);
      // The index splits into row index/10 and column index%10; for '0' (35) in the small font,
      // row 3 and column 5 shift the sheet 45 pixels left and 21 up, so that cell lands at x, y.
      int rowIndex = index / 10;
      // Type 1 uses the small sheet, 2 the medium, and every other type the large one.
      if (type == 1)
      {
        BeerBarGame.buffer.setClip(x, y, smallCharWidth, smallCharHeight);
        BeerBarGame.buffer.drawImage(smallFont, x - (index - rowIndex * 10) * smallCharWidth, y - smallCharHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
      }
      else if (type == 2)
      {
        BeerBarGame.buffer.setClip(x, y, mediumCharWidth, mediumCharHeight);
        BeerBarGame.buffer.drawImage(mediumFont, x - (index - rowIndex * 10) * mediumCharWidth, y - mediumCharHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        BeerBarGame.buffer.setClip(x, y, largeCharWidth, largeCharHeight);
        BeerBarGame.buffer.drawImage(largeFont, x - (index - rowIndex * 10) * largeCharWidth, y - largeCharHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
      }
      // The pen moves by the advance, not the cell width; a type outside 1 to 3 advances 0,
      // stacking every glyph at one x.
      x += letterOffset;
    }
    // The clip goes back to the full 176 by 208 buffer, so later drawing is not limited to the
    // last glyph cell.
    BeerBarGame.buffer.setClip(0, 0, 176, 208);
  }
  
  private static int charAdvance(char ch, int type)
  {
    // Pixel advance per character for a font type, found by testing groups of characters in order;
    // the first matching group wins, and unknown types give 0.
    if (type == 1)
    {
      // Small font: wide glyphs 7, narrow ones 4 or 3, W and hyphen 8, the rest 6.
      if ((ch == 'G') || (ch == 'g') || (ch == 'M') || (ch == 'm') || (ch == 'N') || (ch == 'n') || 
        (ch == '#') || (ch == 'O') || (ch == 'o') || (ch == 'Q') || (ch == 'q') || (ch == 'T') || (ch == 't') || 
        (ch == '*') || (ch == 'V') || (ch == 'v') || (ch == 'X') || (ch == 'x') || (ch == 'Y') || (ch == 'y') || 
        (ch == '&') || (ch == '4') || (ch == '5') || (ch == '6') || (ch == '7') || (ch == '8') || (ch == '9') || 
        (ch == '0')) {
        return 7;
      }
      if ((ch == '1') || (ch == '(') || (ch == ')') || (ch == '/')) {
        return 4;
      }
      if ((ch == 'I') || (ch == 'i') || (ch == '.') || (ch == '\'') || (ch == ',') || (ch == ':') || (ch == '!')) {
        return 3;
      }
      if ((ch == 'W') || (ch == 'w')) {
        return 8;
      }
      if (ch == '-') {
        return 8;
      }
      return 6;
    }
    if (type == 2)
    {
      // Medium font defaults to 9; '&' also appears in a later group but gets 10 here, since the
      // first match returns.
      if ((ch == 'A') || (ch == 'a') || (ch == 'H') || (ch == 'h') || (ch == 'K') || (ch == 'k') || (ch == 'R') || 
        (ch == 'r') || (ch == 'T') || (ch == 't') || (ch == '*') || (ch == '&')) {
        return 10;
      }
      if ((ch == 'J') || (ch == 'j') || (ch == 'C') || (ch == 'c') || (ch == 'S') || (ch == 's') || (ch == '/') || 
        (ch == 'Z') || (ch == 'z') || (ch == '2') || (ch == '4') || (ch == '5') || (ch == '6') || (ch == '7') || 
        (ch == '8') || (ch == '9') || (ch == '0')) {
        return 8;
      }
      if ((ch == 'N') || (ch == 'n') || (ch == '#')) {
        return 11;
      }
      if ((ch == ':') || (ch == '!') || (ch == ',') || (ch == '.') || (ch == '\'')) {
        return 4;
      }
      if ((ch == 'M') || (ch == 'm') || (ch == 'W') || (ch == 'w')) {
        return 13;
      }
      if ((ch == '3') || (ch == '(') || (ch == ')') || (ch == '?')) {
        return 7;
      }
      if ((ch == 'Y') || (ch == 'y') || (ch == '&')) {
        return 11;
      }
      if ((ch == 'I') || (ch == 'i') || (ch == '1')) {
        return 6;
      }
      if (ch == '-') {
        return 8;
      }
      return 9;
    }
    if (type == 3)
    {
      // Large font defaults to 11, and the widest group, M and W, gets 15.
      if ((ch == 'C') || (ch == 'c') || (ch == 'J') || (ch == 'j') || (ch == 'O') || (ch == 'o') || (ch == '@') || 
        (ch == 'S') || (ch == 's') || (ch == '4') || (ch == '5') || (ch == '*')) {
        return 10;
      }
      if ((ch == 'A') || (ch == 'a') || (ch == 'H') || (ch == 'h') || (ch == 'K') || (ch == 'k') || (ch == 'R') || 
        (ch == 'r') || (ch == 'T') || (ch == 't') || (ch == 'Y') || (ch == 'y')) {
        return 12;
      }
      if ((ch == '2') || (ch == '3') || (ch == '7') || (ch == '8') || (ch == '9') || (ch == '0') || (ch == 'Z') || 
        (ch == 'z')) {
        return 9;
      }
      if ((ch == 'M') || (ch == 'm') || (ch == 'W') || (ch == 'w')) {
        return 15;
      }
      if ((ch == 'I') || (ch == 'i') || (ch == '1') || (ch == '(') || (ch == ')')) {
        return 7;
      }
      if ((ch == 'N') || (ch == 'n') || (ch == '&')) {
        return 13;
      }
      if ((ch == '/') || (ch == '?')) {
        return 8;
      }
      if ((ch == ';') || (ch == '-') || (ch == '.') || (ch == '\'')) {
        return 4;
      }
      if ((ch == '!') || (ch == ',')) {
        return 5;
      }
      return 11;
    }
    return 0;
  }
}
