/*
 * Stateless row binder handed to ItemAdapter as a two-argument function: invoke receives a row
 * view and its SecurityItem, and writes the item's title into the row's name TextView.
 */
package com.torbenor.security.activity;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.model.SecurityItem;

import res.R;

public final class SecurityItemBinder extends Lambda<Unit> implements Function2<View, SecurityItem, Unit> {
    /**
     * One shared instance is enough because the binder keeps no state.
     */
    public static final SecurityItemBinder INSTANCE = new SecurityItemBinder();

    public SecurityItemBinder() {
        // Arity 2 matches the View and SecurityItem parameters of invoke.
        super(2);
    }

    public void bindView(View itemView, SecurityItem itemDate) {
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(itemDate, "itemDate");
        ((TextView) itemView.findViewById(R.id.name)).setText(itemDate.getTitle());
    }

    @Override
    public Unit invoke(View itemView, SecurityItem itemDate) {
        bindView(itemView, itemDate);
        return Unit.INSTANCE;
    }
}
