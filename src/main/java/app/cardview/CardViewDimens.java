/*
 * Three integer constants named for card view elevation, radius and inset shadow.
 */
package app.cardview;

public final class CardViewDimens {
    public static final int cardview_default_elevation = 2131165270;
    public static final int cardview_default_radius = 2131165271;
    public static final int cardview_compat_inset_shadow = 2131165269;
}
