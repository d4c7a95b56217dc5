/*
 * Derives a selection-aware ColorStateList from an existing one, picking per-state colors from the
 * source list. createColorStateList asks getColorForStates for each state combination, and on API
 * 21 and later getColorForStates also doubles each color's alpha through doubleColorAlpha. The
 * shared state arrays are both the specs of the new list and the lookup keys into the source list.
 */
package app.color;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import android.support.v4.graphics.ColorUtils;

public class ColorStateHelper {
    /**
     * Evaluated once at class load; picks the two-entry list shape and the alpha doubling.
     */
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] HOVERED_FOCUSED_STATE = {android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
    public static final int[] HOVERED_STATE = {android.R.attr.state_hovered};

    public static final int[] SELECTED_PRESSED_STATE = {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] SELECTED_HOVERED_FOCUSED_STATE = {android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] SELECTED_FOCUSED_STATE = {android.R.attr.state_selected, android.R.attr.state_focused};
    public static final int[] SELECTED_HOVERED_STATE = {android.R.attr.state_selected, android.R.attr.state_hovered};

    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};

    /**
     * On API 21+ the result has only two entries, selected and default, each taken from the
     * pressed colors. Before that it has ten entries, because a ColorStateList uses the first spec
     * that matches the view's state, so the more specific combinations must come before the single
     * states and StateSet.NOTHING must come last.
     */
    public static ColorStateList createColorStateList(ColorStateList colorStateList) {
        if (isLollipop) {
            final int[][] states = new int[][]{
                    SELECTED_STATE,           //state_selected
                    StateSet.NOTHING         //default
            };

            final int[] colors = new int[]{
                    getColorForStates(colorStateList, SELECTED_PRESSED_STATE),
                    getColorForStates(colorStateList, PRESSED_STATE)
            };
            return new ColorStateList(states, colors);
        } else {
            final int[][] states = new int[][]{
                    SELECTED_PRESSED_STATE,
                    SELECTED_HOVERED_FOCUSED_STATE,
                    SELECTED_FOCUSED_STATE,
                    SELECTED_HOVERED_STATE,
                    SELECTED_STATE,
                    PRESSED_STATE,
                    HOVERED_FOCUSED_STATE,
                    FOCUSED_STATE,
                    HOVERED_STATE,
                    StateSet.NOTHING          //default
            };

            final int[] colors = new int[]{
                    getColorForStates(colorStateList, SELECTED_PRESSED_STATE),
                    getColorForStates(colorStateList, SELECTED_HOVERED_FOCUSED_STATE),
                    getColorForStates(colorStateList, SELECTED_FOCUSED_STATE),
                    getColorForStates(colorStateList, SELECTED_HOVERED_STATE),

                    // no color for the plain selected state
                    Color.TRANSPARENT,

                    getColorForStates(colorStateList, PRESSED_STATE),
                    getColorForStates(colorStateList, HOVERED_FOCUSED_STATE),
                    getColorForStates(colorStateList, FOCUSED_STATE),
                    getColorForStates(colorStateList, HOVERED_STATE),

                    // no color for the default state
                    Color.TRANSPARENT
            };

            return new ColorStateList(states, colors);
        }
    }

    /**
     * Example: alpha 0x40 (64) becomes 128, giving 0x80 with the same RGB, while alpha 200 would
     * give 400 and is capped at 255.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int doubleColorAlpha(int color) {
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    /**
     * When no spec in the list matches, the list's default color is used. A null list gives 0,
     * which is fully transparent and stays 0 after alpha doubling.
     */
    public static int getColorForStates(ColorStateList colorStateList, int states[]) {
        int color = colorStateList != null ? colorStateList.getColorForState(states, colorStateList.getDefaultColor()) : 0;
        return isLollipop ? doubleColorAlpha(color) : color;
    }
}
