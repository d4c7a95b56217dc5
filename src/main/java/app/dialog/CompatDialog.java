/*
 * Adapts a platform Dialog to an AppCompatDelegate: content views, view lookup, titles, feature
 * requests and menu invalidation all go to a delegate that getDelegate creates on first use. The
 * constructor already creates it, calls its onCreate with null and applies day/night. onCreate
 * later installs the view factory before the platform onCreate and calls the delegate's onCreate
 * again afterwards. Key events go through KeyEventDispatcher with keyCallback, which returns to
 * the platform dispatch through superDispatchKeyEvent. The action mode callbacks do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.KeyEventDispatcher;
import android.support.v7.appcompat.R;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class CompatDialog extends Dialog implements AppCompatCallback {
  public AppCompatDelegate delegate;
  /**
   * Calls superDispatchKeyEvent rather than dispatchKeyEvent, since the override at the bottom
   * would send the event through KeyEventDispatcher again.
   */
  public final KeyEventDispatcher.Component keyCallback = new KeyEventDispatcher.Component() {
    public boolean superDispatchKeyEvent(KeyEvent event) {
      return CompatDialog.this.superDispatchKeyEvent(event);
    }
  };

  public CompatDialog(Context context, int themeResId) {
    // getThemeResId must be static because it is evaluated before this instance exists.
    super(context, getThemeResId(context, themeResId));
    this.getDelegate().onCreate((Bundle) null);
    this.getDelegate().applyDayNight();
  }

  public static int getThemeResId(Context context, int themeResId) {
    // Without an explicit theme, the dialogTheme attribute of the context is used.
    if (themeResId == 0) {
      TypedValue typedValue = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
      // If the theme lacks the attribute, the id stays 0 and is passed on as it is.
      themeResId = typedValue.resourceId;
    }

    return themeResId;
  }

  public void addContentView(View view, ViewGroup.LayoutParams params) {
    this.getDelegate().addContentView(view, params);
  }

  @Override
  public void onSupportActionModeStarted(ActionMode mode) {

  }

  @Override
  public void onSupportActionModeFinished(ActionMode mode) {

  }

  @Override
  public ActionMode startSupportActionMode(ActionMode.Callback callback) {
    // Returns null and starts no mode here.
    return null;
  }

  public <T extends View> T findViewById(int id) {
    return this.getDelegate().findViewByIdCompat(id);
  }

  public AppCompatDelegate getDelegate() {
    // Lazy creation lets the constructor use the delegate, and every later call returns that same
    // delegate.
    if (this.delegate == null) {
      this.delegate = AppCompatDelegate.createForDialog(this, this);
    }

    return this.delegate;
  }

  public void invalidateOptionsMenu() {
    this.getDelegate().invalidateOptionsMenu();
  }

  public void onCreate(Bundle savedInstanceState) {
    this.getDelegate().installViewFactory();
    super.onCreate(savedInstanceState);
    this.getDelegate().onCreate(savedInstanceState);
  }

  public void onStop() {
    super.onStop();
    this.getDelegate().onStop();
  }

  public void setContentView(int layoutResId) {
    this.getDelegate().setContentViewRes(layoutResId);
  }

  public void setContentView(View view) {
    this.getDelegate().setContentView(view);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    this.getDelegate().setContentView(view, params);
  }

  public void setTitle(int titleId) {
    super.setTitle(titleId);
    // The delegate only takes text, so the resource id is turned into a string first.
    this.getDelegate().setTitleText(this.getContext().getString(titleId));
  }

  public void setTitle(CharSequence title) {
    super.setTitle(title);
    this.getDelegate().setTitleText(title);
  }

  public boolean superDispatchKeyEvent(KeyEvent event) {
    // Goes straight to Dialog's own dispatch, skipping the override below.
    return super.dispatchKeyEvent(event);
  }

  public boolean requestDelegateFeature(int featureId) {
    return this.getDelegate().requestFeature(featureId);
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    View decorView = this.getWindow().getDecorView();
    return KeyEventDispatcher.dispatchKeyEvent(this.keyCallback, decorView, this, event);
  }
}
