package app.model;

import app.collections.Utils;

/**
 * One row of the security centre list.
 */
public final class SecurityItem {

    public String title;

    public SecurityItem(String title) {
        Utils.requireNonNull(title, "title");
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }
}
