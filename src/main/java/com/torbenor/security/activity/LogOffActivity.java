/*
 * Runs the account deletion screen: it lists a local tip followed by notes fetched from the
 * server, requires the agreement checkbox before a confirmation dialog appears, and on
 * confirmation sends an unregister request with the stored token. Network replies arrive through
 * Kotlin function objects passed to HttpFetcher and are moved onto the UI thread before they touch
 * views. The items list is shared between the adapter setup and the fetch handler, which appends
 * to it and pushes it back into the adapter. A reply of "0" to unregister broadcasts a
 * deleteAccount message to the app's SecurityReceiver and finishes every tracked activity.
 */
package com.torbenor.security.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.adapter.ItemAdapter;
import app.config.AppConfig;
import app.config.HttpFetcher;
import app.model.LogoffAccountModel;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import res.R.color;
import res.R.drawable;
import res.R.id;
import res.R.layout;
import res.R.string;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LogOffActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Element 0 is the tip added in initViews; server notes are appended after it and numbered
     * from 1.
     */
    public ArrayList<LogoffAccountModel> items = new ArrayList<>();
    /**
     * Assigned in initViews before the fetch starts; the note handler reads it to refresh the
     * list.
     */
    public ItemAdapter<LogoffAccountModel> adapter;
    /**
     * Assigned by showLogOffDialog; the unregister response handler dismisses it and expects it to
     * be set.
     */
    public AlertDialog logoffDialog;

    /**
     * Cache used by this class's findCachedView override in place of the base class map.
     */
    public Map<Integer, View> viewCache2 = new LinkedHashMap<>();


    public final void showLogOffDialog() {
        // Only the confirm button gets a listener; cancel passes null, so clicking it just closes
        // the dialog.
        logoffDialog = new AlertDialog.Builder(this).setTitle(getString(string.warning)).setMessage(getString(string.alert_reading)).setIcon(drawable.warning).setNegativeButton(getString(string.confirm_log_off),
                (dialog, which) -> onConfirmLogOffClicked(LogOffActivity.this, dialog, which)).setPositiveButton(getString(string.cancel), null).create();

        Intrinsics.checkNotNullExpressionValue(logoffDialog, "Builder(this).setTitle(g…g.cancel), null).create()");
        logoffDialog.show();
        // Buttons exist only once the dialog is shown, so colouring must come after show(). The
        // positive button cancels and the negative one confirms the log off.
        logoffDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, color.blue));
        logoffDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, color.grey_font));
    }

    /**
     * The dialog and button index are received only to match the click listener signature and are
     * ignored.
     */
    public static final void onConfirmLogOffClicked(LogOffActivity logOffActivity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(logOffActivity, "this$0");
        logOffActivity.unregisterAccount();
    }

    public final void fetchAccountNoteInfo() {
        // The instrument type goes both to HttpFetcher directly and into the product request
        // parameter.
        int instrumentType = AppConfig.instance.getInstrumentType();

        // Adapts the response handling to Kotlin's Function1 so HttpFetcher can call it with the
        // body string; invoke returns Unit as that interface requires.
        class AccountNoteCallback extends Lambda<Unit> implements Function1<String, Unit> {
            AccountNoteCallback() {
                super(1);
            }

            @Override
            public Unit invoke(String object) {
                onResponse(object);
                return Unit.INSTANCE;
            }

            public final void onResponse(String response) {
                Intrinsics.checkNotNullParameter(response, "it");
                // runOnUiThread moves the handling to the main thread, which is needed because it
                // updates the adapter and may finish the activity.
                LogOffActivity.this.runOnUiThread(() -> handleNoteResponse(response, LogOffActivity.this));
            }

            public static final void handleNoteResponse(String response, LogOffActivity logOffActivity) {
                Intrinsics.checkNotNullParameter(response, "$it");
                Intrinsics.checkNotNullParameter(logOffActivity, "this$0");
                try {
                    // the server sends the content array escaped inside a string
                    response = response.replace("\\", "");
                    // Once backslashes are gone, an array value still has quotes around its
                    // brackets, as in "[{...}]"; these two replacements strip them so content
                    // parses as a JSONArray rather than a string.
                    response = response.replace("\"[", "[");
                    response = response.replace("]\"", "]");
                    JSONObject jSONObject = new JSONObject(response);
                    // A status other than success, a malformed body or a missing field all end in
                    // the catch block, which shows the network error toast and closes the screen.
                    if (!Intrinsics.areEqual(jSONObject.getString("status"), "success")) throw new Exception();
                    JSONArray jSONArray = jSONObject.getJSONArray("content");
                    int length = jSONArray.length() - 0;
                    int i = 0;
                    while (i < length) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        // i is incremented inside the constructor call, so the first note gets
                        // number 1, the second 2, and so on; LogOffItemBinder shows this number as
                        // the row label.
                        logOffActivity.items.add(new LogoffAccountModel(++i,jSONObject2.getString("title"),jSONObject2.getString("content")));
                    }
                    ItemAdapter<LogoffAccountModel> itemAdapter = logOffActivity.adapter;
                    if (itemAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    // Passes the same items list handed to the builder in initViews, now holding
                    // the tip plus the new notes.
                    itemAdapter.updateItems(logOffActivity.items);

                } catch (Exception exception) {
                    logOffActivity.showToast(logOffActivity.getResources().getString(string.network_error));
                    logOffActivity.finish();
                }
            }
        }

        new HttpFetcher().request("v1/vs/getRemoveAccountNoteInfo", instrumentType, MapsKt.mapOf(TuplesKt.to("platform", "Android"), TuplesKt.to("product", instrumentType)), new AccountNoteCallback());
    }

    public final void unregisterAccount() {
        // The unregister request carries only the stored token.
        Map mapParameters = MapsKt.mapOf(TuplesKt.to("token", AppConfig.instance.getToken()));

        class UnregisterCallback extends Lambda<Unit> implements Function1<String, Unit> {
            UnregisterCallback() {
                super(1);
            }

            @Override
            public Unit invoke(String object) {
                onResponse(object);
                return Unit.INSTANCE;
            }

            public final void onResponse(String response) {
                Intrinsics.checkNotNullParameter(response, "it");
                LogOffActivity.this.runOnUiThread(() -> handleUnregisterResponse(LogOffActivity.this, response));
            }

            public static final void handleUnregisterResponse(LogOffActivity logOffActivity, String response) {
                Intrinsics.checkNotNullParameter(logOffActivity, "this$0");
                Intrinsics.checkNotNullParameter(response, "$it");
                // The field is set here because this path starts only from the confirm button of
                // that dialog.
                AlertDialog alertDialog = logOffActivity.logoffDialog;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    // Three outcomes: "0" deletes the account, "-5629" shows a dialog with the
                    // alert_logoff_disable text, and any other reply shows the network error toast
                    // and logs the raw response.
                    if (Intrinsics.areEqual(response, "0")) {
                        logOffActivity.showToast(logOffActivity.getString(string.log_off_success));
                        Intent intent = new Intent();
                        // Same action and target receiver as sendLogOffBroadcast in BaseActivity,
                        // but with the message deleteAccount.
                        intent.setAction("com.torbenor.security.logoff");
                        intent.putExtra("status", "success");
                        intent.putExtra("message", "deleteAccount");
                        intent.setComponent(new ComponentName(logOffActivity.getPackageName(), logOffActivity.getPackageName() + ".SecurityReceiver"));
                        logOffActivity.sendBroadcast(intent);

                        // Closes every activity registered in ActivityStack, this one included.
                        ActivityStack.instance.finishAll();
                    } else if (Intrinsics.areEqual(response, "-5629")) {
                        // the account may not be deleted
                        AlertDialog alert = new AlertDialog.Builder(logOffActivity).setMessage(logOffActivity.getString(string.alert_logoff_disable)).setPositiveButton(logOffActivity.getString(string.confirm), null).create();
                        alert.show();
                        // The button is coloured after show() for the same reason as in
                        // showLogOffDialog.
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(logOffActivity, color.blue));
                    } else {
                        logOffActivity.showToast(logOffActivity.getString(string.network_error));
                        Log.d("错误原因：", response);
                    }
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("logoffDialog");
                    throw null;
                }
            }
        }

        new HttpFetcher().request("unRegister", AppConfig.instance.getInstrumentType(), mapParameters, new UnregisterCallback());
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        Intrinsics.checkNotNullParameter(view, "view");
        // This only recolours the confirm button; the real check is in onClick, which reads the
        // checkbox state at click time.
        if (view.getId() == id.checkboxAgreen) {
            findCachedView(id.confirmLogOff).setBackground(ContextCompat.getDrawable(this, isChecked ? drawable.button_blue : drawable.button_grey));
        }
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        int viewId = view.getId();
        // Opens the agreement text in WebviewActivity, passing the title and the configured
        // cancellation URL as extras.
        if (viewId == id.logoffAgreen) {
            Bundle bundle = new Bundle();
            Resources resources = getResources();
            bundle.putString("title", resources.getString(string.log_off_agree_));
            bundle.putString("url", AppConfig.instance.getCancellationUrl());
            startActivityWithBundle(bundle, WebviewActivity.class);
        } else if (viewId == id.confirmLogOff) {
            if (((CheckBox) findCachedView(id.checkboxAgreen)).isChecked()) {
                showLogOffDialog();
            } else {
                showToast(getString(string.logoff_reading));
            }
        }
    }

    @Override
    public void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) findCachedView(id.logoffRecyclerView)).setLayoutManager(linearLayoutManager);
        // imageId -1 marks the tip row for LogOffItemBinder; it stays first because the fetch only
        // appends.
        items.add(new LogoffAccountModel(-1,"","" + getString(string.logoff_tip)));
        ItemAdapter.Builder builder = new ItemAdapter.Builder();
        builder.withItems(items);

        builder.withLayoutId(layout.item_image_text);
        builder.withItemBinder(LogOffItemBinder.instance);

        adapter = builder.build();
        ((RecyclerView) findCachedView(id.logoffRecyclerView)).setAdapter(adapter);
        // Started only after adapter is assigned, because the response handler dereferences it.
        fetchAccountNoteInfo();
    }

    @Override
    public void bindListeners() {
        // Set here so that setupAppBar, which BaseActivity.onCreate runs right after
        // bindListeners, shows it.
        setTitleRes(string.apply_logoff_account);
        findCachedView(id.confirmLogOff).setOnClickListener(this);
        findCachedView(id.logoffAgreen).setOnClickListener(this);
        ((CheckBox) findCachedView(id.checkboxAgreen)).setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return layout.activity_log_off;
    }

    @Override
    public View findCachedView(int viewId) {
        View view = this.viewCache2.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                this.viewCache2.put(viewId, view);
            }
        }
        return view;
    }


}
