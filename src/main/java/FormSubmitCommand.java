import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * An <tt>FormSubmitCommand</tt> is an extension of <tt>Vector</tt>
 * that is given a list of <tt>FormField</tt>s and assembles them into
 * a parameter list which can be used to submit an HTML form via
 * the specified method to the specified URL.
 */
public final class FormSubmitCommand
    extends Vector
    implements ItemCommandListener {

  /**
   * The method by which to submit the form.
   */
  private final String method;

  /**
   * The URL to submit the form to.
   */
  private final String action;

  /**
   * Reference to the Browser object.
   */
  private final Browser browser;

  /**
   * Constructor. Creates an <tt>FormSubmitCommand</tt> using
   * a reference to the main <tt>Browser</tt> object, a String
   * containing the form submission method, and a String
   * containing the action URL.
   * @param browser the <tt>Browser</tt> object.
   * @param method the form submission method.
   * @param action the form action URL.
   */
  public FormSubmitCommand(Browser browser, String method, String action) {
    this.browser = browser;
    this.method = method;
    this.action = action;
  }

  /**
   * Method which is executed when an <tt>Item</tt> is activated.
   * This method will retrieve the parameter list for all
   * <tt>FormField</tt> objects that are stored in the <tt>Vector</tt>
   * and assemble them into one large string. It will then either
   * post the parameters to the action URL, or open the action URL
   * with the parameters appended by calling <tt>openUrl(URL)</tt>.
   * @param c the <tt>Command</tt> object for this <tt>Item</tt>.
   * @param i the <tt>Item</tt> that was activated.
   */
  public final void commandAction(Command c, Item i) {
    // Each FormField element contributes a name/value pair through Browser.appendParam. Any other
    // element is skipped.
    StringBuffer p = new StringBuffer();

    // Assemble the parameters from all the fields.
    for (int x = 0; x < size(); x++) {
      Object o;
      if ( (o = elementAt(x)) instanceof FormField) {
        FormField j = (FormField) o;
        Browser.appendParam(p, j.getName(), j.getValue());
      }
    }

    // Clear the Form.
    browser.deleteAll();
    browser.append("Please wait.");

    // The method is matched without regard to case; null or any value other than post is sent as a
    // GET.
    if (method != null && method.toLowerCase().equals("post")) {
      browser.postForm(action, p.toString());
    }

    else {
      // The parameters are appended after "?" with no check for a query string already in action,
      // and an empty list still leaves a trailing "?".
      StringBuffer url = new StringBuffer().append(action);
      url.append("?");
      url.append(p.toString());

      // Open a connection to this URL.
      browser.openUrl(url.toString());
    }

  }

}
