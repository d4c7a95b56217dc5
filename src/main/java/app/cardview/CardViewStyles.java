/*
 * Four integer constants named for the base, default, dark and light card view styles.
 */
package app.cardview;

public final class CardViewStyles {
    public static final int Base_CardView = 2131689486;
    public static final int CardView = 2131689669;
    public static final int CardView_Dark = 2131689670;
    public static final int CardView_Light = 2131689671;
}
