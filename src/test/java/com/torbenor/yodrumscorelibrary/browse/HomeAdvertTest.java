/*
 * Checks the home screen's adverts as ShopServer serves them. Opening the home shows a popup
 * dialog and stores splash and icon adverts in the default SharedPreferences. A tap on the popup
 * opens a browser intent, adds one click line to the server log, and, once the app leaves the
 * foreground, switches which of two launcher components is enabled. The tests compare the server's
 * log before and after an action, and they read the launcher components' enabled state through the
 * PackageManager.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import shopserver.ShopServer;

/** The adverts of the home screen: the popup, and the splash and icon adverts kept for later. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdvertTest {
    /**
     * Suffix of the launcher alias component; state() appends it to the package name.
     */
    private static final String ALIAS = ".\u7f8e\u5f97\u740640\u5468\u5e74\u5e86";
    /**
     * Suffix of the splash activity component; each test expects it in the opposite state from
     * ALIAS.
     */
    private static final String SPLASH = ".splash.SplashActivity";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // advert_id is removed before each test, so none is stored when the home first opens and
        // the popup is expected to show.
        prefs.edit().remove("advert_id").commit();
    }

    private ActivityController<ScoreGroupActivity> openHome() {
        // setup() takes the screen through create, start and resume, which triggers the advert
        // loading.
        return Robolectric.buildActivity(ScoreGroupActivity.class, new Intent(app, ScoreGroupActivity.class)).setup();
    }

    private Dialog waitForPopup() {
        // Both checks are needed: a dialog may exist without being shown.
        TestSupport.waitFor("the popup advert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void popupShowsOncePerAdvertAndATapReportsItOpensTheLinkAndSwitchesTheIcon() {
        ActivityController<ScoreGroupActivity> first = openHome();
        Dialog popup = waitForPopup();
        ImageView image = popup.findViewById(R.id.advert_image);
        // The popup image is the bitmap loaded from the server, 300 pixels wide.
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        TestSupport.waitFor("the splash and icon adverts",
                () -> prefs.getInt("advert_splash_id", -1) == 2 && prefs.getInt("advert_icon_id", -1) == 3);
        // The splash image is saved to a file at the stored path, and the file is not empty.
        assertTrue(new File(prefs.getString("advert_splash_image_path", "")).length() > 0);
        assertTrue(prefs.getString("advert_splash_image_url", "").contains("scoreDetail?dsKey="));

        // The server log may already hold click lines, so the count before the tap is the
        // baseline.
        int clicks = clickLines();
        tapPopupAndLeave(first, popup);
        Intent browser = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("scoreDetail?dsKey=R1001"));
        assertFalse(popup.isShowing());
        // Exactly one new click line is expected, so a report sent twice would also fail this
        // check.
        TestSupport.waitFor("the click report", () -> clickLines() == clicks + 1);
        // With the icon advert in its period, leaving the app enables the alias and disables the
        // splash entry.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ALIAS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SPLASH));

        ScoreGroupActivity second = openHome().get();
        TestSupport.waitFor("the second home's groups", () -> second.groupButtons.size() > 0);
        TestSupport.settle(500);
        // Over the whole test only the first popup was shown, so the same advert does not pop up
        // again on the second home.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void closeButtonClosesThePopupWithoutReportOrLink() {
        ScoreGroupActivity home = openHome().get();
        Dialog popup = waitForPopup();
        int clicks = clickLines();
        popup.findViewById(R.id.close_btn).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        TestSupport.settle(300);
        assertEquals(clicks, clickLines());
    }

    @Test
    public void outsideTheIconAdvertsDatesTheLauncherEntryStaysTheSplash() {
        ActivityController<ScoreGroupActivity> home = openHome();
        Dialog popup = waitForPopup();
        TestSupport.waitFor("the icon advert", () -> prefs.getInt("advert_icon_id", -1) == 3);
        // Moving the icon advert's start 86400000 ms (one day) ahead puts now outside its period
        // before the app leaves.
        prefs.edit().putLong("advert_icon_start", System.currentTimeMillis() + 86400000L).commit();
        tapPopupAndLeave(home, popup);
        // Outside the period the alias stays disabled and the splash entry stays enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(SPLASH));
    }

    /** A tap on the popup opens the browser over the app, which goes to the background. */
    private void tapPopupAndLeave(ActivityController<ScoreGroupActivity> home, Dialog popup) {
        popup.findViewById(R.id.advert_image).performClick();
        // Pausing and stopping the home plays the app going to the background, which is when the
        // launcher check runs and sets advert_icon_changed.
        home.pause().stop();
        TestSupport.waitFor("the launcher check", () -> prefs.getBoolean("advert_icon_changed", false));
    }

    private int state(String component) {
        // Returns one of PackageManager's COMPONENT_ENABLED_STATE values, read by full component
        // name.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + component));
    }

    private static int clickLines() {
        // The trailing space in the pattern keeps a line for advert 10 or 11 from counting as
        // advert 1.
        int n = 0;
        for (String line : ShopServer.log()) {
            if (line.contains("advert click 1 ")) {
                n++;
            }
        }
        return n;
    }
}
