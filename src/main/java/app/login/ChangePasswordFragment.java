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
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onLoginSubmit() {
        String account = accountInput.getText().toString();
        String password = codeInput.getText().toString();

        if (account.length() == 0) {
            showToast(R.string.forget_password_error_account_empty);
            return;
        }
        if (password.length() < 6) {
            showToast(R.string.login_password_shortage);
            return;
        }
        if (captchaShown) {
            listener.onLoginSuccess(account,password, passwordInput.getText().toString());
        }else{
            listener.onLoginSuccess(account,password, "");
        }

    }
    
}
