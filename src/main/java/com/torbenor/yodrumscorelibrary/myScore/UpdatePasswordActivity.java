/*
 * Lets a signed-in user change their password. The submit button reads three text fields and
 * checks them locally. It then sends the old and new passwords through ApiClient.resetPwd. The
 * reply body is parsed as an integer and mapped to a toast; only -1007 counts as success. On
 * success the new password is stored in UserManager, user info is refetched and MyScoreActivity is
 * opened. The bottom navigation fragment is installed before initViews, and each of its three tab
 * callbacks starts another top-level activity with a slide animation.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import java.io.UnsupportedEncodingException;

import app.account.MainBottomFragment;
import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;

public class UpdatePasswordActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    /**
     * The input and button fields are bound in initViews, so they stay null until onCreate has run
     * it.
     */
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        // The bar's tab presses come back through the OnPressMainBottomButtons methods below.
        showNavigationFragment();
        initViews();
    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(this, ScoreGroupActivity.class);
        startActivity(intent);
        // The new screen slides in from the right; the third tab uses the opposite animation pair.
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
        oldPasswordInput = findViewById(R.id.old_password);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.new_password_confirm);
        submitButton = findViewById(R.id.profile_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordUpdate();
            }
        });
    }

    public void showNavigationFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace puts a single fresh bar in the container even if a fragment is already there.
        // The argument 3 is the same one each of these account screens passes.
        fragmentTransaction.replace(R.id.main_bottom_fragment, new MainBottomFragment(3));
        fragmentTransaction.commit();
    }

    public void submitPasswordUpdate() {
        String oldPassword = oldPasswordInput.getText().toString();
        // Declared final because the anonymous HttpCallback captures it and stores it in
        // UserManager on success.
        final String password = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Checks run in this order and stop at the first failure, so the user sees only one toast.
        // The old password only has to be non-empty.
        if (oldPassword.length() == 0) {
            showToastResId(R.string.user_info_update_password_tips_1);
            return;
        }
        // The range is inclusive: a 5-character password is rejected, 6 and 20 pass, and 21 is
        // rejected.
        if(password.length() < 6 || password.length() > 20) {
            showToastResId(R.string.register_invalid_password_length);
            return;
        }
        // The confirmation length is checked before equality, so a too-short confirmation gets its
        // own message even when the new password is valid.
        if(confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            showToastResId(R.string.register_invalid_confirm_password_length);
            return;
        }
        // equals is exact and case-sensitive, so "Abc123" against "abc123" fails here.
        if(!password.equals(confirmPassword)) {
            showToastResId(R.string.register_not_equal_password);
            return;
        }

        // Only the old and new passwords are sent; the confirmation is used only for the local
        // check.
        ApiClient.getInstance().resetPwd(oldPassword, password, new HttpCallback() {
            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                // On a network failure nothing is stored, and the fields keep their text so the
                // user can resubmit.
                showToastResId(R.string.network_error);
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    // the server answers with a numeric status code
                    String responseText = new String(data, "UTF-8");
                    switch (Integer.parseInt(responseText)) {
                        // This is the only success code. The new password replaces UserManager's
                        // copy, user info is refetched, and then the account tab is opened.
                        case -1007:
                            showToastResId(R.string.user_info_update_password_succ);
                            UserManager.getInstance().updatePassword(password);
                            UserManager.getInstance().fetchUserInfo();
                            onThirdTabSelected();
                            break;

                        // Each listed error code logs and toasts one message resource and leaves
                        // the user on this screen to correct the input.
                        case -1997:
                            logResourceMessage(2, "UpdatePasswordActivity", R.string.user_info_update_err, R.string.login_invalid_account);
                            showToastResId(R.string.login_invalid_account);
                            break;

                        case -2011:
                            logResourceMessage(2, "UpdatePasswordActivity", R.string.user_info_update_err, R.string.user_info_update_password_new_same_as_old);
                            showToastResId(R.string.user_info_update_password_new_same_as_old);
                            break;

                        case -1998:
                            logResourceMessage(2, "UpdatePasswordActivity", R.string.user_info_update_err, R.string.login_invalid_password);
                            showToastResId(R.string.login_invalid_password);
                            break;

                        // Any other number, for example 0, gets the generic error.
                        default:
                            logResourceMessage(2, "UpdatePasswordActivity", R.string.user_info_update_err, R.string.login_default_error);
                            showToastResId(R.string.login_default_error);
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch should not run in practice; it
                    // still tells the user something failed.
                    e.printStackTrace();
                    showToastResId(R.string.login_default_error);
                }
            }
        });
    }

}
