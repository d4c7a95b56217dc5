package app.model;

import app.collections.Utils;

// ===========================================================================
/**
 *  注销账户数据模型
 */
// ===========================================================================

public final class LogoffAccountModel {

    /** 图片 ID */
    public int imageId;
    public String title;
    public String desc;

    /**
     * Rejects null title or desc at construction; imageId takes any int, including 0 or
     * negative. The fields are public, so later code must keep both strings non-null or hashCode
     * throws.
     */
    public LogoffAccountModel(int imageId, String title, String desc) {
        Utils.requireNonNull(title, "title");
        Utils.requireNonNull(desc, "desc");
        this.imageId = imageId;
        this.title = title;
        this.desc = desc;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getImageId() {
        return this.imageId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The class is final, so this instanceof check matches only this exact class and keeps
        // equals symmetric.
        if (!(other instanceof LogoffAccountModel)) return false;
        LogoffAccountModel o = (LogoffAccountModel)other;
        return  this.imageId == o.imageId &&
                Utils.equal(this.title, o.title) &&
                Utils.equal(this.desc, o.desc);
    }

    @Override
    public int hashCode() {
        int result = this.imageId;
        // Example: imageId 2, title "a" (hash 97), desc "b" (hash 98) gives 31*2+97 = 159, then
        // 31*159+98 = 5027. Int overflow on large values wraps silently.
        result = 31 * result + this.title.hashCode();
        return 31 * result + this.desc.hashCode();
    }

    @Override
    public String toString() {
        return "LogoffAccountModel(" +
            "imageId=" + this.imageId +
            ", title=" + this.title +
            ", desc=" + this.desc +
        ")";
    }
}
