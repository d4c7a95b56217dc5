/*
 * Registration on the ForgetPasswordFragment form that keeps the agreement row and also requires
 * the code field. onSubmitClicked reads four inputs and stops with a toast at the first failed
 * check. It then passes the first field, the password and the code to listener.onResetPassword.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.account.ForgetPasswordFragment;
import app.homeSimple.R;

public class RegisterWithInviteFragment extends ForgetPasswordFragment {
    
    @Override
    public void setupClickListeners() {
        // Adds nothing to the parent's listeners, so the agreement row stays visible.
        super.setupClickListeners();
    }

    @Override
    public void onSubmitClicked() {
        String tmpPassword = ((EditText) rootView.findViewById(R.id.login_input_layout_edit)).getText().toString();
        String password = ((EditText) rootView.findViewById(R.id.login_input_password_edit)).getText().toString();
        String password2 = ((EditText) rootView.findViewById(R.id.login_input_password2_edit)).getText().toString();
        String captcha = ((EditText) rootView.findViewById(R.id.login_input_code_edit)).getText().toString();

        if (tmpPassword.length() == 0) {
            showToast(R.string.login_user_name_empty);
            return;
        }
        if (!password.equals(password2)) {
            showToast(R.string.login_password_not_same);
            return;
        }
        // Accepted lengths are 6 to 20 inclusive, so a 5- or 21-character password gets the same
        // toast.
        if (password.length() < 6) {
            showToast(R.string.login_password_shortage);
            return;
        }
        if (password.length() > 20) {
            showToast(R.string.login_password_shortage);
            return;
        }
        // The code is checked last, so password errors are reported before a missing code.
        if (captcha.length() == 0) {
            showToast(R.string.login_no_invite_code);
            return;
        }
        listener.onResetPassword(tmpPassword,password, captcha);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
}
