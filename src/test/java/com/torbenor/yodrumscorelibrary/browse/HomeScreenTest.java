/*
 * Tests the home screen: the row of group buttons and its More expansion, the paged score list of
 * the selected group, the hint panel shown when a load fails or returns nothing, and the detail
 * intent opened from a row. openHome builds the screen and keeps its list; the helpers read row
 * names, rows and buttons back from that screen. Failed loads come from pointing ApiClient at a
 * local port with nothing listening, and the real base URL is restored before the test continues.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.goods.GoodsItem;

/** The home screen (first tab): score groups, the group's paged list, the hint panel, a score's detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Set by openHome; each test calls it before using any helper.
     */
    private ScoreGroupActivity home;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private void openHome() {
        home = Robolectric.buildActivity(ScoreGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScoreGroupActivity.class)).setup().get();
        list = home.findViewById(R.id.list);
    }

    @Test
    public void groupsListScoresPageByPageAndOpenADetail() {
        openHome();
        TestSupport.waitFor("first group's scores", () -> rowNames().contains("Midnight Engine"));
        // Eight buttons, the eighth being More, fill two rows, as the next line checks.
        assertEquals("[Rock, Pop, Jazz, Latin, Drills, Funk, Metal, More]", buttonTexts().toString());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.score_type_group)).getChildCount());
        assertEquals(color(R.color.score_group_selected), button("Rock").getCurrentTextColor());
        View free = row("Midnight Engine");
        assertEquals("Copper Wolves", ((TextView) free.findViewById(R.id.author)).getText().toString());
        // The starlight image of this row has a bitmap, and the next row's drawable holds none.
        assertNotNull(((BitmapDrawable) ((ImageView) free.findViewById(R.id.starlight)).getDrawable()).getBitmap());
        assertNull(((BitmapDrawable) ((ImageView) row("Gravel Heart").findViewById(R.id.starlight)).getDrawable()).getBitmap());
        // coverWidth gives -1 until the cover is a BitmapDrawable, so this waits for the 240-pixel
        // image from the server.
        TestSupport.waitFor("cover from the server", () -> coverWidth(row("Midnight Engine")) == 240);

        button("Drills").performClick();
        TestSupport.waitFor("the Drills group", () -> rowNames().contains("Drill Groove 15"));
        // The first page of the Drills group has 15 scores.
        assertEquals(15, rowNames().size());
        // A failed load-more comes first; the push that follows must still fetch the second page.
        BrowseSupport.failOneLoadMore(list);
        BrowseSupport.pushPastEnd(list);
        TestSupport.waitFor("the second page", () -> rowNames().contains("Drill Groove 16"));
        assertEquals(16, rowNames().size());
        // Checked after the failure and the recovery: a failed load-more does not bring up the
        // hint panel.
        assertEquals(View.GONE, home.findViewById(R.id.config_panel).getVisibility());

        // The position of the name in rowNames is used as the list position.
        shadowOf(list).performItemClick(rowNames().indexOf("Drill Groove 16"));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("D5016", detail.getStringExtra("dsKey"));
        assertEquals("Drill Groove 16", ((GoodsItem) detail.getSerializableExtra("mGoods")).name);
    }

    @Test
    public void moreExpandsTheGroupsAndTheArrowRowCollapsesThem() {
        openHome();
        TestSupport.waitFor("groups and the first group's scores",
                () -> home.groupButtons.size() == 8 && rowNames().contains("Midnight Engine"));
        ViewGroup rows = home.findViewById(R.id.score_type_group);
        // More replaces itself with three further groups, giving ten buttons over four rows.
        button("More").performClick();
        assertEquals("[Rock, Pop, Jazz, Latin, Drills, Funk, Metal, Blues, Reggae, Swing]", buttonTexts().toString());
        assertEquals(4, rows.getChildCount());
        button("Swing").performClick();
        // The Swing group holds a single score.
        TestSupport.waitFor("the Swing group", () -> rowNames().equals(List.of("Drill Groove 05")));
        assertEquals(color(R.color.score_group_selected), button("Swing").getCurrentTextColor());

        // The fourth row is the arrow row; a click collapses the groups back to two rows.
        rows.getChildAt(3).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("More", buttonTexts().get(7));
        // Swing is hidden again after the collapse, so More takes the selected colour.
        assertEquals(color(R.color.score_group_selected), button("More").getCurrentTextColor());
    }

    @Test
    public void hintPanelShowsOnAFailedOrEmptyListAndReloadsWhenTapped() {
        // Nothing listens on port 1 of localhost, so every request fails while the screen opens.
        ApiClient.getInstance().baseUrl = "http://127.0.0.1:1/";
        openHome();
        View hint = home.findViewById(R.id.config_panel);
        TestSupport.waitFor("the hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.network_error_message),
                ((TextView) home.findViewById(R.id.header_text)).getText().toString());

        // The real base URL is restored before the tap, so the reload can succeed.
        ApiClient.getInstance().baseUrl = MDLApplication.getBaseUrl();
        hint.performClick();
        TestSupport.waitFor("groups and scores", () -> rowNames().contains("Midnight Engine"));
        assertEquals(View.GONE, hint.getVisibility());

        // Polka is not one of the buttons; selecting it by name loads an empty list, and the hint
        // panel shows again.
        home.selectGroup("Polka");
        TestSupport.waitFor("an empty list", () -> rowNames().isEmpty());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    private List<String> rowNames() {
        return TestSupport.rows(list, R.id.name);
    }

    /**
     * Only rows currently laid out are searched, so a row scrolled off screen throws.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " on screen");
    }

    private static int coverWidth(View row) {
        ImageView cover = row.findViewById(R.id.cover);
        return cover.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() : -1;
    }

    private List<String> buttonTexts() {
        List<String> texts = new ArrayList<>();
        for (Button b : home.groupButtons) {
            texts.add(b.getText().toString());
        }
        return texts;
    }

    private Button button(String text) {
        // A text with no button gives index -1, and get then throws.
        return home.groupButtons.get(buttonTexts().indexOf(text));
    }

    private int color(int id) {
        return home.getResources().getColor(id);
    }
}
