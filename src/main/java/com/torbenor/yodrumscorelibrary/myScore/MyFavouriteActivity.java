/*
 * Shows the user's favourite scores, fetched page by page from ApiClient.getMyCollection, and
 * opens a score's detail screen on tap. Each resume and each footer tap restarts at page one
 * through resetPaging and loadPage, which replace favouriteScores with the first page. Scrolling
 * to the end calls onLoadMore, which appends the next page. Both request paths parse the reply as
 * a JSON array of GoodsItem objects and skip entries that fromJson rejects. Both go back to the UI
 * thread before touching GoodsListFragment, which gets favouriteScores through updateListView.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;

import java.util.ArrayList;

import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.account.SongListFragment;

import app.goods.GoodsItem;

import app.api.ApiClient;

import app.goods.GoodsListFragment;

// 已收藏乐谱页面
public class MyFavouriteActivity extends MDLActivityBase implements SongListFragment.SongSelectionListener {
    /**
     * Pages are 1-based. resetPaging restarts at 1, and onLoadMore advances the page before
     * sending its request and steps it back when the request fails.
     */
    public int pageNumber = 1;
    /**
     * Positions reported by the fragment index into this list. resetPaging empties it and
     * onLoadMore appends to it.
     */
    public ArrayList<GoodsItem> favouriteScores = new ArrayList<>();

    public GoodsListFragment favouriteFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        initViews();
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt from page one on every resume, so any later pages already loaded are
        // dropped.
        resetPaging();
    }

    @Override
    public void onSongClick(int position) {
        GoodsItem score = favouriteScores.get(position);
        openScoreDetail(score);
    }

    @Override
    public void onItemActionClick(int position) {

    }

    @Override
    public void onListReady() {

    }

    @Override
    public void onFooterClick() {
        // The footer shows either the empty-list message or the load-failed message, so tapping it
        // retries from page one.
        resetPaging();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. For example, with page 3 loaded this asks for
        // page 4; on error it drops back to 3, so the next scroll asks for 4 again.
        pageNumber++;
        ApiClient.getInstance().getMyCollection(pageNumber, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                pageNumber--;
                showToastResId(R.string.serverRequestFailed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the fragment's scroll position without changing its items.
                        favouriteFragment.restoreScrollPosition();
                    }
                });
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    String text = new String(data, "UTF-8");
                    JSONArray array = (JSONArray) new JSONTokener(text).nextValue();
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        GoodsItem score = GoodsItem.fromJson(object);
                        if (score != null) {
                            // Appended rather than replaced, so earlier pages stay in place.
                            favouriteScores.add(score);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.dataFormatError);
                } finally {
                    // Runs after a parse failure as well as after success, so every reply ends
                    // with the list redrawn.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateListView();
                            favouriteFragment.restoreScrollPosition();
                        }
                    });
                }
            }
        });
    }

    public final void initViews() {

    }

    public void setupFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        favouriteFragment = new GoodsListFragment();
        fragmentTransaction.replace(R.id.myDownFrame, favouriteFragment);
        fragmentTransaction.commit();
    }

    public final void resetPaging() {
        pageNumber = 1;
        // Cleared before the request. If the reply cannot be parsed, updateListView then shows the
        // empty state instead of the previous entries.
        favouriteScores.clear();
        loadPage(pageNumber);
    }

    public final void loadPage(int num) {
        // Records the requested page so a later onLoadMore continues from it.
        pageNumber = num;

        ApiClient.getInstance().getMyCollection(pageNumber, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                showToastResId(R.string.serverRequestFailed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first load only sets the reload footer; favouriteScores is not
                        // redrawn here.
                        showLoadErrorMessage();
                    }
                });
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    String text = new String(data, "UTF-8");
                    JSONArray array = (JSONArray) new JSONTokener(text).nextValue();
                    // Cleared only once the body has parsed as a JSON array, so the page replaces
                    // whatever the list holds.
                    favouriteScores.clear();

                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        GoodsItem score = GoodsItem.fromJson(object);
                        if (score != null) {
                            favouriteScores.add(score);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.dataFormatError);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateListView();
                        }
                    });
                }
            }
        });
    }

    public final void showLoadErrorMessage() {
        favouriteFragment.setFooterState(R.string.serverRequestFailed, R.drawable.icon_tip_reload);
    }

    public final void updateListView() {
        // No favourites shows the empty-collection footer. Otherwise zero resource ids clear it.
        if (favouriteScores.size() == 0) {
            favouriteFragment.setFooterState(R.string.noCurrentCollect, R.drawable.icon_tip_collect);
        } else {
            favouriteFragment.setFooterState(0, 0);
        }
        favouriteFragment.setGoods(favouriteScores);
    }

    public final void openScoreDetail(GoodsItem score) {
        Intent intent = new Intent(this, ScoreDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen gets the whole GoodsItem serialized under "mGoods", plus its key as
        // "dsKey".
        bundle.putSerializable("mGoods", score);
        intent.putExtras(bundle);
        intent.putExtra("dsKey", score.key);
        startActivity(intent);

        overridePendingTransition(R.anim.fly_in, R.anim.fly_out);
    }
}
