/*
 * Declares what a host hands to an AppCompat delegate: content views, view lookup, menus, action
 * bar, titles, feature requests and lifecycle events. Both factories return an
 * AppCompatDelegateImpl built from a context and a window, taken from an activity or a dialog,
 * together with the host's AppCompatCallback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegateImpl;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatDelegate {
  /**
   * Static, so one value is shared by every delegate in the process; it stays -1 until some code
   * assigns it.
   */
  public static int localNightMode = -1;

  public static AppCompatDelegate createForActivity(Activity activity,
      AppCompatCallback callback) {
    return new AppCompatDelegateImpl(activity, activity.getWindow(), callback);
  }

  public static AppCompatDelegate createForDialog(Dialog dialog, AppCompatCallback callback) {
    // Takes the dialog's own context and window rather than those of an activity, so the delegate
    // works on the dialog.
    return new AppCompatDelegateImpl(dialog.getContext(), dialog.getWindow(), callback);
  }

  public static int getLocalNightMode() {
    return localNightMode;
  }

  public abstract void addContentView(View view, ViewGroup.LayoutParams params);

  public abstract boolean applyDayNight();

  public abstract <T extends View> T findViewByIdCompat(int id);

  public abstract MenuInflater getMenuInflater();

  public abstract ActionBar getSupportActionBar();

  public abstract void installViewFactory();

  public abstract void invalidateOptionsMenu();

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract void onCreate(Bundle savedInstanceState);

  public abstract void onDestroy();

  public abstract void onPostCreate(Bundle savedInstanceState);

  public abstract void onPostResume();

  public abstract void onSaveInstanceState(Bundle outState);

  public abstract void onStart();

  public abstract void onStop();

  public abstract boolean requestFeature(int featureId);

  public abstract void setContentView(View view);

  public abstract void setContentView(View view, ViewGroup.LayoutParams params);

  /**
   * Takes a layout resource id, unlike the two View overloads above.
   */
  public abstract void setContentViewRes(int layoutResId);

  public abstract void setTitleText(CharSequence title);


}
