/*
 * Base activity that routes toasts, dialogs and log output onto the UI thread, keeping one toast
 * and one dialog per activity in its fields. The lifecycle callbacks report pause and resume to
 * the analytics agent, and onStop starts a thread that checks whether this app's task is still on
 * top. That thread stores the result in default shared preferences under
 * "isCurrentRunningForeground", which onRestart reads to decide whether to broadcast
 * "APP_BACK_FROM_BACKGROUND". startActivityForResult sets the static externalLaunchPending flag
 * for camera and picker launches, so isAppInForeground counts those outside screens as foreground.
 * When the app is judged to be in the background, updateAdvertComponents may swap which launcher
 * component is enabled, based on a stored time window.
 */
package com.torbenor.helper.application;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.torbenor.helper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MDLActivityBase extends AppCompatActivity {
    /**
     * The toast currently on screen; each show call cancels it before making a new one, so only
     * the newest is visible.
     */
    public Toast mToast;
    /**
     * The dialog built by the latest showCustomDialog call, which dismissDialog acts on;
     * showAlertDialog does not store its dialog here.
     */
    public AlertDialog dialog;

    /**
     * The anonymous runnables and the onStop thread below use these static accessors to reach this
     * instance's fields and methods through an explicit instance.
     */
    public static void callUpdateAdvertComponents(MDLActivityBase activityBase) {
        activityBase.updateAdvertComponents();
    }

    public static AlertDialog getDialog(MDLActivityBase activityBase) {
        return activityBase.dialog;
    }

    public static AlertDialog setDialog(MDLActivityBase activityBase, AlertDialog dialog) {
        return activityBase.dialog = dialog;
    }

    public static Toast getToast(MDLActivityBase activityBase) {
        return activityBase.mToast;
    }

    public static Toast setToast(MDLActivityBase activityBase, Toast toast) {
        return activityBase.mToast = toast;
    }

    public void showToastResId(final int resId) {
        this.showToastResIdDuration(resId, Toast.LENGTH_LONG);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The duration is passed straight
     * to Toast.makeText, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showToastResIdDuration(final int resId, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getToast(MDLActivityBase.this) != null) {
                    getToast(MDLActivityBase.this).cancel();
                    setToast(MDLActivityBase.this, null);
                }
                setToast(MDLActivityBase.this, Toast.makeText(MDLActivityBase.this, resId, duration));
                getToast(MDLActivityBase.this).show();
            }
        });
    }

    public void showToastText(final String text) {
        this.showToastTextDuration(text, Toast.LENGTH_LONG);
    }

    public void showToastTextDuration(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getToast(MDLActivityBase.this) != null) {
                    getToast(MDLActivityBase.this).cancel();
                    setToast(MDLActivityBase.this, null);
                }
                setToast(MDLActivityBase.this, Toast.makeText(MDLActivityBase.this, text, duration));
                getToast(MDLActivityBase.this).show();
            }
        });
    }

    /**
     * Builds a new dialog on every call and stores it in the field, so the field refers only to
     * the newest dialog. The cancelable flag controls only cancelling by a touch outside the
     * dialog.
     */
    public void showCustomDialog(final View view, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDialog(MDLActivityBase.this, new AlertDialog.Builder(MDLActivityBase.this).setView(view).create());
                getDialog(MDLActivityBase.this).setCanceledOnTouchOutside(cancelable);
                getDialog(MDLActivityBase.this).show();
            }
        });
    }

    /**
     * The flag is true only for an image capture with request code 19, or a pick or get-content
     * action with request code 18. Any other action or code, or a null action, sets it to false;
     * for example ACTION_PICK with code 19 gives false.
     */
    public void updateExternalLaunchFlag(Intent intent, int requestCode) {
        final String intentStr = intent.getAction();
        if (intentStr != null) {
            if (intentStr.equals(MediaStore.ACTION_IMAGE_CAPTURE) && requestCode == 19) {
                externalLaunchPending = true;
            } else if ((intentStr.equals(Intent.ACTION_PICK) || intentStr.equals(Intent.ACTION_GET_CONTENT)) && requestCode == 18) {
                externalLaunchPending = true;
            } else {
                externalLaunchPending = false;
            }
        } else {
            externalLaunchPending = false;
        }
    }

    public final void updateAdvertComponents() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        preferences.getInt("advert_icon_id", -1);
        long startTime = preferences.getLong("advert_icon_start", 0l);
        long endTime = preferences.getLong("advert_icon_end", 0l);
        // The flag defaults to true, so the swap runs only when the preference has been stored as
        // false. After one swap, the commit below sets it to true again, so later calls return
        // early.
        boolean changed = preferences.getBoolean("advert_icon_changed", true);

        if(changed) {
            return;
        }

        PackageManager pm = this.getPackageManager();

        // The window is inclusive at both ends. When neither time has been stored, both default to
        // 0, so any current time falls into the else branch.
        if (currentTime >= startTime && currentTime <= endTime) {
            // The component name is the package name plus a fixed literal suffix. Enabling it and
            // disabling the splash activity changes which launcher entry is active; DONT_KILL_APP
            // keeps the process running during the change.
            ComponentName componentName = new ComponentName(this, this.getPackageName() + "." + "\u7f8e\u5f97\u740640\u5468\u5e74\u5e86");
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            ComponentName oldComponentName = new ComponentName(this, this.getPackageName() + ".splash.SplashActivity");
            pm.setComponentEnabledSetting(oldComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            ComponentName componentName = new ComponentName(this, this.getPackageName() + "." + "\u7f8e\u5f97\u740640\u5468\u5e74\u5e86");
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            ComponentName newComponentName = new ComponentName(this, this.getPackageName() + ".splash.SplashActivity");
            pm.setComponentEnabledSetting(newComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        // commit writes synchronously; this method is reached from the background thread started
        // in onStop.
        preferences.edit().putBoolean("advert_icon_changed", true).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Reads the value written by the onStop thread; false there means the last stop left the
        // app in the background.
        boolean isCurrentRunningForeground = preferences.getBoolean("isCurrentRunningForeground", false);

        if (!isCurrentRunningForeground) {
            Intent intent = new Intent();
            intent.setAction("APP_BACK_FROM_BACKGROUND");
            // Goes through the overridden sendBroadcast, so the broadcast requires the custom
            // permission.
            sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The one-second sleep runs on the calling thread before the check thread starts. An
            // InterruptedException from it is caught below, and then no check runs and no
            // preference is written.
            Thread.sleep(1000);
            new Thread() {
                @Override
                public void run() {
                    boolean isCurrentRunningForeground = isAppInForeground();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
                    editor.commit();

                    // The advert components are updated only when the app is judged to be in the
                    // background.
                    if (!isCurrentRunningForeground) {
                        callUpdateAdvertComponents(MDLActivityBase.this);
                    }
                }
            }.start();

        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no dialog has been built or the stored dialog is not showing.
     */
    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getDialog(MDLActivityBase.this) != null && getDialog(MDLActivityBase.this).isShowing()) {
                    getDialog(MDLActivityBase.this).dismiss();
                }
            }
        });
    }

    /**
     * Static, so one value is shared by every activity of this class in the process. It starts as
     * true, so before any tracked launch isAppInForeground reports true even when another app is
     * on top.
     */
    public static boolean externalLaunchPending = true;

    public String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Every broadcast sent from these activities goes out with the permission string, so only
     * receivers holding that permission get it.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent, "com.torbenor.broadcast.permission");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The flag is updated before the launch, so it is already set when onStop runs its check
        // after the new screen opens.
        updateExternalLaunchFlag(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    public String getTopActivityClassName(Context context) {
        String topActivityClassName = null;
        try {
            ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            // Asks for the single most recent task. An empty list makes get(0) throw; the
            // exception is caught and the method returns null, as it does for a null list.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

            if (runningTaskInfos != null) {
                topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topActivityClassName;
    }

    public View inflateLayout(int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        return layoutInflater.inflate(layoutId, null);
    }

    /**
     * Checks are made in order. If the top class name starts with this package name, the flag is
     * cleared and the result is true; the same happens when it matches the listed prefix or exact
     * class name. Failing those, a pending external launch returns true without clearing the flag;
     * otherwise the result is false. For example, with package "a.b" and top class "a.b.Main" the
     * first check returns true.
     */
    public boolean isAppInForeground() {
        String packageName = getAppPackageName(this);
        String topActivityClassName = getTopActivityClassName(this);

        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            externalLaunchPending = false;
            return true;
        }

        if (topActivityClassName != null) {
            if (topActivityClassName.startsWith("com.tencent.mm.ui.transmit") || topActivityClassName.equals("com.tencent.mm.ui.account.SimpleLoginUI")) {
                externalLaunchPending = false;
                return true;
            }
        }

        if (externalLaunchPending) {
            System.out.println("---> isRunningBackGround");

            if (externalLaunchPending) {
                return true;
            }
        }

        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            return true;
        } else {
            return false;
        }

    }

    public void showAlertDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The single button uses the alert_button_cancel label with a null listener, so
                // pressing it only closes the dialog.
                new AlertDialog.Builder(MDLActivityBase.this).setTitle(title).setMessage(message).setPositiveButton(MDLActivityBase.this.getString(R.string.alert_button_cancel), null).show();
            }
        });
    }

    /**
     * Both string resource ids are resolved on the calling thread; only the logging is posted to
     * the UI thread.
     */
    public void logResourceMessage(int type, String tag, int messageId, int logId) {
        String message = getString(messageId);
        String log = getString(logId);

        logWithLevel(type, tag, message, log);
    }

    public void logMixedMessage(int type, String tag, int messageId, String logStr) {
        String message = getString(messageId);
        logWithLevel(type, tag, message, logStr);
    }

    /**
     * Type values 0 to 4 map to info, warn, error, debug and verbose; any other value logs
     * nothing. Each entry is written as message, a colon, then logStr.
     */
    public void logWithLevel(final int type, final String tag, final String message, final String logStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        Log.i(tag, message + ":" + logStr);
                        break;
                    case 1:
                        Log.w(tag, message + ":" + logStr);
                        break;
                    case 2:
                        Log.e(tag, message + ":" + logStr);
                        break;
                    case 3:
                        Log.d(tag, message + ":" + logStr);
                        break;
                    case 4:
                        Log.v(tag, message + ":" + logStr);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
