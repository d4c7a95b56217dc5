/*
 * Shows one of two bundled HTML pages in a WebView, choosing the page by comparing the launching
 * intent's title extra with the privacy string resource.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

public class LoginPrivacyActivity extends MDLActivityBase {
    public WebView webView;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_privacy);
        // Any title other than the my_privacy string selects the service page.
        url = this.getIntent().getStringExtra("title").equals(this.getResources().getString(R.string.my_privacy))? "file:///android_asset/you_privacy.html" : "file:///android_asset/yun_service.html";
        // The scrollView id must name a WebView in this layout.
        webView = findViewById(R.id.scrollView);
        webView.loadUrl(url);
    }
}
