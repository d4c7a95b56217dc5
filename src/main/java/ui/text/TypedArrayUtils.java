/*
 * Helpers that read styled attributes, trying resources resolved through TintResources first and
 * otherwise falling back to the TypedArray's own getters.
 */
package ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.tint2.TintResources;

/**
 * Compat methods for working with {@link android.content.res.TypedArray}
 */
public class TypedArrayUtils {


  public static ColorStateList getColorStateList(
      final Context context, final TypedArray a, final int styleableConst) {
    // An attribute given as a resource reference is first looked up through TintResources. An
    // inline value, a reference of 0 or a null lookup result falls through to the TypedArray's own
    // getColorStateList.
    if (a.hasValue(styleableConst)) {
      final int resourceId = a.getResourceId(styleableConst, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList =
            TintResources.getColorStateList(context, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }

    return a.getColorStateList(styleableConst);
  }

  public static Drawable getDrawable(
      final Context context, final TypedArray a, final int styleableConst) {
    // Follows the same order as getColorStateList, but for drawables.
    if (a.hasValue(styleableConst)) {
      final int resourceId = a.getResourceId(styleableConst, 0);
      if (resourceId != 0) {
        Drawable drawable = TintResources.getDrawable(context, resourceId);
        if (drawable != null) {
          return drawable;
        }
      }
    }

    return a.getDrawable(styleableConst);
  }




  /**
   * Returns baseConst when that attribute is set and altConst otherwise, even if altConst is unset
   * too, so callers still read their default value from it.
   */
  public static int getAttrIndex(
      final TypedArray a, final int baseConst, final int altConst) {
    if (a.hasValue(baseConst)) {
      return baseConst;
    } else {
      return altConst;
    }
  }

  public static TextAppearance getTextAppearance(final Context context, final TypedArray a, final int attr) {
    // Returns null when the attribute is missing or is not a resource reference; otherwise builds
    // a TextAppearance from the referenced style.
    if (a.hasValue(attr)) {
      final int resourceId = a.getResourceId(attr, 0);
      if (resourceId != 0) {
        return new TextAppearance(context, resourceId);
      }
    }
    return null;
  }

}
