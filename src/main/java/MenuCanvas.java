/*
 * Draws a full-screen menu from top to bottom: a title bar, an optional user line read from
 * ProfileStore, a logo, and then an image of all items with the selected row redrawn over it in
 * highlight colours. Colours and two flags come from application properties, each with a built-in
 * default. Key presses either move the selection or scroll by one row height, and fits decides
 * which. FIRE hands the selected item to the browser. The title and menu images are cached and
 * rebuilt only when they are missing or the canvas width changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas
    extends Canvas {

  private final MenuItem[] items;

  private final Image logo;

  private final Font font;

  private final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
                                              Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private final int fontHeight;

  private final int bgColor;

  private final int fontColor;

  private final int selectFontColor;

  private final int selectBgColor;

  private final int selectBorderColor;

  private final int titleBorderColor;

  private final int titleBgColor;

  private final int titleFontColor;

  private final boolean showUser;

  private final boolean centerLogo;

  private int selected;

  private int scrollY;

  private Image icon;

  private int iconSize;

  // Cache of the title image (title bar only)

  private Image titleImage;

  // Cache of the menu items image

  private Image menuImage;

  private final int itemHeight;

  private final Browser browser;

  /**
   * Returns null when the resource can't be created, so the logo or the icons are just left out of
   * the layout.
   */
  private static Image loadImage(String name) {
    try {
      return Image.createImage(name);
    }

    catch (Exception e) {
      return null;
    }
  }

  public MenuCanvas(Browser browser, MenuItem[] items) {
    super();

    setTitle(Strings.appTitle);

    setFullScreenMode(true);

    MIDlet midlet = browser.getMidlet();

    this.browser = browser;
    this.items = items;

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    fontHeight = font.getHeight();

    titleBgColor = Browser.parseIntOr(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);
    titleBorderColor = Browser.parseIntOr(midlet.getAppProperty("MenuTitleBorderColor"), 0x3B3B3B);
    titleFontColor = Browser.parseIntOr(midlet.getAppProperty("MenuTitleFontColor"), 0xFF9905);
    bgColor = Browser.parseIntOr(midlet.getAppProperty("MenuBackgroundColor"), 0x0);
    fontColor = Browser.parseIntOr(midlet.getAppProperty("MenuFontColor"), 0x499BD5);
    selectFontColor = Browser.parseIntOr(midlet.getAppProperty("MenuSelectFontColor"), 0x499BD5);
    selectBgColor = Browser.parseIntOr(midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0E283A);
    selectBorderColor = Browser.parseIntOr(midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);
    showUser = Browser.parseBool(midlet.getAppProperty("MenuShowUser"), true);
    centerLogo = Browser.parseBool(midlet.getAppProperty("MenuCenterLogo"), true);

    logo = loadImage("/hovr/hovr.png");
    icon = loadImage("/hovr/icon.png");
    if (icon != null) {
      iconSize = icon.getHeight();
    }

    // Each row is as tall as the taller of the font and the icon, plus 2 px above and below. For
    // example, a font height of 22 and a 16 px icon give 26. iconSize stays 0 when there is no
    // icon.
    itemHeight = ( (fontHeight > iconSize) ? fontHeight : iconSize) + 2 + 2;
  }

  /**
   * The icon image is a horizontal strip of square frames, each iconSize wide. Clipping to one
   * square and shifting the strip left by iconNum*iconSize shows only frame iconNum; with 16 px
   * frames, frame 2 is drawn at x-32. The old clip is restored afterwards so later drawing isn't
   * confined to the icon square.
   */
  private void drawIcon(Graphics g, int iconNum, int x, int y) {
    if (icon != null) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.setClip(x, y, iconSize, iconSize);
      g.drawImage(icon, x - iconNum * iconSize, y, Graphics.LEFT | Graphics.TOP);
      g.setClip(cx, cy, cw, ch);
    }
  }

  /**
   * Draws every item in the normal colours, with the border the same colour as the background. The
   * selection highlight is painted over this in paint, so moving the selection doesn't require a
   * rebuild.
   */
  private Image buildMenuImage() {
    int width = getWidth();

    if (menuImage == null || menuImage.getWidth() != width) {
      menuImage = Image.createImage(width, items.length * itemHeight);

      Graphics g = menuImage.getGraphics();
      g.setFont(font);

      for (int n = 0; n < items.length; ++n) {
        drawItem(items[n], g, width, n, 0, bgColor, bgColor, fontColor);
      }
    }

    return menuImage;
  }

  private void drawItem(MenuItem item, Graphics g, int width, int i, int y,
                        int bgColor, int borderColor, int fontColor) {
    // y is 0 when drawing into the cached image and posy when painting on screen, so the same row
    // offset serves both.
    y += itemHeight * i;

    g.setColor(bgColor);
    g.fillRect(0, y, width, itemHeight);
    g.setColor(borderColor);
    g.drawRect(0, y, width, itemHeight);

    // The icon frame is chosen from the action string, and unknown actions get frame 3. Frame 0 is
    // used only by the title bar.
    int iconNum = 0;
    String action = item.getAction();
    if ("cmd:start".equals(action)) {
      iconNum = 1;
    }
    else if ("cmd:login".equals(action)) {
      iconNum = 2;
    }
    else if ("cmd:exit".equals(action)) {
      iconNum = 6;
    }
    else if ("cmd:help".equals(action)) {
      iconNum = 4;
    }
    else if ("cmd:community".equals(action)) {
      iconNum = 5;
    }
    else {
      iconNum = 3;
    }
    // Centres the icon in the row: with itemHeight 26 and a 16 px icon, it sits 5 px down.
    drawIcon(g, iconNum, 5, y + (itemHeight - iconSize) / 2);

    g.setColor(fontColor);
    g.drawString(item.getLabel(), 5 + iconSize + 5, y +
                 (itemHeight - font.getHeight()) / 2,
                 Graphics.LEFT | Graphics.TOP);
  }

  private Image buildTitleImage() {
    if (getTitle() == null) {
      return null;
    }

    int width = getWidth();

    if (titleImage == null || titleImage.getWidth() != width) {
      // Adding 1 to both sides doesn't change the comparison, so the bar takes the taller of icon
      // and font and then 3 px of padding above and below.
      int height = (1 + iconSize + 1 > 1 + font.getHeight() + 1) ? iconSize :
          font.getHeight();
      height += 3 + 3;
      titleImage = Image.createImage(width, height);

      Graphics g = titleImage.getGraphics();

      g.setColor(titleBgColor);
      g.fillRect(0, 0, width, height);

      g.setColor(titleBorderColor);
      g.drawLine(0, height - 1, width, height - 1);

      drawIcon(g, 0, 4, 3);

      g.setFont(font);
      g.setColor(titleFontColor);
      g.drawString(getTitle(), 5 + iconSize + 3, (height - font.getHeight()) / 2,
                   Graphics.LEFT | Graphics.TOP);
    }

    return titleImage;
  }

  /**
   * The title is drawn before translate, so it stays fixed while the rest scrolls by scrollY,
   * which is never positive. The clip stops scrolled content from painting over the title.
   */
  protected final void paint(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    Image menuImg;
    Image titleImg = null;
    int posy = 0;

    g.setColor(bgColor);
    g.fillRect(0, 0, getWidth(), getHeight());

    if ( (titleImg = buildTitleImage()) != null) {
      g.drawImage(titleImg, 0, 0, Graphics.LEFT | Graphics.TOP);
      posy += titleImg.getHeight();
      g.setClip(0, titleImg.getHeight(), width, getHeight() - titleImg.getHeight());
    }

    g.translate(0, scrollY);

    if (showUser) {
      // ProfileStore is read on every paint, and a user name is shown only when the result has
      // exactly 3 entries.
      String[] p = ProfileStore.read();
      String user = (p != null && p.length == 3) ? p[0] : null;
      g.setColor(fontColor);
      g.setFont(smallFont);
      String userStr = "Unregistered";
      if (user != null) {
        userStr = "Welcome " + user;
      }
      g.drawString(userStr, width - smallFont.stringWidth(userStr) - 5, posy,
                   Graphics.LEFT | Graphics.TOP);
      posy += smallFont.getHeight();
    }

    Image logoImg;
    if ( (logoImg = logo) != null) {
      int xoffset = 5;
      if (centerLogo) {
        xoffset = (width - logoImg.getWidth()) / 2;
      }
      g.drawImage(logoImg, xoffset, posy, Graphics.LEFT | Graphics.TOP);
      posy += logoImg.getHeight();
    }

    if ( (menuImg = buildMenuImage()) != null) {
      g.drawImage(menuImg, 0, posy, Graphics.LEFT | Graphics.TOP);
      g.setFont(font);
      // Repaints just the selected row over the cached image, at the same offset, using the
      // selection colours.
      drawItem(items[selected], g, width, selected, posy, selectBgColor,
               selectBorderColor, selectFontColor);
      posy += menuImg.getHeight();
    }
  }

  /**
   * Game actions are tried first; UP/LEFT and DOWN/RIGHT act as pairs.
   */
  protected final void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
      case FIRE:
        fire();
        break;

      case UP:
      case LEFT:
        moveUp();
        break;

      case DOWN:
      case RIGHT:
        moveDown();
        break;

      default:
        // Fall back to the number keys when no game action matches.
        switch(keyCode) {
          case KEY_NUM2:
            moveUp();
            break;
          case KEY_NUM5:
            fire();
            break;
          case KEY_NUM8:
            moveDown();
            break;
        }
        break;
    }
  }

  /**
   * Passes the selected MenuItem to the browser, which acts on its action.
   */
  private final void fire() {
    MenuItem item = items[selected];
    if (items != null) {
      browser.selectItem(item);
    }
  }

  /**
   * If the next row still fits, the selection moves. Otherwise the content scrolls up one row and
   * the selection stays, so a later press can then move it. On the last item nothing changes and
   * no repaint happens.
   */
  private final void moveDown() {
    if (selected + 1 < items.length) {
      if (fits(selected + 1)) {
        selected++;
      }
      else {
        scrollY -= itemHeight;
      }
      repaint();
    }
  }

  /**
   * On the first item, or when the previous row doesn't fit, the content scrolls down one row
   * instead. scrollY is capped at 0 so the content never moves below where it started.
   */
  private final void moveUp() {
    if (selected - 1 >= 0) {
      if (fits(selected - 1)) {
        selected--;
      }
      else {
        scrollY += itemHeight;
        if (scrollY > 0) {
          scrollY = 0;
        }
      }
    }
    else {
      scrollY += itemHeight;
      if (scrollY > 0) {
        scrollY = 0;
      }
    }
    repaint();
  }

  /**
   * Works out where row i starts on screen: scrollY, the small-font line, the title and the logo,
   * plus i*itemHeight. The row fits only if it starts at least one row height from the top and
   * leaves a spare row below it. Example: y=76, itemHeight 26, screen 320: row 7 starts at 258 and
   * 258+52=310 fits; row 8 gives 336 and doesn't.
   */
  private boolean fits(int i) {
    int y = scrollY;
    y += smallFont.getHeight();

    Image image = buildTitleImage();
    if (image != null) {
      y += image.getHeight();
    }

    if (logo != null) {
      y += logo.getHeight();
    }

    if (y + i * itemHeight < itemHeight) {
      return false;
    }

    if (y + i * itemHeight + itemHeight + itemHeight > getHeight()) {
      return false;
    }

    return true;
  }

  /**
   * Full-screen mode is set again each time the canvas is shown.
   */
  protected final void showNotify() {
    setFullScreenMode(true);
  }
}
