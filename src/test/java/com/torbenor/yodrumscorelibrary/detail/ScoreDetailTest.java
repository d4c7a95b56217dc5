/*
 * Exercises ScoreDetailActivity against the server the app talks to. Each test signs in a new user
 * or stays signed out, opens a score's detail through the Screens helpers, taps its buttons and
 * waits for toasts, icons, labels or started activities. serverCall lets a test change the
 * server's state behind the screen's back through ApiClient and blocks until the reply arrives;
 * the tests use it to add a favourite or end the session elsewhere. icon and label read the
 * favourite drawable's resource id and the Get or Buy text, the two places the screen shows what
 * the server reported.
 */
package com.torbenor.yodrumscorelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.displayPDF.DisplayPDFActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.ApiClient;
import app.network.HttpCallback;
import util.ScoreCache;

/** The score detail screen: the server's state, favourite, buy, mail and share. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, through Robolectric's
     * shadow, so the plain and highlighted favourite icons can be told apart.
     */
    private static int icon(ScoreDetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.imageFavourite)).getDrawable()).getCreatedFromResId();
    }

    private static String label(ScoreDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.textGet)).getText().toString();
    }

    /**
     * Runs one ApiClient call with a callback that stores the reply as a string, then waits until
     * it is set; only onSuccess is overridden, so a failed call leaves answer null and the wait is
     * never satisfied.
     */
    private static void serverCall(String what, java.util.function.Consumer<HttpCallback> call) {
        // A one-element array, because the anonymous class can assign only through a holder
        // captured as an effectively final local.
        String[] answer = new String[1];
        call.accept(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                // new String(data) decodes with the platform default charset.
                answer[0] = new String(data);
            }
        });
        TestSupport.waitFor(what, () -> answer[0] != null);
    }

    @Test
    public void detailShowsTheServersStateAndPage() throws Exception {
        TestSupport.signInNewUser("secret1");
        // The Intent is taken from the home list before the score is collected on the server, so
        // the favourite shown later can only come from what the screen asks the server when it
        // opens.
        Intent fromList = Screens.detailIntentFromHome("Rock", "Midnight Engine");
        serverCall("collect elsewhere", cb -> ApiClient.getInstance().addCollection("R1001", cb));

        ScoreDetailActivity detail = Screens.openDetail(fromList).get();

        TestSupport.waitFor("favourite icon", () -> icon(detail) == R.drawable.favorites_button_48click);
        assertEquals(Screens.string(R.string.detail_btn_buy), label(detail));
        // The embedded WebView loads the base URL plus scoreDetail?dsKey=R1001; fetching that URL
        // directly confirms the page names the score.
        String page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(MDLApplication.getBaseUrl() + "scoreDetail?dsKey=R1001", page);
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Midnight Engine</h1>"));
        }
    }

    @Test
    public void favouriteTogglesTheServersCollection() {
        TestSupport.signInNewUser("secret1");
        Intent fromList = Screens.detailIntentFromHome("Rock", "Midnight Engine");
        ScoreDetailActivity detail = Screens.openDetail(fromList).get();

        // Favouriting shows the added toast and the highlighted icon; a second screen opened from
        // the same Intent also reaches the highlighted icon, so that state came from the server.
        Screens.tap(detail.findViewById(R.id.imageFavourite));
        Screens.waitForToast(R.string.score_detail_score_fav_rd);
        assertEquals(R.drawable.favorites_button_48click, icon(detail));
        ScoreDetailActivity again = Screens.openDetail(fromList).get();
        TestSupport.waitFor("server holds it", () -> icon(again) == R.drawable.favorites_button_48click);

        // The label beside the icon also toggles; removing restores the plain icon, and a third
        // screen still shows the plain one after settle(200), since there is no change to wait
        // for.
        Screens.tap(detail.findViewById(R.id.textFavourite));
        Screens.waitForToast(R.string.score_detail_score_fav_rm_ok);
        assertEquals(R.drawable.favorites_button_48, icon(detail));
        ScoreDetailActivity third = Screens.openDetail(fromList).get();
        TestSupport.settle(200);
        assertEquals(R.drawable.favorites_button_48, icon(third));
    }

    @Test
    public void freeScoreIsBoughtDownloadedAndOpenedThenOpensFromTheCache() {
        TestSupport.signInNewUser("secret1");
        ActivityController<ScoreDetailActivity> c = Screens.openDetail("Rock", "Midnight Engine");
        ScoreDetailActivity detail = c.get();
        // The free score's Get opens a confirm dialog with dialog_txt_buy; Screens.buy confirms it
        // and returns the viewer Intent the download starts.
        Screens.tap(detail.findViewById(R.id.textGet));
        AlertDialog buy = Screens.dialog(detail);
        assertEquals(Screens.string(R.string.dialog_txt_buy), Screens.text(buy, R.id.text));

        Intent viewer = Screens.buy(detail);
        assertEquals(DisplayPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("R1001", viewer.getStringExtra("dsKey"));
        // The download is stored in ScoreCache under R1001 with its title and data bytes.
        assertTrue(ScoreCache.getInstance().contains("R1001"));
        assertEquals("Midnight Engine", ScoreCache.getInstance().getAll().get(0).name);
        assertNotNull(ScoreCache.getInstance().getData("R1001"));

        // After a pause and resume, the label turns from Buy to Get.
        c.pause().resume();
        TestSupport.waitFor("Get label", () -> Screens.string(R.string.detail_btn_get).equals(label(detail)));
        // With the score cached, textShare starts the viewer at once.
        detail.findViewById(R.id.textShare).performClick();
        Intent fromCache = shadowOf(detail).getNextStartedActivity();
        assertEquals(DisplayPDFActivity.class.getName(), fromCache.getComponent().getClassName());

        // With the cache entry removed, imageShare starts nothing right away; the viewer starts
        // only once the score has been downloaded again.
        ScoreCache.getInstance().remove("R1001");
        detail.findViewById(R.id.imageShare).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        TestSupport.waitFor("downloaded again", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertTrue(ScoreCache.getInstance().contains("R1001"));
    }

    @Test
    public void pricedScoreShowsItsPriceAndNeedsGold() {
        TestSupport.signInNewUser("secret1");
        // Gravel Heart is priced: the dialog text carries the price, 30 gold, and confirming shows
        // msg_6001; nothing opens, R1002 is not cached and the label stays Buy.
        ScoreDetailActivity detail = Screens.openDetail("Rock", "Gravel Heart").get();
        Screens.tap(detail.findViewById(R.id.imageShare));
        AlertDialog buy = Screens.dialog(detail);
        assertEquals("Buy this score for 30 gold?", Screens.text(buy, R.id.text));
        buy.findViewById(R.id.ok2).performClick();
        Screens.waitForToast(R.string.msg_6001);
        // settle(300) leaves a late viewer start time to appear before asserting that none came.
        TestSupport.settle(300);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ScoreCache.getInstance().contains("R1002"));
        assertEquals(Screens.string(R.string.detail_btn_buy), label(detail));
    }

    @Test
    public void ownedScoreMailsItsPdf() {
        TestSupport.signInNewUser("secret1");
        ActivityController<ScoreDetailActivity> c = Screens.openDetail("Rock", "Midnight Engine");
        ScoreDetailActivity detail = c.get();
        // Buying first and then pausing and resuming makes textGet show Get, so tapping it opens
        // the mail dialog instead of buying.
        Screens.buy(detail);
        c.pause().resume();
        TestSupport.waitFor("Get label", () -> Screens.string(R.string.detail_btn_get).equals(label(detail)));

        detail.findViewById(R.id.textGet).performClick();
        AlertDialog mail = Screens.dialog(detail);
        EditText address = mail.findViewById(R.id.email);
        // Three sends in order: an empty field, a string that is not an address, then a unique
        // address that succeeds and closes the dialog; the server's log line for that address
        // names R1001 and its title.
        Screens.tap(mail.findViewById(R.id.ok));
        Screens.waitForToast(R.string.err_empty_email);
        address.setText("not an address");
        Screens.tap(mail.findViewById(R.id.ok));
        Screens.waitForToast(R.string.err_invalid_email);
        String to = TestSupport.uniqueName("m") + "@example.com";
        address.setText(to);
        Screens.tap(mail.findViewById(R.id.ok));
        Screens.waitForToast(R.string.score_pdf_send_success);
        assertFalse(mail.isShowing());
        assertEquals("[shopserver] mail to " + to + ": PDF of R1001 (Midnight Engine)", TestSupport.serverLog(to));
    }

    @Test
    public void shareHandsThePageToWeChat() {
        // Signed out, the share dialog's two targets each end in the weixin_not_installed toast in
        // this environment.
        ScoreDetailActivity detail = Screens.openDetail("Rock", "Midnight Engine").get();
        detail.findViewById(R.id.textDownload).performClick();
        AlertDialog share = Screens.dialog(detail);
        Screens.tap(share.findViewById(R.id.imgMoment));
        Screens.waitForToast(R.string.weixin_not_installed);
        Screens.tap(share.findViewById(R.id.textFriend));
        Screens.waitForToast(R.string.weixin_not_installed);
    }

    @Test
    public void loggedOutFavouriteBuyAndReadAskToLogIn() {
        ScoreDetailActivity detail = Screens.openDetail("Rock", "Midnight Engine").get();
        // Signed out, each of these three buttons shows the err_pls_login prompt; cancel2 closes
        // it without leaving the screen.
        int[] buttons = {R.id.imageFavourite, R.id.textGet, R.id.imageShare};
        for (int id : buttons) {
            detail.findViewById(id).performClick();
            AlertDialog prompt = Screens.dialog(detail);
            assertEquals(Screens.string(R.string.err_pls_login), Screens.text(prompt, R.id.text));
            prompt.findViewById(R.id.cancel2).performClick();
            TestSupport.settle(0);
            assertFalse(prompt.isShowing());
        }
        // Confirming the prompt raised by textFavourite starts the login screen.
        detail.findViewById(R.id.textFavourite).performClick();
        Screens.dialog(detail).findViewById(R.id.ok2).performClick();
        assertEquals(LoginYodrumActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesMadeOnAnotherScreenGetTheServersCodes() {
        TestSupport.signInNewUser("secret1");
        Intent fromList = Screens.detailIntentFromHome("Rock", "Midnight Engine");
        // Two screens opened from one Intent: after the first adds the favourite, the second's
        // attempt gets err_multi_fav and keeps the plain icon.
        ScoreDetailActivity first = Screens.openDetail(fromList).get();
        ScoreDetailActivity second = Screens.openDetail(fromList).get();

        Screens.tap(first.findViewById(R.id.imageFavourite));
        Screens.waitForToast(R.string.score_detail_score_fav_rd);
        Screens.tap(second.findViewById(R.id.imageFavourite));
        Screens.waitForToast(R.string.err_multi_fav);
        assertEquals(R.drawable.favorites_button_48, icon(second));

        // Likewise, after the first buys, buying on the second shows msg_6014 and still starts the
        // viewer for R1001.
        Screens.buy(first);
        Screens.tap(second.findViewById(R.id.textGet));
        Screens.dialog(second).findViewById(R.id.ok2).performClick();
        Screens.waitForToast(R.string.msg_6014);
        TestSupport.waitFor("the viewer", () -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals("R1001", shadowOf(second).getNextStartedActivity().getStringExtra("dsKey"));
    }

    @Test
    public void sessionEndedOnTheServerIsReported() {
        TestSupport.signInNewUser("secret1");
        ScoreDetailActivity detail = Screens.openDetail("Rock", "Midnight Engine").get();
        // Logging out through ApiClient ends the session on the server while the screen stays
        // open; favourite then reports err_pls_login and buying reports request_failed, with
        // nothing cached.
        serverCall("logout elsewhere", cb -> ApiClient.getInstance().logout(cb));

        Screens.tap(detail.findViewById(R.id.imageFavourite));
        Screens.waitForToast(R.string.err_pls_login);
        Screens.tap(detail.findViewById(R.id.textGet));
        Screens.dialog(detail).findViewById(R.id.ok2).performClick();
        Screens.waitForToast(R.string.request_failed);
        assertFalse(ScoreCache.getInstance().contains("R1001"));
    }
}
