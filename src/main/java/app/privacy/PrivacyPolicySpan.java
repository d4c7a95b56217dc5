/*
 * A link span that opens WebviewActivity with the privacy title, the privacy policy URL from
 * AppConfig and a sub-URL from FeatureRegistry, drawn in a fixed color without underline.
 */
package app.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.torbenor.security.activity.WebviewActivity;

import app.config.AppConfig;
import app.config.FeatureRegistry;

import com.torbenor.yodrumscorelibrary.R;

public final class PrivacyPolicySpan extends ClickableSpan {

    private final Activity activity;

    private final Resources resources;

    public PrivacyPolicySpan(Activity activity, Resources resources) {
        super();

        this.activity = activity;
        this.resources = resources;
    }

    @Override public void onClick(View view) {
        Intent intent = new Intent(this.activity, WebviewActivity.class);
        intent.putExtra("title", this.resources.getString(R.string.privacy));
        intent.putExtra("url", AppConfig.instance.getPrivacyPolicyUrl());
        // Only this span adds a subUrl extra; the service and children spans send just a title and
        // a URL.
        intent.putExtra("subUrl", FeatureRegistry.instance.getFeatureUrl());
        this.activity.startActivity(intent);
    }

    @Override public void updateDrawState(TextPaint ds) {
        // Link defaults come from the superclass first, then the color and underline are
        // overridden.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#3072F6"));
        ds.setUnderlineText(false);
    }
}
