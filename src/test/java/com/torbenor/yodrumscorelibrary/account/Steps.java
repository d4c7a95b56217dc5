package com.torbenor.yodrumscorelibrary.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torbenor.yodrumscorelibrary.TestSupport;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.network.HttpCallback;

/** Small steps the account tests share: typing, waiting for a toast, the next screen, a new server account. */
final class Steps {
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Steps() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view, then waits for the toast with the given text. */
    static void clickForToast(Activity activity, int viewId, int textId) {
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        String expected = activity.getString(textId);
        TestSupport.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the activity started, checked against the expected class. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Creates an account on the server (as the register screen sends it) without logging in. */
    static String newAccount(String password, String email) {
        String name = TestSupport.uniqueName("acc");
        String[] answer = new String[1];
        ApiClient.getInstance().register(name, password, email, new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                answer[0] = new String(rawData);
            }
        });
        TestSupport.waitFor("register", () -> answer[0] != null);
        assertEquals("-1001", answer[0]);
        return name;
    }

    /** An 11-digit mobile number no other test uses. */
    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
    }

    /** Creates a mobile account on the server (SMS code from the server's log, then mobileRegister). */
    static String newMobileAccount(String password) {
        String phone = newPhone();
        String[] answer = new String[1];
        HttpCallback reply = new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                answer[0] = new String(rawData);
            }
        };
        ApiClient.getInstance().sendSmsValidation(phone, reply);
        TestSupport.waitFor("SMS", () -> answer[0] != null);
        String validateId = answer[0];
        answer[0] = null;
        ApiClient.getInstance().mobileRegister(phone, validateId, fromLog("SMS to " + phone, "code "), "m" + phone, password, reply);
        TestSupport.waitFor("mobileRegister", () -> answer[0] != null);
        assertEquals("-1001", answer[0]);
        return phone;
    }

    /** The text between the marker and the next space (or end) in the server's last log line containing the marker. */
    static String fromLog(String contains, String marker) {
        String line = TestSupport.serverLog(contains);
        String rest = line.substring(line.indexOf(marker) + marker.length());
        return rest.split(" ")[0];
    }
}
