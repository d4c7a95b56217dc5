package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torbenor.yodrumscorelibrary.TestSupport;

import app.api.ApiClient;

/** Steps the gold, bought and favourite tests share. */
final class GoldScreens {
    private GoldScreens() {
    }

    /** Taps the row at position as the user does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.settle(0);
    }

    /** Taps the row whose text view shows the title and returns the intent of the screen it opened. */
    static Intent open(Activity activity, ListView list, int textId, String title) {
        tap(list, TestSupport.rows(list, textId).indexOf(title));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(title + " opened nothing", next);
        return next;
    }

    /** Points the app's requests at a closed port (true) or back at the server (false). */
    static void serverUnreachable(boolean unreachable) {
        ApiClient.getInstance().deviceId = unreachable ? "http://127.0.0.1:1/" : com.torbenor.helper.application.MDLApplication.getAppLabel();
    }
}
