/*
 * Drives the splash screen through the app's launcher intent and checks the consent dialog it
 * shows. Each of the three inline links must open the in-app web screen with a title and address,
 * and only the privacy policy also gets a sub-address. Agreeing must open the home score list, and
 * refusing must start nothing; both must finish the splash and close the dialog. launch() fills
 * the shared splash and consent fields, so each test calls it before reading them. The last test
 * signs a user in, imitates a new process and checks that agreeing logs the stored account in
 * again.
 */
package com.torbenor.yodrumscorelibrary.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torbenor.security.activity.WebviewActivity;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.login.UserManager;

/** The privacy consent the splash shows at every start. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    /**
     * Every expected url and subUrl is built on this base, so one change here moves all the
     * expectations together.
     */
    private static final String PORTAL = "https://portal.brand-home.example/extern/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() and null until it runs.
     */
    private Activity splash;
    private Dialog consent;

    @Before
    public void setUp() {
        // Each test starts as a newly started process would, so no dialog or session carries over
        // from an earlier test.
        TestSupport.freshApp();
    }

    @Test
    public void consentLinksOpenTheirPagesAndAgreeingOpensHome() {
        launch();
        TextView message = consent.findViewById(R.id.splash_dialog_message);
        Spanned text = (Spanned) message.getText();
        // The loop pairs links[i] with pages[i], so it relies on the spans coming back in the
        // order the pages are listed.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Each row holds the linked words as shown in the dialog, the title extra and the url
        // extra the click must send.
        String[][] pages = {{"User Service Agreement", "Service agreement", PORTAL + "Service_Agreement.html"},
                {"Privacy Policy", "Privacy policy", PORTAL + "Privacy_Policy.html"},
                {"Children's Privacy Statement", "Children's privacy policy", PORTAL + "Child_Privacy_Policy.html"}};
        assertEquals(3, links.length);
        for (int i = 0; i < 3; i++) {
            // The span must cover exactly the linked words, for example "Privacy Policy", and not
            // the sentence around them.
            assertEquals(pages[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(message);
            Intent page = TestSupport.next(splash, WebviewActivity.class);
            assertEquals(pages[i][1], page.getStringExtra("title"));
            assertEquals(pages[i][2], page.getStringExtra("url"));
            // Only the privacy policy (i == 1) carries a subUrl; for i = 0 and 2 the extra must be
            // absent, so it reads as null.
            assertEquals(i == 1 ? PORTAL + "privacyPolicy/wechat_alipay.html" : null, page.getStringExtra("subUrl"));
        }

        consent.findViewById(R.id.splash_dialog_positive_button).performClick();
        TestSupport.settle(0);
        TestSupport.next(splash, ScoreGroupActivity.class);
        // Agreeing must both finish the splash and dismiss the dialog, checked on the two lines
        // together.
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
    }

    @Test
    public void refusingClosesTheAppWithoutOpeningHome() {
        launch();
        consent.findViewById(R.id.splash_dialog_negative_button).performClick();
        TestSupport.settle(0);
        // No activity at all may be started, not even the home screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
    }

    @Test
    public void consentAfterARestartLogsTheStoredAccountInAgain() {
        TestSupport.signInNewUser("secret88");
        TestSupport.freshApp(); // a new process: the stored account stays, session and profile are gone
        // Confirms the restart really dropped the profile, so a profile seen after agreeing can
        // only come from the re-login.
        assertNull(UserManager.getInstance().userInfo);

        launch();
        consent.findViewById(R.id.splash_dialog_positive_button).performClick();
        // The re-login finishes later than the click, so the test polls for the profile instead of
        // checking straight away.
        TestSupport.waitFor("re-login", () -> UserManager.getInstance().userInfo != null);
        // A non-empty token shows the session was rebuilt as well, not only the profile.
        assertFalse(UserManager.getInstance().getToken().isEmpty());
        TestSupport.next(splash, ScoreGroupActivity.class);
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest still makes the splash the launcher entry, so the tests open
        // the app the way a user does.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash shows the consent dialog during setup, so the latest dialog is the one under
        // test.
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
    }
}
