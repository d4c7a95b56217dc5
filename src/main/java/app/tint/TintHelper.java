/*
 * Turns a tint color list into a color filter for a drawable's current state, or returns null when
 * the tint or the mode is missing.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class TintHelper {

  public static PorterDuffColorFilter createTintFilter(Drawable drawable,
      ColorStateList tint,
      PorterDuff.Mode tintMode) {
    if (tint == null || tintMode == null) {
      return null;
    }
    final int[] state = drawable.getState();
    // A state the list does not match gives the default 0.
    int colorForState = tint.getColorForState(state, 0);
    return new PorterDuffColorFilter(colorForState, tintMode);
  }
}
