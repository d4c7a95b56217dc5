/*
 * Hosts the account settings page. loadFragments fills three containers with the bottom bar, a
 * user icon view and a settings list. The list reports taps through onItemSelected with the tapped
 * item's text. That text is compared with string resources to open the nickname, password, email
 * or telephone editor, or to log out. The password editor is withheld for login type 3 and the
 * telephone editor for type 2. Logging out calls the server and then, on success or error, clears
 * UserManager and returns to MyScoreActivity, finishing this activity.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import app.account.ItemListFragment;
import app.account.MainBottomFragment;
import app.account.SettingsFragment;
import app.account.UserIconFragment;
import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;

public class UserInfoActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons, ItemListFragment.ItemSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        loadFragments();
        initialize();
    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(this, ScoreGroupActivity.class);
        startActivity(intent);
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
        // Unlike the edit screens, this finishes itself and sets no custom transition, so Back
        // from MyScoreActivity does not return here.
        Intent intent = new Intent(this, MyScoreActivity.class);
        startActivity(intent);
        finish();
    }

    public void initialize() {
    }

    public void loadFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // All three replacements share one commit, so they are applied together.
        fragmentTransaction.replace(R.id.main_bottom_fragment, new MainBottomFragment(3));
        fragmentTransaction.replace(R.id.userIconFragment, new UserIconFragment());
        fragmentTransaction.replace(R.id.settingsFragment, new SettingsFragment());
        fragmentTransaction.commit();
    }

    /**
     * Read from UserManager on every call, so a changed login type takes effect on the next tap.
     */
    public final int getAccountType() {
        return UserManager.getInstance().getLoginType();
    }

    @Override
    public void onItemSelected(String value) {
        // Matching uses the text from the current resources, so the list must pass exactly these
        // strings. A value matching none of them does nothing.
        if (getString(R.string.user_info_username).equals(value)) {
        } else if (getString(R.string.user_info_nickname).equals(value)) {
            Intent intent = new Intent(this, UpdateNickNameActivity.class);
            startActivity(intent);
        } else if (getString(R.string.user_info_change_password).equals(value)) {
            // Login type 3 gets a tip toast instead of the password editor.
            if (getAccountType() == 3) {
                showToastResId(R.string.user_info_weixin_user_pwd_tips);
            } else {
                Intent intent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        } else if (getString(R.string.user_info_email).equals(value)) {
            Intent intent = new Intent(this, UpdateEmailActivity.class);
            startActivity(intent);
        } else if (getString(R.string.user_info_phone).equals(value)) {
            // Login type 2 gets a binding tip instead of the telephone editor.
            if (getAccountType() == 2) {
                showToastResId(R.string.user_info_binding_tips);
            } else {
                Intent intent = new Intent(this, UpdateTelephoneActivity.class);
                startActivity(intent);
            }
        } else if (getString(R.string.user_info_logout_title).equals(value)) {
            // the local session ends whether or not the server call succeeds
            ApiClient.getInstance().logout(new HttpCallback() {
                @Override
                public void onError(Exception exception) {
                    // The network message is shown first, then the session is cleared anyway.
                    super.onError(exception);
                    showToastResId(R.string.network_error);
                    logout();
                }

                @Override
                public void onSuccess(String url, byte[] data) {
                    // The response body is ignored; any successful reply ends the session.
                    logout();
                }
            });
        }
    }

    /**
     * UserManager is cleared before navigating, so the session is already ended when
     * MyScoreActivity starts. This screen is then finished by onThirdTabSelected.
     */
    public final void logout() {
        UserManager.getInstance().logout();
        onThirdTabSelected();
    }
}
