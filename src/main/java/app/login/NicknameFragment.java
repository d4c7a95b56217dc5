/*
 * Shows a reduced LoginFragment form with only the account row and the email-style row, and
 * pre-fills the account from the "nickName" argument. bindViews fills the field from nickName, so
 * the argument appears only if onViewsReady has run first. onLoginClicked requires a non-empty
 * account and the agreement flag, then calls listener.onLogin with empty password, phone and code.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.account.LoginFragment;
import app.homeSimple.R;

public class NicknameFragment extends LoginFragment {

    public String nickName = "";

    @Override
    public void onViewsReady() {
        Bundle bundle = getArguments();
        // If no arguments bundle was set, bundle is null and this line throws. A missing key
        // leaves nickName null.
        nickName = bundle.getString("nickName");
    }
    
    
    @Override
    public void bindViews() {
        super.bindViews();
        passwordRow.setVisibility(View.GONE);
        passwordRepeatRow.setVisibility(View.GONE);
        emailRow.setVisibility(View.VISIBLE);
        phoneRow.setVisibility(View.GONE);
        smsCodeRow.setVisibility(View.GONE);
        ((EditText)rootView.findViewById(R.id.login_input_account_edit)).setHint(R.string.login_hint_phone);
        ((EditText)rootView.findViewById(R.id.login_input_account_edit)).setText(nickName);
        ((EditText)rootView.findViewById(R.id.login_input_nickname_edit)).setHint(R.string.login_enter_nickname);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    @Override
    public void onLoginClicked() {
        String nickname = ((EditText) rootView.findViewById(R.id.login_input_account_edit)).getText().toString();
        String email = ((EditText) rootView.findViewById(R.id.login_input_nickname_edit)).getText().toString();

        if (nickname.length() == 0) {
            showToast(R.string.login_account_empty);
            return;
        }
        if(!agreed){
            showToast(app.homeSimple.R.string.login_text_agree);
            return;
        }
        // The text of the nickname_edit field goes in the third position, and the remaining values
        // are empty.
        listener.onLogin(nickname,"",email,"","");
    }
    
}
