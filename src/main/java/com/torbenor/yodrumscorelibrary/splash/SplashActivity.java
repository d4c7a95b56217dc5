/*
 * Launcher screen that gates the app on privacy consent. The presenter shows the dialog and
 * reports the answer through a Handler on the main looper. A what of 1 counts as consent: it
 * restores a stored login when one exists and opens ScoreGroupActivity. Any other answer goes
 * straight to closing.
 */
package com.torbenor.yodrumscorelibrary.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import app.login.UserManager;
import app.privacy.PrivacyDialogPresenter;

/**
 * Launcher: asks for privacy consent; on consent restores a stored login and opens the score
 * groups, on refusal closes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new PrivacyDialogPresenter().showPrivacyDialog(this, new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) {
                if (UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().relogin();
                }
                startActivity(new Intent(this, ScoreGroupActivity.class));
            }
            // finish runs for every answer, so the splash screen never stays on the back stack.
            finish();
            return true;
        }), "");
    }
}
