/*
 * Four integer constants named for card view background and shadow colors; no logic.
 */
package app.cardview;

public final class CardViewColors {
    public static final int cardview_dark_background = 2131099690;
    public static final int cardview_light_background = 2131099691;
    public static final int cardview_shadow_end_color = 2131099692;
    public static final int cardview_shadow_start_color = 2131099693;
}
