/*
 * Collects feedback text from the user and submits it to the server, with the bottom navigation
 * bar shown below. onCreate installs a MainBottomFragment and then wires the views: the submit
 * button calls submitFeedback, a text watcher updates a remaining-characters counter, and an
 * editor listener handles the Enter key. submitFeedback checks the text length, sends it with
 * sendFeedback and maps the integer reply to toasts. The reply that thanks the user also moves to
 * the third tab's activity. The three tab callbacks start their activities with custom transition
 * animations.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import java.io.UnsupportedEncodingException;

import app.account.MainBottomFragment;
import app.api.ApiClient;
import app.network.HttpCallback;

public class FeedBackActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    /**
     * These view fields are bound in initViews and stay null until onCreate has run it.
     */
    public EditText contentEdit;
    public EditText contactEdit;
    public Button submitButton;
    public TextView countText;

    @Override
    public void onFirstTabSelected() {
        // Starts the activity without finishing this one.
        startActivity(new Intent(FeedBackActivity.this, com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity.class));
        overridePendingTransition(R.anim.scale_in, R.anim.push_right_out);
    }

    @Override
    public void onSecondTabSelected() {
        startActivity(new Intent(FeedBackActivity.this,com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity.class));
        overridePendingTransition(R.anim.scale_in, R.anim.push_right_out);
    }

    @Override
    public void onThirdTabSelected() {
        startActivity(new Intent(FeedBackActivity.this,com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity.class));
        // The third tab uses the share animations, while the first two tabs use scale_in and
        // push_right_out.
        overridePendingTransition(R.anim.share_in, R.anim.share_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        showNavigationFragment();
        // Must run after setContentView, because findViewById looks the views up in that layout.
        initViews();
    }

    public void initViews(){
        contentEdit = findViewById(R.id.feedback_content);
        contactEdit = findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);
        countText = findViewById(R.id.font_count);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Remaining count is the resource maximum minus the current length. For example, a
                // maximum of 140 with 130 characters typed gives 10.
                int leftCount = getResources().getInteger(R.integer.feedback_content_max) - contentEdit.getText().toString().length();
                // The label is a prefix string, then the number, then a suffix string, both
                // strings taken from resources.
                countText.setText(getResources().getString(R.string.witch_social_countText1)+leftCount+ getResources().getString(R.string.witch_social_countText2));
                // Only a count of exactly zero gets the warning colour. Every other value gets the
                // normal colour.
                if (leftCount == 0){
                    countText.setTextColor(getResources().getColor(R.color.leftcount_zero_color));
                }
                else {
                    countText.setTextColor(getResources().getColor(R.color.leftcount_font_color));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning true consumes a hardware Enter key press. Every other editor action is
            // returned as unhandled.
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME actions deliver no key event
                return (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

    }

    public void showNavigationFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new MainBottomFragment(3);
        // Puts the bottom navigation bar into main_bottom_container. A repeated call replaces the
        // existing bar.
        ft.replace(R.id.main_bottom_container, fragment);
        ft.commit();
    }

    public void submitFeedback(){
        final String feedback = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        // Empty text is rejected on the device, so no request is sent.
        if (feedback.length()==0){
            showToastResId(R.string.feedback_content_error);
            return;
        }
        // Text longer than 140 characters is rejected before any request. The server reply -2015
        // below shows the same toast.
        if (feedback.length()>140) {
            showToastResId(R.string.feedback_content_max_error);
            return;
        }
        ApiClient.getInstance().sendFeedback(feedback, new HttpCallback(){
            @Override
            public void onError(Exception error) {
                super.onError(error);
                showToastResId(R.string.server_not_reachable);
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    String res = new String(content, "UTF-8");
                    // The reply body is read as a bare integer code.
                    int code = Integer.parseInt(res);
                    switch (code) {
                        case -2015:
                            logResourceMessage(Log.VERBOSE, FeedBackActivity.class.getSimpleName(), R.string.feedback_fail, R.string.feedback_content_max_error);
                            showToastResId(R.string.feedback_content_max_error);
                            break;
                        // The -1009 reply is the one handled as accepted: it thanks the user and
                        // opens the third tab's activity.
                        case -1009:
                            showToastResId(R.string.thx_for_feedback);
                            onThirdTabSelected();
                            break;
                        default:
                            // For any code not listed above, the raw reply text is logged together
                            // with the failure message.
                            logMixedMessage(Log.VERBOSE, FeedBackActivity.class.getSimpleName(), R.string.feedback_fail, res);
                            showToastResId(R.string.feedback_fail);
                            break;
                    }
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
            }
        });
    }
}
