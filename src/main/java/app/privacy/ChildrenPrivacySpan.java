/*
 * A link span that opens WebviewActivity with the children's privacy title and the URL from
 * AppConfig, drawn in a fixed color without underline.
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

import com.torbenor.yodrumscorelibrary.R;

public final class ChildrenPrivacySpan extends ClickableSpan {

    private final Activity activity;

    /**
     * These are the resources the caller passes in, so the page title follows whatever locale was
     * set on them.
     */
    private final Resources resources;

    public ChildrenPrivacySpan(Activity activity, Resources resources) {
        super();

        this.activity = activity;
        this.resources = resources;
    }

    @Override public void onClick(View view) {
        Intent intent = new Intent(this.activity, WebviewActivity.class);
        intent.putExtra("title", this.resources.getString(R.string.privacy_children));
        intent.putExtra("url", AppConfig.instance.getChildPrivacyUrl());
        this.activity.startActivity(intent);
    }

    @Override public void updateDrawState(TextPaint ds) {
        // The superclass sets the link defaults first; the color and underline are then
        // overridden.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#3072F6"));
        ds.setUnderlineText(false);
    }
}
