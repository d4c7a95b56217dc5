/*
 * A link span that opens WebviewActivity with the service title and the service agreement URL from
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

public final class ServiceTermsSpan extends ClickableSpan {

    private final Activity activity;

    /**
     * The resources come from the caller, so the title uses whatever locale was last applied to
     * them.
     */
    private final Resources resources;

    public ServiceTermsSpan(Activity activity, Resources resources) {
        super();

        this.activity = activity;
        this.resources = resources;
    }

    @Override public void onClick(View view) {
        Intent intent = new Intent(this.activity, WebviewActivity.class);
        intent.putExtra("title", this.resources.getString(R.string.service));
        intent.putExtra("url", AppConfig.instance.getServiceAgreementUrl());
        this.activity.startActivity(intent);
    }

    @Override public void updateDrawState(TextPaint ds) {
        // The superclass sets the link defaults, then the color and underline are replaced.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#3072F6"));
        ds.setUnderlineText(false);
    }
}
