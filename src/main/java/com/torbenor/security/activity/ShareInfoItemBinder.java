/*
 * Fills one shared-information row from a ShareInfoModel. Name and company are shown as given,
 * four descriptive fields appear in one of two languages, and the website and link become tappable
 * anchors. ShareInformationActivity passes INSTANCE to its ItemAdapter, which calls invoke for
 * each row, and invoke delegates to bindView.
 */
package com.torbenor.security.activity;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.model.ShareInfoModel;

import res.R;

public final class ShareInfoItemBinder extends Lambda<Unit> implements Function2<View, ShareInfoModel, Unit> {
    public static final ShareInfoItemBinder INSTANCE = new ShareInfoItemBinder();

    public ShareInfoItemBinder() {
        super(2);
    }

    public void bindView(View itemView, ShareInfoModel itemDate) {
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(itemDate, "itemDate");
        ((TextView) itemView.findViewById(R.id.name)).setText(itemDate.getName());
        ((TextView) itemView.findViewById(R.id.shareInfoCompanyText)).setText(itemDate.getCompany());
        // Language type 2 selects the plain fields; every other value falls back to the EN
        // variants.
        if (AppConfig.instance.getLanguageType() == 2) {
            ((TextView) itemView.findViewById(R.id.shareInfosText)).setText(itemDate.getInfo());
            ((TextView) itemView.findViewById(R.id.shareInfoPurposeText)).setText(itemDate.getPurpose());
            ((TextView) itemView.findViewById(R.id.shareInfoPlaceText)).setText(itemDate.getPlace());
            ((TextView) itemView.findViewById(R.id.shareInfoMannerText)).setText(itemDate.getManner());
        } else {
            ((TextView) itemView.findViewById(R.id.shareInfosText)).setText(itemDate.getInfoEN());
            ((TextView) itemView.findViewById(R.id.shareInfoPurposeText)).setText(itemDate.getPurposeEN());
            ((TextView) itemView.findViewById(R.id.shareInfoPlaceText)).setText(itemDate.getPlaceEN());
            ((TextView) itemView.findViewById(R.id.shareInfoMannerText)).setText(itemDate.getMannerEN());
        }
        ((TextView) itemView.findViewById(R.id.shareInfoWebsiteText)).setText(Html.fromHtml("<a href=\"" + itemDate.getWebsite() + "\">" + itemDate.getWebsite() + "</a>"));
        ((TextView) itemView.findViewById(R.id.shareInfoWebsiteText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) itemView.findViewById(R.id.shareInfoLinkText)).setText(Html.fromHtml("<a href=\"" + itemDate.getLink() + "\">" + itemDate.getLink() + "</a>"));
        ((TextView) itemView.findViewById(R.id.shareInfoLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Unit invoke(View itemView, ShareInfoModel itemDate) {
        bindView(itemView, itemDate);
        return Unit.INSTANCE;
    }
}
