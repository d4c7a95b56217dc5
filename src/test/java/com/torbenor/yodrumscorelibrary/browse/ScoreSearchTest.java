/*
 * Drives the keyword search screen under Robolectric, reaching it the way a user does: setUp
 * resets the app, opens the home screen, clicks its search button and builds the search activity
 * from the Intent that click started. The four view fields are looked up once per test and are
 * read by both tests and by entries(), which turns the history list's adapter into strings. The
 * first test walks one search through its results, a failed and then loaded second page, an empty
 * result, the history list, the clear button and the back button. The second test checks how the
 * history orders and trims repeated keywords.
 */
package com.torbenor.yodrumscorelibrary.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreSearch.ScoreSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Keyword search from the home screen, with its history of recent keywords. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSearchTest {
    private ScoreSearchActivity search;
    private SearchView box;
    private ListView history;
    private ListView results;

    @Before
    public void setUp() {
        // Reset before any activity is built, so both screens below start from the state freshApp
        // leaves.
        TestSupport.freshApp();
        ScoreGroupActivity home = Robolectric.buildActivity(ScoreGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScoreGroupActivity.class)).setup().get();
        home.findViewById(R.id.search_btn).performClick();
        // The search screen is built from the Intent the home screen's click started, so it
        // receives whatever extras the home screen puts in it.
        search = Robolectric.buildActivity(ScoreSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        box = search.findViewById(R.id.bottombar_search_view);
        // Two different lists on one screen: listview holds past keywords (read by entries()),
        // list holds the matching scores.
        history = search.findViewById(R.id.listview);
        results = search.findViewById(R.id.list);
    }

    @Test
    public void keywordListsScoresPageByPageAndTheHistorySearchesAgain() {
        // Submitting with true runs the search; the first page holds 15 rows, counted by their
        // name column.
        box.setQuery("drill", true);
        TestSupport.waitFor("the results", () -> TestSupport.rows(results, R.id.name).size() == 15);
        // The container that comes back once the query is emptied stays gone while results are
        // shown.
        assertEquals(View.GONE, search.findViewById(R.id.songlist_fragment_container).getVisibility());
        assertEquals("Drill Groove 01", TestSupport.rows(results, R.id.name).get(0));
        // One load-more is set to fail before the list is pushed past its end; waiting for 16 rows
        // (15 plus 1) checks that the second page still arrives.
        BrowseSupport.failOneLoadMore(results);
        BrowseSupport.pushPastEnd(results);
        TestSupport.waitFor("the second page", () -> TestSupport.rows(results, R.id.name).size() == 16);

        // A keyword with no matches empties the list and shows the no-results toast.
        box.setQuery("no such score", true);
        TestSupport.waitFor("an empty result", () -> TestSupport.rows(results, R.id.name).isEmpty());
        assertEquals(search.getString(R.string.score_search_no_results), ShadowToast.getTextOfLatestToast());

        // Emptying the query without submitting brings the history back, newest keyword first, so
        // "no such score" leads.
        box.setQuery("", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.songlist_fragment_container).getVisibility());
        assertEquals(List.of("no such score", "drill"), entries());
        // Position 1 is "drill": clicking it fills the box, brings back 15 rows and moves "drill"
        // to the front rather than listing it twice.
        shadowOf(history).performItemClick(1);
        TestSupport.waitFor("the repeated search", () -> TestSupport.rows(results, R.id.name).size() == 15);
        assertEquals("drill", box.getQuery().toString());
        assertEquals(List.of("drill", "no such score"), entries());

        // btnClear empties the history; the back button then finishes the screen.
        search.findViewById(R.id.btnClear).performClick();
        assertTrue(entries().isEmpty());
        search.findViewById(R.id.title_btn_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void historyKeepsTheFiveNewestKeywordsOnceEach() {
        // Seven submissions with "pop" twice: the second "pop" moves to the front instead of
        // adding a duplicate, and of the six distinct keywords only the five newest stay, so
        // "rock" drops out.
        for (String keyword : new String[] {"rock", "pop", "jazz", "latin", "blues", "funk", "pop"}) {
            box.setQuery(keyword, true);
            // Gives each submission time to be handled before the next keyword is set.
            TestSupport.settle(5);
        }
        assertEquals(List.of("pop", "funk", "blues", "latin", "jazz"), entries());
    }

    /**
     * Reads the history through its adapter rather than its child views, so rows that are not laid
     * out still count; each item's toString is taken as the keyword.
     */
    private List<String> entries() {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = history.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).toString());
        }
        return out;
    }
}
