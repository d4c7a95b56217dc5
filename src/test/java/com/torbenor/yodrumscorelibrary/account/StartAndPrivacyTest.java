/*
 * Checks what happens at start to an account stored in UserDao: a stored mobile account is signed
 * in again, and a stored Weixin account whose refresh token is refused ends up logged out. It also
 * checks that LoginPrivacyActivity loads the asset page chosen by its title extra.
 */
package com.torbenor.yodrumscorelibrary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginPrivacyActivity;
import com.torbenor.yodrumscorelibrary.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.UserDao;
import app.login.UserAccount;
import app.login.UserManager;

/** The re-login of a stored account when the program starts, and the login's local policy pages. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPrivacyTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Opens the splash screen and accepts its consent dialog; the tests wait for the re-login only
     * after this step.
     */
    private static void startAndConsent() {
        Steps.open(SplashActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.splash_dialog_positive_button).performClick();
    }

    @Test
    public void storedMobileAccountIsLoggedInAgainAtStart() {
        String phone = Steps.newMobileAccount("mob1234");
        // Only the stored account is set up, so the session comes from the start sequence and not
        // from a login in the test.
        UserDao.getInstance().saveUser(UserAccount.createMobile(phone, "mob1234"));
        startAndConsent();
        TestSupport.waitFor("session restored", () -> phone.equals(UserManager.getInstance().getName()));
    }

    @Test
    public void storedWeixinAccountWhoseRefreshTokenWeixinRefusesIsLoggedOutAtStart() {
        UserDao.getInstance().saveUser(UserAccount.createThirdParty(TestSupport.uniqueName("union"), "access", "never-issued", ""));
        // A stored account alone counts as logged in, so the logout awaited below can only come
        // from the refused token at start.
        assertTrue(UserManager.getInstance().isLoggedIn());
        startAndConsent();
        TestSupport.waitFor("logged out", () -> !UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void privacyScreenShowsLocalPageByTitle() throws Exception {
        String[][] pages = {{"Privacy policy", "you_privacy.html"}, {"Terms of service", "yun_service.html"}};
        for (String[] page : pages) {
            LoginPrivacyActivity screen = Steps.open(LoginPrivacyActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LoginPrivacyActivity.class).putExtra("title", page[0]));
            WebView web = screen.findViewById(R.id.scrollView);
            assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
            // Opening throws if there is no such asset, which fails the test through its throws
            // Exception.
            screen.getAssets().open(page[1]).close(); // the page is in the assets
        }
    }
}
