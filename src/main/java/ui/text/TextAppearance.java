/*
 * Reads a text appearance style once in the constructor into final fields, then applies its size,
 * colors, shadow and font to a TextPaint. applyFont chooses one of two font paths according to
 * FontFeatureFlags. getFont loads the font synchronously, while loadFontAsync applies a fallback
 * at once and the real font when its callback fires. Both paths share the cached typeface field
 * and the fontLoaded flag, so once either has finished, later calls reuse the cached typeface
 * without loading again.
 */
package ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import android.support.v4.content.res.ResourcesCompat;

import android.support.v7.appcompat.R;

/**
 * Text appearance attributes read from a style, which can be applied to a {@link TextPaint}.
 */
public class TextAppearance {

  public final float textSize;
  public final ColorStateList textColor;
  public final int textStyle;
  /**
   * Value of android:typeface; its default of 1 makes resolveTypeface fall back to sans serif.
   */
  public final int typefaceIndex;
  /**
   * Resource ID of the font family, which is 0 when the attribute is missing or is not a resource
   * reference; this is the ID that ResourcesCompat.getFont loads.
   */
  public final int fontFamilyId;

  public final String fontFamily;
  public final ColorStateList shadowColor;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;

  // Cached typeface and whether font loading has finished
  public boolean fontLoaded = false;
  public Typeface typeface;

  public TextAppearance(final Context context, final int id) {
    final TypedArray appearance =
        context.obtainStyledAttributes(id, R.styleable.TextAppearance);

    textSize = appearance.getDimension(R.styleable.TextAppearance_android_textSize, 0);
    textColor =
        TypedArrayUtils.getColorStateList(
            context,
            appearance,
            R.styleable.TextAppearance_android_textColor);
    TypedArrayUtils.getColorStateList(
        context,
        appearance,
        R.styleable.TextAppearance_android_textColorHint);
    TypedArrayUtils.getColorStateList(
        context,
        appearance,
        R.styleable.TextAppearance_android_textColorLink);

    textStyle =
        appearance.getInt(R.styleable.TextAppearance_android_textStyle, 0);
    typefaceIndex =
        appearance.getInt(R.styleable.TextAppearance_android_typeface, 1);

    // The fontFamily attribute takes precedence, and android:fontFamily is read only when it is
    // unset.
    final int attr =
        TypedArrayUtils.getAttrIndex(
            appearance,
            R.styleable.TextAppearance_fontFamily,
            R.styleable.TextAppearance_android_fontFamily);
    fontFamilyId = appearance.getResourceId(attr, 0);
    fontFamily = appearance.getString(attr);

    appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);

