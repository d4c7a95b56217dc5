/*
 * Tests the score request form on the second tab, which is reached from the home screen. A guest
 * sees a login prompt on opening the form and again when sending, and the prompt's OK starts the
 * login screen. A signed-in user's request reaches the server log. The other test covers an empty
 * name refused on the device, a blank name answered with a no-result dialog, and the toast shown
 * when the server cannot be reached. send fills both fields, clicks the button and settles.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;

/** The request form (second tab) for a score the shop does not have. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRequestTest {
    /**
     * The form is built from the intent the home's second tab started, so it receives what that
     * tab passes.
     */
    private ScoreQueryActivity form;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private void openForm() {
        ScoreGroupActivity home = Robolectric.buildActivity(ScoreGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScoreGroupActivity.class)).setup().get();
        home.findViewById(R.id.center_menu_two).performClick();
        form = Robolectric.buildActivity(ScoreQueryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Lets the guest prompt appear before the test looks for it.
        TestSupport.settle(0);
    }

    private void send(String name, String number) {
        ((EditText) form.findViewById(R.id.scorequery_input_name)).setText(name);
        ((EditText) form.findViewById(R.id.scorequery_input_number)).setText(number);
        form.findViewById(R.id.scorequery_btn_query).performClick();
        TestSupport.settle(0);
    }

    @Test
    public void guestIsAskedToLogInThenARequestIsSent() {
        openForm();
        // A guest gets a prompt as soon as the form opens.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.guest_prompt_text),
                ((TextView) prompt.findViewById(R.id.empty_content)).getText().toString());
        // Cancel closes the prompt and leaves the guest on the form.
        prompt.findViewById(R.id.rfsl20_view_cancel).performClick();
        TestSupport.settle(0);
        assertFalse(prompt.isShowing());

        send("Thunder Road", "");
        // As a guest, sending raises the prompt again; its OK starts LoginYodrumActivity.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.rfsl20_view_ok).performClick();
        TestSupport.settle(0);
        assertEquals(LoginYodrumActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertFalse(again.isShowing());

        TestSupport.signInNewUser("secret12");
        // A unique song name makes the log lookup match only this request; the server logs it as
        // ": name / number".
        String song = TestSupport.uniqueName("Thunder Road ");
        send(song, "Bruce 7");
        TestSupport.waitFor("the reply", () -> form.getString(R.string.score_request_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(TestSupport.serverLog(": " + song + " / Bruce 7"));
    }

    @Test
    public void emptyNameIsRefusedAndTheOtherRepliesAreShown() {
        openForm();
        TestSupport.signInNewUser("secret12");
        // The empty name is caught before any request, so the toast can be read at once without
        // waiting.
        send("", "12");
        assertEquals(form.getString(R.string.score_request_name_empty), ShadowToast.getTextOfLatestToast());

        // The current dialog is kept so that the wait ends only when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // Three spaces pass the form's empty check, and the server's reply brings up the no-result
        // dialog.
        send("   ", "");
        TestSupport.waitFor("the no-result dialog", () -> ShadowDialog.getLatestDialog() != before);
        Dialog noResult = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.score_request_no_result_title),
                ((TextView) noResult.findViewById(R.id.empty_title)).getText().toString());

        // With nothing listening on port 1, the request fails and the form shows its network error
        // toast.
        ApiClient.getInstance().baseUrl = "http://127.0.0.1:1/";
        send("Thunder Road", "");
        TestSupport.waitFor("the network error", () -> form.getString(R.string.score_list_network_error)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
