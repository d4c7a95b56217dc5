/*
 * Runs the account-and-password login screen, which uses a captcha. showFragments installs a
 * ChangePasswordFragment as the form and a LoginSwitchFragment built with 1, and onCreate then
 * calls loadImage, whose callback decodes a JSON byte array and shows it in that fragment. onLogin
 * sends account, password and captcha to ApiClient.login. Code -1002 saves the account and
 * finishes, while each failure code or unreadable reply fetches a new captcha. onCheckAccount
 * starts password recovery: an address in the reply opens ForgetPasswordYodrumActivity, and error
 * codes either show a toast or open ForgetPasswordYodrumFailActivity. The switch options lead to
 * mobile or Weixin login, and Weixin is gated by termsAccepted.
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

import app.account.LoginSwitchFragment;
import app.account.LoginTypingFragment;
import app.api.ApiClient;
import app.login.ChangePasswordFragment;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginYodrumActivity extends MDLActivityBase implements LoginSwitchFragment.OnLoginSwitch,
        LoginTypingFragment.OnLoginTyping
{
    /**
     * Assigned in showFragments before loadImage is first called; the captcha callbacks reach it
     * through getFragment.
     */
    public ChangePasswordFragment fragment;
    /**
     * Mirrors the checkbox value from onRememberChanged; false until that callback fires, so
     * Weixin login starts blocked.
     */
    public boolean termsAccepted;

    public static ChangePasswordFragment getFragment(LoginYodrumActivity activity) {
        return activity.fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_yodrum);

        // showFragments runs first so that fragment is already assigned when loadImage's callback
        // shows the image.
        showFragments();
        loadImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from RegisterYodrumActivity closes this login screen as well; requestCode is
        // not checked.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public final void loadImage() {
        ApiClient.getInstance().checkCodeForLogin(new HttpCallback(){
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }

            public void onSuccess(String tag, byte[] responseBytes) {
                try{
                    // the captcha image arrives as a JSON array of byte values
                    String json = new String(responseBytes, "UTF-8");
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject root = (JSONObject)jsonTokener.nextValue();
                    JSONArray imageBytes = root.getJSONArray("image");
                    // An empty image array clears the captcha through showCaptcha(null) instead of
                    // showing a toast, unlike the reset screen.
                    if (imageBytes != null && imageBytes.length() > 0) {
                        int length = imageBytes.length();
                        byte[] ba = new byte[length];
                        for (int i = 0; i < ba.length; i++) {
                            // Values above 127 wrap when narrowed to byte, for example 200 becomes
                            // -56, which keeps the original bit pattern.
                            ba[i] = (byte)imageBytes.getInt(i);
                        }
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(ba, 0, length);
                        LoginYodrumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginYodrumActivity.getFragment(LoginYodrumActivity.this).showCaptcha(bitmap);
                            }
                        });
                    }
                    else {
                        LoginYodrumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginYodrumActivity.getFragment(LoginYodrumActivity.this).showCaptcha(null);
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }
        });
    }

    public void showFragments()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragment = new ChangePasswordFragment();
        fragmentTransaction.replace(R.id.login_form_view, fragment);
        fragmentTransaction.replace(R.id.switcher_view, new LoginSwitchFragment(1));

        fragmentTransaction.commit();
    }

    @Override
    public void onOptionOneSelected() {
    }

    @Override
    public void onOptionTwoSelected() {    //to mobile login
        // finish runs before startActivity so the two login screens replace each other instead of
        // stacking.
        finish();
        startActivity(new Intent(this, LoginMobileActivity.class));
    }

    @Override
    public void onOptionThreeSelected() {    //weixin
        // Weixin login proceeds only after the checkbox has reported true.
        if (!termsAccepted) {
            showToastResId(R.string.toast_accept_need);
            return;
        }
        finish();
        Intent i = new Intent(LoginYodrumActivity.this, LoginWeixinActivity.class);
        i.putExtra("Login", "Login");
        startActivity(i);
    }

    @Override
    public void onCaptchaClicked() {
        loadImage();
    }

    @Override
    public void onRegisterClicked() {
        Intent i = new Intent(this, RegisterYodrumActivity.class);
        // Started for a result so that onActivityResult can close this screen after a registration
        // ends with RESULT_OK.
        startActivityForResult(i, 0);
    }

    @Override
    public void onRememberChanged(boolean remember) {
        termsAccepted = remember;
    }

    @Override
    public void onCheckAccount(final String account) {
        // account must be non-null; empty input is rejected here without a request.
        if (account.isEmpty()) {
            showToastResId(R.string.toast_account_is_empty);
            return;
        }

        ApiClient.getInstance().forgetPwd(account, new HttpCallback(){
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }

            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    String result = new String(responseBytes, "UTF-8");
                    if (result.contains("@")) {
                        Intent i = new Intent(LoginYodrumActivity.this, ForgetPasswordYodrumActivity.class);
                        i.putExtra("email", result);
                        i.putExtra("username", account);
                        startActivity(i);
                    }
                    else {
                        // A reply that is neither an address nor an integer throws here and ends
                        // in a system-error toast.
                        int errorCode = Integer.parseInt(result);
                        switch (errorCode) {
                            case -2008:
                                showToastResId(R.string.toast_account_not_exist);
                                break;
                            case -2009:
                                showToastResId(R.string.toast_mail_is_empty);
                                break;
                            case -2044:
                                // -2044 opens the failure screen instead of showing a toast.
                                Intent i = new Intent(LoginYodrumActivity.this, ForgetPasswordYodrumFailActivity.class);
                                startActivity(i);
                                break;
                            default:
                                showToastResId(R.string.toast_system_error);
                                break;
                        }
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }
        });
    }

    @Override
    public void onLogin(final String account, final String password, final String captcha) {
        // The captcha typed by the user is sent together with the credentials.
        ApiClient.getInstance().login(account, password, captcha, new HttpCallback(){
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }

            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    int errorCode = Integer.parseInt(new String(responseBytes, "UTF-8"));
                    switch (errorCode) {
                        // Each failure code below requests a fresh captcha so the next attempt
                        // uses a new image.
                        case -2000:
                            showToastResId(R.string.toast_verify_code_wrong);
                            reloadImage(LoginYodrumActivity.this);
                            break;
                        case -2002:
                            showToastResId(R.string.toast_username_or_password_wrong);
                            reloadImage(LoginYodrumActivity.this);
                            break;
                        case -2003:
                            showToastResId(R.string.toast_verify_code_is_empty);
                            reloadImage(LoginYodrumActivity.this);
                            break;
                        // -1002 is the only success code, as it is for mobile login.
                        case -1002:    //login success
                            showToastResId(R.string.toast_login_success);
                            completeLogin(LoginYodrumActivity.this, account, password);
                            break;
                        default:
                            showToastResId(R.string.toast_system_error);
                            reloadImage(LoginYodrumActivity.this);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                    reloadImage(LoginYodrumActivity.this);
                }
            }
        });
    }

    /**
     * Static bridge from the anonymous callback to saveCredentials.
     */
    public static void completeLogin(LoginYodrumActivity activity, String account, String password) {
        activity.saveCredentials(account, password);
    }

    /**
     * Static wrapper around loadImage used by the login callback after a failed attempt.
     */
    public static void reloadImage(LoginYodrumActivity activity) {
        activity.loadImage();
    }

    /**
     * Stores the login as a regular account through createAccount, not createMobile, and then
     * closes the screen.
     */
    public final void saveCredentials(String username, String password) {

        UserAccount account = UserAccount.createAccount(username, password);
        UserManager.getInstance().saveAccount(account);
        finish();
    }
}
