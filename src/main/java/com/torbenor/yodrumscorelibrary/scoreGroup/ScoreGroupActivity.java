/*
 * Shows score groups as a grid of tag buttons and lists the scores of the selected group in a
 * goods list fragment, loading further pages on demand. onCreate requests three kinds of adverts,
 * wires the search button, installs the bottom bar and list fragments, and requests the tag list.
 * The tag response fills groupNames, which rebuildGroupView turns into rows of up to four buttons
 * before selecting the first tag. Selecting a tag resets page to 1, replaces scores with the first
 * page and pushes it to the fragment, while onLoadMore appends later pages to the same list.
 * Network callbacks hand view work to the UI thread through runOnUiThread, and the default shared
 * preferences remember which advert ids have already been handled.
 */
package com.torbenor.yodrumscorelibrary.scoreGroup;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.privacy.CenterDialog;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;
import com.torbenor.yodrumscorelibrary.scoreSearch.ScoreSearchActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;

import app.api.ApiClient;
import app.account.MainBottomFragment;
import app.account.SongListFragment;
import app.goods.GoodsItem;
import app.goods.GoodsListFragment;
import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens to both the bottom tab bar and the song list; the list callbacks index into scores,
 * which is the list updateScoreView hands to the fragment.
 */
public class ScoreGroupActivity extends MDLActivityBase
        implements MainBottomFragment.OnPressMainBottomButtons, SongListFragment.SongSelectionListener {
    /**
     * Tag names in server order; index 0 is selected after each reload, and every button label
     * comes from this list or is the more label.
     */
    public ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * Buttons currently on screen in display order, including the more button when the grid is
     * collapsed; highlightSelectedGroup falls back to the last entry.
     */
    public ArrayList<Button> groupButtons = new ArrayList<Button>();
    /**
     * Scores of currentGroup; replaced by selectGroup, appended to by onLoadMore, and read by
     * position in onSongClick.
     */
    public ArrayList<GoodsItem> scores = new ArrayList<GoodsItem>();
    public GoodsListFragment goodsFragment;
    /**
     * Last page requested for currentGroup, restarting at 1 on each selection.
     */
    public int page = 0;
    /**
     * Empty until the first selection; matched by text against button labels to find the button to
     * highlight.
     */
    public String currentGroup = "";
    /**
     * Written by the download in showAdvertDialog before the dialog is built, then read by its
     * initializer; keeps its previous value if the download fails.
     */
    public Bitmap advertBitmap;

    /**
     * Left empty, so choosing this tab stays on the current screen, while the other two tabs open
     * new activities with a zoom transition.
     */
    @Override
    public void onFirstTabSelected() {

    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(this, ScoreQueryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public void onThirdTabSelected() {
        Intent intent = new Intent(this, MyScoreActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_group);

        loadAdverts();
        setupSearchButton();
        // Fragments are installed before loadGroupList so goodsFragment is assigned before any tag
        // callback can call showLoadError or rebuildGroupView.
        setupFragments();
        loadGroupList();
    }

    /**
     * Sends three independent advert requests, each with its own callback; the popup one may show
     * a dialog, while the splash and icon ones only record data in the default preferences under
     * their own keys.
     */
    public final void loadAdverts() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        // 弹出广告
        final HttpCallback advertCall = new HttpCallback() {
            @Override
            public void onSuccess(String tag, byte[] result) {
                // The response wraps the advert as a JSON string under content, which is parsed a
                // second time. An advert whose id equals the stored advert_id is not shown again.
                try {
                    String str = new String(result, "UTF-8");
                    Log.e("Log", "服务器数据返回：" + str);
                    JSONObject json = new JSONObject(str);
                    json = new JSONObject(json.getString("content"));
                    int advertId = json.getInt("id");
                    if (advertId == prefs.getInt("advert_id", -1)) {
                        // skip
                        return;
                    }

                    String imageUrl = json.getString("imageUrl");
                    String imagePath = json.getString("imagePath");
                    // Timestamp.valueOf expects the form yyyy-[m]m-[d]d hh:mm:ss[.f]; any other
                    // format throws IllegalArgumentException, which the catch below swallows, so
                    // the advert is skipped.
                    long endDate = Timestamp.valueOf(json.getString("endDate")).getTime();
                    long now = System.currentTimeMillis();

                    // The id is stored only for an advert that has not ended, so an expired advert
                    // is not marked and is checked again the next time loadAdverts runs.
                    if (now < endDate) {
                        // 可用
                        editor.putInt("advert_id", advertId);
                        editor.commit();
                        // The leading character of imagePath is dropped, because showAdvertDialog
                        // prefixes it with MDLApplication.getBaseUrl().
                        showAdvertDialog(advertId, imagePath.substring(1), imageUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiClient.getInstance().getActivityAdvert(advertCall);

        // 启动页广告
        HttpCallback splashCall = new HttpCallback() {
            @Override
            public void onSuccess(String tag, byte[] result) {
                // Keeps the raw content string so the catch block can tell a plain success reply
                // from a malformed advert.
                String data = "";
                try {
                    String str = new String(result, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    data = json.getString("content");
                    json = new JSONObject(json.getString("content"));
                    int advertId = json.getInt("id");
                    if (advertId == prefs.getInt("advert_splash_id", -1)) {
                        // skip
                        return;
                    }

                    long startDate = Timestamp.valueOf(json.getString("startDate")).getTime();
                    long endDate = Timestamp.valueOf(json.getString("endDate")).getTime();

                    String imagePath = json.getString("imagePath");
                    // The cached copy is fetched here, and the stored path is whatever
                    // downloadToCache returns rather than the server path.
                    imagePath = ApiClient.getInstance().downloadToCache(ScoreGroupActivity.this, imagePath, "advert");
                    String imageUrl = json.getString("imageUrl");
                    // A JSON null read through getString arrives as the text null, so it is stored
                    // as an empty link instead.
                    if (imageUrl.equals("null")) {
                        imageUrl = "";
                    }
                    // All five keys go into one commit, which writes synchronously and keeps the
                    // id, dates, path and link together.
                    editor
                    .putInt("advert_splash_id", advertId)
                    .putLong("advert_splash_start", startDate)
                    .putLong("advert_splash_end", endDate)
                    .putString("advert_splash_image_path", imagePath)
                    .putString("advert_splash_image_url", imageUrl)
                    .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // When content is the literal text success, parsing it as an object throws and
                    // this branch resets the id and dates; the stored image path and link are left
                    // as they were.
                    if (data.equals("success")) {
                        // 出错时删除已保留的数据
                        editor
                        .putInt("advert_splash_id", -1)
                        .putLong("advert_splash_start", 0)
                        .putLong("advert_splash_end", 0)
                        .commit();
                    }
                }
            }
        };
        ApiClient.getInstance().getActivityAdvertType1(splashCall);

        // 图标广告
        HttpCallback iconCall = new HttpCallback() {
            @Override
            public void onSuccess(String tag, byte[] result) {
                // Reads the same default preferences as the outer prefs; writes still go through
                // the outer editor.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScoreGroupActivity.this);

                String data = "";
                try {
                    String str = new String(result, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    data = json.getString("content");
                    json = new JSONObject(json.getString("content"));
                    int advertId = json.getInt("id");
                    if (advertId == prefs.getInt("advert_icon_id", -1)) {
                        // skip
                        return;
                    }

                    long startDate = Timestamp.valueOf(json.getString("startDate")).getTime();
                    long endDate = Timestamp.valueOf(json.getString("endDate")).getTime();

                    // advert_icon_changed is reset to false whenever a new icon advert id is
                    // stored.
                    editor
                    .putInt("advert_icon_id", advertId)
                    .putLong("advert_icon_start", startDate)
                    .putLong("advert_icon_end", endDate)
                    .putBoolean("advert_icon_changed", false)
                    .commit();
                } catch (Exception e) {
                    e.printStackTrace();

                    // Unlike the splash case, the reset happens only while an icon id is stored,
                    // so repeated success replies do not write again.
                    if (data.equals("success") && prefs.getInt("advert_icon_id", -1) != -1) {
                        editor
                        .putInt("advert_icon_id", -1)
                        .putLong("advert_icon_start", 0)
                        .putLong("advert_icon_end", 0)
                        .putBoolean("advert_icon_changed", false)
                        .commit();
                    }
                }
            }
        };
        ApiClient.getInstance().getActivityAdvertType2(iconCall);
    }

    public void setupFragments() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        final MainBottomFragment bottomFragment = new MainBottomFragment(1);
        transaction.replace(R.id.main_bottom, bottomFragment);
        final GoodsListFragment goodsFragment = new GoodsListFragment();
        transaction.replace(R.id.main_list, goodsFragment);
        // The field is set at once, although a committed transaction attaches the fragment later;
        // callers use this reference rather than looking the fragment up by id.
        this.goodsFragment = goodsFragment;
        transaction.commit();
    }

    /**
     * Fetches the tag list; both outcomes end in a UI-thread step, either the error footer or a
     * rebuild of the buttons.
     */
    public final void loadGroupList() {
        ApiClient.getInstance().getTags(new HttpCallback() {
            @Override
            public void onError(Exception e) {
                showToastResId(R.string.network_error_message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError();
                    }
                });
            }

            @Override
            public void onSuccess(String s, byte[] bytes) {
                try {
                    String str = new String(bytes, "UTF-8");
                    JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
                    // Cleared only after the reply parses as an array, so a reply of another type
                    // keeps the old names, and a failure inside the loop leaves only the names
                    // read so far.
                    groupNames.clear();
                    int n=array.length();
                    for(int i=0; i<n; ++i){
                        str=array.getString(i);
                        groupNames.add(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.parse_error_message);
                } finally {
                    // Runs even after a parse error, so the grid is rebuilt from whatever
                    // groupNames holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rebuildGroupView();
                        }
                    });
                }
            }
        });
    }

    public final void setupSearchButton() {
        ImageView searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreGroupActivity.this, ScoreSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Downloads the image on the calling thread, then posts the dialog to the UI thread; imagePath
     * is appended to the base URL as given.
     */
    public final void showAdvertDialog(final int advertId, final String imagePath, final String imageUrl) {
        try {
            URL url = new URL(MDLApplication.getBaseUrl() + imagePath);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // A connect timeout of zero means no limit, so the connect waits until the server
            // answers or the connection fails.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            //将输入流转化为Bitmap对象
            advertBitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CenterDialog().showCenterDialog(ScoreGroupActivity.this, R.layout.dialog_advert, 0.8f, false, new CenterDialog.ViewInitializer() {
                    @Override
                    public void initView(final Dialog dialog, View view) {
                        // The listener returns true for every key, so all key events are consumed
                        // while the dialog is open, and only back acts, by dismissing it.
                        dialog.setOnKeyListener((di, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                di.dismiss();
                            }
                            return true;
                        });

                        ImageView advertView = view.findViewById(R.id.advert_image);
                        ImageView closeBtn = view.findViewById(R.id.close_btn);

                        advertView.setImageBitmap(advertBitmap);

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        advertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The click report's reply is ignored, and the link opens without
                                // waiting for it.
                                ApiClient.getInstance().clickAdvert(advertId + "", new HttpCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onSuccess(String tag, byte[] result) {

                                    }
                                });

                                // imageUrl is the advert link from the response, opened with
                                // ACTION_VIEW before the dialog closes.
                                Uri uri = Uri.parse(imageUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

        });
    }

    @Override
    public void onItemActionClick(int position) {
    }

    @Override
    public void onSongClick(int position) {
        // position is taken as an index into scores, the same list updateScoreView passes to the
        // fragment.
        GoodsItem goods = scores.get(position);
        openScoreDetail(goods);
    }

    @Override
    public void onListReady() {
    }

    public final void showLoadError() {
        // Reuses the footer state that updateScoreView sets for an empty result.
        goodsFragment.setFooterState(R.string.network_error_message, R.drawable.no_score_icon);
    }

    /**
     * Up to eight tags fit in (n + 3) / 4 rows of four, e.g. 5 tags give 2 rows and 3 tags give 1;
     * more than eight are cut to two rows whose eighth slot becomes the more button. With no tags
     * no rows are built and nothing is selected.
     */
    public final void rebuildGroupView() {
        int n = groupNames.size();
        if ( n <= 8 ) {
            buildGroupButtons(n, (n+3)/4);
        } else {
            buildGroupButtons(n, 2);
        }
        if ( n > 0 ) {
            String groupName = groupNames.get(0);
            selectGroup(groupName);
        }
    }

    /**
     * Rebuilds the grid from scratch: row i holds groupNames indexes 4i to 4i+3, capped at
     * groupCount. With more than eight tags and exactly two rows, index 7 becomes the more button,
     * hiding tags 7 and up. Any rowCount above two adds a centred arrow row that collapses to two
     * rows; for example 10 tags expanded give rows of 4, 4 and 2 plus the arrow row.
     */
    public final void buildGroupButtons(int groupCount, int rowCount) {
        LinearLayout groupRows = findViewById(R.id.score_type_group);
        groupRows.removeAllViews();
        groupButtons.clear();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(param);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = i * 4; j < Math.min(i * 4 + 4, groupCount); j++) {
                Button btn;
                if ( groupCount <= 8 ) {
                    //显示全部分组
                    btn = createGroupButton(groupNames.get(j));
                } else {
                    if (rowCount == 2 && j == 7) {
                        btn = createGroupButton(getString(R.string.search_type_more));
                    } else {
                        btn = createGroupButton(groupNames.get(j));
                    }
                }
                row.addView(btn);
                groupButtons.add(btn);
            }
            groupRows.addView(row);
        }
        if ( rowCount > 2) {
            // 收起按钮
            LinearLayout row = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(param);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            ImageView arrow = new ImageView(this);
            arrow.setImageResource(R.drawable.small_arrow);
            arrow.setLayoutParams(new ViewGroup.LayoutParams(45,45));
            row.addView(arrow);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlighting runs again because the rebuilt buttons carry no selection
                    // colour yet.
                    buildGroupButtons(groupNames.size(), 2);
                    highlightSelectedGroup();
                }
            });
            groupRows.addView(row);
        }
    }

    /**
     * The label and the click handler both use name, so selectGroup recognises the more button by
     * its text alone.
     */
    public final Button createGroupButton(String name) {
        Button btn = new Button(this);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setText(name);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(name);
            }
        });
        btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return btn;
    }

    public final void selectGroup(String groupName) {
        // The more button expands the grid to all (n + 3) / 4 rows instead of loading scores, e.g.
        // 10 tags give 3 rows plus the arrow row; currentGroup and scores stay unchanged.
        if (groupName.equals(getString(R.string.search_type_more))) {
            int n = groupNames.size();
            buildGroupButtons(n, (n + 3) / 4);
            highlightSelectedGroup();
        } else {
            // A new selection restarts at page 1, and the list is replaced only when that page
            // arrives.
            page = 1;
            currentGroup = groupName;
            highlightSelectedGroup();
            ApiClient.getInstance().getGoodsByTag(currentGroup, page, new HttpCallback() {
                @Override
                public void onError(Exception e) {
                    showToastResId(R.string.network_error_message);
                }

                @Override
                public void onSuccess(String s, byte[] bytes) {
                    try {
                        String str = new String(bytes, "UTF-8");
                        JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
                        // Cleared only once the reply parses as an array; items for which fromJson
                        // returns null are dropped.
                        scores.clear();
                        int n = array.length();
                        for (int i = 0; i < n; ++i) {
                            JSONObject json = array.getJSONObject(i);
                            GoodsItem item = GoodsItem.fromJson(json);
                            if ( item != null ) {
                                scores.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastResId(R.string.parse_error_message);
                    } finally {
                        // The view is refreshed even after a parse error, so the fragment shows
                        // whatever scores now holds.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateScoreView();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Colours the button whose label equals currentGroup. If none matches, the last button is
     * coloured instead, which in a collapsed grid is the more button; e.g. with 10 tags and the
     * ninth selected, buttons 0 to 6 show normal and more shows selected.
     */
    public final void highlightSelectedGroup() {
        boolean hasMatch = false;
        for (Button btn : groupButtons) {
            String name = btn.getText().toString();
            if (name.equals(currentGroup)) {
                btn.setTextColor(getResources().getColor(R.color.score_group_selected));
                hasMatch = true;
            } else {
                btn.setTextColor(getResources().getColor(R.color.score_group_normal));
            }
        }
        if (!hasMatch) {
            int n = groupButtons.size();
            if ( n > 0 ) {
                Button btn = groupButtons.get(n - 1);
                btn.setTextColor(getResources().getColor(R.color.score_group_selected));
            }
        }
    }

    public final void updateScoreView() {
        // An empty result shows the network error hint. setFooterState(0, 0) clears the hint.
        if (scores.size() == 0) {
            goodsFragment.setFooterState(R.string.network_error_message, R.drawable.no_score_icon);
        } else {
            goodsFragment.setFooterState(0, 0);
        }
        goodsFragment.setGoods(scores);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and rolled back on error, so a retry asks for
        // the same page.
        page += 1;
        // Uses the page already advanced above, for the group chosen by the last selection.
        ApiClient.getInstance().getGoodsByTag(currentGroup, page, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                page -= 1;
                showToastResId(R.string.network_error_message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goodsFragment.restoreScrollPosition();
                    }
                });
            }

            @Override
            public void onSuccess(String s, byte[] bytes) {
                try {
                    String str = new String(bytes, "UTF-8");
                    JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
                    int n = array.length();
                    // Items are appended rather than replaced, so earlier pages stay in scores.
                    for (int i = 0; i < n; ++i) {
                        JSONObject json = array.getJSONObject(i);
                        GoodsItem item = GoodsItem.fromJson(json);
                        if ( item != null ) {
                            scores.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.parse_error_message);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateScoreView();
                            // Called after updateScoreView so the new items are set before the
                            // load-more state ends. On error, only restoreScrollPosition runs.
                            goodsFragment.restoreScrollPosition();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onFooterClick() {
        // Reloads the tag list, which reselects the first tag and resets page to 1 rather than
        // repeating a failed page.
        loadGroupList();
    }

    /**
     * Passes the item as a Serializable under mGoods and its key separately under dsKey, then uses
     * the same zoom transition as the tab switches.
     */
    public final void openScoreDetail(GoodsItem goods) {
        Intent intent = new Intent(this, ScoreDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mGoods", goods);
        intent.putExtras(bundle);
        intent.putExtra("dsKey", goods.key);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
}
