/*
 * Lets the user change the telephone number on their account. The field is prefilled from
 * UserManager. On submit it is checked for emptiness and against EmailValidator.TELEPHONE_PATTERN,
 * then sent with ApiClient.smartSetUser, with the other two arguments passed as null. The response
 * body is parsed as an integer; -1 counts as success, which refetches user info and opens
 * MyScoreActivity. Each listed error code logs and shows its own message, and any other code shows
 * a generic one. The bottom navigation fragment and the three tab handlers work as on the password
 * screen.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import java.io.UnsupportedEncodingException;

import app.account.MainBottomFragment;
import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;
import util.EmailValidator;

public class UpdateTelephoneActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    /**
     * These views are bound in initViews; they are null before onCreate runs.
     */
    public TextView titleView;
    public EditText telephoneInput;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_telephone);

        showNavigationFragment();
        initViews();
    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(this, ScoreGroupActivity.class);
        startActivity(intent);
        // The first two tabs slide in from the right, while the third uses the reverse pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(this, ScoreQueryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onThirdTabSelected() {
        Intent intent = new Intent(this, MyScoreActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void initViews() {
        titleView = findViewById(R.id.page_name);
        telephoneInput = findViewById(R.id.input_telephone);
        submitButton = findViewById(R.id.profile_submit);

        // The title is set in code from a resource each time the screen is created.
        titleView.setText(R.string.user_info_update_telephone_title);
        UserManager userManager = UserManager.getInstance();
        // Prefills the number UserManager currently holds, so submitting without editing resends
        // that same value.
        telephoneInput.setText(userManager.getTelephone());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only triggers submitTelephoneUpdate, which does all validation and the
                // request.
                submitTelephoneUpdate();
            }
        });
    }

    public void showNavigationFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // One bar replaces whatever is in the container; the argument 3 matches the other account
        // screens.
        fragmentTransaction.replace(R.id.main_bottom_fragment, new MainBottomFragment(3));
        fragmentTransaction.commit();
    }

    public void submitTelephoneUpdate() {
        String telephone = telephoneInput.getText().toString();

        // Empty input is caught first so it gets its own message before the pattern check.
        if (telephone.length() == 0) {
            showToastResId(R.string.register_phone_number_cannot_be_empty);
            return;
        }

        // matches() requires the whole string to fit the pattern, and the input is not trimmed. A
        // leading or trailing space therefore makes an otherwise valid number fail.
        if (!EmailValidator.TELEPHONE_PATTERN.matcher(telephone).matches()) {
            showToastResId(R.string.register_invalid_mail);
            return;
        }

        // Only the third argument carries a value, and the number is sent exactly as typed.
        ApiClient.getInstance().smartSetUser(null, null, telephone, new HttpCallback() {
            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                // A network failure changes nothing locally, and the user can resubmit.
                showToastResId(R.string.network_error);
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    // the server answers with a numeric status code
                    String responseText = new String(data, "UTF-8");
                    switch (Integer.parseInt(responseText)) {
                        // The success branch writes nothing to UserManager directly; it only calls
                        // fetchUserInfo before switching to the account tab.
                        case -1:
                            showToastResId(R.string.user_info_update_password_succ);
                            UserManager.getInstance().fetchUserInfo();
                            onThirdTabSelected();
                            break;

                        // For -1421 the generic update-error resource is both the log detail and
                        // the toast.
                        case -1421:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.user_info_update_err);
                            showToastResId(R.string.user_info_update_err);
                            break;

                        // -1420 is reported with the "username exists" message resource.
                        case -1420:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.user_info_update_username_exists);
                            showToastResId(R.string.user_info_update_username_exists);
                            break;

                        // -1998 and -1997 reuse the login screen's password and account messages.
                        case -1998:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.login_invalid_password);
                            showToastResId(R.string.login_invalid_password);
                            break;

                        case -1997:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.login_invalid_account);
                            showToastResId(R.string.login_invalid_account);
                            break;

                        // -1380 has a dedicated settings message resource.
                        case -1380:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.setting_error_1380);
                            showToastResId(R.string.setting_error_1380);
                            break;

                        // Unlisted codes, for example 0, fall through to the generic error.
                        default:
                            logResourceMessage(2, "UpdateTelephoneActivity", R.string.user_info_update_err, R.string.login_default_error);
                            showToastResId(R.string.login_default_error);
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this is only a fallback that still shows an
                    // error.
                    e.printStackTrace();
                    showToastResId(R.string.login_default_error);
                }
            }
        });
    }

}
