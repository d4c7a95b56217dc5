/*
 * Checks the PDF viewer activity, which takes a score's key from the dsKey extra and shows a "page
 * n / m" text in its pdf view. A score reaches the viewer in one of two ways: it is bought through
 * the detail screen with the Screens helpers, or viewerOnCachedScore saves the bundled
 * standard.pdf to ScoreCache itself. The tests then use the bottom bar. The second button swaps
 * between the score and the notation guide. The first mails the PDF, or asks a signed-out user to
 * log in. The third removes the score from the cache after a confirm dialog.
 */
package com.torbenor.yodrumscorelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.displayPDF.DisplayPDFActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import app.goods.Entry;
import util.ScoreCache;

/** The PDF viewer: the cached score, the notation guide, mailing and removing. */
@RunWith(RobolectricTestRunner.class)
public class DisplayPdfTest {
    @Before
    public void setUp() {
        // Reset before each test; every test below makes its own sign-in and cache entries.
        TestSupport.freshApp();
    }

    /**
     * The pdf view is read as a TextView; its text is the page indicator the tests compare, for
     * example "page 1 / 3".
     */
    private static String shown(DisplayPDFActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.pdf)).getText().toString();
    }

    /** A viewer on a score put in the cache by hand (the bundled one-page PDF under the key R1001). */
    private static DisplayPDFActivity viewerOnCachedScore() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("standard.pdf")) {
            // Saved before the activity is built, under the same key the dsKey extra names below;
            // the viewer shows "page 1 / 1" right after setup, so it reads the one-page file as it
            // starts.
            ScoreCache.getInstance().save(new Entry("R1001", "Midnight Engine", "Copper Wolves", 0), in.readAllBytes(), null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPDFActivity.class).putExtra("dsKey", "R1001");
        return Robolectric.buildActivity(DisplayPDFActivity.class, intent).setup().get();
    }

    @Test
    public void viewerShowsTheScoreTogglesTheGuideMailsAndRemoves() {
        TestSupport.signInNewUser("secret1");
        // Buying Blue Lantern Waltz through the detail screen downloads it and yields the viewer
        // Intent; the score has three pages, hence "page 1 / 3".
        Intent intent = Screens.buy(Screens.openDetail("Jazz", "Blue Lantern Waltz").get());
        DisplayPDFActivity viewer = Robolectric.buildActivity(DisplayPDFActivity.class, intent).setup().get();
        assertEquals("page 1 / 3", shown(viewer));

        TextView second = viewer.findViewById(R.id.bottom_txt_2);
        // The second label switches to the one-page guide and relabels itself to offer the score
        // back; the icon beside it switches back, so label and icon act as one button.
        second.performClick();
        assertEquals(Screens.string(R.string.buttonDisplayScore), second.getText().toString());
        assertEquals("page 1 / 1", shown(viewer));
        viewer.findViewById(R.id.bottom_icon_2).performClick();
        assertEquals(Screens.string(R.string.buttonDisplayFormat), second.getText().toString());
        assertEquals("page 1 / 3", shown(viewer));

        viewer.findViewById(R.id.bottom_txt_1).performClick();
        // The first label opens the mail dialog; the address is made unique so serverLog can find
        // this test's line by it.
        AlertDialog mail = Screens.dialog(viewer);
        String to = TestSupport.uniqueName("v") + "@example.com";
        ((EditText) mail.findViewById(R.id.inputField)).setText(to);
        // tap clears old toasts so the wait matches only this send's toast; the server's log line
        // names the key J3001 and the title.
        Screens.tap(mail.findViewById(R.id.input_positive_button));
        Screens.waitForToast(R.string.message_mail_recaptcha);
        assertFalse(mail.isShowing());
        assertEquals("[shopserver] mail to " + to + ": PDF of J3001 (Blue Lantern Waltz)", TestSupport.serverLog(to));

        // Remove asks first; confirming drops J3001 from the cache and closes the viewer.
        viewer.findViewById(R.id.bottom_txt_3).performClick();
        AlertDialog remove = Screens.dialog(viewer);
        assertEquals(Screens.string(R.string.pdf_restore_text), Screens.text(remove, R.id.dialog_info));
        remove.findViewById(R.id.button_positive).performClick();
        assertFalse(ScoreCache.getInstance().contains("J3001"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void mailChecksTheAddressAndTheServersAnswer() throws Exception {
        TestSupport.signInNewUser("secret1");
        DisplayPDFActivity viewer = viewerOnCachedScore();
        // The icon opens the same dialog as the label. Three sends show the checks in order: an
        // empty field gives message_password_invalid, "nobody@" fails the address check, and a
        // well-formed address for a score that was only cached by hand, not bought through the
        // server, gives message_email_error; the dialog stays open throughout.
        viewer.findViewById(R.id.bottom_icon_1).performClick();
        AlertDialog mail = Screens.dialog(viewer);
        EditText address = mail.findViewById(R.id.inputField);
        Screens.tap(mail.findViewById(R.id.input_positive_button));
        Screens.waitForToast(R.string.message_password_invalid);
        address.setText("nobody@");
        Screens.tap(mail.findViewById(R.id.input_positive_button));
        Screens.waitForToast(R.string.message_email_invalid);
        address.setText(TestSupport.uniqueName("n") + "@example.com");
        Screens.tap(mail.findViewById(R.id.input_positive_button));
        Screens.waitForToast(R.string.message_email_error);
        assertTrue(mail.isShowing());
    }

    @Test
    public void loggedOutMailAsksToLogInAndRemoveCanBeCancelled() throws Exception {
        // No sign-in here: the mail button shows a login prompt whose confirm button starts
        // LoginYodrumActivity.
        DisplayPDFActivity viewer = viewerOnCachedScore();
        assertEquals("page 1 / 1", shown(viewer));
        viewer.findViewById(R.id.bottom_txt_1).performClick();
        AlertDialog prompt = Screens.dialog(viewer);
        assertEquals(Screens.string(R.string.message_mail_invalid), Screens.text(prompt, R.id.dialog_info));
        prompt.findViewById(R.id.button_positive).performClick();
        assertEquals(LoginYodrumActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // Cancelling the remove dialog keeps the cache entry and leaves the viewer open.
        viewer.findViewById(R.id.bottom_icon_3).performClick();
        Screens.dialog(viewer).findViewById(R.id.button_negative).performClick();
        TestSupport.settle(0);
        assertTrue(ScoreCache.getInstance().contains("R1001"));
        assertFalse(viewer.isFinishing());
    }
}
