/*
 * Shows the shared-information entries chosen by the ids that SecurityActivity hands over.
 * initViews reads the bundled share_info_all.json asset, picks entries from its "data" array by
 * those ids and turns each one into a ShareInfoModel. bindListeners then wraps that items list in
 * an ItemAdapter with ShareInfoItemBinder and attaches it to a vertical list below a tip text.
 */
package com.torbenor.security.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.adapter.ItemAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.model.ShareInfoModel;

import res.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 共享信息界面
 */
public final class ShareInformationActivity extends BaseActivity {
    /**
     * Ids from the "data" extra; each one is used as an index into the JSON "data" array, not
     * matched against an entry's "id" field.
     */
    public ArrayList<Integer> mListData;
    public ArrayList<ShareInfoModel> items = new ArrayList<>();
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleRes(R.string.shared_information);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mListData = getIntent().getIntegerArrayListExtra("data");
        // A missing "data" extra stops here with an exception instead of producing an empty list.
        Intrinsics.checkNotNull(mListData);
        try {
            InputStream in = getAssets().open("share_info_all.json");
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line = "";
            // Lines are joined without separators, which JSON tolerates because newlines only act
            // as whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray nameList = jsonObject.getJSONArray("data");
            Log.e("nameList", nameList.toString());

            // Example: ids [0, 3] add the first and fourth entries, in that order; an index past
            // the array's end throws JSONException, which ends the loop and keeps the entries
            // added so far.
            for (int i : mListData) {
                JSONObject object = new JSONObject(nameList.get(i).toString());
                // Each field is read with get, so an entry missing any of these keys throws
                // JSONException; the id text must parse as an integer, or NumberFormatException
                // leaves this try.
                items.add(new ShareInfoModel(Integer.parseInt(object.get("id").toString()),
                        object.get("title").toString(), object.get("information").toString(), object.get("informationEN").toString(),
                        object.get("purpose").toString(), object.get("purposeEN").toString(),
                        object.get("place").toString(), object.get("placeEN").toString(),
                        object.get("company").toString(), object.get("collect").toString(),
                        object.get("collectEN").toString(), object.get("website").toString(),
                        object.get("link").toString()));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void bindListeners() {
        ItemAdapter.Builder mBuilder = new ItemAdapter.Builder<>();
        // items is filled by initViews, so this list expects initViews to have run before this
        // method.
        mBuilder.withItems(items);
        mBuilder.withLayoutId(R.layout.item_share_info);
        mBuilder.withItemBinder(ShareInfoItemBinder.INSTANCE);
        ItemAdapter itemAdapter = mBuilder.build();
        ((TextView) findCachedView(R.id.tv_tip)).setText(getResources().getString(R.string.share_info_content));

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) findCachedView(R.id.shareRecyclerView)).setLayoutManager(mLinearLayoutManager);
        ((RecyclerView) findCachedView(R.id.shareRecyclerView)).setAdapter(itemAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_information;
    }

    // 按 id 查找视图并缓存
    @Override
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only views that are found get cached; an id with no view is searched again on each call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
