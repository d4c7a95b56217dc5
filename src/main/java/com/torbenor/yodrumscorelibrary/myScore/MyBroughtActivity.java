/*
 * Lists the user's purchased goods page by page and opens a detail screen for a tapped item.
 * onCreate installs a GoodsListFragment and calls reloadList, which resets page to 1 and requests
 * that page. loadPage replaces items with the parsed JSON array, while onLoadMore requests the
 * next page and appends to it. Both response paths write items and post refreshList to the UI
 * thread, which sets the footer and hands the list to the fragment. onSongClick reads the same
 * list by position and openDetail passes the chosen GoodsItem to ScoreDetailActivity.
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

import app.account.SongListFragment;
import app.api.ApiClient;
import app.goods.GoodsItem;
import app.goods.GoodsListFragment;
import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONTokener;

public class MyBroughtActivity extends MDLActivityBase implements SongListFragment.SongSelectionListener {

    public GoodsListFragment listFragment;

    /**
     * Holds the last requested page. reloadList resets it to 1, onLoadMore raises it, and a failed
     * load-more lowers it again.
     */
    public int page = 1;
    /**
     * Changed only in the HTTP callbacks, which then post refreshList through runOnUiThread.
     */
    public ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_buy_goods_list);

        initState();
        showBroughtFragment();
        // Must follow showBroughtFragment, because the response handlers call methods on
        // listFragment.
        reloadList();
    }

    public final void initState() {

    }

    public void showBroughtFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        listFragment = new GoodsListFragment();
        ft.replace(R.id.main_list_container, listFragment);
        ft.commit();

    }

    @Override
    public void onSongClick(int position) {
        // position indexes items directly, so it relies on the same order that refreshList passes
        // to setGoods.
        openDetail(items.get(position));
    }

    @Override
    public void onItemActionClick(int position) {
    }

    public final void reloadList() {
        page = 1;
        // Items are cleared before the request is sent, and loadPage clears them again when the
        // response arrives.
        items.clear();

        loadPage(page);
    }

    @Override
    public void onListReady() {

    }

    public final void loadPage(final int p) {
        this.page = p;

        // Sends the page field, which equals p after the assignment above.
        ApiClient.getInstance().getPdfShoppingLog(page, new HttpCallback() {
            @Override
            public void onError(Exception error) {
                showToastResId(R.string.server_not_reachable);

                // The error footer is set through runOnUiThread because it updates the fragment's
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadErrorMessage();
                    }
                });
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    String s = new String(content, "UTF-8");
                    // The body must be a top-level JSON array. Any other value makes the cast
                    // throw, and the catch shows the unknown-error toast.
                    JSONArray array = (JSONArray) new JSONTokener(s).nextValue();
                    MyBroughtActivity.this.items.clear();
                    for (int i = 0; i < array.length(); i++) {
                        GoodsItem item = GoodsItem.fromJson(array.getJSONObject(i));
                        // Entries for which GoodsItem.fromJson returns null are skipped, so list
                        // positions count only the items kept.
                        if (item != null)
                            MyBroughtActivity.this.items.add(item);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
                finally {
                    // Posted from finally, so refreshList runs whether or not parsing succeeded,
                    // and the footer reflects whatever items holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is made, and stepped back if it fails.
        page++;

        ApiClient.getInstance().getPdfShoppingLog(page, new HttpCallback() {
            @Override
            public void onError(Exception error) {
                // Example: with page at 2, onLoadMore sets 3. On error it goes back to 2, so the
                // next attempt asks for page 3 again.
                page--;
                showToastResId(R.string.server_not_reachable);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listFragment.restoreScrollPosition();
                    }
                });
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    String s = new String(content, "UTF-8");
                    JSONArray array = (JSONArray) new JSONTokener(s).nextValue();
                    // Appends to the existing items, so earlier pages keep their positions.
                    for (int i = 0; i < array.length(); i++) {
                        GoodsItem item = GoodsItem.fromJson(array.getJSONObject(i));
                        if (item != null)
                            MyBroughtActivity.this.items.add(item);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
                finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                            // Restores the scroll position after setGoods has replaced the list
                            // contents.
                            listFragment.restoreScrollPosition();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFooterClick() {
        // Tapping the footer reloads from page 1.
        reloadList();
    }

    public final void showLoadErrorMessage() {
        // Shows the network-error footer. loadPage calls this only when its request fails.
        listFragment.setFooterState(R.string.server_not_reachable, R.drawable.network_error);
    }

    public final void openDetail(GoodsItem g) {
        Intent i = new Intent(MyBroughtActivity.this, ScoreDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("mGoods",g);
        i.putExtras(b);

        // The key is sent twice: inside the serialized item and as a separate "dsKey" extra.
        i.putExtra("dsKey",g.key);
        startActivity(i);

        overridePendingTransition(R.anim.share_in, R.anim.share_out);
    }

    public final void refreshList() {
        // An empty list shows the empty_my_brought footer. Otherwise 0 and 0 are passed to
        // setFooterState before the list is set.
        if (items.size() == 0) {
            listFragment.setFooterState(R.string.empty_my_brought, R.drawable.empty);
        } else {
            listFragment.setFooterState(0, 0);
        }
        listFragment.setGoods(items);
    }

}
