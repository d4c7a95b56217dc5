/*
 * Robolectric tests of the gold history screen. Records load in pages of 15 from the server. An
 * empty or failed load shows a state view that reloads when tapped, and a push past the list end
 * loads the next page through the fragment's refresh layout. openHistory stores the activity in a
 * field, and waitForState and loadMoreFooterShown poll its views. Since nothing credits gold, one
 * test fills the activity's items list directly and calls updateViews.
 */
package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldHistoryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.account.ShoppingRecord;

/** Job 3: the gold history pages the server's change log, shows its state and loads more. */
@RunWith(RobolectricTestRunner.class)
public class MyGoldHistoryTest {
    private MyGoldHistoryActivity history;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private void openHistory() {
        history = Robolectric.buildActivity(MyGoldHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyGoldHistoryActivity.class)).setup().get();
    }

    /**
     * Passes only when the state text matches and the state view is visible, so a hidden view with
     * old text does not count.
     */
    private void waitForState(String text) {
        TextView state = history.findViewById(R.id.center_empty_text);
        TestSupport.waitFor("state " + text, () -> text.equals(state.getText().toString())
                && history.findViewById(R.id.center_empty_state).getVisibility() == View.VISIBLE);
    }

    /**
     * The load-more footer is the parent of the fragment's progress bar; it counts as shown while
     * that parent is visible.
     */
    private boolean loadMoreFooterShown() {
        return ((View) history.historyFragment.progressBar.getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void emptyLogShowsItsStateRowsShowTitleDateAndSignedAmountLoadMoreKeepsThem() throws Exception {
        TestSupport.signInNewUser("secret1");
        openHistory();
        waitForState("No gold records yet");

        // A new account has no gold changes, so the rows come from the app's parser of test JSON.
        long time = 1700000000000L;
        // Formatted with the default locale and minute precision, the same form the rows are
        // expected to show for shoppingTime.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        // Operation types 1, 2 and 3 get titles and type 9 none, so its row reads only date and
        // amount; positive deltas gain a plus sign, as in "+5".
        for (String json : new String[] {"{delta:-30,opType:1}", "{delta:5,opType:2}", "{delta:1,opType:3}", "{delta:2,opType:9}"}) {
            history.items.add(ShoppingRecord.fromJson(new JSONObject(json).put("shoppingTime", time)));
        }
        // updateViews redraws from the items list, hiding the empty state now that it has four
        // entries.
        history.updateViews();
        assertEquals(View.GONE, history.findViewById(R.id.center_empty_state).getVisibility());
        assertEquals(Arrays.asList("Score bought with gold " + date + " -30", "Comment published " + date + " +5",
                        "Rating given " + date + " +1", date + " +2"),
                TestSupport.rows(history.findViewById(R.id.center_list_view), R.id.center_history_title,
                        R.id.item_shopping_time, R.id.center_history_delta));

        // What the push past the list end does; the server's next page is empty.
        history.historyFragment.refreshLayout.setLoadMore(true);
        // The progress bar shows at once, before the asynchronous page request returns.
        assertEquals(View.VISIBLE, history.historyFragment.progressBar.getVisibility());
        TestSupport.waitFor("load-more ended", () -> !loadMoreFooterShown());
        // An empty next page leaves the four rows in place.
        assertEquals(4, TestSupport.rows(history.findViewById(R.id.center_list_view), R.id.center_history_title).size());
    }

    @Test
    public void loadMoreAppendsTheSecondPageBelowTheRowsSeen() {
        GoldScreens.buySeventeen(TestSupport.signInNewUser("secret1"));
        openHistory();
        ListView list = history.findViewById(R.id.center_list_view);
        TestSupport.waitFor("first page", () -> list.getAdapter().getCount() == 15);
        GoldScreens.serverUnreachable(true); // a failed push first: the next one still asks for page 2
        history.historyFragment.refreshLayout.setLoadMore(true);
        TestSupport.waitFor("load-more failed", () -> !loadMoreFooterShown());
        GoldScreens.serverUnreachable(false);
        // Scrolls to the last of the 15 rows; after the append the first visible position must
        // still be above 0, so loading more does not jump back to the top.
        list.setSelection(14);
        TestSupport.settle(0);
        history.historyFragment.refreshLayout.setLoadMore(true);
        TestSupport.waitFor("second page", () -> list.getAdapter().getCount() == 17 && !loadMoreFooterShown());
        // The activity's items and the fragment's records must be separate list objects.
        assertNotSame(history.items, history.historyFragment.records);
        assertTrue("first visible row " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void unreadableOrFailedLoadsShowTheirStateAndTappingItReloads() {
        openHistory(); // no session: the server answers -1998, not a list
        TestSupport.waitFor("format toast", () -> "Could not read the server reply".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        waitForState("No gold records yet");

        TestSupport.signInNewUser("secret1");
        GoldScreens.serverUnreachable(true);
        openHistory();
        // With a session but no server, the state reads the network error, and a load-more push
        // ends without a page.
        waitForState("Network error, please try again");
        history.historyFragment.refreshLayout.setLoadMore(true);
        TestSupport.waitFor("load-more ended after failure", () -> !loadMoreFooterShown());

        GoldScreens.serverUnreachable(false);
        // Tapping the state view retries the load, which now ends empty.
        history.findViewById(R.id.center_empty_state).performClick();
        waitForState("No gold records yet");
    }
}
