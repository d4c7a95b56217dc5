package app.account;

import android.content.res.Resources;

/**
 * A row of ItemListFragment: a title, a value shown as its description and an icon (0 for none).
 * Group rows show only the title.
 */
public class SettingItem {
    public String title;
    public String description;
    public int iconRes;
    public boolean group;

    public SettingItem(String title, String description, int iconRes, Resources resources) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.group = false;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isGroup() {
        return group;
    }
}
