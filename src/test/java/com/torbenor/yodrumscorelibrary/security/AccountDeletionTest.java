/*
 * Robolectric tests for deleting an account from the security centre, for how the security screens
 * react to a recreate and an ended session, and for HttpFetcher sending text unchanged.
 * openDeletion goes from the centre's delete row to a LogOffActivity built from the intent the
 * centre started. confirmDeletion ticks the agreement, presses confirm and then the warning's
 * negative button. The tick has to come before the press: without it the screen only toasts the
 * reading hint and shows no dialog. Outcomes come from server replies, so each test waits on a
 * toast, dialog, token or callback.
 */
package com.torbenor.yodrumscorelibrary.security;

import static com.torbenor.yodrumscorelibrary.security.SecurityScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbenor.security.activity.LogOffActivity;
import com.torbenor.security.activity.SecurityActivity;
import com.torbenor.security.activity.WebviewActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kotlin.Unit;

import app.api.ApiClient;
import app.config.HttpFetcher;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

/** Account deletion from the security centre, and SecurityReceiver's answers to the security screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    /**
     * Reused after the deletion to try logging the same name in again.
     */
    private static final String PASSWORD = "secret77";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void deletingTheAccountLogsOutRestartsHomeAndTheAccountCannotLogInAgain() {
        String name = TestSupport.signInNewUser(PASSWORD);
        SecurityActivity centre = SecurityScreens.openFromHub().get();
        LogOffActivity screen = openDeletion(centre);
        RecyclerView notes = screen.findViewById(R.id.logoffRecyclerView);
        // Four rows: the tip and three numbered notes.
        TestSupport.waitFor("deletion notes", () -> notes.getAdapter().getItemCount() == 4);
        assertEquals(screen.getString(R.string.logoff_tip), text(row(notes, 0), R.id.item_desc));
        assertEquals("1", text(row(notes, 1), R.id.name_icon_text));
        assertEquals("Account data", text(row(notes, 1), R.id.item_name));
        assertEquals("No way back", text(row(notes, 3), R.id.item_name));
        // Binding a note into the holder made for the tip row must show item_name again, so a
        // recycled view does not keep the tip row's hidden name.
        RecyclerView.ViewHolder recycled = notes.findViewHolderForAdapterPosition(0);
        notes.getAdapter().bindViewHolder(recycled, 1); // the tip row's view, reused for a note
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.item_name).getVisibility());

        // The agreement link opens WebviewActivity with the title and the page address as extras.
        screen.findViewById(R.id.logoffAgreen).performClick();
        Intent agreement = TestSupport.next(screen, WebviewActivity.class);
        assertEquals("Account cancellation agreement", agreement.getStringExtra("title"));
        assertEquals("https://portal.brand-home.example/extern/Account_Log_Out.html", agreement.getStringExtra("url"));

        confirmDeletion(screen);
        TestSupport.waitFor("deletion", () -> screen.getString(R.string.log_off_success).equals(ShadowToast.getTextOfLatestToast()));
        // Home is restarted in a new, cleared task, and both the deletion screen and the centre
        // finish.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreGroupActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing() && centre.isFinishing());

        // Filled by the callback and polled below. The deleted name's login answers with the raw
        // body "-2002".
        String[] answer = new String[1];
        ApiClient.getInstance().login(name, PASSWORD, "", new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                answer[0] = new String(rawData);
            }
        });
        TestSupport.waitFor("login of the deleted account", () -> answer[0] != null);
        assertEquals("-2002", answer[0]);
    }

    @Test
    public void deletionWaitsForTheAgreementAndAProtectedAccountIsRefused() {
        // A local login with this name. The wait lets the profile load before the centre is
        // opened.
        UserManager.getInstance().loginLocal(UserAccount.createAccount("protected", "protected"));
        TestSupport.waitFor("profile", () -> UserManager.getInstance().userInfo != null);
        LogOffActivity screen = openDeletion(SecurityScreens.openFromHub().get());

        // Pressing confirm before ticking the agreement only toasts the reading hint.
        screen.findViewById(R.id.confirmLogOff).performClick();
        assertEquals(screen.getString(R.string.logoff_reading), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog warning = confirmDeletion(screen);
        // The refusal is a second dialog after the warning. It stays showing, the screen stays
        // open and the user stays logged in.
        TestSupport.waitFor("refusal", () -> ShadowDialog.getLatestDialog() != warning);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.alert_logoff_disable), shadowOf(refusal).getMessage().toString());
        assertTrue(refusal.isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void deletionWithAnEndedSessionShowsANetworkError() {
        TestSupport.signInNewUser(PASSWORD);
        LogOffActivity screen = openDeletion(SecurityScreens.openFromHub().get());
        String[] answer = new String[1];
        // Ends the server session behind the app's back, so the deletion request fails with
        // network_error and nothing is started.
        ApiClient.getInstance().logout(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                answer[0] = new String(rawData);
            }
        });
        TestSupport.waitFor("logout", () -> answer[0] != null);

        confirmDeletion(screen);
        TestSupport.waitFor("reply", () -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recreatedSecurityScreenReLogsInAndRestartsHome() {
        TestSupport.signInNewUser(PASSWORD);
        String before = UserManager.getInstance().getToken();
        ActivityController<SecurityActivity> centre = SecurityScreens.openFromHub();

        // Recreating the centre starts home, then a new non-empty token replaces the old one.
        centre.recreate();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreGroupActivity.class.getName(), home.getComponent().getClassName());
        TestSupport.waitFor("a new session", () -> !before.equals(UserManager.getInstance().getToken())
                && !UserManager.getInstance().getToken().isEmpty());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void fetcherSendsTextWithSpacesAmpersandsAndChineseWhole() {
        // Spaces, '&', '=' and a CJK character test that the message is sent whole. serverLog
        // finds it after ": " on the server's side, while the reply is "-1009".
        String text = "Page turns late & the \u9f13 part = wrong " + TestSupport.uniqueName("n");
        String[] reply = new String[1];
        new HttpFetcher().request("sendFeedback", 5, Map.of("message", text), answer -> {
            reply[0] = answer;
            return Unit.INSTANCE;
        });
        TestSupport.waitFor("reply", () -> reply[0] != null);
        assertEquals("-1009", reply[0]);
        assertNotNull(TestSupport.serverLog(": " + text));
    }

    /**
     * Checks that the delete row is visible before tapping it. The started intent is then built by
     * hand, because Robolectric only records it.
     */
    private static LogOffActivity openDeletion(SecurityActivity centre) {
        View delete = centre.findViewById(R.id.deleteAccount);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        return Robolectric.buildActivity(LogOffActivity.class, TestSupport.next(centre, LogOffActivity.class)).setup().get();
    }

    /** Ticks the agreement, presses the button and confirms the warning; returns the warning. */
    private static AlertDialog confirmDeletion(LogOffActivity screen) {
        screen.findViewById(R.id.checkboxAgreen).performClick();
        screen.findViewById(R.id.confirmLogOff).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.alert_reading), shadowOf(warning).getMessage().toString());
        // In these tests the negative button is the one that goes on with the deletion.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return warning;
    }

    /**
     * Reads a TextView's text inside a row of the notes list.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
