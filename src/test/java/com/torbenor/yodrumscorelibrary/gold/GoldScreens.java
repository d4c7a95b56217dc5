package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.api.ApiClient;
import app.network.HttpCallback;

/** Steps the gold, bought and favourite tests share. */
final class GoldScreens {
    private GoldScreens() {
    }

    /** The texts of each row of a list, the given text views joined by a space. */
    static List<String> rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                TextView view = row.findViewById(id);
                text.append(view == null ? "" : " " + view.getText());
            }
            rows.add(text.toString().trim());
        }
        return rows;
    }

    /** Taps the row at position as the user does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.settle(0);
    }

    /** Taps the row whose text view shows the title and returns the intent of the screen it opened. */
    static Intent open(Activity activity, ListView list, int textId, String title) {
        tap(list, rows(list, textId).indexOf(title));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(title + " opened nothing", next);
        return next;
    }

    /** Sends a request through the app's ApiClient and waits for the server's answer. */
    static String call(Consumer<HttpCallback> request) {
        final String[] answer = new String[1];
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                answer[0] = new String(data);
            }
        });
        TestSupport.waitFor("server answer", () -> answer[0] != null);
        return answer[0];
    }

    /** Points the app's requests at a closed port (true) or back at the server (false). */
    static void serverUnreachable(boolean unreachable) {
        ApiClient.getInstance().deviceId = unreachable ? "http://127.0.0.1:1/" : com.torbenor.helper.application.MDLApplication.getAppLabel();
    }
}
