package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torbenor.yodrumscorelibrary.TestSupport;

import app.api.ApiClient;
import shopserver.ShopServer;

/** Steps the gold, bought and favourite tests share. */
final class GoldScreens {
    private GoldScreens() {
    }

    /** Taps the row at position as the user does. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.settle(0);
    }

    /** Taps the row whose text view shows the title and returns the intent of the screen it opened. */
    static Intent open(Activity activity, ListView list, int textId, String title) {
        tap(list, TestSupport.rows(list, textId).indexOf(title));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(title + " opened nothing", next);
        return next;
    }

    /** Points the app's requests at a closed port (true) or back at the server (false). */
    static void serverUnreachable(boolean unreachable) {
        ApiClient.getInstance().baseUrl = unreachable ? "http://127.0.0.1:1/" : com.torbenor.helper.application.MDLApplication.getBaseUrl();
    }

    /** Gives the user gold and buys 17 priced scores with it: two pages of bought scores and of gold records. */
    static void buySeventeen(String name) {
        ShopServer.giveGold(name, 550);
        String[] priced = {"G1002", "G1003", "G2002", "G3002", "G4001", "G5002", "G5003", "G5004", "G5006",
                "G5007", "G5008", "G5010", "G5011", "G5012", "G5014", "G5015", "G5016"};
        for (String goodsKey : priced) {
            assertEquals("-1", new String(TestSupport.fetch(callback -> ApiClient.getInstance().buyGoods(goodsKey, callback))));
        }
    }
}
