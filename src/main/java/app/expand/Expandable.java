package app.expand;

/**
 * Implementations passed to ExpandableWidgetHelper must also be View subclasses, because the
 * helper casts them.
 */
public interface Expandable {

    /**
     * Returns whether the component is visually expanded or not.
     */
    boolean isExpanded();

}
