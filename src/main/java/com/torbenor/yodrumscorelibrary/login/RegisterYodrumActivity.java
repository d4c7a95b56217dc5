/*
 * Registers an account with a username, password and email. onCreate shows a SignUpFragment, which
 * calls back onLogin with the entered values. onLogin posts them to the register endpoint and maps
 * the integer reply to toasts. For "user already exists" it calls requestRegister, which sends a
 * login request with the same username and password and an empty third argument. Only that
 * request's "user does not exist" reply leads to completeRegister, which saves the account, sets
 * RESULT_OK and finishes.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.LoginFragment;
import app.api.ApiClient;
import app.login.SignUpFragment;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

public class RegisterYodrumActivity extends MDLActivityBase implements LoginFragment.OnLoginRegister {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_yodrum);

        showYodrumFragment();
    }

    /**
     * Replaces the content of login_container with a new SignUpFragment. No reference to the
     * fragment is kept.
     */
    public void showYodrumFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new SignUpFragment();
        ft.replace(R.id.login_container, fragment);
        ft.commit();
    }

    @Override
    public void onLogin(String username, String pwd, String email, String phone, String smsCode) {
        // Only username, pwd and email reach the server. The phone and smsCode values from the
        // callback are ignored.
        ApiClient.getInstance().register(username, pwd, email, new HttpCallback() {
            @Override
            public void onError(Exception error) {
                super.onError(error);
                showToastResId(R.string.server_not_reachable);
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    // The body must be a bare integer. Anything else throws, and the catch shows
                    // the unknown-error toast.
                    int code = Integer.parseInt(new String(content, "UTF-8"));
                    switch (code) {
                        case -1001:
                            showToastResId(R.string.user_already_exists);
                            // Chains a login request instead of finishing here. The reply to that
                            // request decides whether the activity closes.
                            requestRegister(username, pwd);
                            break;
                        case -1099:
                            showToastResId(R.string.wechat_invalid);
                            break;
                        case -2000:
                            showToastResId(R.string.phone_already_registered);
                            break;
                        case -2001:
                            showToastResId(R.string.invalid_password);
                            break;
                        case -2003:
                            showToastResId(R.string.account_limit);
                            break;
                        case -2006:
                            showToastResId(R.string.sig_invalid);
                            break;
                        case -2045:
                            showToastResId(R.string.nickname_already_exists);
                            break;
                        case -3561:
                            showToastResId(R.string.invalid_username);
                            break;
                        // Any code not listed above shows the unknown-error toast and keeps the
                        // activity open.
                        default:
                            showToastResId(R.string.unknown_error);
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
            }
        });
    }

    /**
     * Saves a plain username and password account through UserManager, then sets RESULT_OK without
     * a data Intent and closes the activity.
     */
    public final void completeRegister(String username, String pwd) {
        UserAccount account = UserAccount.createAccount(username, pwd);
        UserManager.getInstance().saveAccount(account);
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * The parameters are final so the anonymous callback below can capture them for
     * completeRegister.
     */
    public final void requestRegister(final String username, final String pwd) {
        // The third argument is passed as an empty string.
        ApiClient.getInstance().login(username, pwd, "", new HttpCallback() {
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
                        // Only this code reaches completeRegister. Every other reply shows the
                        // unknown-error toast and leaves the activity open.
                        case -1002:
                            showToastResId(R.string.user_does_not_exist);
                            completeRegister(username, pwd);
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
    }

}
