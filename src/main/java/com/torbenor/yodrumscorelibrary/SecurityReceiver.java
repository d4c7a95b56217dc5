/*
 * Handles broadcasts whose "message" extra names an account event, updating the login state
 * through UserManager and then restarting on ScoreGroupActivity. Any other message, or a missing
 * extra, is ignored. For "changePermission", logout comes before relogin, and both run only when a
 * user is logged in.
 */
package com.torbenor.yodrumscorelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import app.login.UserManager;

public class SecurityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if ("deleteAccount".equals(message)) {
            // account deleted: log out and restart on the score groups screen
            UserManager.getInstance().logout();
            Intent intent2 = new Intent(context, ScoreGroupActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity, and CLEAR_TASK
            // drops the existing back stack so no earlier screen remains to return to.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent2);
        }
        else if ("changePermission".equals(message)) {
            // permission changed: a logged in user is logged out and in again
            if (UserManager.getInstance().isLoggedIn())
            {
                UserManager.getInstance().logout();
                UserManager.getInstance().relogin();
            }
            Intent intent2 = new Intent(context, ScoreGroupActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent2);
        }

    }
}
