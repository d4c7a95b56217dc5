/*
 * One Robolectric test opens the gold screen from the hub's menu and checks that its balance
 * follows UserManager. A status broadcast redraws it from the profile held in memory, and a fetch
 * from the server puts back the new account's 0. The same menu pattern then opens charging and
 * history through GoldScreens.open.
 */
package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldChargeActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldHistoryActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.UserManager;
import app.login.UserProfile;

/** Job 1: the gold screen from the hub shows the profile's balance and opens charging and history. */
@RunWith(RobolectricTestRunner.class)
public class MyGoldTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void hubOpensGoldWithProfileBalanceRedrawnOnStatusAndMenuToChargeAndHistory() {
        TestSupport.signInNewUser("secret1");
        Activity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        TestSupport.settle(0);
        Intent goldIntent = GoldScreens.open(hub, hub.findViewById(R.id.center_my_actions),
                R.id.center_action_title, hub.getString(R.string.myGold));
        assertEquals(MyGoldActivity.class.getName(), goldIntent.getComponent().getClassName());
        Activity gold = Robolectric.buildActivity(MyGoldActivity.class, goldIntent).setup().get();
        TextView balance = gold.findViewById(R.id.myCoin);
        assertEquals("0", balance.getText().toString());

        // Nothing credits gold on the server, so a profile with gold comes from the app's own parser.
        UserManager.getInstance().userInfo = UserProfile.fromJson("{name:'n',nickName:'n',bigImg:0,smallImg:0,"
                + "uid:1,email:'',telephone:'',token:'t',goldsNum:120,freeGolds:0}");
        // The broadcast alone redraws the balance to 120 without any server request.
        UserManager.getInstance().sendStatusBroadcast();
        TestSupport.settle(0);
        assertEquals("120", balance.getText().toString());
        // The server's profile for the new user holds 0 gold, so the fetched profile redraws the
        // balance back to 0.
        UserManager.getInstance().fetchUserInfo();
        TestSupport.waitFor("balance refetched", () -> balance.getText().toString().equals("0"));

        ListView menu = gold.findViewById(R.id.center_my_actions);
        // Each menu tap must start the named screen; GoldScreens.open fails if a tap starts
        // nothing.
        assertEquals(MyGoldChargeActivity.class.getName(), GoldScreens.open(gold, menu, R.id.center_action_title,
                "Charge gold").getComponent().getClassName());
        assertEquals(MyGoldHistoryActivity.class.getName(), GoldScreens.open(gold, menu, R.id.center_action_title,
                "Gold history").getComponent().getClassName());
    }
}
