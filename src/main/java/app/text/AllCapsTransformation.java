/*
 * Uppercases the text a view displays, using the locale of the context's configuration.
 */
package app.text;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformation implements TransformationMethod {
    public Locale locale;

    /**
     * The locale is captured once here, so later configuration changes do not affect it.
     */
    public AllCapsTransformation(Context context) {
        Configuration config = context.getResources().getConfiguration();
        locale = config.locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A null source stays null; otherwise the text becomes a plain String, so any spans are
        // dropped.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, final CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // do nothing
    }
}
