/*
 * Hosts the account tab: a bottom bar, a menu, and a content area that holds UserProfileFragment
 * when UserManager reports a login and LoginPanelFragment otherwise. The content fragment is
 * chosen again on each resume and whenever a "USER_STATUS_UPDATED" broadcast reaches the receiver
 * kept in userStatusReceiver. That receiver is registered on create, may be replaced from the
 * login prompt, and is unregistered on destroy. Menu selections are matched by their displayed
 * title, and some of them open a login prompt instead of their screen when no user is logged in.
 * Bottom-bar callbacks start the other top-level activities.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.security.activity.SecurityActivity;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import app.account.MainBottomFragment;
import app.account.MyActionFragment;
import app.account.LoginPanelFragment;
import app.account.UserProfileFragment;
import app.config.AppConfig;
import fragment.MenuFragment;
import app.login.UserManager;

public class MyScoreActivity extends MDLActivityBase implements
        MainBottomFragment.OnPressMainBottomButtons,
        MyActionFragment.OnMyActionSelection,
        UserProfileFragment.UserPressListener,
        LoginPanelFragment.LoginListener {

    /**
     * Set from UserManager on each updateContentFragment call.
     */
    public boolean loggedIn = false;

    @Override
    public void onUserPressed() {
        Intent intent = new Intent(MyScoreActivity.this, UserInfoActivity.class);
        startActivity(intent);

        // Called right after startActivity so the transition applies to this launch.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    public void setupFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.bottomFrameLayout, new MainBottomFragment(3));
        transaction.replace(R.id.menuFrameLayout, new MenuFragment());

        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_score);

        setupFragments();
        setupToolbar();
        // The receiver registered here, or the one that replaces it, is unregistered in onDestroy.
        registerUserStatusReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // userStatusReceiver is the latest one registered, since each registration replaces the
        // field.
        unregisterReceiver(userStatusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading the login state here shows the right panel after returning from the login or
        // user screens.
        updateContentFragment();
    }

    public final void setupToolbar() {

    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(MyScoreActivity.this, ScoreGroupActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(MyScoreActivity.this, ScoreQueryActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onThirdTabSelected() {

    }

    @Override
    public void onLoginPressed() {
        Intent intent = new Intent(MyScoreActivity.this, LoginYodrumActivity.class);
        startActivity(intent);
    }

    public final boolean isLoggedIn() {
        // Asks the UserManager singleton each time rather than using the loggedIn field.
        UserManager userManager = UserManager.getInstance();
        return userManager.isLoggedIn();
    }

    /**
     * Here btnOK, labelled sign_in, only closes the dialog. btnCancel opens the login screen and
     * registers a new status receiver in place of the current one.
     */
    public void showLoginPrompt() {
        View panel = inflateLayout(R.layout.financial_account_vault_init_layout);
        TextView txtTitle = panel.findViewById(R.id.txtTitle);

        TextView btnOK = panel.findViewById(R.id.btnOK);
        TextView btnCancel = panel.findViewById(R.id.btnCancel);

        txtTitle.setText(getResources().getString(R.string.msg_sign_in_required));
        btnOK.setText(getResources().getString(R.string.sign_in));
        btnCancel.setText(getResources().getString(R.string.btn_add));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyScoreActivity.this, LoginYodrumActivity.class);
                startActivity(intent);

                registerUserStatusReceiver();
            }
        });

        showCustomDialog(panel, true);
    }

    @Override
    public void onItemSelected(String title) {
        // Titles are compared with the localized resource strings, so an item title must equal one
        // exactly; a title that matches none of them does nothing.
        if(title.equals(getString(R.string.myGold))) {
            if(!isLoggedIn()) {
                // Without a login the prompt opens and the screen is not started. The same check
                // guards gold, purchases, favourites and suggestions, while downloads, about and
                // change password open without it.
                showLoginPrompt();
                return;
            }
            Intent intent = new Intent(MyScoreActivity.this, MyGoldActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.myBought))) {
            if(!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            Intent intent = new Intent(MyScoreActivity.this, MyBroughtActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.myFavorites))) {
            if(!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            Intent intent = new Intent(MyScoreActivity.this, MyFavouriteActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.myDownloads))) {
            Intent intent = new Intent(MyScoreActivity.this, MyDownloadActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.suggestions))) {
            if(!isLoggedIn()) {
                showLoginPrompt();
                return;
            }
            Intent intent = new Intent(MyScoreActivity.this, FeedBackActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.aboutUs))) {
            Intent intent = new Intent(MyScoreActivity.this, MyAboutWeActivity.class);
            startActivity(intent);
        } else if(title.equals(getString(R.string.changePassword))) {
            // The session token is placed in AppConfig before SecurityActivity starts.
            AppConfig.instance.setEmail(UserManager.getInstance().getToken());
            Intent intent = new Intent(MyScoreActivity.this, SecurityActivity.class);
            startActivity(intent);
        }
    }

    public final void updateContentFragment() {
        //check log in status here
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The field is refreshed here so it matches the fragment placed below.
        loggedIn = isLoggedIn();

        if (loggedIn) {

            // show profile fragment
            transaction.replace(R.id.contentFrameLayout, new UserProfileFragment());

            // Closes any login prompt still on screen once a login is seen, for example when the
            // status broadcast arrives.
            dismissDialog();

        } else {

            // not logged in: show login fragment
            transaction.replace(R.id.contentFrameLayout, new LoginPanelFragment());
        }

        // commitAllowingStateLoss lets the swap go through when it runs from the broadcast
        // receiver after the activity's state was saved, where a plain commit would throw; the
        // change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null until the first registration, then holds the one receiver currently registered.
     */
    public BroadcastReceiver userStatusReceiver = null;
    /**
     * Each call creates a new receiver for "USER_STATUS_UPDATED" in place of the previous one,
     * which is unregistered first.
     */
    public void registerUserStatusReceiver() {
        // Unregistering first keeps only one receiver active, so repeated prompts do not stack up
        // duplicate updates.
        if (userStatusReceiver != null) {
            unregisterReceiver(userStatusReceiver);
        }
        userStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast re-reads the login state and swaps the content fragment.
                updateContentFragment();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // The action must match the string the sender broadcasts; the receiver reacts to nothing
        // else.
        intentFilter.addAction("USER_STATUS_UPDATED");

        registerReceiver(userStatusReceiver, intentFilter);
    }
}
