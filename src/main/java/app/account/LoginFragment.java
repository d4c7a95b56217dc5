/*
 * Abstract login and registration form fragment. It inflates the form, runs the onViewsReady hook,
 * then binds the form rows, the agreement checkbox, the privacy-policy link and the login button.
 * The host activity must implement OnLoginRegister and is held as listener only while attached.
 * The login button hands off to the subclass's onLoginClicked.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torbenor.security.activity.WebviewActivity;

import app.config.AppConfig;
import app.config.FeatureRegistry;

import ui.MessageFragment;

public abstract class LoginFragment extends MessageFragment
{
    public interface OnLoginRegister
    {
        public void onLogin(String name, String password, String emailOrValidateId, String phone, String smsCode);
    }

    public LinearLayout passwordRow;
    public LinearLayout passwordRepeatRow;
    public LinearLayout emailRow;
    public LinearLayout phoneRow;
    public LinearLayout smsCodeRow;

    public OnLoginRegister listener;
    public View rootView;
    /**
     * Mirrors the agreement checkbox and is false until the user ticks it; the login click handler
     * itself does not read it, but onLoginClicked implementations can.
     */
    public boolean agreed = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnLoginRegister) {
            listener = (OnLoginRegister)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnLoginRegister");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // onViewsReady runs before bindViews, so on first creation an override still sees all five
        // row fields as null.
        onViewsReady();
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public abstract void onLoginClicked();

    public void onViewsReady() {}

    public void bindViews()
    {
        passwordRow = rootView.findViewById(R.id.center_register_layout);
        passwordRepeatRow = rootView.findViewById(R.id.center_register_layout2);
        emailRow = rootView.findViewById(R.id.center_register_layout3);
        phoneRow = rootView.findViewById(R.id.center_register_layout4);
        smsCodeRow = rootView.findViewById(R.id.center_login_layout5);

        View checkBox = rootView.findViewById(R.id.center_dispatch_check);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                // The login button's background follows the checkbox: the selected tab color when
                // agreed, the disabled gradient color when not. Only the look changes; the
                // button's click listener stays active.
                agreed = checkBox.isChecked();
                Button loginButton = rootView.findViewById(R.id.center_login_button);
                if (agreed) {
                    loginButton.setBackgroundResource(R.color.tab_background_selected);
                } else {
                    loginButton.setBackgroundResource(R.color.button_gradient_disabled);
                }
            }
        });

        View privacyPolicyText = rootView.findViewById(R.id.center_privacy_policy_view);
        // Opens the in-app web view under the user-statement title. The privacy policy address is
        // passed as url and the feature registry address as subUrl, both read from their
        // singletons at click time.
        privacyPolicyText.setOnClickListener(view -> {

            Intent intent = new Intent(rootView.getContext(), WebviewActivity.class);

            Bundle bundle2 = new Bundle();
            bundle2.putString("title", getResources().getString(R.string.user_statement));
            String subUrl = FeatureRegistry.instance.getFeatureUrl();
            String url = AppConfig.instance.getPrivacyPolicyUrl();
            bundle2.putString("url", url);
            bundle2.putString("subUrl", subUrl);
            intent.putExtras(bundle2);
            startActivity(intent);

        });
        View loginButton = rootView.findViewById(R.id.center_login_button);
        loginButton.setOnClickListener(view -> { onLoginClicked(); } );
    }
}
