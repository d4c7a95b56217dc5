/*
 * Shows an about screen with the application's version and the bottom navigation bar. onCreate
 * sets the layout, installs a MainBottomFragment in main_bottom_container, then fills the title
 * and version views. The three tab callbacks start their activities with transition animations and
 * do not finish this one.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;

import app.account.MainBottomFragment;

public class MyAboutWeActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons {

    @Override
    public void onFirstTabSelected() {
        startActivity(new Intent(MyAboutWeActivity.this, com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity.class));
        overridePendingTransition(R.anim.scale_in, R.anim.push_right_out);
    }

    @Override
    public void onSecondTabSelected() {
        startActivity(new Intent(MyAboutWeActivity.this,com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity.class));
        overridePendingTransition(R.anim.scale_in, R.anim.push_right_out);
    }

    @Override
    public void onThirdTabSelected() {
        startActivity(new Intent(MyAboutWeActivity.this,com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity.class));
        // The third tab uses the share animations, while the other two use scale_in and
        // push_right_out.
        overridePendingTransition(R.anim.share_in, R.anim.share_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        showNavigationFragment();
        // Must follow setContentView, since it looks up the title and version views in that
        // layout.
        showVersion();
    }

    public void showNavigationFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new MainBottomFragment(3);
        ft.replace(R.id.main_bottom_container, fragment);
        ft.commit();
    }

    /**
     * Sets the title to the about string. The version line is "V " followed by the name returned
     * by MDLApplication.getVersionName.
     */
    public final void showVersion() {
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.about));
        ((TextView)findViewById(R.id.version)).setText(String.format("V %s", MDLApplication.getVersionName()));
    }
}
