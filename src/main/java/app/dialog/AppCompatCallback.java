package app.dialog;

/**
 * Action mode callbacks from the delegate. startSupportActionMode may return null, as CompatDialog
 * does.
 */
public interface AppCompatCallback {

  void onSupportActionModeFinished(a1.b_2 mode);

  a1.b_2 startSupportActionMode(a1.b_2.a_2 callback);

  void onSupportActionModeStarted(a1.b_2 mode);

}
