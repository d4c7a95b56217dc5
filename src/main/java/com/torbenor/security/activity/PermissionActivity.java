/*
 * Shows which of four known permissions the app currently holds, each with an icon, name and
 * description, and opens system settings through PermissionSettings when skipPermission is tapped.
 * The list is rebuilt from scratch in each initViews call, and onResume calls it again, so changes
 * made in settings appear when the user returns.
 */
package com.torbenor.security.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.ItemAdapter;
import config.PermissionSettings;
import app.model.PermissionModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import res.R.drawable;
import res.R.id;
import res.R.layout;
import res.R.string;

public final class PermissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared at the start of each initViews so repeated rebuilds do not duplicate rows.
     */
    public ArrayList<PermissionModel> items = new ArrayList<>();

    public Map<Integer, View> viewCache3 = new LinkedHashMap<>();


    public final void loadPermissions() {
        boolean hasPermission;
        // Any failure, such as requestedPermissions being null when the manifest declares none, is
        // swallowed, leaving the rows added so far.
        try {
            // Walks the permissions the app declares and keeps only those granted at this moment.
            for (String temp : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                hasPermission =  ContextCompat.checkSelfPermission(getApplicationContext(), temp) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) {
                    Intrinsics.checkNotNullExpressionValue(temp, "usesPermissionName");
                    // drop the "android.permission." prefix
                    temp = temp.substring(19);
                    Intrinsics.checkNotNullExpressionValue(temp, "this as java.lang.String).substring(startIndex)");
                    addPermissionItem(temp);
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Only four names produce a row; any other granted permission falls through to default and is
     * not listed.
     */
    public final void addPermissionItem(String str){
         {
             switch (str) {
                 case "ACCESS_FINE_LOCATION":
                     items.add(new PermissionModel(drawable.local, getString(string.permission_local),
                             getString(string.permission_local_desc)));
                     break;
                 case "READ_EXTERNAL_STORAGE":
                     items.add(new PermissionModel(drawable.media, getString(string.permission_media),
                             getString(string.permission_media_desc)));
                     break;
                 case "RECORD_AUDIO":
                     items.add(new PermissionModel(drawable.microphone,
                             getString(string.permission_microphone),
                             getString(string.permission_microphone_desc)));
                     break;
                 case "CAMERA":
                     items.add(new PermissionModel(drawable.camera,
                             getString(string.permission_camera),
                             getString(string.permission_camera_desc)));
                     break;
                 default:
                     break;
             }
         }
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        if (view.getId() == id.skipPermission) {
            new PermissionSettings().openSettings(this);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate because BaseActivity.onCreate calls setupAppBar, which reads
        // title only once.
        setTitleRes(string.authority_management);
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch initViews runs twice, once inside onCreate and once here; clearing items
        // keeps the result the same.
        initViews();
    }

    @Override
    public void initViews() {
        items.clear();
        loadPermissions();
        ItemAdapter.Builder builder = new ItemAdapter.Builder();
        builder.withItems(items);
        builder.withLayoutId(layout.item_image_text);
        builder.withItemBinder(PermissionItemBinder.instance);
        // A fresh adapter and layout manager are attached on each call, replacing the previous
        // ones.
        ItemAdapter<PermissionModel> build = builder.build();
        ((RecyclerView) findCachedView(id.recyclerView)).setLayoutManager(new LinearLayoutManager(this) {{
            setOrientation(RecyclerView.VERTICAL);
        }});
        ((RecyclerView) findCachedView(id.recyclerView)).setAdapter(build);
    }

    @Override
    public void bindListeners() {
        findCachedView(id.skipPermission).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return layout.activity_permission;
    }

    @Override
    public View findCachedView(int viewId){
        View view = this.viewCache3.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                this.viewCache3.put(viewId, view);
            }
        }
        return view;
    }
}
