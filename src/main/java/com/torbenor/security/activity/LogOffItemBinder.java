/*
 * Binds one LogoffAccountModel to an item_image_text row for the adapter, choosing between a tip
 * layout that keeps only a larger description and a numbered layout that shows the number, title
 * and description.
 */
package com.torbenor.security.activity;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.LogoffAccountModel;

import res.R.id;

public final class LogOffItemBinder extends Lambda<Unit> implements Function2<View, LogoffAccountModel, Unit> {
    /**
     * Stateless shared instance handed to the adapter builder in LogOffActivity.
     */
    public static final LogOffItemBinder instance = new LogOffItemBinder();

    public LogOffItemBinder() {
        super(2);
    }

    @Override
    public Unit invoke(View object, LogoffAccountModel object2) {
        bindItem(object, object2);
        return Unit.INSTANCE;
    }

    /**
     * imageId doubles as the row number shown in name_icon_text.
     */
    public final void bindItem(View itemView, LogoffAccountModel itemDate) {
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(itemDate, "itemDate");
        // -1 marks the tip row, which shows only its description
        if (itemDate.getImageId() == -1)
        {
            // Hiding the icon, number, title and extra view leaves only item_desc visible.
            itemView.findViewById(id.name_icon).setVisibility(View.GONE);
            itemView.findViewById(id.name_icon_text).setVisibility(View.GONE);
            itemView.findViewById(id.item_name).setVisibility(View.GONE);
            itemView.findViewById(id.item_view).setVisibility(View.GONE);
            ((TextView) itemView.findViewById(id.item_desc)).setText(itemDate.getDesc());
            ((TextView) itemView.findViewById(id.item_desc)).setTextSize(17f);
        }
        else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE, while name_icon_text
            // shows the number.
            itemView.findViewById(id.name_icon).setVisibility(View.INVISIBLE);
            itemView.findViewById(id.name_icon_text).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(id.name_icon_text)).setText(String.valueOf(itemDate.getImageId()));
            itemView.findViewById(id.item_name).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(id.item_name)).setText(itemDate.getTitle());
            ((TextView) itemView.findViewById(id.item_desc)).setText(itemDate.getDesc());
            ((TextView) itemView.findViewById(id.item_desc)).setTextSize(14f);
            // Both branches set each view's visibility and the text size, so a row view reused for
            // the other kind of item does not keep the earlier item's state.
            itemView.findViewById(id.item_view).setVisibility(View.GONE);
        }
    }
}
