/*
 * Abstract fragment where the user types an account and password. initViews binds the three inputs
 * and wires the login, register, account-check, captcha, remember and policy controls. Most
 * controls forward to the host activity through OnLoginTyping, while submitting goes to the
 * subclass's onLoginSubmit, and only once the remember box is ticked. The host pushes captcha
 * images in with showCaptcha, which records in captchaShown whether one is on screen. listener is
 * set on attach and cleared on detach.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbenor.security.activity.WebviewActivity;

import app.config.AppConfig;
import app.config.FeatureRegistry;

import ui.MessageFragment;

public abstract class LoginTypingFragment extends MessageFragment
{
    public interface OnLoginTyping
    {
        void onCheckAccount(String account);
        void onLogin(String account, String password, String captcha);
        void onCaptchaClicked();
        void onRegisterClicked();
        void onRememberChanged(boolean remember);
    }


    public OnLoginTyping listener;
    public View rootView;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText captchaInput;
    /**
     * Set by showCaptcha: true while a captcha image is shown, false after a null bitmap.
     */
    public boolean captchaShown = false;
    /**
     * Tracks the remember checkbox and gates login submission. It survives a repeated initViews
     * because it is written back into the checkbox.
     */
    public boolean rememberChecked = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnLoginTyping) {
            listener = (OnLoginTyping)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnLoginTyping");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_login_typing, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public abstract void onLoginSubmit();

    public void initViews()
    {
        accountInput = rootView.findViewById(R.id.center_account_view);
        passwordInput = rootView.findViewById(R.id.center_password_view);
        captchaInput = rootView.findViewById(R.id.center_captcha_view);

        View buttonLogin = rootView.findViewById(R.id.center_login_submit_button);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the box is unticked, submission is blocked and a toast is shown instead.
                // For example, a first tap right after the screen opens only shows the toast,
                // since rememberChecked starts false.
                if (rememberChecked == false) {
                    showToast(R.string.i_know_demo_laws_regulations);
                } else {
                    onLoginSubmit();
                }
            }
        });

        View buttonRegister = rootView.findViewById(R.id.center_login_button);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRegisterClicked();
            }
        });

        View buttonNext = rootView.findViewById(R.id.center_account_check_button);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the account text exactly as typed, untrimmed, for the host to check.
                listener.onCheckAccount(accountInput.getText().toString());
            }
        });

        View captchaImage = rootView.findViewById(R.id.center_captcha);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCaptchaClicked();
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The focused field gets the error_account icon and the unfocused one gets
                // error_account2.
                if (hasFocus) {
                    setErrorIcon(accountInput, R.drawable.error_account);
                } else {
                    setErrorIcon(accountInput, R.drawable.error_account2);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
                    setErrorIcon(passwordInput, R.drawable.error_account);
                } else {
                    setErrorIcon(passwordInput, R.drawable.error_account2);
                }
            }
        });

        CheckBox remember = rootView.findViewById(R.id.checkTyping);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire onRememberChanged.
        remember.setChecked(rememberChecked);
        remember.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rememberChecked = isChecked;
            listener.onRememberChanged(isChecked);
        });

        View userProtocol = rootView.findViewById(R.id.center_user_protocol);
        // Opens the web view on the service agreement address from AppConfig, under the
        // user-protocol title.
        userProtocol.setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), WebviewActivity.class);

            Bundle bundle2 = new Bundle();
            bundle2.putString("title", getResources().getString(R.string.user_protocol));
            String policyUrl = AppConfig.instance.getServiceAgreementUrl();
            bundle2.putString("url", policyUrl);
            intent.putExtras(bundle2);
            startActivity(intent);
        });

        View userStatement = rootView.findViewById(R.id.user_statement);
        // Same web view launch as the user-protocol link, but with the privacy policy as url and
        // the feature registry address as subUrl.
        userStatement.setOnClickListener(view -> {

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
    }

    /**
     * A drawable with no bounds set has zero size, so its bounds are set to its minimum size
     * first. setCompoundDrawables then puts it in the bottom slot and sets the other three slots
     * to null.
     */
    public void setErrorIcon(EditText editText, int resourceId)
    {
        Drawable errorIcon = getResources().getDrawable(resourceId);
        errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());
        editText.setCompoundDrawables(null, null, null, errorIcon);
    }

    /**
     * A null bitmap hides the captcha row and clears captchaShown; a real bitmap shows the row
     * with that image. Either way the typed captcha is emptied, so an old answer is not reused.
     */
    public void showCaptcha(Bitmap bitmap)
    {
        LinearLayout captchaLayout = rootView.findViewById(R.id.center_captcha_layout);
        if (bitmap == null) {
            captchaShown = false;
            captchaLayout.setVisibility(View.GONE);
        } else {
            captchaShown = true;
            captchaLayout.setVisibility(View.VISIBLE);

            ImageView captchaImage = rootView.findViewById(R.id.center_captcha);
            captchaImage.setImageBitmap(bitmap);
        }

        EditText etCaptcha = rootView.findViewById(R.id.center_captcha_view);
        etCaptcha.setText("");
    }
}
