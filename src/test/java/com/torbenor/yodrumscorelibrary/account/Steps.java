package com.torbenor.yodrumscorelibrary.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.TestSupport;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;

/** Steps the account tests share. */
final class Steps {
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Steps() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view, then waits for the toast with the given text. */
    static void clickForToast(Activity activity, int viewId, int textId) {
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        String expected = activity.getString(textId);
        TestSupport.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account on the server, registered as the register screen sends it, not logged in. */
    static String newAccount(String password, String email) {
        String name = TestSupport.uniqueName("acc");
        assertEquals("-1001", new String(TestSupport.fetch(cb -> ApiClient.getInstance().register(name, password, email, cb))));
        return name;
    }

    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
    }

    /** A mobile account on the server, registered with the SMS code from the server's log. */
    static String newMobileAccount(String password) {
        String phone = newPhone();
        String id = new String(TestSupport.fetch(cb -> ApiClient.getInstance().sendSmsValidation(phone, cb)));
        assertEquals("-1001", new String(TestSupport.fetch(cb -> ApiClient.getInstance().mobileRegister(phone, id, smsCode(phone), "m" + phone, password, cb))));
        return phone;
    }

    static String smsCode(String phone) {
        return fromLog("SMS to " + phone, "code ");
    }

    /** The word after the marker in the server's last log line containing the text. */
    static String fromLog(String contains, String marker) {
        String line = TestSupport.serverLog(contains);
        return line.substring(line.indexOf(marker) + marker.length()).split(" ")[0];
    }
}
