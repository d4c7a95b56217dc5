/*
 * Registers an account by phone number. onCreate shows a BindPhoneFragment, which calls back
 * onLogin with the nickname, password, validation id, mobile number and SMS code the user entered.
 * onLogin sends these to the mobile registration endpoint, whose reply is a plain integer code
 * parsed from the UTF-8 body, and each known code maps to a toast. A "user already exists" reply
 * triggers a mobile login request, and only that request's "user does not exist" reply reaches
 * finishRegister, which saves a mobile account, returns RESULT_OK and closes the activity. The
 * registerFragment field links showRegisterFragment to onPause, which stops the fragment's
 * countdown.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.LoginFragment;
import app.api.ApiClient;
import app.login.BindPhoneFragment;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

public class RegisterMobileActivity extends MDLActivityBase implements LoginFragment.OnLoginRegister {

    /**
     * Assigned in showRegisterFragment during onCreate. onPause dereferences it, so it must be set
     * before the activity can pause.
     */
    public BindPhoneFragment registerFragment;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fragment's countdown each time the activity leaves the foreground, so it does
        // not keep running while the screen is hidden.
        registerFragment.stopCountdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_mobile);

        showRegisterFragment();
    }

    /**
     * Replaces whatever is in login_container with a new BindPhoneFragment and keeps a reference
     * to it. A second call drops the earlier fragment, and onPause then stops only the new
     * fragment's countdown.
     */
    public void showRegisterFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        registerFragment = new BindPhoneFragment();
        ft.replace(R.id.login_container, registerFragment);
        ft.commit();
    }

    @Override
    public void onLogin(String nickname, String pwd, String validateId, String mobile, String smsCode) {
        // mobileRegister takes its arguments in a different order from onLogin (mobile, validateId,
        // smsCode, nickname, pwd). Keep that order when editing this call.
        ApiClient.getInstance().mobileRegister(mobile, validateId, smsCode, nickname, pwd, new HttpCallback() {
            @Override
            public void onError(Exception error) {
                super.onError(error);
                showToastResId(R.string.server_not_reachable);
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    // The body is expected to be a bare integer such as "-1009". Any other text
                    // makes parseInt throw, and the catch below turns that into the unknown-error
                    // toast.
                    int code = Integer.parseInt(new String(content, "UTF-8"));
                    switch (code) {
                        // After the exists toast, this calls mobileLogin with the same mobile
                        // and password. The reply to that second call decides whether the activity
                        // closes.
                        case -1001:
                            showToastResId(R.string.user_already_exists);
                            // The nested callback parses the login reply in the same way and
                            // switches on its code.
                            ApiClient.getInstance().mobileLogin(mobile, pwd, new HttpCallback(){
                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    showToastResId(R.string.server_not_reachable);
                                }

                                @Override
                                public void onSuccess(String contentType, byte[] content) {
                                    try {
                                        int code = Integer.parseInt(new String(content, "UTF-8"));
                                        switch (code) {
                                            case -3560:
                                                showToastResId(R.string.reserved_key);
                                                break;
                                            case -1002:
                                                showToastResId(R.string.user_does_not_exist);
                                                // Only this branch saves the account and closes the
                                                // activity. Every other login reply leaves the user
                                                // on the registration screen.
                                                finishRegister(mobile, pwd);
                                                break;
                                            case -1381:
                                                showToastResId(R.string.phone_again);
                                                break;
                                            case -1382:
                                                showToastResId(R.string.vcode_again);
                                                break;
                                            default:
                                                showToastResId(R.string.unknown_error);
                                                break;
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        showToastResId(R.string.unknown_error);
                                    }
                                }
                            });
                            break;
                        case -1009:
                            showToastResId(R.string.sig_invalid);
                            break;
                        // These three codes share the verification-code error toast.
                        case -1373:
                        case -1372:
                        case -1371:
                            showToastResId(R.string.vcode_error);
                            break;
                        case -1380:
                            showToastResId(R.string.vcode_too_frequent);
                            break;
                        case -1426:
                            showToastResId(R.string.forbidden);
                            break;
                        case -3560:
                            showToastResId(R.string.reserved_key);
                            break;
                        // Any code not listed above shows the unknown-error toast and keeps the
                        // activity open.
                        default:
                            showToastResId(R.string.unknown_error);
                            break;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
            }
        });
    }

    /**
     * The mobile number arrives here as username. This method saves a mobile-type account built
     * from it and the password, reports RESULT_OK with no data Intent, then closes the activity.
     */
    public final void finishRegister(String username, String pwd) {
        UserAccount account = UserAccount.createMobile(username, pwd);
        UserManager.getInstance().saveAccount(account);
        setResult(RESULT_OK, null);
        finish();
    }
}
