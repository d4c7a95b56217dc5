/*
 * Holds one permission entry as an image id, a name and a description, with value equality over
 * all three fields. The constructor rejects null strings through Utils.requireNonNull, and equals
 * and hashCode use the same three fields, so equal models hash alike.
 */
package app.model;

import app.collections.Utils;

// ===========================================================================
/**
 *  权限数据模型
 */
// ===========================================================================

public final class PermissionModel {

    /** 图片 ID */
    public int imageId;
    /** 权限名称 */
    public String name;
    /** 描述 */
    public String desc;

    public PermissionModel(int imageId, String name, String desc) {
        Utils.requireNonNull(name, "name");
        Utils.requireNonNull(desc, "desc");
        this.imageId = imageId;
        this.name = name;
        this.desc = desc;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PermissionModel)) return false;
        PermissionModel o = (PermissionModel)other;
        return  this.imageId == o.imageId &&
                Utils.equal(this.name, o.name) &&
                Utils.equal(this.desc, o.desc);
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31. For example, imageId 1, name "a" (hash 97) and desc
        // "b" (hash 98) give 31*1+97 = 128, then 31*128+98 = 4066. Because the fields are public,
        // a null name or desc assigned after construction makes this throw.
        int result = this.imageId;
        result = 31 * result + this.name.hashCode();
        return 31 * result + this.desc.hashCode();
    }

    @Override
    public String toString() {
        return "PermissionModel(" +
            "imageId=" + this.imageId +
            ", name=" + this.name +
            ", desc=" + this.desc +
        ")";
    }
}
