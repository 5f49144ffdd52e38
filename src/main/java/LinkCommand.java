import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * The <tt>LinkCommand</tt> class implements the <tt>ItemCommandListener</tt>
 * interface and is used to open links that are contained directly
 * inside a form. The <tt>commandAction()</tt> method is a very simple
 * wrapper method which simply calls the <tt>openLink()</tt> method on
 * the attached <tt>Browser</tt> object.
 * @see Browser#openLink(String, String)
 */
public final class LinkCommand
    implements ItemCommandListener {

  /**
   * The URL to follow when this command is selected.
   */
  private final String url;

  /**
   * The second argument passed to <tt>openLink()</tt>.
   */
  private final String data;

  /**
   * Reference to the Browser object.
   */
  private final Browser browser;

  /**
   * Constructor. Create a new <tt>LinkCommand</tt> with the given
   * <tt>Browser</tt> object, URL, and additional link data.<br>
   * @param browser the <tt>Browser</tt> object.
   * @param url the URL to open.
   * @param data the second argument passed to <tt>openLink()</tt>.
   */
  public LinkCommand(Browser browser, String url, String data) {
    // The URL and data are kept as given. Null checks, if any, are left to openLink.
    this.browser = browser;
    this.url = url;
    this.data = data;
  }

  /**
   * Open the link.
   * @param c the <tt>Command</tt> key that was pressed to activate
   * this item.
   * @param i the <tt>Item</tt> that was activated.
   */
  public final void commandAction(Command c, Item i) {
    // Passes both stored values unchanged; the object is fixed at construction and can be attached
    // to more than one Item.
    browser.openLink(url, data);
  }

}
