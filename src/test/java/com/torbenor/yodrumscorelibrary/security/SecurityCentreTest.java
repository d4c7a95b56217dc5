/*
 * Opens the security centre as a user does, through the hub's change-password item in
 * SecurityScreens, and checks where each of its five rows leads: three policy pages in the in-app
 * web view, the permissions screen and the shared-information list. Rows are bound directly
 * through each list's adapter with SecurityScreens.row. The screens that clicks start are taken
 * with TestSupport.next and then built again with Robolectric so their contents can be checked.
 * Closing the centre by its back arrow or the back key must broadcast a close-module message to
 * the app's own receiver and finish the activity. The language choice lives in process-wide
 * AppConfig, so setUp and tearDown reset it around every test.
 */
package com.torbenor.yodrumscorelibrary.security;

import static com.torbenor.yodrumscorelibrary.security.SecurityScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbenor.security.activity.PermissionActivity;
import com.torbenor.security.activity.SecurityActivity;
import com.torbenor.security.activity.ShareInformationActivity;
import com.torbenor.security.activity.WebviewActivity;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import app.login.UserManager;

/** The security centre's rows, the permissions screen and the shared-information list. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCentreTest {
    private static final String PORTAL = "https://portal.brand-home.example/extern/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshApp();
        AppConfig.instance.setLanguageType(0); // process-wide: picked again from this test's locale
    }

    @After
    public void tearDown() {
        // Resets it again so that a test run under another locale qualifier does not hand its
        // language on to the next test.
        AppConfig.instance.setLanguageType(0);
    }

    @Test
    public void rowsOpenPolicyPagesPermissionsAndSharedInformationAndCloseLeaves() {
        SecurityActivity centre = SecurityScreens.openFromHub().get();
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        String[] titles = centre.getResources().getStringArray(R.array.security_list_title_arr);
        // There are five rows: three policy pages at 0 to 2, permissions at 3 and shared
        // information at 4.
        assertEquals(5, list.getAdapter().getItemCount());
        String[][] pages = {{"Service agreement", PORTAL + "Service_Agreement.html"},
                {"Privacy policy", PORTAL + "Privacy_Policy.html"},
                {"Children's privacy policy", PORTAL + "Child_Privacy_Policy.html"}};
        // Keeps the privacy-policy intent from row 1 so it can be opened in a real web view after
        // the loop.
        Intent privacy = null;
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            // Each row title must come from the string-array resource at the same index.
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            row.performClick();
            Intent page = TestSupport.next(centre, WebviewActivity.class);
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertEquals(pages[i][1], page.getStringExtra("url"));
            // As on the consent dialog, only row 1 carries a subUrl, and the other rows must have
            // none.
            assertEquals(i == 1 ? PORTAL + "privacyPolicy/wechat_alipay.html" : null, page.getStringExtra("subUrl"));
            privacy = i == 1 ? page : privacy;
        }
        // Builds the web screen from the captured intent, so the title, url and subUrl extras are
        // read as they are in the app.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, privacy).setup().get();
        assertEquals("Privacy policy", ((TextView) web.findViewById(R.id.appbarCenterTitle)).getText().toString());
        WebView view = web.findViewById(R.id.webview);
        assertEquals(PORTAL + "Privacy_Policy.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled()); // the sub-address goes in by script
        // Imitates the page finishing its load, which is the point where the screen must pass the
        // sub-address into the page.
        shadowOf(view).getWebViewClient().onPageFinished(view, PORTAL + "Privacy_Policy.html");
        TestSupport.settle(0);
        // The sub-address goes in as a call to the page's addInnerUrl function, with the address
        // quoted as its one argument.
        assertEquals("javascript:addInnerUrl('" + PORTAL + "privacyPolicy/wechat_alipay.html')", shadowOf(view).getLastLoadedUrl());

        row(list, 3).performClick();
        TestSupport.next(centre, PermissionActivity.class);
        row(list, 4).performClick();
        // The shared-information screen receives its entries as an integer list in the data extra:
        // five values, 0 to 3 and then 5, with 4 skipped. The card test below expects five cards
        // from this same intent.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5),
                TestSupport.next(centre, ShareInformationActivity.class).getIntegerArrayListExtra("data"));

        // The app-bar arrow must close the whole module, not just this screen.
        centre.findViewById(R.id.appbarLeftImage).performClick();
        assertClosedModule(centre);
    }

    @Test
    public void permissionsShowGrantedOnesAndRefreshAfterTheSettingsPage() {
        SecurityActivity centre = SecurityScreens.openFromHub().get();
        row(centre.findViewById(R.id.recyclerView), 3).performClick();
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, TestSupport.next(centre, PermissionActivity.class)).setup();
        PermissionActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // A fresh test app has no permissions granted, so the list of granted ones starts empty.
        assertEquals(0, rows.getAdapter().getItemCount());

        screen.findViewById(R.id.skipPermission).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        // Pauses and stops the screen as the settings page covering it would, so the grant below
        // happens while the screen is in the background.
        controller.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the user allows it there
        // Coming back through restart and resume must rebuild the list, which should then hold one
        // row for the camera permission granted just now.
        controller.restart().start().resume();

        rows = screen.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        View camera = row(rows, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.item_name)).getText().toString());
        assertEquals(screen.getString(R.string.permission_camera_desc),
                ((TextView) camera.findViewById(R.id.item_desc)).getText().toString());
    }

    @Test
    public void sharedInformationShowsOneCardPerFeatureWithWorkingLinks() {
        RecyclerView cards = openSharedInformation();
        List<String> names = Arrays.asList("Social sign-in SDK", "Social payment and sharing SDK",
                "Wallet payment SDK", "Analytics SDK", "Push notification SDK");
        // One card is expected per name, five in all.
        assertEquals(names.size(), cards.getAdapter().getItemCount());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), ((TextView) row(cards, i).findViewById(R.id.name)).getText().toString());
        }
        View card = row(cards, 0);
        assertEquals("Device model, network state, sign-in authorisation", text(card, R.id.shareInfosText));
        assertEquals("Social Sign-in Co., Ltd.", text(card, R.id.shareInfoCompanyText));
        assertEquals("China", text(card, R.id.shareInfoPlaceText));
        TextView link = card.findViewById(R.id.shareInfoLinkText);
        Spanned spanned = (Spanned) link.getText();
        // Clicks the first link span in the card's link text; it must start an external browser
        // view of that SDK's privacy page, not the in-app web screen.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://social-signin.example/privacy", browser.getDataString());
    }

    /**
     * Runs under a Simplified Chinese locale; because setUp resets the language type, the app
     * picks Chinese from this locale.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void sharedInformationIsChineseOnAChineseDevice() {
        View card = row(openSharedInformation(), 0);
        assertEquals("设备型号、网络状态、登录授权信息", text(card, R.id.shareInfosText));
        assertEquals("用社交账号登录", text(card, R.id.shareInfoPurposeText));
    }

    @Test
    public void loggedOutCentreHidesDeletionAndARecreatedOneRestartsHomeWithoutLogin() {
        ActivityController<SecurityActivity> controller = SecurityScreens.openFromHub();
        // For a signed-out user, delete-account is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.deleteAccount).getVisibility());

        // Recreating the centre must make it start the home score list.
        controller.recreate();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreGroupActivity.class.getName(), home.getComponent().getClassName());
        TestSupport.settle(300);
        // After the home restart the user must still be signed out; the restart signs no one in.
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The back key must close the module the same way the app-bar arrow does.
        controller.get().onBackPressed();
        assertClosedModule(controller.get());
    }

    private RecyclerView openSharedInformation() {
        SecurityActivity centre = SecurityScreens.openFromHub().get();
        row(centre.findViewById(R.id.recyclerView), 4).performClick();
        // Starts the shared-information screen from the intent the centre sent, so it gets the
        // same data extra.
        return Robolectric.buildActivity(ShareInformationActivity.class, TestSupport.next(centre, ShareInformationActivity.class))
                .setup().get().findViewById(R.id.shareRecyclerView);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void assertClosedModule(SecurityActivity centre) {
        // Only the last broadcast is checked, so broadcasts sent earlier in the test do not
        // matter.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        assertEquals("com.torbenor.security.logoff", close.getAction());
        assertEquals("closeModule", close.getStringExtra("message"));
        // The component is set explicitly, so the close message goes to the receiver named after
        // this package and not to any other listener of the action.
        assertEquals(app.getPackageName() + ".SecurityReceiver", close.getComponent().getClassName());
        assertTrue(centre.isFinishing());
    }
}
