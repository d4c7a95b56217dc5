package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.FeedBackActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyAboutWeActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldChargeActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateEmailActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateNickNameActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdatePasswordActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateTelephoneActivity;
import com.torbenor.yodrumscorelibrary.myScore.UserInfoActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;
import com.torbenor.yodrumscorelibrary.scoreSearch.ScoreSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom tab bar (scores, request, mine) on every screen that has it. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabBarTest {
    private static final int[] TABS = {R.id.center_menu_one, R.id.center_menu_two, R.id.center_menu_three};
    private static final Class<?>[] TAB_SCREENS = {ScoreGroupActivity.class, ScoreQueryActivity.class, MyScoreActivity.class};

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void everyTabBarHighlightsItsScreenAndOpensTheOtherTwo() {
        TestSupport.signInNewUser("secret12");
        Object[][] screens = {{ScoreGroupActivity.class, 0}, {ScoreSearchActivity.class, 0}, {ScoreQueryActivity.class, 1},
            {MyScoreActivity.class, 2}, {MyGoldActivity.class, 2}, {MyGoldChargeActivity.class, 2}, {UserInfoActivity.class, 2},
            {UpdatePasswordActivity.class, 2}, {UpdateNickNameActivity.class, 2}, {UpdateEmailActivity.class, 2},
            {UpdateTelephoneActivity.class, 2}, {FeedBackActivity.class, 2}, {MyAboutWeActivity.class, 2}};
        int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.tab_background_selected);
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) screen[0];
            Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            TestSupport.settle(0);
            for (int i = 0; i < 3; i++) {
                TextView tab = activity.findViewById(TABS[i]);
                String where = type.getSimpleName() + " tab " + (i + 1);
                assertEquals(where, i == (int) screen[1], tab.getCurrentTextColor() == selected);
                if (i == (int) screen[1]) {
                    continue;
                }
                tab.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (activity instanceof ScoreSearchActivity && i == 0) {
                    assertTrue(where, activity.isFinishing());
                } else {
                    assertEquals(where, TAB_SCREENS[i].getName(), next.getComponent().getClassName());
                }
            }
        }
    }
}
