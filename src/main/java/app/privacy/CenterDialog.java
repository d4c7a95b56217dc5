/*
 * Shows a centered dialog with the PrivacyDialog style and a layout inflated without a parent. A
 * ViewInitializer from the caller runs on the dialog and view before the view becomes the content,
 * so it can find views and attach listeners first. The width is then set as a share of the display
 * width, and the dialog is shown at once.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbenor.yodrumscorelibrary.R;

public final class CenterDialog {

    public void showCenterDialog(Activity activity, int layout, float widthPercent, boolean cancel,
        ViewInitializer viewInitializer) {

        Dialog dialog = new Dialog(activity, R.style.PrivacyDialog);

        View view = View.inflate(activity, layout, null);

        if (viewInitializer != null) {
            viewInitializer.initView(dialog, view);
        }

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(cancel);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only a share of the screen width in (0, 1] is applied.
        if (widthPercent < 1.0F && widthPercent > 0.0F || Math.abs(widthPercent - 1.0F) < 0.0001D) {
            // Example: 0.85 on a display 1080 pixels wide gives 918 pixels; 1.5 or 0 leaves the
            // window's width unchanged.
            params.width = (int) (width * widthPercent);
        }

        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        dialog.show();
    }

    public interface ViewInitializer {
        void initView(Dialog dialog, View parent);
    }
}
