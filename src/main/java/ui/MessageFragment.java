/*
 * Fragment helper that writes log lines chosen by a numeric type, shows toasts and a custom-view
 * dialog on the UI thread, and routes activity launches through the hosting activity. Camera
 * captures are held back behind a runtime permission check. The toast and dialog fields keep the
 * last instance so it can be replaced or dismissed later.
 */
package ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.torbenor.helper.application.MDLActivityBase;

public class MessageFragment extends Fragment {
    public AlertDialog dialog;
    public Toast toast;
    public void dismissDialog() {
        // Posted with runOnUiThread, so this can be called from any thread while the fragment is
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void logWithResources(int messageType, String tag, int titleId, int messageId) {
        logMessage(messageType, tag, getString(titleId), getString(messageId));
    }

    public void logWithResource(int messageType, String tag, int titleId, String message) {
        logMessage(messageType, tag, getString(titleId), message);
    }

    public void logMessage(int messageType, String tag, String title, String message) {
        // Type 0 writes info, 1 warning, 2 error, 3 debug and 4 verbose; any other value writes
        // nothing.
        switch (messageType) {
            case 0:
                Log.i(tag, title + ":" + message);
                return;
            case 1:
                Log.w(tag, title + ":" + message);
                return;
            case 2:
                Log.e(tag, title + ":" + message);
                return;
            case 3:
                Log.d(tag, title + ":" + message);
                return;
            case 4:
                Log.v(tag, title + ":" + message);
                return;
            default:
                return;
        }
    }

    public void showToast(int id) {
        showToastWithDuration(id, Toast.LENGTH_LONG);
    }

    public void showToastWithDuration(final int id, final int duration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast so that at most one from this fragment is showing at
                // a time.
                if (MessageFragment.this.toast != null) {
                    MessageFragment.this.toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(MessageFragment.this.getActivity(), id, duration);
                toast.show();
            }
        });
    }

    public void showDialog(final View view, final boolean cancelable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overwrites the field without dismissing an earlier dialog, so dismissDialog only
                // reaches the latest one.
                dialog = new AlertDialog.Builder(MessageFragment.this.getActivity()).setView(view).create();
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
    ((MDLActivityBase) getActivity()).updateExternalLaunchFlag(intent, code);
    // Below API 23 permissions are granted at install, so the runtime check applies only from M
    // upward.
    int apiLevel = Build.VERSION.SDK_INT;
    // Without the camera permission, a camera capture asks for it instead of starting.
    if (apiLevel >= Build.VERSION_CODES.M && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
        // The intent is not started here; the permission result arrives under request code 222.
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 222);
    } else {
        super.startActivityForResult(intent, code);
    }
    }
}
