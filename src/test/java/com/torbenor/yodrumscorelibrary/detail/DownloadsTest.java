/*
 * Tests the downloaded-scores list, reached from the MyScoreActivity hub's menu without signing
 * in. cache() fills ScoreCache from the bundled PDF, giving each entry a larger number than the
 * one before. openFromHub finds the menu row titled myDownloads and builds the screen from the
 * Intent it starts, and confirmDelete accepts the delete dialog. The tests cover the order,
 * opening a row in the PDF viewer and deleting checked rows in edit mode. They also cover the
 * extra row a long list gets, which edit mode won't check, and deleting by swiping a row, which
 * leaves the empty-list hint.
 */
package com.torbenor.yodrumscorelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.displayPDF.DisplayPDFActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyDownloadActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.goods.Entry;
import util.ScoreCache;

/** The downloaded scores screen, opened from the hub without logging in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /** Puts scores in the cache, the first one downloaded first. */
    private static void cache(String... keysAndNames) throws Exception {
        // One PDF's bytes are shared by every entry; only keys and names differ.
        byte[] pdf = RuntimeEnvironment.getApplication().getAssets().open("standard.pdf").readAllBytes();
        // Arguments come as key, name pairs, so i steps by 2 and the count is expected to be even.
        for (int i = 0; i < keysAndNames.length; i += 2) {
            // The fourth Entry argument is 1000 + i, so three pairs get 1000, 1002 and 1004, and
            // the screen lists the largest first.
            ScoreCache.getInstance().save(new Entry(keysAndNames[i], keysAndNames[i + 1], "someone", 1000L + i, 0), pdf, null);
        }
    }

    private static MyDownloadActivity openFromHub() {
        // The hub is built without an Intent and without any sign-in.
        MyScoreActivity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        ListView menu = hub.findViewById(R.id.center_my_actions);
        // Menu rows are matched by their title text rather than by position, each inflated through
        // the adapter; every matching row is clicked, and the screen is built from the Intent that
        // click started.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView title = row.findViewById(R.id.center_action_title);
            if (title != null && Screens.string(R.string.myDownloads).contentEquals(title.getText())) {
                menu.performItemClick(row, i, i);
            }
        }
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MyDownloadActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyDownloadActivity.class, next).setup().get();
    }

    private static ListView list(MyDownloadActivity screen) {
        return screen.findViewById(R.id.list);
    }

    /**
     * Checks the confirm dialog's message before accepting it.
     */
    private static void confirmDelete(MyDownloadActivity screen) {
        AlertDialog confirm = Screens.dialog(screen);
        assertEquals(Screens.string(R.string.alertWillDeleteLocal), Screens.text(confirm, R.id.messageView));
        confirm.findViewById(R.id.confirmBtn).performClick();
        TestSupport.settle(0);
    }

    @Test
    public void hubListsDownloadsNewestFirstAndOpensOne() throws Exception {
        cache("R1001", "Midnight Engine", "P2001", "Paper Balloons", "J3001", "Blue Lantern Waltz");
        MyDownloadActivity screen = openFromHub();
        // J3001 was cached last, so it is on top.
        assertEquals(List.of("Blue Lantern Waltz", "Paper Balloons", "Midnight Engine"), TestSupport.rows(list(screen), R.id.name));
        ListView list = list(screen);
        // Row 1 is Paper Balloons; its key P2001 reaches the viewer as dsKey.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("P2001", viewer.getStringExtra("dsKey"));
    }

    @Test
    public void editModeDeletesTheSelectedScores() throws Exception {
        cache("R1001", "Midnight Engine", "P2001", "Paper Balloons", "J3001", "Blue Lantern Waltz");
        MyDownloadActivity screen = openFromHub();
        // selLocalEdit shows the edit bar; deleting with nothing checked only shows the
        // alertSelectDeleteFiles toast.
        screen.findViewById(R.id.selLocalEdit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.localEditBtn).getVisibility());
        Screens.tap(screen.findViewById(R.id.localDeleteBtn));
        Screens.waitForToast(R.string.alertSelectDeleteFiles);

        ListView list = list(screen);
        // Rows 0 and 2 are Blue Lantern Waltz (J3001) and Midnight Engine (R1001).
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // J3001 is still deleted after this rebinding, so the check is kept apart from the reused
        // row view.
        list.getAdapter().getView(0, list.getChildAt(0), list); // the row is bound again, as after a scroll
        screen.findViewById(R.id.localDeleteBtn).performClick();
        confirmDelete(screen);
        // Only the unchecked middle score remains, and edit mode ends, hiding the bar.
        assertEquals(List.of("Paper Balloons"), TestSupport.rows(list(screen), R.id.name));
        assertFalse(ScoreCache.getInstance().contains("J3001"));
        assertFalse(ScoreCache.getInstance().contains("R1001"));
        assertEquals(View.GONE, screen.findViewById(R.id.localEditBtn).getVisibility());
    }

    @Test
    public void editModeLeavesTheAboutRowOfALongListUnchecked() throws Exception {
        // Eleven key, name pairs: keys D5001 to D5011, names Drill 1 to Drill 11.
        String[] keysAndNames = new String[22];
        for (int i = 0; i < 11; i++) {
            keysAndNames[2 * i] = String.format("D%04d", 5001 + i);
            keysAndNames[2 * i + 1] = "Drill " + (i + 1);
        }
        cache(keysAndNames);
        MyDownloadActivity screen = openFromHub();
        screen.findViewById(R.id.selLocalEdit).performClick();
        ListView list = list(screen);
        // Eleven scores give 12 adapter rows; the extra row at index 11 is the one edit mode must
        // not check.
        assertEquals(12, list.getAdapter().getCount());
        // Inflated through getView rather than taken with getChildAt, which returns only rows
        // currently laid out.
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        assertFalse(list.isItemChecked(11));
        // Row 1 is the second newest, Drill 10 (D5010), because D5011 was cached last; deleting it
        // leaves 10 of the 11.
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.findViewById(R.id.localDeleteBtn).performClick();
        confirmDelete(screen);
        assertFalse(ScoreCache.getInstance().contains("D5010"));
        assertEquals(10, ScoreCache.getInstance().getAll().size());
    }

    @Test
    public void swipedRowDeletesItsScoreAndAnEmptyCacheShowsTheHint() throws Exception {
        cache("R1001", "Midnight Engine");
        MyDownloadActivity screen = openFromHub();
        // With a score in the cache, the config_panel hint is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.config_panel).getVisibility());
        ListView list = list(screen);
        View row = list.getChildAt(0);
        // A left swipe across the middle of the first row: down at x 300, moves to 200 and then
        // 50, up at 50, all at one y and 50 ms apart.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));
        // A positive scrollX shows the row slid aside to uncover its delete button.
        assertTrue(row.getScrollX() > 0);

        // The row's own delete button uses the same confirm dialog; afterwards the empty cache
        // shows config_panel with the noCurrentDown header text.
        row.findViewById(R.id.delete_button).performClick();
        confirmDelete(screen);
        assertFalse(ScoreCache.getInstance().contains("R1001"));
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.config_panel).getVisibility());
        assertEquals(Screens.string(R.string.noCurrentDown),
                ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
    }
}
