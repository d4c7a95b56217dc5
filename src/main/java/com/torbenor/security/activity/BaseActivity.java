/*
 * Supplies a shared base for the app's screens: onCreate hides the action bar, tints the status
 * bar, inflates the subclass layout and registers the activity in a process-wide list. It then
 * calls the subclass hooks initViews and bindListeners, and finally fills the app bar from title
 * and backIconRes. So subclasses must set title before super.onCreate or inside one of those
 * hooks. ActivityStack tracks each created activity until its onDestroy, so finishAll can close
 * them together. Navigation helpers pair forward and backward transition animations, and views are
 * looked up through a cache keyed by id.
 */
package com.torbenor.security.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import res.R.anim;
import res.R.color;
import res.R.drawable;
import res.R.id;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read once, by setupAppBar at the end of onCreate, so a later change is not shown in the app
     * bar.
     */
    public String title = "";
    public int backIconRes = drawable.back;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract int getLayoutId();

    /**
     * Sends only when onCreate was given a saved-state bundle, meaning the activity is being
     * recreated rather than started fresh. The intent is addressed explicitly to the
     * SecurityReceiver class in this app's own package.
     */
    public final void sendLogOffBroadcast(Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent();
            intent.setAction("com.torbenor.security.logoff");
            intent.putExtra("status", "success");
            intent.putExtra("message", "changePermission");
            intent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".SecurityReceiver"));
            this.sendBroadcast(intent);
        }
    }

    /**
     * Copies every extra from bundle into the new intent; these in/out animations are the
     * counterparts of the back animations used in goBack.
     */
    public final void startActivityWithBundle(Bundle bundle, Class<?> clazz) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(anim.in_anim, anim.out_anim);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, color.background_color));
        // The layout must be inflated before initViews, bindListeners and setupAppBar, because
        // each of them finds views by id.
        setContentView(this.getLayoutId());
        ActivityStack.instance.add(this);
        this.sendLogOffBroadcast(bundle);
        initViews();
        bindListeners();
        // Runs last, so a title set inside bindListeners, as LogOffActivity does, is already in
        // place.
        setupAppBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.instance.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when no language has been recorded yet is the type derived from the device locale;
        // otherwise resume does nothing extra.
        if (AppConfig.instance.isLanguageSet()) {
        } else {
            // Chinese locales get language type 2, all others 1
            String language = getResources().getConfiguration().locale.getLanguage();
            Intrinsics.checkNotNullExpressionValue(language, "resources.configuration.locale.language");
            AppConfig.instance.setLanguageType(!language.startsWith("zh") ? 1 : 2);
            return;
        }
    }

    public final void setupAppBar() {
        ((TextView) findCachedView(id.appbarCenterTitle)).setText(this.title);
        ((ImageView) findCachedView(id.appbarLeftImage)).setImageResource(this.backIconRes);
        // The listener routes through goBack, so a subclass that overrides goBack also changes
        // what the back icon does.
        findCachedView(id.appbarLeftImage).setOnClickListener(v -> onBackClick(this, v));
    }

    public static final void onBackClick(BaseActivity baseActivity, View view) {
        Intrinsics.checkNotNullParameter(baseActivity, "this$0");
        baseActivity.goBack();
    }

    public void goBack() {
        this.finish();
        this.overridePendingTransition(anim.back_in_anim, anim.back_out_anim);
    }

    public final void setBackIconRes(int iconRes) {
        this.backIconRes = iconRes;
    }

    public final void setTitleRes(int showTitleName) {
        Resources resources = this.getResources();
        String string = resources.getString(showTitleName);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(showTitleName)");
        this.title = string;
    }

    public final void setTitleText(String showTitleName) {
        Intrinsics.checkNotNullParameter(showTitleName, "showTitleName");
        this.title = showTitleName;
    }

    public static final class ActivityStack {
        public static final ActivityStack instance = new ActivityStack();
        /**
         * Static and shared by every activity in the process; entries are added in
         * BaseActivity.onCreate and removed in onDestroy.
         */
        public static List<Activity> activities = new ArrayList<>();

        public final void add(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            activities.add(activity);
        }

        /**
         * finish() only schedules destruction, and each activity leaves the list later in its own
         * onDestroy, so the list is not changed while this loop walks it. Activities already
         * finishing are skipped.
         */
        public final void finishAll() {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }

        public final void remove(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            activities.remove(activity);
        }
    }

    public Toast toast;

    /**
     * Reuses one Toast per activity: the first call creates it, and later calls replace its text
     * and show it again instead of making a new one.
     */
    public void showToast(String showText) {
        if (toast == null) {
            toast = Toast.makeText(this, showText, Toast.LENGTH_SHORT);
        } else {
            Intrinsics.checkNotNull(toast);
            toast.setText(showText);
        }
        Intrinsics.checkNotNull(toast);
        toast.show();
    }

    /**
     * Returns null when the current layout has no view with this id; nulls are not cached, so the
     * lookup is retried on the next call. Subclasses override this with their own map.
     */
    public View findCachedView(int viewId) {
        View view = this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                this.viewCache.put(viewId, view);
            }
        }
        return view;
    }
}
