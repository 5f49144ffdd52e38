import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Shows the portal's pages. A page is a small HTML subset: text; <a href> as a link item that
 * opens through a LinkCommand; <form action method> whose <input name value> are FormFields and
 * whose <input type=submit> is a button sending the form through its FormSubmitCommand. Back
 * returns to the menu. Answers of the licence server go to the LicenseChecker instead.
 */
public final class Browser
    extends Form
    implements CommandListener, ResponseListener {

  /**
   * The licence layer behind this page: every request runs through its run, and licence answers go
   * to it.
   */
  private final LicenseChecker checker;

  private final MIDlet midlet;

  // Scheme and host of the descriptor's Portal-URL, for URLs starting with "/".
  private final String portal;

  private final Command back = new Command("Back", Command.BACK, 1);

  /**
   * Default command of link and submit items; each item's own ItemCommandListener receives it.
   */
  private final Command select = new Command("Select", Command.ITEM, 1);

  /**
   * Fetches one URL, posting the parameters when there are any, and hands the answer to a
   * ResponseListener.
   */
  private static final class Request
      extends ChainedTask {

    private final String url;

    private final String post;

    private final ResponseListener listener;

    Request(Browser browser, String url, String post, ResponseListener listener) {
      super(browser);
      this.url = url;
      this.post = post;
      this.listener = listener;
    }

    /**
     * Wrapped unchecked because this doWork declares no checked exception; only the message text
     * is kept.
     */
    protected final void doWork() {
      try {
        fetch(url, post, listener);
      }
      catch (IOException e) {
        throw new RuntimeException(e.toString());
      }
    }
  }

  public Browser(LicenseChecker checker, MIDlet midlet) {
    super(Strings.appTitle);
    this.checker = checker;
    this.midlet = midlet;
    String url = midlet.getAppProperty("Portal-URL");
    portal = url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
    addCommand(back);
    setCommandListener(this);
  }

  public final MIDlet getMidlet() {
    return midlet;
  }

  /**
   * The number in s, or def when s is absent or not a number.
   */
  public static int parseIntOr(String s, int def) {
    // A null s throws inside the try, so absent and malformed input both give def.
    try {
      return Integer.parseInt(s.trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  /**
   * "true" or "false" in any case, or def for anything else.
   */
  public static boolean parseBool(String s, boolean def) {
    // equalsIgnoreCase(null) is false, so null gives def.
    if ("true".equalsIgnoreCase(s)) {
      return true;
    }
    if ("false".equalsIgnoreCase(s)) {
      return false;
    }
    return def;
  }

  /**
   * Appends name=value, form-encoded, joined to earlier pairs by '&'.
   */
  public static void appendParam(StringBuffer p, String name, String value) {
    // Only pairs after the first are preceded by '&'.
    if (p.length() > 0) {
      p.append('&');
    }
    encode(p, name);
    p.append('=');
    encode(p, value);
  }

  private static void encode(StringBuffer p, String s) {
    byte[] b;
    try {
      // UnsupportedEncodingException is an IOException, so a platform without UTF-8 falls back to
      // its default encoding.
      b = s.getBytes("UTF-8");
    }
    catch (IOException e) {
      b = s.getBytes();
    }
    for (int i = 0; i < b.length; i++) {
      // Masked to 0–255 so that bytes above 127 index the hex digits instead of going negative.
      int c = b[i] & 0xFF;
      // Letters, digits and "-_.*" pass unchanged and a space becomes '+'. Every other byte
      // becomes %XX in upper case, so "a b/é" gives "a+b%2F%C3%A9".
      if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '-' || c == '_' || c == '.' || c == '*') {
        p.append( (char) c);
      }
      else if (c == ' ') {
        p.append('+');
      }
      else {
        p.append('%').append("0123456789ABCDEF".charAt(c >> 4))
            .append("0123456789ABCDEF".charAt(c & 0xF));
      }
    }
  }

  public static void closeStore(RecordStore rs) {
    try {
      rs.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[512];
    int n;
    // Reading stops at the first read returning 0 or less.
    while ( (n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  public final void openUrl(String url) {
    request(url, null);
  }

  public final void postForm(String url, String params) {
    request(url, params);
  }

  /**
   * Opens url with data, the link's text, as the title of the next page.
   */
  public final void openLink(String url, String data) {
    // The title is set before the request runs, so it changes even when run drops the request.
    setTitle(data);
    openUrl(url);
  }

  public final void selectItem(MenuItem item) {
    String action = item.getAction();
    if ("cmd:start".equals(action)) {
      checker.check();
    }
    else if ("cmd:login".equals(action) || "cmd:help".equals(action)
             || "cmd:community".equals(action)) {
      // substring(4) drops "cmd:", so "cmd:help" opens Portal-URL + "/help".
      openLink(midlet.getAppProperty("Portal-URL") + "/" + action.substring(4),
               item.getLabel());
    }
    else if ("cmd:exit".equals(action)) {
      checker.onExit();
    }
    else {
      // Any action without a "cmd:" word is a URL, opened as it stands.
      openLink(action, item.getLabel());
    }
  }

  /**
   * Answers of the licence server go to the checker, any other to this page.
   */
  private void request(String url, String post) {
    if (url.startsWith("/")) {
      url = portal + url;
    }
    // A prefix match on License-URL decides who gets the answer, after "/" URLs have been made
    // absolute.
    checker.run(new Request(this, url, post,
                            url.startsWith(checker.licenceUrl) ? (ResponseListener) checker :
                            this));
  }

  static void fetch(String url, String post, ResponseListener listener) throws IOException {
    HttpConnection c = (HttpConnection) Connector.open(url);
    InputStream in = null;
    try {
      if (post != null) {
        // The body must be written before getResponseCode, which sends the request.
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.openOutputStream();
        out.write(post.getBytes("UTF-8"));
        out.close();
      }
      // Any code but 200, 3xx included, throws before begin, so the listener is never called.
      if (c.getResponseCode() != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP " + c.getResponseCode() + " " + url);
      }
      Hashtable headers = new Hashtable();
      String value;
      // Header names are kept in lower case; the status line has no name.
      for (int i = 0; (value = c.getHeaderField(i)) != null; i++) {
        if (c.getHeaderFieldKey(i) != null) {
          headers.put(c.getHeaderFieldKey(i).toLowerCase(), value);
        }
      }
      listener.begin();
      in = c.openInputStream();
      listener.receive(headers, c.getType(), c.getLength(), in);
    }
    finally {
      if (in != null) {
        in.close();
      }
      c.close();
    }
    // Outside the finally: end runs only after receive returned normally and the connection is
    // closed.
    listener.end();
  }

  /**
   * Shows a page of the given title and text with Back to the menu.
   */
  final void show(String title, String html) {
    setTitle(title);
    // Cleared first so the new page replaces the old one and does not add to it.
    deleteAll();
    render(html);
    Display.getDisplay(midlet).setCurrent(this);
  }

  public final void begin() {
    // The old page goes before the body is read. end shows the new one.
    deleteAll();
  }

  public final void receive(Hashtable headers, String contentType, long length,
                            InputStream stream) throws IOException {
    // The body is always read as UTF-8, whatever contentType says.
    render(new String(readAll(stream), "UTF-8"));
  }

  public final void end() {
    Display.getDisplay(midlet).setCurrent(this);
  }

  /**
   * Every command of this form, whichever it is, returns to the portal menu.
   */
  public final void commandAction(Command c, Displayable d) {
    checker.onStart();
  }

  /**
   * A small scanner: "Hi <a href=/help>Help</a>" gives a "Hi" item and a hyperlink "Help" that
   * opens "/help". Unknown tags are skipped.
   */
  private void render(String html) {
    String link = null;
    FormSubmitCommand form = null;
    int i = 0;
    while (i < html.length()) {
      int lt = html.indexOf('<', i);
      if (lt < 0) {
        lt = html.length();
      }
      // Text is trimmed, so runs of whitespace between tags add no item.
      String text = decode(html.substring(i, lt).trim());
      if (text.length() > 0 && link != null) {
        StringItem item = new StringItem(null, text, Item.HYPERLINK);
        item.setDefaultCommand(select);
        item.setItemCommandListener(new LinkCommand(this, link, text));
        append(item);
      }
      else if (text.length() > 0) {
        append(new StringItem(null, text));
      }
      // A '<' with no closing '>' ends the page. The text before it has already been added.
      int gt = html.indexOf('>', lt);
      if (gt < 0) {
        break;
      }
      String tag = html.substring(lt + 1, gt);
      String name = tag.toLowerCase().trim();
      if (name.indexOf(' ') > 0) {
        name = name.substring(0, name.indexOf(' '));
      }
      if (name.equals("a")) {
        link = attr(tag, "href");
      }
      else if (name.equals("/a")) {
        link = null;
      }
      else if (name.equals("form")) {
        form = new FormSubmitCommand(this, attr(tag, "method"), attr(tag, "action"));
      }
      else if (name.equals("/form")) {
        form = null;
      }
      else if (name.equals("input") && "submit".equals(attr(tag, "type"))) {
        StringItem button = new StringItem(null, attr(tag, "value"), Item.BUTTON);
        button.setDefaultCommand(select);
        button.setItemCommandListener(form);
        append(button);
      }
      else if (name.equals("input")) {
        String value = attr(tag, "value");
        // An input without a value starts empty.
        FormField field = new FormField(attr(tag, "name"), value == null ? "" : value);
        // Text inputs must lie inside a <form>, because form is null elsewhere.
        form.addElement(field);
        append(field);
      }
      i = gt + 1;
    }
  }

  /**
   * The value of attribute name in tag (quoted or not), or null.
   */
  private static String attr(String tag, String name) {
    String lower = tag.toLowerCase();
    int at = -1;
    do {
      at = lower.indexOf(name + "=", at + 1);
    }
    while (at > 0 && lower.charAt(at - 1) > ' ');
    if (at < 0) {
      return null;
    }
    int start = at + name.length() + 1;
    char q = tag.charAt(start);
    int end;
    if (q == '"' || q == '\'') {
      // An unclosed quote runs to the end of the tag. An unquoted value ends at the next space.
      end = tag.indexOf(q, ++start);
    }
    else {
      end = tag.indexOf(' ', start);
    }
    return decode(tag.substring(start, end < 0 ? tag.length() : end));
  }

  private static String decode(String s) {
    StringBuffer b = new StringBuffer();
    // Each entity's index selects its character in "<>\"&", so the two lists must keep the same
    // order.
    String[] names = {"&lt;", "&gt;", "&quot;", "&amp;"};
    for (int i = 0; i < s.length(); i++) {
      int n = 0;
      while (n < names.length && !s.startsWith(names[n], i)) {
        n++;
      }
      if (n < names.length) {
        b.append("<>\"&".charAt(n));
        // One pass that resumes after the entity: "&amp;lt;" gives "&lt;", not "<".
        i += names[n].length() - 1;
      }
      else {
        b.append(s.charAt(i));
      }
    }
    return b.toString();
  }
}
