/*
 * Checks the three-tab bar on thirteen screens. For each screen the test asserts that only the
 * expected tab has the selected colour, and that a click on either of the other tabs starts that
 * tab's screen, or, in one case, closes the current one. A user is signed in first, and every
 * screen is built fresh from its class name. The second test checks that the highlight survives
 * when the activity is recreated.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;
import com.torbenor.yodrumscorelibrary.scoreSearch.ScoreSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bottom tab bar (scores, request, mine) on every screen that has it. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabBarTest {
    /**
     * TABS and TAB_SCREENS line up by index: clicking TABS[i] is expected to start TAB_SCREENS[i].
     */
    private static final int[] TABS = {R.id.center_menu_one, R.id.center_menu_two, R.id.center_menu_three};
    private static final Class<?>[] TAB_SCREENS = {ScoreGroupActivity.class, ScoreQueryActivity.class, MyScoreActivity.class};

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void everyTabBarHighlightsItsScreenAndOpensTheOtherTwo() throws Exception {
        TestSupport.signInNewUser("secret12");
        // Each row holds a class name relative to the app package, without the "Activity" suffix,
        // and the index of the tab it highlights; {"myScore.MyGold", 2} becomes
        // com.torbenor.yodrumscorelibrary.myScore.MyGoldActivity with the third tab selected.
        Object[][] screens = {{"scoreGroup.ScoreGroup", 0}, {"scoreSearch.ScoreSearch", 0}, {"scoreQuery.ScoreQuery", 1},
            {"myScore.MyScore", 2}, {"myScore.MyGold", 2}, {"myScore.MyGoldCharge", 2}, {"myScore.UserInfo", 2},
            {"myScore.UpdatePassword", 2}, {"myScore.UpdateNickName", 2}, {"myScore.UpdateEmail", 2},
            {"myScore.UpdateTelephone", 2}, {"myScore.FeedBack", 2}, {"myScore.MyAboutWe", 2}};
        // The selected colour is read once and compared by value against each tab's current text
        // colour.
        int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.tab_background_selected);
        for (Object[] screen : screens) {
            Class<? extends Activity> type =
                    Class.forName("com.torbenor.yodrumscorelibrary." + screen[0] + "Activity").asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            // Lets the new screen settle before its tab colours are read.
            TestSupport.settle(0);
            for (int i = 0; i < 3; i++) {
                TextView tab = activity.findViewById(TABS[i]);
                String where = type.getSimpleName() + " tab " + (i + 1);
                // Equality of two booleans: the tab at the expected index must have the selected
                // colour, and every other tab must not.
                assertEquals(where, i == (int) screen[1], tab.getCurrentTextColor() == selected);
                // The highlighted tab is not clicked; only the other two are expected to navigate.
                if (i == (int) screen[1]) {
                    continue;
                }
                tab.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // From ScoreSearchActivity the first tab finishes the screen instead of starting a
                // new one, so no started intent is read there.
                if (activity instanceof ScoreSearchActivity && i == 0) {
                    assertTrue(where, activity.isFinishing());
                } else {
                    assertEquals(where, TAB_SCREENS[i].getName(), next.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void aRecreatedScreenKeepsItsTabBar() {
        ActivityController<ScoreQueryActivity> query = Robolectric.buildActivity(ScoreQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScoreQueryActivity.class)).setup().recreate();
        TestSupport.settle(0);
        assertEquals(query.get().getResources().getColor(R.color.tab_background_selected),
                ((TextView) query.get().findViewById(R.id.center_menu_two)).getCurrentTextColor());
    }
}
