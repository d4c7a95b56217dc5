/*
 * Shows the user's gold balance from UserManager next to a balance fragment and the shared bottom
 * tab bar. The recharge and detail actions open their own screens. The balance text is filled once
 * in onCreate, then again whenever a USER_STATUS_UPDATED broadcast arrives. The receiver that
 * listens for it lives from onCreate until onDestroy.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import app.account.MainBottomFragment;
import app.account.MyActionFragment;

import app.login.UserManager;

import myscore.GoldBalanceFragment;

// 我的金币页面
public class MyGoldActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons, MyActionFragment.OnMyActionSelection {
    /**
     * Set by registerBalanceReceiver in onCreate and released in onDestroy. Unregistering a
     * receiver that was never registered throws, so the registration must stay in onCreate.
     */
    public BroadcastReceiver balanceReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);

        setupFragments();
        registerBalanceReceiver();
        updateBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(balanceReceiver);
    }

    @Override
    public void onItemSelected(String item) {
        // Items arrive as display text, so they are matched against the localized label strings.
        // Any other text does nothing.
        if (item.equals(getString(R.string.billRecharge))) {
            Intent intent = new Intent(this, MyGoldChargeActivity.class);
            startActivity(intent);
        } else if (item.equals(getString(R.string.billDetail))) {
            Intent intent = new Intent(this, MyGoldHistoryActivity.class);
            startActivity(intent);
        }
    }

    public void setupFragments() {
        // Both fragments go into one transaction and are committed together.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MainBottomFragment bottomFragment = new MainBottomFragment(3);
        fragmentTransaction.replace(R.id.myaticbottom, bottomFragment);

        GoldBalanceFragment balanceFragment = new GoldBalanceFragment();
        fragmentTransaction.replace(R.id.myGoldFrame, balanceFragment);

        fragmentTransaction.commit();
    }

    @Override
    public void onFirstTabSelected() {
        // Each tab starts a new activity on top of this one; this activity is not finished.
        Intent intent = new Intent(this, ScoreGroupActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(this, ScoreQueryActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onThirdTabSelected() {
        Intent intent = new Intent(this, MyScoreActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.fly_in, R.anim.fly_out);
    }

    public void registerBalanceReceiver() {
        // Every status broadcast rereads the count from UserManager. The intent's extras are not
        // used.
        balanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBalance();
            }
        };
        IntentFilter filter = new IntentFilter("USER_STATUS_UPDATED");
        registerReceiver(balanceReceiver, filter);
    }

    public final void updateBalance() {
        int balance = UserManager.getInstance().getGoldsNum();
        // The view is looked up on each call, so this works both from the receiver and from
        // onCreate after setContentView.
        TextView balanceView = findViewById(R.id.myCoin);
        balanceView.setText(Integer.toString(balance));
    }
}
