package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class DialogHelper {

    /**
     * Builds, sizes, centers and shows a dialog of the layout. A null callback is skipped;
     * otherwise it runs before setContentView. A widthPercent in (0, 1] sets that share of the
     * screen width.
     */
    public static void showDialog(Activity activity, int layout, float widthPercent, boolean cancel,
        ViewCallback callback) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(activity, layout, null);

        if (callback != null) {
            callback.onViewReady(dialog, view);
        }

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(cancel);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (widthPercent > 0.0F && widthPercent <= 1.0F) {
            params.width = (int) (dm.widthPixels * widthPercent);
        }

        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        dialog.show();
    }

    public interface ViewCallback {
        void onViewReady(Dialog dialog, View view);
    }
}
