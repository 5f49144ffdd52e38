/**
 * Texts shown by the licence layer.
 */
final class Strings {

  /**
   * Title of the portal page until a link's text replaces it.
   */
  static final String appTitle = "Busy Bar";
}
