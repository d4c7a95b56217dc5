/*
 * Score search screen: submitting text in the SearchView runs searchScores, which saves the
 * keyword to search history, switches from the history container to the results container and
 * requests page 1 of matching scores. Results are parsed from a JSON array into the shared scores
 * list, which is handed to the result fragment on the UI thread. onLoadMore appends later pages to
 * the same list, and onSongClick opens the detail screen for an index into it. Selecting a history
 * entry fills the search box and searches, and clearing the box shows history again.
 */
package com.torbenor.yodrumscorelibrary.scoreSearch;

import app.goods.GoodsListFragment;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONTokener;

import app.api.ApiClient;
import app.database.SearchHistoryDao;
import app.account.MainBottomFragment;
import app.account.SearchHistoryFragment;
import app.account.SongListFragment;
import app.goods.GoodsItem;
import app.network.HttpCallback;

/**
 * 乐谱检索页面
 */
public class ScoreSearchActivity extends MDLActivityBase implements
        MainBottomFragment.OnPressMainBottomButtons, SongListFragment.SongSelectionListener,
        SearchHistoryFragment.SearchHistoryListener {

    public SearchView searchView;

    public SearchHistoryFragment historyFragment;
    public GoodsListFragment resultFragment;
    public View historyContainer;
    public View resultContainer;

    /**
     * Shared result list: a new search clears it, load-more appends to it, and onSongClick indexes
     * into it, so it must stay the same list last passed to resultFragment.setGoods.
     */
    public ArrayList<GoodsItem> scores = new ArrayList<>();
    /**
     * Stays 0 until the first search sets it to 1; onLoadMore then counts up from there.
     */
    public int page = 0;

    /**
     * The last submitted keyword, reused by onLoadMore and by the footer retry.
     */
    public String keyword = "";

    public ScoreSearchActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_search);
        // Listeners are bound before the fragments exist. They fire only on user input, which
        // comes after initFragments has set historyFragment.
        bindListeners();
        initFragments();
        // Must run after initFragments, which assigns the two containers this method hides and
        // shows.
        showHistory();
    }

    @Override
    public void onFirstTabSelected() {
        finish();
    }

    @Override
    public void onSecondTabSelected() {
        startActivity(new Intent(this, ScoreQueryActivity.class));
        overridePendingTransition(2130771990, 2130771992);
    }

    @Override
    public void onThirdTabSelected() {
        startActivity(new Intent(this, MyScoreActivity.class));
        overridePendingTransition(2130771990, 2130771992);
    }

    public void initFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // 底部导航栏
        MainBottomFragment bottomFragment = new MainBottomFragment(1);
        transaction.replace(R.id.app_mainbottom_fragment, bottomFragment);

        // 检索记录列表
        historyFragment = new SearchHistoryFragment();
        // historyContainer holds the search history and resultContainer the result fragment.
        // showHistory and showResults switch between them.
        historyContainer = findViewById(R.id.songlist_fragment_container);
        transaction.replace(R.id.songlist_fragment_container, historyFragment);

        // 搜索结果列表
        resultFragment = new GoodsListFragment();
        resultContainer = findViewById(R.id.rsfl20_fragment_container);
        transaction.replace(R.id.rsfl20_fragment_container, resultFragment);

        transaction.commit();
    }

    public final void bindListeners() {
        // 返回按钮
        Button btnBack = findViewById(R.id.title_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索框监听
        searchView = findViewById(R.id.bottombar_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false from both callbacks leaves the SearchView's own default handling
                // in place.
                searchScores(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box returns to history; typing non-empty text does not search until
                // it is submitted.
                if (newText.isEmpty()) {
                    showHistory();
                }
                return false;
            }
        });
    }

    public final void searchScores(String keywordText) {

        // History is saved and refreshed before the request, so the keyword appears in history
        // even if the search fails.
        SearchHistoryDao.getInstance().saveQuery(keywordText);
        historyFragment.refreshList();

        showResults();

        // Each new search starts over at page 1 and records the keyword for later pages and
        // retries.
        page = 1;
        keyword = keywordText;

        ApiClient.getInstance().queryScorePdf(keyword, page, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                // On failure the scores list is left unchanged; the toast is shown and the
                // fragment footer switches to the error state on the UI thread.
                showToastResId(R.string.score_list_network_error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSearchError();
                    }
                });
            }

            @Override
            public void onSuccess(String url, final byte[] result) {
                try {
                    String json = new String(result, "UTF-8");
                    // The cast expects a top-level array; any other value throws, is caught below,
                    // and happens before clear, so the previous results are shown again.
                    JSONArray jArray = (JSONArray) new JSONTokener(json).nextValue();
                    scores.clear();
                    int count = jArray.length();
                    if (count == 0) {
                        showToastResId(R.string.score_search_no_results);
                    }
                    for (int i = 0; i < count; i++) {
                        GoodsItem item = GoodsItem.fromJson(jArray.getJSONObject(i));
                        // Entries that fromJson returns null for are skipped, so a 3-element array
                        // with one such entry yields 2 items.
                        if (item != null) {
                            scores.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.score_list_parse_error);
                } finally {
                    // In finally so the list refreshes whatever happened; a failure partway
                    // through the loop still shows the items added before it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshResultList();
                        }
                    });
                }
            }
        });
    }

    public final void showSearchError() {
        // The footer shows the network error; onFooterClick retries with the last keyword.
        resultFragment.setFooterState(R.string.score_list_network_error, R.drawable.network_null);
    }

    public final void showHistory() {
        resultContainer.setVisibility(View.GONE);
        historyContainer.setVisibility(View.VISIBLE);
    }

    public final void showResults() {
        historyContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    public final void openDetail(GoodsItem item) {
        Intent intent = new Intent(this, ScoreDetailActivity.class);
        Bundle bundle = new Bundle();
        // The item goes in as a Serializable under "mGoods", and its key also goes separately as
        // "dsKey".
        bundle.putSerializable("mGoods", item);
        intent.putExtras(bundle);
        intent.putExtra("dsKey", item.key);
        startActivity(intent);
        overridePendingTransition(2130771990, 2130771992);
    }

    public final void refreshResultList() {
        resultFragment.setGoods(scores);
    }

    @Override
    public void onSongClick(int index) {
        // The index is only valid while the fragment shows the current scores list.
        openDetail(scores.get(index));
    }

    @Override
    public void onItemActionClick(int index) {

    }

    @Override
    public void onListReady() {

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request (and goes back on error) and reuses the keyword of
        // the last search.
        page++;
        ApiClient.getInstance().queryScorePdf(keyword, page,
                new HttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        // Undoing the increment makes the next load-more request the same page
                        // again: if page 2 fails, page returns to 1 and the next attempt asks for
                        // 2.
                        page--;
                        showToastResId(R.string.score_list_network_error);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultFragment.restoreScrollPosition();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String url, byte[] result) {
                        try {
                            String json = new String(result, "UTF-8");
                            JSONArray jArray = (JSONArray) new JSONTokener(json).nextValue();
                            int count = jArray.length();
                            // An empty page appends nothing but keeps the incremented page, so the
                            // next load-more asks for the page after it.
                            if (count == 0) {
                                showToastResId(R.string.score_search_no_results);
                            }
                            for (int i = 0; i < count; i++) {
                                GoodsItem item = GoodsItem.fromJson(jArray.getJSONObject(i));
                                if (item != null) {
                                    scores.add(item);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastResId(R.string.score_list_parse_error);
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshResultList();
                                    // Restored after refreshing so the list keeps the user's
                                    // position instead of jumping once new items are set.
                                    resultFragment.restoreScrollPosition();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onFooterClick() {
        // The retry restarts from page 1 with the last keyword and saves that keyword to history
        // again.
        searchScores(keyword);
    }

    @Override
    public void onSearchHistorySelected(String query) {
        // 将搜索框设置为选中的历史搜索词并立即搜索
        searchView.setQuery(query, false);
        searchScores(query);
    }

}
