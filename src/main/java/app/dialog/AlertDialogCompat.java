/*
 * Builds and runs an AppCompat-styled alert dialog on top of CompatDialog, passing its creation,
 * key events and title to an AlertController made in the constructor. The nested Builder stores
 * settings in an AlertController.f_2 holder. create() builds the dialog, applies that holder to
 * the dialog's controller, then copies the cancel, dismiss and key listeners onto the dialog.
 * Theme ids go through resolveDialogTheme twice: once for the Builder's themed context, and again
 * in the dialog constructor before CompatDialog gets them.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertController;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class AlertDialogCompat extends CompatDialog implements DialogInterface {

  public final AlertController alertController;

  public AlertDialogCompat(Context context, int themeResId) {
    super(context, resolveDialogTheme(context, themeResId));
    // Created after the superclass constructor, so the dialog's context and window already exist;
    // this same controller then receives onCreate, key events and title changes.
    this.alertController = new AlertController(this.getContext(), this, this.getWindow());
  }

  /**
   * Example: 0 has a top byte of 0, so the context theme's alertDialogTheme attribute is looked
   * up; if that attribute is unset the TypedValue keeps resourceId 0, which CompatDialog then
   * replaces with dialogTheme.
   */
  public static int resolveDialogTheme(Context context, int resId) {
    // A full resource id (with package byte) is used as it is.
    if ((resId >>> 24 & 255) >= 1) {
      return resId;
    } else {
      TypedValue typedValue = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.alertDialogTheme, typedValue, true);
      return typedValue.resourceId;
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after the superclass onCreate has set up the delegate, so the controller's step comes
    // last.
    this.alertController.d();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The controller sees the key first; Dialog's own handling runs only when it returns false,
    // and key-up below works the same way.
    return this.alertController.f(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.alertController.g(keyCode, event) ? true : super.onKeyUp(keyCode, event);
  }

  public void setTitle(CharSequence title) {
    super.setTitle(title);
    // Both the platform title and the controller receive the text.
    this.alertController.p(title);
  }

  public static class Builder {

    public final AlertController.f_2 params;
    /**
     * Kept as passed; create() hands it to the dialog constructor, which resolves it again.
     */
    public final int themeResId;

    public Builder(Context context) {
      // Passing 0 always takes the fallback branch, so the context's alertDialogTheme becomes the
      // builder's theme.
      this(context, AlertDialogCompat.resolveDialogTheme(context, 0));
    }

    public Builder(Context context, int themeResId) {
      super();

      this.params = new AlertController.f_2(new ContextThemeWrapper(context,
          AlertDialogCompat.resolveDialogTheme(context, themeResId)));
      this.themeResId = themeResId;
    }

    public AlertDialogCompat create() {

      AlertDialogCompat dialog = new AlertDialogCompat(this.params.a, this.themeResId);
      this.params.a(dialog.alertController);
      dialog.setCancelable(this.params.r);
      // Outside-touch canceling is only ever switched on here, never off.
      if (this.params.r) {
        dialog.setCanceledOnTouchOutside(true);
      }

      dialog.setOnCancelListener(this.params.s);
      dialog.setOnDismissListener(this.params.t);
      // The cancel and dismiss listeners are set even when null, but the key listener is set only
      // when one was supplied.
      if (this.params.u != null) {
        dialog.setOnKeyListener(this.params.u);
      }

      return dialog;
    }

    public Context getContext() {
      return this.params.a;
    }

    /**
     * Each setter only stores its value in params and returns this for chaining; nothing reaches a
     * dialog until create().
     */
    public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
      this.params.w = adapter;
      this.params.x = listener;
      return this;
    }

    public Builder setCustomView(View view) {
      this.params.g = view;
      return this;
    }

    public Builder setIcon(Drawable icon) {
      this.params.d = icon;
      return this;
    }

    public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
      this.params.u = onKeyListener;
      return this;
    }

    public Builder setMessage(CharSequence message) {
      this.params.f = message;
      return this;
    }
  }
}
