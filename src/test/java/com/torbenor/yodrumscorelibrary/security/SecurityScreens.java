package com.torbenor.yodrumscorelibrary.security;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.torbenor.security.activity.SecurityActivity;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.account.ActionItem;

/** Steps the security tests share: the hub's way into the security centre, the next screen, list rows. */
final class SecurityScreens {
    private SecurityScreens() {
    }

    /** Opens the hub and clicks its change-password item, which hands AppConfig the token and opens the centre. */
    static ActivityController<SecurityActivity> openFromHub() {
        Activity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        ListView menu = hub.findViewById(R.id.center_my_actions);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (hub.getString(R.string.changePassword).equals(((ActionItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(SecurityActivity.class, TestSupport.next(hub, SecurityActivity.class)).setup();
    }

    /** Row {@code position} of the list, bound by the list's own adapter and binder. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
