/*
 * Shows one web page whose title and URL come from the launching intent, and reacts to the page as
 * it loads. initViews copies the extras into fields, and bindListeners loads the URL and installs
 * a WebViewClient. After each page finishes, the client passes loadSubUrl to the page's
 * addInnerUrl JavaScript function unless it holds the "null" marker. When a link leads to the
 * service, privacy or children's privacy page, the client retitles the bar to match.
 */
package com.torbenor.security.activity;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.config.FeatureRegistry;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import res.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebviewActivity extends BaseActivity {
    public String title;
    public String loadUrl;
    /**
     * Holds the text "null" when nothing should be injected; onPageFinished tests for that text
     * rather than for a null reference.
     */
    public String loadSubUrl;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void bindListeners() {
        // title and loadUrl are set in initViews, which must run before this method.
        setTitleText(title);
        // Remote debugging of the page follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        ((WebView) findCachedView(R.id.webview)).loadUrl(loadUrl);
        // JavaScript is switched on only for URLs containing this host text; other pages keep the
        // WebView's default settings.
        if (StringsKt.contains(loadUrl, "portal.brand-home.example", false)) {
            ((WebView) findCachedView(R.id.webview)).getSettings().setJavaScriptEnabled(true);
        }

        ((WebView) findCachedView(R.id.webview)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Posting defers the injection to the view's message queue, after this callback
                // returns.
                if (!Intrinsics.areEqual(loadSubUrl, "null")) {
                    ((WebView) findCachedView(R.id.webview)).post(() -> addInnerUrl(WebviewActivity.this));
                }
            }

            private void addInnerUrl(WebviewActivity activity) {
                // 转义反斜杠与单引号，使地址只作为 JS 字符串参数传入
                String subUrl = String.valueOf(activity.loadSubUrl).replace("\\", "\\\\").replace("'", "\\'");
                ((WebView) activity.findCachedView(R.id.webview)).loadUrl("javascript:addInnerUrl('" + subUrl + "')");
            }

            //仅在 Android 5.0 及以上处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String str = String.valueOf(request == null ? null : request.getUrl());
                    // The children's check comes first because "Child_Privacy_Policy" also
                    // contains "Privacy_Policy"; in the other order a children's link would get
                    // the general privacy title.
                    if (!StringsKt.contains(str, "Child_Privacy_Policy", false) && !StringsKt.contains(str, "privacypolicyforchildren-en", false)) {
                        if (!StringsKt.contains(str, "Privacy_Policy", false) && !StringsKt.contains(str, "privacypolicy-en", false)) {
                            if (!StringsKt.contains(str, "Service_Agreement", false) && !StringsKt.contains(str, "serviceagreement-en", false)) {
                                if (StringsKt.contains(str, "tel:", false)) {
                                    // Returning true keeps the WebView from loading tel: and
                                    // mailto: links, and nothing else handles them here.
                                    return true;
                                } else if (StringsKt.contains(str, "mailto:", false)) {
                                    return true;
                                }
                            } else {
                                ((TextView) findCachedView(R.id.appbarCenterTitle)).setText(getResources().getString(R.string.service));
                            }
                        } else {
                            // Following a privacy link resets loadSubUrl, so onPageFinished
                            // injects the feature URL into that page; the service and children's
                            // branches leave it unchanged.
                            loadSubUrl = FeatureRegistry.instance.getFeatureUrl();
                            ((TextView) findCachedView(R.id.appbarCenterTitle)).setText(getResources().getString(R.string.privacy));
                        }
                    } else {
                        ((TextView) findCachedView(R.id.appbarCenterTitle)).setText(getResources().getString(R.string.privacy_children));
                    }
                }
                // False lets the WebView load the link itself, including the three retitled pages.
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        // String.valueOf turns a missing title or url extra into the text "null", which is then
        // shown or loaded as it is.
        title = String.valueOf(getIntent().getStringExtra("title"));
        loadUrl = String.valueOf(getIntent().getStringExtra("url"));

        String subUrl = getIntent().getStringExtra("subUrl");
        // SecurityActivity passes subUrl only for the privacy page, so the other pages get the
        // "null" marker.
        loadSubUrl = subUrl == null ? "null" : subUrl;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    // 按 id 查找视图并缓存
    @Override
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only views that are found get cached; an id with no view is searched again on each call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
