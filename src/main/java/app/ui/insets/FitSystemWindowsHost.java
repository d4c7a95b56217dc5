package app.ui.insets;

import android.graphics.Rect;

/**
 * Classes implementing this interface provide a hook to set a listener to handle incoming
 * <code>fitSystemWindows</code> calls.
 */
public interface FitSystemWindowsHost {
  void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener);

  abstract interface OnFitSystemWindowsListener {
    void onFitSystemWindows(Rect insets);
  }
}
