/*
 * Runs the phone-number login screen. showFragments places a ResetPasswordFragment as the form and
 * a LoginSwitchFragment built with 2, and those fragments call back through the OnLoginSwitch and
 * OnLoginTyping methods. onLogin sends the number and password to mobileLogin and saves a mobile
 * UserAccount when the reply is -1002. onCheckAccount requests an SMS code and opens
 * ForgetPasswordMobileActivity with the id it gets back. The switch options move to the account or
 * Weixin login screens. Weixin login requires termsAccepted, which onRememberChanged keeps up to
 * date.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.LoginSwitchFragment;
import app.account.LoginTypingFragment;
import app.api.ApiClient;
import app.login.ResetPasswordFragment;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

public class LoginMobileActivity extends MDLActivityBase implements LoginSwitchFragment.OnLoginSwitch, LoginTypingFragment.OnLoginTyping {

    /**
     * Mirrors the checkbox value passed to onRememberChanged; it is false until that callback
     * fires, so Weixin login is blocked by default.
     */
    public boolean termsAccepted;

    public void showFragments()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Both replacements go in one transaction, so the form and the switcher appear together
        // when it is committed.
        fragmentTransaction.replace(R.id.login_form_view, new ResetPasswordFragment());
        fragmentTransaction.replace(R.id.switcher_view, new LoginSwitchFragment(2));

        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);
        showFragments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from RegisterMobileActivity (started with request code 0) closes this screen
        // as well; requestCode itself is not checked.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onOptionOneSelected() {    //to yodrum login
        // finish runs before startActivity, so the login screens replace each other instead of
        // piling up on the back stack.
        finish();
        startActivity(new Intent(this, LoginYodrumActivity.class));
    }

    @Override
    public void onOptionTwoSelected() {

    }

    @Override
    public void onOptionThreeSelected() {
        // Weixin login proceeds only after the checkbox has reported true.
        if (!termsAccepted) {
            showToastResId(R.string.toast_accept_need);
            return;
        }

        finish();
        Intent i = new Intent(this, LoginWeixinActivity.class);
        startActivity(i);
    }

    @Override
    public void onCaptchaClicked() {

    }

    @Override
    public void onRegisterClicked() {
        Intent i = new Intent(this, RegisterMobileActivity.class);
        // Started for a result so that onActivityResult can close this screen after a registration
        // ends with RESULT_OK.
        startActivityForResult(i, 0);
    }

    @Override
    public void onRememberChanged(boolean remember) {
        termsAccepted = remember;
    }

    @Override
    public void onCheckAccount(String mobileNumber) {
        // mobileNumber must be non-null; empty input is rejected here without sending a request.
        if (mobileNumber.isEmpty()) {
            showToastResId(R.string.toast_mobile_is_empty);
            return;
        }

        ApiClient.getInstance().sendSmsValidation(mobileNumber, new HttpCallback(){
            @Override
            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    String result = new String(responseBytes, "UTF-8");

                    // A positive number means the SMS was sent, and the same text is the
                    // validation id: reply "5821" gives code 5821 and validateID "5821".
                    // Non-numeric text throws and is caught below.
                    int code = Integer.parseInt(result);
                    if (code > 0) {
                        Intent i = new Intent(LoginMobileActivity.this, ForgetPasswordMobileActivity.class);
                        i.putExtra("validateID", result);
                        i.putExtra("mobile", mobileNumber);
                        startActivity(i);
                    }
                    else if (code == -1374) {
                        // -1374 gets its own toast; all other non-positive codes show the system
                        // error.
                        showToastResId(R.string.send_validation_sms_error_frequency);
                    }
                    else {
                        showToastResId(R.string.toast_system_error);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }

            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }
        });
    }

    @Override
    public void onLogin(final String mobileNumber, final String password, String captcha) {
        ApiClient.getInstance().mobileLogin(mobileNumber, password, new HttpCallback(){
            @Override
            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    int result = Integer.parseInt(new String(responseBytes, "UTF-8"));

                    switch (result) {
                        // -1002 is the only success code; the other codes show a toast and leave
                        // the form open.
                        case -1002:    //login success
                            showToastResId(R.string.toast_login_success);
                            // completeLogin saves the credentials and then finishes this activity.
                            completeLogin(LoginMobileActivity.this, mobileNumber, password);
                            break;
                        case -1381:
                            showToastResId(R.string.toast_account_not_exist);
                            break;
                        case -3560:
                            showToastResId(R.string.toast_register_for_neworks_fail);
                            break;
                        case -1382:
                            showToastResId(R.string.toast_username_or_password_wrong);
                            break;
                        default:
                            showToastResId(R.string.toast_system_error);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }

            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }
        });

    }

    /**
     * Static bridge from the anonymous callback to saveCredentials.
     */
    public static void completeLogin(LoginMobileActivity activity, String mobileNumber, String password) {
        activity.saveCredentials(mobileNumber, password);
    }

    /**
     * Builds a mobile UserAccount from the number and password as typed, stores it through
     * UserManager, and closes the screen.
     */
    public final void saveCredentials(String mobileNumber, String password) {

        UserAccount account = UserAccount.createMobile(mobileNumber, password);
        UserManager.getInstance().saveAccount(account);
        finish();
    }

}
