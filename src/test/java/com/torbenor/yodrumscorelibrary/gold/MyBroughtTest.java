/*
 * Robolectric tests of the bought-scores list, run against the test server. Each test signs in a
 * fresh user and opens MyBroughtActivity, either through the hub's "Bought scores" row or with a
 * direct intent. It then polls with TestSupport.waitFor until the asynchronous load has drawn rows
 * or a footer message. Purchases are made through ApiClient before or during a test, and
 * GoldScreens.serverUnreachable switches the base URL so a load fails, then switches it back
 * before the retry.
 */
package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyBroughtActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import app.goods.GoodsItem;

/** Job 4: the bought list pages the user's purchases, shows its empty state and opens a detail. */
@RunWith(RobolectricTestRunner.class)
public class MyBroughtTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Waits until the header_text view reads the given text while config_panel is visible;
     * requiring both keeps a stale text on a hidden panel from passing. MyFavouriteTest reuses it
     * for the favourites screen.
     */
    static void waitForFooter(Activity activity, String text) {
        TextView footer = activity.findViewById(R.id.header_text);
        TestSupport.waitFor("footer " + text, () -> text.equals(footer.getText().toString())
                && activity.findViewById(R.id.config_panel).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyUntilAFreeScoreIsBoughtThenItsRowOpensTheDetail() {
        TestSupport.signInNewUser("secret1");
        Activity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        TestSupport.settle(0);
        Intent open = GoldScreens.open(hub, hub.findViewById(R.id.center_my_actions), R.id.center_action_title, "Bought scores");
        Activity bought = Robolectric.buildActivity(MyBroughtActivity.class, open).setup().get();
        // A new user has no purchases, so the first load ends on the empty message.
        waitForFooter(bought, "You have not bought any scores yet");

        // Buys G1001 straight through the API; the test expects the reply body "-1".
        assertEquals("-1", new String(TestSupport.fetch(callback -> ApiClient.getInstance().buyGoods("G1001", callback))));
        // Tapping the footer panel reloads the list; once the row shows, the panel must be hidden.
        bought.findViewById(R.id.config_panel).performClick();
        ListView list = bought.findViewById(R.id.list);
        TestSupport.waitFor("bought row", () -> Collections.singletonList("Midnight Engine Copper Wolves")
                .equals(TestSupport.rows(list, R.id.name, R.id.author)));
        assertEquals(View.GONE, bought.findViewById(R.id.config_panel).getVisibility());

        GoldScreens.tap(list, 0);
        Intent detail = shadowOf(bought).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is keyed by the score key R1001, not the goods key G1001, and receives the
        // goods item marked as bought (buyStatusFlag 1).
        assertEquals("R1001", detail.getStringExtra("dsKey"));
        assertEquals(1, ((GoodsItem) detail.getSerializableExtra("mGoods")).buyStatusFlag);
    }

    @Test
    public void loadMoreAfterAFailedOneStillBringsTheSecondPage() {
        GoldScreens.buySeventeen(TestSupport.signInNewUser("secret1"));
        MyBroughtActivity bought = Robolectric.buildActivity(MyBroughtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBroughtActivity.class)).setup().get();
        ListView list = bought.findViewById(R.id.list);
        // Load-more has ended once the view holding the fragment's progress indicator is no longer
        // visible.
        BooleanSupplier loadMoreEnded = () -> ((View) bought.listFragment.loadingProgress.getParent()).getVisibility() != View.VISIBLE;
        // Seventeen purchases with a page of 15 rows leave 2 for the second page.
        TestSupport.waitFor("first page", () -> TestSupport.rows(list, R.id.name).size() == 15);
        GoldScreens.serverUnreachable(true);
        // This load-more runs while the server is unreachable and fails; the second push after
        // restoring the URL must still fetch page 2, taking the count from 15 to 17.
        bought.listFragment.refreshLayout.setLoadMore(true);
        TestSupport.waitFor("load-more failed", loadMoreEnded);
        GoldScreens.serverUnreachable(false);
        bought.listFragment.refreshLayout.setLoadMore(true);
        TestSupport.waitFor("second page", () -> TestSupport.rows(list, R.id.name).size() == 17 && loadMoreEnded.getAsBoolean());
    }

    @Test
    public void unreachableServerShowsItsFooterAndTappingItReloads() {
        TestSupport.signInNewUser("secret1");
        GoldScreens.serverUnreachable(true);
        Activity bought = Robolectric.buildActivity(MyBroughtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBroughtActivity.class)).setup().get();
        // The first load fails, so the footer shows the unreachable message; tapping the panel
        // after restoring the URL reloads into the empty state.
        waitForFooter(bought, "Server not reachable");
        GoldScreens.serverUnreachable(false);
        bought.findViewById(R.id.config_panel).performClick();
        waitForFooter(bought, "You have not bought any scores yet");
    }
}
