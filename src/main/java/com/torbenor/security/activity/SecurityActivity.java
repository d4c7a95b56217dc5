/*
 * Shows the security-center list of titles from a string array resource and routes each tapped
 * row, by its position, to a web page, the permission screen or the shared-information list.
 * initViews builds the rows and their adapter. bindListeners sets the title bar and decides
 * whether the delete-account button appears. Both use findCachedView to remember view lookups.
 * Leaving the screen by a back press or through goBack sends an explicit broadcast to the
 * package's SecurityReceiver before the activity finishes.
 */
package com.torbenor.security.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.ItemAdapter;
import app.config.AppConfig;
import app.config.FeatureRegistry;
import kotlin.jvm.internal.Intrinsics;
import app.model.SecurityItem;

import res.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * desc   : 安全中心主页
 */
public final class SecurityActivity extends BaseActivity implements ItemAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Views already found by id, kept so later lookups skip findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Rows in the order of the title array; a row's index is the position that onItemClick
     * switches on.
     */
    public ArrayList<SecurityItem> items = new ArrayList<>();

    @Override
    public void onItemClick(View v, int position) {
        Bundle data = new Bundle();
        // Positions follow the order of security_list_title_arr; a position above 4 opens nothing.
        switch (position) {
            case 0:
            case 1:
                // Only the privacy page (position 1) also passes a subUrl, which WebviewActivity
                // injects into the page after it loads.
                if (position == 0) {
                    data.putString("title", getResources().getString(R.string.service));
                    data.putString("url", AppConfig.instance.getServiceAgreementUrl());
                } else {
                    data.putString("title", getResources().getString(R.string.privacy));
                    data.putString("url", AppConfig.instance.getPrivacyPolicyUrl());
                    data.putString("subUrl", FeatureRegistry.instance.getFeatureUrl());
                }
                startActivityWithBundle(data, WebviewActivity.class);
                break;
            case 2:
                data.putString("title", getResources().getString(R.string.privacy_children));
                data.putString("url", AppConfig.instance.getChildPrivacyUrl());
                startActivityWithBundle(data, WebviewActivity.class);
                break;
            case 3:
                startActivityWithBundle(data, PermissionActivity.class);
                break;
            case 4:
                // These ids travel under the "data" key, and ShareInformationActivity uses them as
                // positions into its JSON asset.
                ArrayList<Integer> mArrayList = FeatureRegistry.instance.getFeatureIds();

                if (!mArrayList.isEmpty()) {
                    data.putIntegerArrayList("data", mArrayList);
                    startActivityWithBundle(
                            data, ShareInformationActivity.class);
                } else {
                    // With no feature ids registered the shared-information list would be empty,
                    // so a toast asks for an appId instead.
                    showToast("请添加对应的appId");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // goBack runs after the default handling so the close broadcast and back animation still
        // happen on a back press.
        goBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deleteAccount) {
            startActivity(new Intent(SecurityActivity.this, LogOffActivity.class));
        }
    }

    @Override
    public void initViews() {
        // One row is made per title, so inserting a title before others shifts the positions that
        // onItemClick relies on.
        String[] mStringArray = getResources().getStringArray(R.array.security_list_title_arr);
        for (String title : mStringArray) {
            items.add(new SecurityItem(title));
        }

        ItemAdapter.Builder mBuilder = new ItemAdapter.Builder<>();
        mBuilder.withItems(items);
        mBuilder.withLayoutId(R.layout.item_security_name);
        mBuilder.withItemBinder(SecurityItemBinder.INSTANCE);
        ItemAdapter itemAdapter = mBuilder.build();
        // The activity receives row taps itself; see onItemClick.
        itemAdapter.setOnItemClickListener(this);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) findCachedView(R.id.recyclerView)).setLayoutManager(mLinearLayoutManager);
        ((RecyclerView) findCachedView(R.id.recyclerView)).setAdapter(itemAdapter);
    }

    @Override
    public void bindListeners() {
        setTitleRes(R.string.security_center);
        setBackIconRes(R.drawable.close);

        int instrumentType = AppConfig.instance.getInstrumentType();
        // The delete-account button shows only for these instrument types and only when a session
        // token is set. Otherwise it is INVISIBLE, which keeps its layout space.
        if (instrumentType == 5 || instrumentType == 17 || instrumentType == 9 || instrumentType == 10) {
            if (!Intrinsics.areEqual(AppConfig.instance.getToken(), "")) {
                findCachedView(R.id.deleteAccount).setVisibility(View.VISIBLE);
                findCachedView(R.id.deleteAccount).setOnClickListener(this);
            } else {
                findCachedView(R.id.deleteAccount).setVisibility(View.INVISIBLE);
            }
        } else {
            findCachedView(R.id.deleteAccount).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_security;
    }

    @Override
    public void goBack() {
        Intent intent = new Intent();
        intent.setAction("com.torbenor.security.logoff");
        intent.putExtra("status", "success");
        intent.putExtra("message", "closeModule");
        // An explicit component means only the receiver class named by the package name plus
        // ".SecurityReceiver" gets this close notice with its status and message extras.
        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".SecurityReceiver"));
        sendBroadcast(intent);
        finish();
        // Applied right after finish so the closing uses the back-in and back-out animations.
        overridePendingTransition(R.anim.back_in_anim, R.anim.back_out_anim);
    }

    // 按 id 查找视图并缓存
    @Override
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only views that are found get stored; an id with no view is searched again on every call
        // and null is returned.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
