/*
 * Callbacks for the start and end of a support action mode, plus a hook that may start one.
 */
package app.dialog;

public interface AppCompatCallback {

  void onSupportActionModeFinished(android.support.v7.view.ActionMode mode);

  android.support.v7.view.ActionMode startSupportActionMode(android.support.v7.view.ActionMode.Callback callback);

  void onSupportActionModeStarted(android.support.v7.view.ActionMode mode);

}
