package app.account;

/**
 * A row of PaidTypeFragment: a payment channel's title, description and icon.
 */
public class ItemData {
    public String title;
    public String description;
    public int iconRes;

    public ItemData(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
