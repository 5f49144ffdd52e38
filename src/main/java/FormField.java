import javax.microedition.lcdui.TextField;

/**
 * A named text field of a page's form; FormSubmitCommand sends its name and value.
 */
public final class FormField
    extends TextField {

  private final String name;

  public FormField(String name, String value) {
    // The name doubles as the label. 256 characters at most, and a longer initial value makes the
    // constructor throw.
    super(name, value, 256, TextField.ANY);
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final String getValue() {
    return getString();
  }
}
