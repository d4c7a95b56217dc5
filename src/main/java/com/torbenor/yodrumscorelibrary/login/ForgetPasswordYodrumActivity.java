/*
 * Completes a password reset by email for an account login. onCreate shows a
 * RegisterWithInviteFragment and reads the email and username extras sent by
 * LoginYodrumActivity.onCheckAccount. It shows the address with most of its local part masked and
 * fetches a captcha image. loadImage turns a JSON byte array into a Bitmap and hands it to the
 * fragment on the UI thread. onResetPassword sends username, temporary password, new password and
 * captcha to resetPwdByEmail, and after each server failure code or unreadable reply it fetches a
 * fresh captcha. The fragment field is set in showFragment before any captcha callback reads it.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.ForgetPasswordFragment;
import app.api.ApiClient;
import app.login.RegisterWithInviteFragment;
import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgetPasswordYodrumActivity extends MDLActivityBase implements ForgetPasswordFragment.OnForgetPasswordListener {

    /**
     * Set by showFragment; the captcha callback reaches it through getFragment to display the
     * image.
     */
    public RegisterWithInviteFragment fragment;
    public String email = "";
    public String username = "";

    /**
     * Static accessor that lets the anonymous callbacks reach the current fragment.
     */
    public static RegisterWithInviteFragment getFragment(ForgetPasswordYodrumActivity activity)
    {
        return activity.fragment;
    }

    /**
     * Static wrapper around loadImage, used by the reset callback to fetch a new captcha after a
     * failed attempt.
     */
    public static void reloadImage(ForgetPasswordYodrumActivity activity) {
        activity.loadImage();
    }

    public void showFragment()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragment = new RegisterWithInviteFragment();
        fragmentTransaction.replace(R.id.main_view, fragment);

        fragmentTransaction.commit();
    }

    @Override
    public void onCaptchaClicked() {
        // Tapping the captcha requests a new image.
        loadImage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_yodrum);
        showFragment();

        Intent i = getIntent();
        email = i.getStringExtra("email");
        username = i.getStringExtra("username");

        // The masking and the first captcha load happen only when an email extra is present;
        // otherwise no captcha is fetched until the user taps it.
        if (email != null)
        {
            String[] mailSplited = email.split("@");
            StringBuilder disguseEmail = new StringBuilder();
            // Only an address with exactly one "@" is masked; otherwise disguseEmail stays empty
            // and the dialog shows just the prefix text.
            if (mailSplited.length == 2)
            {
                // keep the first three and the last character of the local part, mask the rest
                String emailPrefix = mailSplited[0];
                int prefixLength = emailPrefix.length();
                for (int index = 0; index < prefixLength; index++)
                {
                    if (index == 0 || index == 1 || index == 2 || index == (prefixLength - 1))
                    {
                        disguseEmail.append(emailPrefix.charAt(index));
                    }
                    else {
                        disguseEmail.append("*");
                    }
                }
                disguseEmail.append("@");
                disguseEmail.append(mailSplited[1]);
            }
            showAlertDialog("", getString(R.string.tip_sended) + disguseEmail.toString());

            loadImage();
        }
    }

    public final void loadImage() {
        ApiClient.getInstance().getForgetCaptcha(new HttpCallback() {
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }

            public void onSuccess(String tag, byte[] responseBytes) {

                try {
                    // the captcha image arrives as a JSON array of byte values
                    String json = new String(responseBytes, "UTF-8");
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // The cast assumes the top-level value is an object; an array or a bare value
                    // throws ClassCastException and ends in the catch below.
                    JSONObject root = (JSONObject) jsonTokener.nextValue();
                    // getJSONArray throws JSONException when "image" is missing or is not an
                    // array, which also leads to the system-error toast.
                    JSONArray imageBytes = root.getJSONArray("image");
                    if (imageBytes != null && imageBytes.length() > 0) {
                        int length = imageBytes.length();
                        byte[] ba = new byte[length];
                        for (int i = 0; i < ba.length; i++) {
                            // Each element is narrowed from int to byte, so values above 127 wrap,
                            // for example 255 becomes -1, which keeps the same bit pattern for
                            // decoding.
                            ba[i] = (byte) imageBytes.getInt(i);
                        }
                        // decodeByteArray returns null when the bytes are not a supported image,
                        // and that null is passed on to showCaptcha.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(ba, 0, length);
                        // The fragment is updated only inside runOnUiThread, so the view change
                        // happens on the main thread whatever thread the callback runs on.
                        ForgetPasswordYodrumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ForgetPasswordYodrumActivity.getFragment(ForgetPasswordYodrumActivity.this).showCaptcha(bitmap);
                            }
                        });

                        // Returning here skips the system-error toast that is meant for an empty
                        // array.
                        return;
                    }

                    showToastResId(R.string.toast_system_error);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }
        });
    }

    @Override
    public void onResetPassword(String tmpPassword, final String password, String captcha) {

        // The first value supplied by the fragment is sent as the temporary password, along with
        // the username taken from the intent.
        ApiClient.getInstance().resetPwdByEmail(username, tmpPassword, password, captcha, new HttpCallback(){
            @Override
            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    int result = Integer.parseInt(new String(responseBytes, "UTF-8"));

                    switch (result) {
                        // Only this code finishes the activity, and it does not request a new
                        // captcha.
                        case -1008:
                            showToastResId(R.string.toast_password_is_worng);
                            finish();
                            break;
                        // This code and every code after it, as well as parse failures, reload the
                        // captcha so the user gets a new image before retrying.
                        case -2000:
                            showToastResId(R.string.toast_verify_code_wrong);
                            reloadImage(ForgetPasswordYodrumActivity.this);
                            break;
                        case -2012:
                            showToastResId(R.string.toast_password_not_equal);
                            reloadImage(ForgetPasswordYodrumActivity.this);
                            break;
                        case -2013:
                            showToastResId(R.string.toast_password_is_invalid);
                            reloadImage(ForgetPasswordYodrumActivity.this);
                            break;
                        case -2014:
                            showToastResId(R.string.toast_system_error);
                            reloadImage(ForgetPasswordYodrumActivity.this);
                            break;
                        default:
                            showToastResId(R.string.toast_system_error);
                            reloadImage(ForgetPasswordYodrumActivity.this);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                    reloadImage(ForgetPasswordYodrumActivity.this);
                }
            }

            // Network errors keep the current captcha image.
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }
        });

    }
}