    shadowColor =
        TypedArrayUtils.getColorStateList(
            context,
            appearance,
            R.styleable.TextAppearance_android_shadowColor);
    shadowDx = appearance.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
    shadowDy = appearance.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
    shadowRadius = appearance.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
    // Recycling comes last because the TypedArray may not be read after it is recycled.
    appearance.recycle();

  }

  public final void resolveTypeface() {
    // Keeps any typeface already set, so a font loaded earlier is not replaced by the fallback.
    if (typeface == null) {
      typeface = Typeface.create(fontFamily, textStyle);
    }

    // Only if the family name gave no typeface does the android:typeface value choose a built-in
    // face. For example, typefaceIndex 3 with a bold textStyle yields monospace, and
    // Typeface.create then asks for its bold variant.
    if (typeface == null) {
      switch (typefaceIndex) {
        case 1: // Typeface.SANS
          typeface = Typeface.SANS_SERIF;
          break;
        case 2: // Typeface.SERIF:
          typeface = Typeface.SERIF;
          break;
        case 3: // Typeface.MONOSPACE:
          typeface = Typeface.MONOSPACE;
          break;
        case 0: // Typeface.NORMAL:
        default:
          typeface = Typeface.DEFAULT;
          break;
      }

      if (typeface != null) {
        typeface = Typeface.create(typeface, textStyle);
      }
    }
  }

  public Typeface getFont(Context context) {
    if (fontLoaded) {
      return typeface;
    }

    // A restricted context skips the resource load and goes straight to the fallback. A missing
    // font resource, for example fontFamilyId 0, throws NotFoundException, which is caught, and
    // the fallback is used as well.
    if (!context.isRestricted()) {
      try {
        typeface = ResourcesCompat.getFont(context, fontFamilyId);
        if (typeface != null) typeface = Typeface.create(typeface, textStyle);
      } catch (Resources.NotFoundException | UnsupportedOperationException e) {
      } catch (Exception e) {
        Log.d("TextAppearance", "Error loading font " + fontFamily, e);
      }
    }

    resolveTypeface();
    fontLoaded = true;
    return typeface;
  }

  public void loadFontAsync(
      Context context,
      final TextPaint paint,
      final ResourcesCompat.FontCallback callback) {
    if (fontLoaded) {
      applyTypeface(paint, typeface);
      return;
    }

    // Sets the fallback before the asynchronous request, so applyFont has a typeface to draw with
    // until the callback fires.
    resolveTypeface();

    if (context.isRestricted()) {
      fontLoaded = true;
      applyTypeface(paint, typeface);
      return;
    }

    try {
      ResourcesCompat.getFont(
          context,
          fontFamilyId,
          new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
              // Here typeface is the callback parameter, which shadows the field: the field gets
              // the styled font, while the paint and the outer callback receive the font as it was
              // retrieved.
              TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
              applyTypeface(paint, typeface);
              fontLoaded = true;
              callback.onFontRetrieved(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
              // Keeps the fallback that was set before the request, because resolveTypeface leaves
              // a non-null typeface alone, and marks loading as done so later calls skip the
              // request.
              resolveTypeface();
              fontLoaded = true;
              callback.onFontRetrievalFailed(reason);
            }
          },
          null);
    } catch (Resources.NotFoundException | UnsupportedOperationException e) {
    } catch (Exception e) {
      Log.d("TextAppearance", "Error loading font " + fontFamily, e);
    }
  }

  public void updateDrawState(
      Context context,
      TextPaint drawState,
      ResourcesCompat.FontCallback callback) {
    applyFont(context, drawState, callback);
    // Update the colors
    drawState.setColor(
        textColor != null
            ? textColor.getColorForState(
            drawState.drawableState, textColor.getDefaultColor())
            : Color.BLACK);
    final float shadowRadius = this.shadowRadius;
    final float shadowDx = this.shadowDx;
    final float shadowDy = this.shadowDy;
    final ColorStateList shadowColor = this.shadowColor;
    drawState.setShadowLayer(
        shadowRadius,
        shadowDx,
        shadowDy,
        shadowColor != null
            ? shadowColor.getColorForState(
            drawState.drawableState, shadowColor.getDefaultColor())
            : Color.TRANSPARENT);
  }

  /**
   * Apply the font of this text appearance to the given {@link TextPaint}.
   */
  public void applyFont(
      Context context,
      TextPaint textPaint,
      ResourcesCompat.FontCallback callback) {
    // With the flag set, the font is loaded synchronously and applied; otherwise the request runs
    // asynchronously, and the callback passed in is told when it finishes.
    if (FontFeatureFlags.isEnabled()) {
      applyTypeface(textPaint, getFont(context));
    } else {
      loadFontAsync(context, textPaint, callback);
      if (!fontLoaded) {
        // Otherwise apply our default, loaded in resolveTypeface()
        applyTypeface(textPaint, typeface);
      }
    }
  }

  public void applyTypeface(TextPaint textPaint, Typeface typeface) {
    textPaint.setTypeface(typeface);
    // Now handle the algorithmic bold/italic styling
    final int fakeStyle = textStyle & ~typeface.getStyle();
    textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
    textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
    textPaint.setTextSize(textSize);
  }
}
