/*
 * Lets the user change the nickname, following the same flow as the email screen: prefill from
 * UserManager, local checks, ApiClient.smartSetUser, and a numeric result code mapped to toasts. A
 * TextWatcher keeps nickNameValid in step with the field by comparing its length with the
 * sign_up_nick_name_max_length integer resource on every edit. submitNickName reads that flag
 * instead of measuring the text again. Success refreshes the cached user info and opens
 * MyScoreActivity, while server code -1009 reports an over-long name.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.account.MainBottomFragment;
import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;

public class UpdateNickNameActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    public TextView titleView;
    public EditText nickNameInput;
    public Button submitButton;
    /**
     * True while the text is no longer than the max-length resource; it starts true and the
     * watcher rewrites it on each edit.
     */
    public boolean nickNameValid = true;

    public void setupFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.bottomFrameLayout, new MainBottomFragment(3));

        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yodrum_update_nick_name);

        setupFragment();

        initViews();
    }

    public void initViews() {
        titleView = findViewById(R.id.lblTitle);
        nickNameInput = findViewById(R.id.nicknameInput);
        submitButton = findViewById(R.id.updateButton);

        titleView.setText(R.string.update_nickname);

        final UserManager userManager = UserManager.getInstance();

        nickNameInput.setText(userManager.getNickname());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickName();
            }
        });
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit is read from resources on every change. With a limit of 12, a
                // 13-character name gives nLeft of -1 and clears the flag, while exactly 12 gives
                // 0 and keeps it.
                int counterMaxLength = getResources().getInteger(R.integer.sign_up_nick_name_max_length);
                int nLeft = counterMaxLength - nickNameInput.getText().toString().length();
                if (nLeft < 0)
                    nickNameValid = false;
                else
                    nickNameValid = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void submitNickName() {
        String nickName = nickNameInput.getText().toString();

        // The empty check runs first, so an empty field shows the invalid-nickname message rather
        // than the length one.
        if(nickName.length() == 0) {
            showToastResId(R.string.err_invalid_nickname);
            return;
        }

        // The flag comes from the watcher, so this check reflects the last edit rather than a
        // fresh count.
        if(!nickNameValid){
            showToastResId(R.string.err_nickname_exceed_max);
            return;
        }

        // The nickname is the first argument; the other two are passed as null.
        ApiClient.getInstance().smartSetUser(nickName, null, null, new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] body) {
                try {
                    String s = new String(body, "UTF-8");
                    // The body is a decimal result code: -1 is success, and -1009 is the server
                    // reporting the name as too long.
                    int res = Integer.parseInt(s);
                    switch (res) {
                        case -1: { //Success!
                            showToastResId(R.string.success_set_user_info);

                            // Refreshes the cached user data so the new nickname shows on the
                            // account tab.
                            UserManager.getInstance().fetchUserInfo();

                            onThirdTabSelected();

                            break;
                        }
                        case -1009: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.err_nickname_too_long);
                            showToastResId(R.string.err_nickname_too_long);
                            break;
                        }
                        case -1420: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.error_http_93);
                            showToastResId(R.string.error_http_93);
                            break;
                        }
                        case -1421: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.update_failed);
                            showToastResId(R.string.update_failed);
                            break;
                        }
                        case -1997: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.no_user_registered);
                            showToastResId(R.string.no_user_registered);
                            break;
                        }
                        case -1998: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.msg_sign_in_required);
                            showToastResId(R.string.msg_sign_in_required);
                            break;
                        }
                        // Any unlisted code falls here, including -1099, which the email screen
                        // handles but this switch does not.
                        default: {
                            logResourceMessage(Log.VERBOSE, "UpdateNickNameActivity", R.string.update_failed, R.string.error_cannot_decrypt_data);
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
        Intent intent = new Intent(UpdateNickNameActivity.this, ScoreGroupActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(UpdateNickNameActivity.this, ScoreQueryActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onThirdTabSelected() {
        // Also called after a successful update to return to the account tab.
        Intent intent = new Intent(UpdateNickNameActivity.this, MyScoreActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }
}
