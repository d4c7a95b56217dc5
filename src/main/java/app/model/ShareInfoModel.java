/*
 * Holds one shared-information record: an image id plus twelve strings. Four of the strings pair a
 * base text with an EN variant (info, purpose, place, manner), and the rest are name, company,
 * website and link. Every string is checked non-null at construction. equals, hashCode and
 * toString each walk all thirteen fields in declared order, so two models are equal only when
 * every field matches.
 */
package app.model;

import app.collections.Utils;

// ===========================================================================
/**
 *  共享信息数据模型
 */
// ===========================================================================

public final class ShareInfoModel {

    /** 序号 */
    public int imageId;

    /** 名称 */
    public String name;

    /** 信息 */
    public String info;

    /** 信息EN */
    public String infoEN;

    /** 目的/用途 */
    public String purpose;

    /** 目的/用途EN */
    public String purposeEN;

    /**
     * 在地/國家
     */
    public String place;

    /** 在地/國家EN */
    public String placeEN;

    /** 公司 */
    public String company;

    /** 分享方式 */
    public String manner;

    /** 分享方式EN */
    public String mannerEN;

    /** 网址 */
    public String website;

    /** 链接 */
    public String link;

    public ShareInfoModel(
            int imageId,
            String name,
            String info,
            String infoEN,
            String purpose,
            String purposeEN,
            String place,
            String placeEN,
            String company,
            String manner,
            String mannerEN,
            String website,
            String link) {
        // Each of the twelve string arguments is checked before any field is assigned. imageId is
        // stored as given, including 0 or negative values.
        Utils.requireNonNull(name, "name");
        Utils.requireNonNull(info, "info");
        Utils.requireNonNull(infoEN, "infoEN");
        Utils.requireNonNull(purpose, "purpose");
        Utils.requireNonNull(purposeEN, "purposeEN");
        Utils.requireNonNull(place, "place");
        Utils.requireNonNull(placeEN, "placeEN");
        Utils.requireNonNull(company, "company");
        Utils.requireNonNull(manner, "manner");
        Utils.requireNonNull(mannerEN, "mannerEN");
        Utils.requireNonNull(website, "website");
        Utils.requireNonNull(link, "link");
        this.imageId = imageId;
        this.name = name;

        this.info = info;
        this.infoEN = infoEN;

        this.purpose = purpose;
        this.purposeEN = purposeEN;
        this.place = place;
        this.placeEN = placeEN;
        this.company = company;
        this.manner = manner;
        this.mannerEN = mannerEN;
        this.website = website;
        this.link = link;
    }

    /**
     * Getters return the stored references directly, and the public fields can also be read or
     * replaced without them.
     */
    public final String getCompany() {
        return this.company;
    }

    public final String getInfo() {
        return this.info;
    }

    public final String getInfoEN() {
        return this.infoEN;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getManner() {
        return this.manner;
    }

    public final String getMannerEN() {
        return this.mannerEN;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPlace() {
        return this.place;
    }

    public final String getPlaceEN() {
        return this.placeEN;
    }

    public final String getPurpose() {
        return this.purpose;
    }

    public final String getPurposeEN() {
        return this.purposeEN;
    }

    public final String getWebsite() {
        return this.website;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShareInfoModel)) {
            return false;
        }
        ShareInfoModel o = (ShareInfoModel) other;
        // Compares the int first, then each string pair through Utils.equal in declaration order,
        // stopping at the first mismatch. The EN variants, website and link all take part.
        return (this.imageId == o.imageId)
                && Utils.equal(this.name, o.name)
                && Utils.equal(this.info, o.info)
                && Utils.equal(this.infoEN, o.infoEN)
                && Utils.equal(this.purpose, o.purpose)
                && Utils.equal(this.purposeEN, o.purposeEN)
                && Utils.equal(this.place, o.place)
                && Utils.equal(this.placeEN, o.placeEN)
                && Utils.equal(this.company, o.company)
                && Utils.equal(this.manner, o.manner)
                && Utils.equal(this.mannerEN, o.mannerEN)
                && Utils.equal(this.website, o.website)
                && Utils.equal(this.link, o.link);
    }

    @Override
    public int hashCode() {
        // Starting from imageId, folds each field as result = 31 * result + field hash. For
        // example, imageId 1, name "a" (97) and info "b" (98) give 31+97 = 128, then 31*128+98 =
        // 4066. The ten remaining steps keep multiplying by 31, so results often overflow int and
        // wrap silently. Public fields set to null after construction make this throw.
        int result = this.imageId;
        result = (31 * result) + this.name.hashCode();
        result = (31 * result) + this.info.hashCode();
        result = (31 * result) + this.infoEN.hashCode();
        result = (31 * result) + this.purpose.hashCode();
        result = (31 * result) + this.purposeEN.hashCode();
        result = (31 * result) + this.place.hashCode();
        result = (31 * result) + this.placeEN.hashCode();
        result = (31 * result) + this.company.hashCode();
        result = (31 * result) + this.manner.hashCode();
        result = (31 * result) + this.mannerEN.hashCode();
        result = (31 * result) + this.website.hashCode();
        return (31 * result) + this.link.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field in declared order, with the imageId value printed under the label
        // "id". Strings are printed as they are, without quotes.
        return "ShareInfoModel(" + "id=" + this.imageId + ", name=" + this.name +
                ", info=" + this.info +
                ", infoEN=" + this.infoEN +
                ", purpose=" + this.purpose +
                ", purposeEN=" + this.purposeEN +
                ", place=" + this.place +
                ", placeEN=" + this.placeEN +
                ", company=" + this.company +
                ", manner=" + this.manner +
                ", mannerEN=" + this.mannerEN +
                ", website=" + this.website +
                ", link=" + this.link +
                ")";
    }
}
