package ui.text;

/** Feature flags for font loading */
public class FontFeatureFlags {
  /**
   * When true, applyFont loads fonts synchronously through getFont; the default uses the async
   * path.
   */
  public static boolean enabled = false;

  public static boolean isEnabled() {
    return enabled;
  };
}
