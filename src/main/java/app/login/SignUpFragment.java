/*
 * Shows LoginFragment's account, password, repeat and email-style rows for creating an account,
 * and hides the phone and SMS rows. onLoginClicked checks the account byte by byte, then requires
 * matching passwords of 6 to 20 characters and the agreement flag. It passes the account, the
 * password and the nickname_edit text to listener.onLogin, with empty phone and code.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.account.LoginFragment;
import app.homeSimple.R;

public class SignUpFragment extends LoginFragment {
    
    
    @Override
    public void bindViews() {
        super.bindViews();
        passwordRow.setVisibility(View.VISIBLE);
        passwordRepeatRow.setVisibility(View.VISIBLE);
        emailRow.setVisibility(View.VISIBLE);
        phoneRow.setVisibility(View.GONE);
        smsCodeRow.setVisibility(View.GONE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    @Override
    public void onLoginClicked() {
        String account = ((EditText) rootView.findViewById(R.id.login_input_account_edit)).getText().toString();
        String password = ((EditText) rootView.findViewById(R.id.login_input_password_edit)).getText().toString();
        String password2 = ((EditText) rootView.findViewById(R.id.login_input_password2_edit)).getText().toString();
        String email = ((EditText) rootView.findViewById(R.id.login_input_nickname_edit)).getText().toString();

        if (account.length() == 0) {
            showToast(R.string.forget_password_error_account_empty);
            return;
        }else{

            // Only '.', digits, letters and '_' are allowed in the account name
            for(byte bt:account.getBytes()){
                // getBytes() uses the platform charset, which is UTF-8 on Android. Non-ASCII
                // characters become bytes of 128 or more, which are negative as Java bytes and
                // fail this first test. The six ranges reject the gaps between the allowed groups.
                // Example: "a.b_1" passes, and "a-b" fails because '-' is 45.
                if(bt<46){
                    showToast(R.string.login_user_name_illegal);
                    return;
                }else if(bt>46&&bt<48){
                    showToast(R.string.login_user_name_illegal);
                    return;
                }else if(bt>57&&bt<65){
                    showToast(R.string.login_user_name_illegal);
                    return;
                }else if(bt>90&&bt<95){
                    showToast(R.string.login_user_name_illegal);
                    return;
                }else if(bt>95&&bt<97) {
                    showToast(R.string.login_user_name_illegal);
                    return;
                }else if(bt>122){
                    showToast(R.string.login_user_name_illegal);
                    return;
                }
            }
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
        // The agreement check runs only after every field check has passed.
        if(!agreed){
            showToast(app.homeSimple.R.string.login_text_agree);
            return;
        }
        listener.onLogin(account,password,email,"","");
    }
    
}
