/*
 * Lets the user change the account email: the field is prefilled from UserManager, checked locally
 * on submit, and sent to the server through ApiClient.smartSetUser. The response body is a number,
 * and each known code maps to a toast; every code but success is also written to a verbose log. On
 * success the cached user info is fetched again and the account tab, MyScoreActivity, is opened.
 * The bottom-bar callbacks start the other top-level activities.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

import app.account.MainBottomFragment;
import app.api.ApiClient;
import util.EmailValidator;
import app.login.UserManager;
import app.network.HttpCallback;

public class UpdateEmailActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    public TextView titleView;
    public EditText emailInput;
    public Button submitButton;

    public void setupFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.bottomFrameLayout, new MainBottomFragment(3));

        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The nickname layout is reused; initViews retitles it and treats its nicknameInput field
        // as the email input.
        setContentView(R.layout.activity_yodrum_update_nick_name);

        setupFragment();

        initViews();
    }

    public void initViews() {
        titleView = findViewById(R.id.lblTitle);
        emailInput = findViewById(R.id.nicknameInput);
        submitButton = findViewById(R.id.updateButton);

        titleView.setText(R.string.update_email);

        UserManager userManager = UserManager.getInstance();

        emailInput.setText(userManager.getEmail());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }

    public void submitEmail() {
        String email = emailInput.getText().toString();

        // An empty field is rejected before the pattern check, with its own message.
        if(email.length() == 0) {
            showToastResId(R.string.error_http_107);
            return;
        }

        Matcher matcher = EmailValidator.EMAIL_PATTERN.matcher(email);
        // matches() needs the whole text to fit EMAIL_PATTERN, so an address with extra characters
        // around it is rejected.
        boolean matches = matcher.matches();

        if(matches == false) {
            showToastResId(R.string.error_http_111);
            return;
        }

        // Only the second argument is set; the first and third are passed as null.
        ApiClient.getInstance().smartSetUser(null, email, null, new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] body) {
                try {
                    String s = new String(body, "UTF-8");
                    // The body is read as a decimal integer result code; for example a body of
                    // "-1420" becomes -1420 and shows error_http_93.
                    int res = Integer.parseInt(s);
                    switch (res) {
                        case -1: { //Success!
                            showToastResId(R.string.success_set_user_info);

                            // The cached user data is refreshed so the new email appears when the
                            // account tab loads.
                            UserManager.getInstance().fetchUserInfo();

                            // Reuses the bottom-bar handler to open MyScoreActivity.
                            onThirdTabSelected();

                            break;
                        }
                        case -1099: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.error_http_105);
                            showToastResId(R.string.error_http_105);
                            break;
                        }
                        case -1420: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.error_http_93);
                            showToastResId(R.string.error_http_93);
                            break;
                        }
                        case -1421: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.update_failed);
                            showToastResId(R.string.update_failed);
                            break;
                        }
                        case -1997: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.no_user_registered);
                            showToastResId(R.string.no_user_registered);
                            break;
                        }
                        case -1998: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.msg_sign_in_required);
                            showToastResId(R.string.msg_sign_in_required);
                            break;
                        }
                        // Any code not listed, such as -5, logs and shows the cannot-decrypt
                        // message.
                        default: {
                            logResourceMessage(Log.VERBOSE, "UpdateEmailActivity", R.string.update_failed, R.string.error_cannot_decrypt_data);
                            showToastResId(R.string.error_cannot_decrypt_data);
                        }
                    }
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    showToastResId(R.string.error_cannot_decrypt_data);
                }
            }

            @Override
            public void onError(Exception ex) {
                // The base handling runs first, then the generic network error toast.
                super.onError(ex);
                showToastResId(R.string.error_http_other);
            }
        });
    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(UpdateEmailActivity.this, ScoreGroupActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(UpdateEmailActivity.this, ScoreQueryActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onThirdTabSelected() {
        Intent intent = new Intent(UpdateEmailActivity.this, MyScoreActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }
}
