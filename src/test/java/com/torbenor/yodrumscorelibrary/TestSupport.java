package com.torbenor.yodrumscorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.api.ApiClient;
import app.database.ScoreFileDao;
import app.database.SearchHistoryDao;
import app.database.UserDao;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;
import app.network.HttpClient;
import app.weixin.WeixinApiManager;
import shopserver.ShopServer;
import storage.DatabaseHolder;
import util.ScoreCache;

/** Shared steps of the Robolectric tests: the stub server, fresh app state, waiting, a signed-in user. */
public final class TestSupport {
    private static final AtomicInteger counter = new AtomicInteger();

    private TestSupport() {
    }

    /** Starts the shop server stand-in (once per JVM) and forgets the singletons of a previous test's app. */
    public static void freshApp() {
        ShopServer.ensureStarted();
        UserManager.instance = null;
        UserDao.instance = null;
        SearchHistoryDao.instance = null;
        ScoreFileDao.instance = null;
        ScoreCache.instance = null;
        DatabaseHolder.helper = null;
        WeixinApiManager.instance = null;
        ApiClient.instance = null;
        try {
            Field cookies = HttpClient.class.getDeclaredField("cookies");
            cookies.setAccessible(true);
            ((Map<?, ?>) cookies.get(HttpClient.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The server's popup advert (id 1) counts as seen, so it cannot pop up over the dialogs a
        // test waits for; HomeAdvertTest removes this.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("advert_id", 1).commit();
    }

    /** Runs the main looper while the app's HTTP threads work, until the condition holds (at most 15 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user name no other test uses. */
    public static String uniqueName(String prefix) {
        return prefix + System.nanoTime() % 1000000 + "_" + counter.incrementAndGet();
    }

    /**
     * Registers an account on the server and signs it in the way the app re-logs in a stored
     * account (UserManager.loginLocal, then getUser), so the hub sees a logged-in user.
     */
    public static String signInNewUser(String password) {
        String name = uniqueName("user");
        final String[] answer = new String[1];
        ApiClient.getInstance().register(name, password, name + "@example.com", new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                answer[0] = new String(rawData);
            }
        });
        waitFor("register", () -> answer[0] != null);
        if (!"-1001".equals(answer[0])) {
            fail("register answered " + answer[0]);
        }
        UserManager.getInstance().loginLocal(UserAccount.createAccount(name, password));
        waitFor("profile", () -> UserManager.getInstance().userInfo != null
                && name.equals(UserManager.getInstance().userInfo.getName()));
        return name;
    }

    /** The last line the server printed that contains the text, or null. */
    public static String serverLog(String contains) {
        List<String> log = ShopServer.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains(contains)) {
                return log.get(i);
            }
        }
        return null;
    }

    /** Sends one ApiClient request and returns the server's answer. */
    public static byte[] fetch(Consumer<HttpCallback> request) {
        byte[][] answer = new byte[1][];
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                answer[0] = data;
            }
        });
        waitFor("server answer", () -> answer[0] != null);
        return answer[0];
    }

    /** Waits for the next screen the activity starts and checks its class. */
    public static Intent next(Activity activity, Class<?> expected) {
        waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of each row of a list, the given text views joined by a space; rows with none of them (the about row) are left out. */
    public static List<String> rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                TextView view = row.findViewById(id);
                text.append(view == null ? "" : " " + view.getText());
            }
            if (text.length() > 0) {
                rows.add(text.toString().trim());
            }
        }
        return rows;
    }
}
