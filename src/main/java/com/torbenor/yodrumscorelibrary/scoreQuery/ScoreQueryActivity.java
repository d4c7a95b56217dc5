/*
 * Screen for requesting a score by name and an optional number: the query button sends both fields
 * through ApiClient.sendAskForSong, and the numeric reply chooses between a "request sent" toast
 * (any value but -1) and a "no result" dialog (-1). Guests get a login prompt dialog both when the
 * screen opens and on every query press. That dialog's cancel and ok views are wired back to this
 * activity's onClick, so one handler serves the query button and both dialog buttons. A bottom
 * navigation fragment calls back into the three tab methods to move to the other screens.
 */
package com.torbenor.yodrumscorelibrary.scoreQuery;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import java.io.UnsupportedEncodingException;

import app.login.UserManager;
import app.api.ApiClient;
import app.account.MainBottomFragment;
import app.network.HttpCallback;

public class ScoreQueryActivity extends MDLActivityBase implements
		MainBottomFragment.OnPressMainBottomButtons, View.OnClickListener {

    @Override
    public void onFirstTabSelected() {
        startActivity(new Intent(this, ScoreGroupActivity.class));
        overridePendingTransition(2130771989, 2130771993);
    }

    /**
     * This screen is what the second tab shows, so selecting it only logs.
     */
    @Override
    public void onSecondTabSelected() {
        Log.e("ScoreQueryActivity", "onPressQueryScore");
    }

    @Override
    public void onThirdTabSelected() {
        startActivity(new Intent(this, MyScoreActivity.class));
        overridePendingTransition(2130771990, 2130771992);
    }

	/**
	 * These are assigned in initViews, so queryScore and onClick rely on onCreate having run it
	 * first.
	 */
	public EditText nameInput;
	public EditText numberInput;
	public Button queryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initFragment and initViews, because both look up
        // views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_query);
        initFragment();
        initViews();
    }

    public void initViews() {
        nameInput = findViewById(R.id.scorequery_input_name);
        numberInput = findViewById(R.id.scorequery_input_number);
        queryButton = findViewById(R.id.scorequery_btn_query);
        queryButton.setOnClickListener(this);

        // 如果未登录，直接弹出登录提示
        if (!UserManager.getInstance().isLoggedIn()) {
            showGuestPrompt();
        }
    }

	public void initFragment() {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		MainBottomFragment bottomFragment = new MainBottomFragment(2);
		// replace rather than add, so the container holds one bottom bar even if this runs again.
		transaction.replace(R.id.app_mainbottom_fragment, bottomFragment);
		transaction.commit();
	}

    /**
     * 构建查询无结果时在对话框中展示的内容视图。
     *
     * @return 可直接通过 showCustomDialog 展示的布局 View
     */
    public View buildEmptyView() {
        // Inflated with no parent because the view is handed to showCustomDialog, which supplies
        // its own container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_score_request_result, null);
        TextView title = view.findViewById(R.id.empty_title);
        ImageView icon = view.findViewById(R.id.empty_icon);
        TextView content = view.findViewById(R.id.empty_content);

        title.setText(R.string.score_request_no_result_title);
        icon.setImageResource(R.drawable.my_score_apply_success);
        content.setText(R.string.score_request_no_result_text);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rfsl20_view_cancel:
                dismissDialog();
                break;
            case R.id.rfsl20_view_ok:
                // The login screen is started before the prompt is dismissed, so the dialog does
                // not linger behind it.
                startActivity(new Intent(ScoreQueryActivity.this, LoginYodrumActivity.class));
                dismissDialog();
                break;
            case R.id.scorequery_btn_query:
                // Login is checked again on each press because the state can change after
                // onCreate, for example after the user goes through the login screen from the
                // prompt.
                if (!UserManager.getInstance().isLoggedIn()) {
                    showGuestPrompt();
                    return;
                }
                queryScore();
                break;
        }
    }

	public void queryScore() {
		String name = nameInput.getText().toString();
		String number = numberInput.getText().toString();
		// Only the name is required; the number is sent exactly as typed, including an empty
		// string.
		if (name.length() == 0) {
            showToastResId(R.string.score_request_name_empty);
			return;
		}

        ApiClient.getInstance().sendAskForSong(name, number, new HttpCallback() {
			@Override
			public void onError(Exception e) {
				super.onError(e);
                showToastResId(R.string.score_list_network_error);
			}
			
			@Override
			public void onSuccess(String url, byte[] result) {
				try {
					// The body is decoded as UTF-8 text and read as an integer: a reply of "-1"
					// opens the empty-result dialog, while e.g. "5" logs the reply and shows the
					// sent toast.
					String reply = new String(result, "UTF-8");
					if (Integer.parseInt(reply) != -1) {
						logMixedMessage(Log.VERBOSE, "ScoreQueryActivity", R.string.score_request_sent, reply);
                        showToastResId(R.string.score_request_sent);
					} else {
                        showCustomDialog(buildEmptyView(), true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
                    showToastResId(R.string.score_list_parse_error);
				}
			}
		});
	}

	/** 弹出游客提示，引导登录 */
    public void showGuestPrompt() {
        // The dialog reuses the rfsl20 cancel/ok ids, which is what lets onClick tell its two
        // buttons apart.
        View view = inflateLayout(R.layout.dialog_guest_prompt);
        TextView text = view.findViewById(R.id.empty_content);
        TextView viewCancel = view.findViewById(R.id.rfsl20_view_cancel);
        TextView viewOk = view.findViewById(R.id.rfsl20_view_ok);
        text.setText(getString(R.string.guest_prompt_text));
        viewCancel.setText(getString(R.string.guest_prompt_cancel));
        viewOk.setText(getString(R.string.guest_prompt_login));
        viewCancel.setOnClickListener(this);
        viewOk.setOnClickListener(this);
        showCustomDialog(view, true);
    }

}
