/**
 * A row of the MenuCanvas: the label shown and the action Browser.selectItem carries out.
 */
public final class MenuItem {

  private final String label;

  /**
   * Either a "cmd:" word or a URL that Browser opens as it stands.
   */
  private final String action;

  public MenuItem(String label, String action) {
    this.label = label;
    this.action = action;
  }

  public final String getLabel() {
    return label;
  }

  public final String getAction() {
    return action;
  }
}
