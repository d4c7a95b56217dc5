/*
 * Reuses LoginTypingFragment's account and password form for a password change. initViews swaps
 * the account hint. onLoginSubmit checks that the account is not empty and the password has at
 * least 6 characters, then hands both to listener.onLogin.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.account.LoginTypingFragment;
import app.homeSimple.R;

public class ChangePasswordFragment extends LoginTypingFragment {
    
    @Override
    public void initViews() {
        super.initViews();
        accountInput.setHint(R.string.forget_password_hint_account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLoginSubmit() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (account.length() == 0) {
            showToast(R.string.forget_password_error_account_empty);
            return;
        }
        if (password.length() < 6) {
            showToast(R.string.login_password_shortage);
            return;
        }
        // The captcha text is sent only while the captcha row is shown. Otherwise an empty string
        // is passed.
        if (captchaShown) {
            listener.onLogin(account,password, captchaInput.getText().toString());
        }else{
            listener.onLogin(account,password, "");
        }

    }
    
}
