/*
 * Checks two lists that end in an extra "about" row after their items, the home screen's Drills
 * group and the downloads screen, and shows that tapping that row starts no activity. On the home
 * list the fifteen named rows plus the about row give an adapter count of sixteen; the downloads
 * list is filled from ten entries saved to ScoreCache.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyDownloadActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.goods.Entry;
import util.ScoreCache;

/** Lists of ten or more rows end in an "about" row; a tap on it reaches no host's list. */
@RunWith(RobolectricTestRunner.class)
public class AboutRowTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void aTapOnTheAboutRowOpensNothing() throws Exception {
        ScoreGroupActivity home = open(ScoreGroupActivity.class);
        ListView scores = home.findViewById(R.id.list);
        // The first group has four scores, so this wait ends only after the groups and that
        // group's list have both loaded.
        TestSupport.waitFor("groups and the first group's scores",
                () -> home.groupButtons.size() == 8 && TestSupport.rows(scores, R.id.name).size() == 4);
        for (Button button : home.groupButtons) {
            if (button.getText().toString().equals("Drills")) {
                button.performClick();
            }
        }
        TestSupport.waitFor("the Drills group", () -> TestSupport.rows(scores, R.id.name).size() == 15);
        // Fifteen scores occupy positions 0 to 14, so position 15, the sixteenth adapter item, is
        // the about row.
        assertEquals(16, scores.getAdapter().getCount());
        shadowOf(scores).performItemClick(15);
        assertNull(shadowOf(home).getNextStartedActivity());

        for (int i = 1; i <= 10; i++) {
            // Ten entries are saved, keyed D5011 to D5020 and named Drill Groove 11 to 20, each
            // with a four-byte body starting "%PDF".
            ScoreCache.getInstance().save(new Entry("D50" + (10 + i), "Drill Groove " + (10 + i), "Studio Drills", 1),
                    new byte[] {'%', 'P', 'D', 'F'}, null);
        }
        MyDownloadActivity downloads = open(MyDownloadActivity.class);
        ListView files = downloads.findViewById(R.id.list);
        assertEquals(10, TestSupport.rows(files, R.id.name).size());
        // The ten files take positions 0 to 9, so position 10 is the row after them.
        shadowOf(files).performItemClick(10);
        assertNull(shadowOf(downloads).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }
}
