/*
 * Turns the ForgetPasswordFragment form into a registration step. The agreement row is hidden once
 * the parent has wired its listeners. onSubmitClicked checks the first input and the two password
 * fields, then calls listener.onResetPassword with an empty third argument.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.account.ForgetPasswordFragment;
import app.homeSimple.R;

public class RegisterFragment extends ForgetPasswordFragment {
    
    @Override
    public void setupClickListeners() {
        // The parent runs first, so the row is hidden only after the layout has been wired.
        super.setupClickListeners();
        rootView.findViewById(R.id.login_text_agree_layout)
                .setVisibility(View.GONE);
    }

    @Override
    public void onSubmitClicked() {
        String smsCode = ((EditText) rootView.findViewById(R.id.login_input_layout_edit)).getText().toString();
        String password = ((EditText) rootView.findViewById(R.id.login_input_password_edit)).getText().toString();
        String password2 = ((EditText) rootView.findViewById(R.id.login_input_password2_edit)).getText().toString();

        // Checks run in order: a non-empty first field, matching passwords, then a length of 6 to
        // 20 inclusive. The first failure shows a toast and stops.
        if (smsCode.length() == 0) {
            showToast(R.string.login_user_name_empty);
            return;
        }
        if (!password.equals(password2)) {
            showToast(R.string.login_password_not_same);
            return;
        }
        if (password.length() < 6) {
            showToast(R.string.login_password_shortage);
            return;
        }
        if (password.length() > 20) {
            showToast(R.string.login_password_shortage);
            return;
        }
        listener.onResetPassword(smsCode,password, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
