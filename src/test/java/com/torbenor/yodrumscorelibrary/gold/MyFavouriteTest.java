/*
 * Robolectric tests of the favourites list. One test collects a score through the API, opens the
 * list from the hub and follows its row into ScoreDetailActivity. It removes the score there, then
 * drives the favourites activity back to resumed to see the list reloaded empty. The other test
 * checks the failure footer and the reload tap. Both reuse MyBroughtTest.waitForFooter and the
 * GoldScreens helpers.
 */
package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyFavouriteActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.api.ApiClient;

/** Job 5: favourites page the user's collection, reload on return and drop a score removed on its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyFavouriteTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void collectedScoreOpensItsDetailAndIsGoneOnReturnAfterRemovalThere() {
        TestSupport.signInNewUser("secret1");
        // Collecting P2001 before the screen exists means its first load already holds one row;
        // the API is expected to answer "-1".
        assertEquals("-1", new String(TestSupport.fetch(callback -> ApiClient.getInstance().addCollection("P2001", callback))));
        Activity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        TestSupport.settle(0);
        Intent open = GoldScreens.open(hub, hub.findViewById(R.id.center_my_actions), R.id.center_action_title, "Favourite scores");
        ActivityController<MyFavouriteActivity> favourites = Robolectric.buildActivity(MyFavouriteActivity.class, open).setup();
        ListView list = favourites.get().findViewById(R.id.list);
        TestSupport.waitFor("favourite row", () -> Collections.singletonList("Paper Balloons Mia Sol")
                .equals(TestSupport.rows(list, R.id.name, R.id.author)));

        GoldScreens.tap(list, 0);
        Intent detailIntent = shadowOf(favourites.get()).getNextStartedActivity();
        assertEquals("P2001", detailIntent.getStringExtra("dsKey"));
        // Pauses and stops the favourites screen as leaving it for the detail would, so the later
        // restart runs the return path.
        favourites.pause().stop();
        ActivityController<ScoreDetailActivity> detail = Robolectric.buildActivity(ScoreDetailActivity.class, detailIntent).setup();
        // Tapping the favourite icon on the detail removes the score; the test waits for the
        // removal toast before leaving.
        detail.get().findViewById(R.id.imageFavourite).performClick();
        TestSupport.waitFor("removed", () -> "Removed from your favourites.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        detail.pause().stop().destroy();
        // Restarting and resuming the favourites screen must reload the list, ending on the empty
        // footer with an empty adapter.
        favourites.restart().start().resume();
        MyBroughtTest.waitForFooter(favourites.get(), "No favourite scores yet");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void unreachableServerShowsReloadFooterAndTappingItReloads() {
        TestSupport.signInNewUser("secret1");
        GoldScreens.serverUnreachable(true);
        Activity favourites = Robolectric.buildActivity(MyFavouriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFavouriteActivity.class)).setup().get();
        // The favourites screen words a failed load as "Server request failed", unlike the bought
        // list's "Server not reachable".
        MyBroughtTest.waitForFooter(favourites, "Server request failed");
        GoldScreens.serverUnreachable(false);
        favourites.findViewById(R.id.config_panel).performClick();
        MyBroughtTest.waitForFooter(favourites, "No favourite scores yet");
    }
}
