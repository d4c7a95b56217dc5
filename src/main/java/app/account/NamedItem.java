/*
 * Holds one display name for a list row, read through getName.
 */
package app.account;

public class NamedItem {
    public String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
