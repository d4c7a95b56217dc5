package app.account;

/**
 * A row of MyActionFragment: an icon, a title and an arrow, or a spacer between groups of rows.
 */
public class ActionItem {
    public String title;
    public int iconId;
    public int arrowId;
    public boolean spacer;

    public ActionItem(String title, int iconId, int arrowId) {
        this.title = title;
        this.iconId = iconId;
        this.arrowId = arrowId;
        this.spacer = false;
    }

    public static ActionItem createSpacer() {
        ActionItem item = new ActionItem("", 0, 0);
        item.spacer = true;
        return item;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public int getArrowId() {
        return arrowId;
    }

    public boolean isSpacer() {
        return spacer;
    }
}
