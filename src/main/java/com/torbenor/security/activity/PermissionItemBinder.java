/*
 * Binds a PermissionModel's icon resource, name and description into the matching views of an
 * item_image_text row; the shared instance is the binder PermissionActivity passes to the adapter
 * builder.
 */
package com.torbenor.security.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.PermissionModel;

import res.R.id;

public final class PermissionItemBinder extends Lambda<Unit> implements Function2<View, PermissionModel, Unit> {
    public static final PermissionItemBinder instance = new PermissionItemBinder();

    public PermissionItemBinder() {
        super(2);
    }

    @Override
    public Unit invoke(View object, PermissionModel object2) {
        bindItem(object, object2);
        return Unit.INSTANCE;
    }

    /**
     * Unlike LogOffItemBinder it never changes visibility, so each row uses the layout's own
     * settings for name_icon_text and item_view.
     */
    public final void bindItem(View itemView, PermissionModel itemDate) {
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(itemDate, "itemDate");
        ((ImageView) itemView.findViewById(id.name_icon)).setImageResource(itemDate.getImageId());
        ((TextView) itemView.findViewById(id.item_name)).setText(itemDate.getName());
        ((TextView) itemView.findViewById(id.item_desc)).setText(itemDate.getDesc());
    }
}
