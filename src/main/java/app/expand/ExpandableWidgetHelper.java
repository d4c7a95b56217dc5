package app.expand;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewParent;

/**
 * Holds the expanded flag and the component hint for one widget, and writes them to or reads them
 * from a Bundle.
 */
public final class ExpandableWidgetHelper {

    public final View widget;
    public boolean expanded = false;
    public int expandedComponentIdHint = 0;

    /**
     * The Expandable must also be a View; otherwise this cast throws ClassCastException.
     */
    public ExpandableWidgetHelper(Expandable expandable) {
        this.widget = (View) expandable;
    }

    /**
     * Lets a parent CoordinatorLayout know that this widget has changed.
     */
    public final void notifyParentLayout() {
        // Only a direct CoordinatorLayout parent is told. A detached widget has a null parent and
        // fails the instanceof check, as do other layouts, so the call then does nothing.
        ViewParent parent = this.widget.getParent();
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            coordinatorLayout.dispatchDependentViewsChanged(this.widget);
        }
    }

    /**
     * Returns the hint of the expandable component which is used for persistence of expanded state
     * to specify the unique resource ID of the expandable component. The hint is meant to be
     * persisted as equal to the unique resource ID value to allow for expanding multiple expandable
     * components in the expandable widget.
     * 0 means 'unspecified'.
     */
    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    /**
     * Returns whether the widget is expanded or not.
     */
    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * When the view is recreated from a saved state, you should call this method to update the
     * expanded state. Defaults to false.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        // These key strings must match the ones written in onSaveInstanceState. Missing keys fall
        // back to collapsed and hint 0. The bundle itself must not be null.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        // Only an expanded restore notifies the parent; a collapsed restore sends no notification.
        if (this.expanded) {
            notifyParentLayout();
        }
    }

    /**
     * Returns the saved state of this widget.
     *
     * @see View#onSaveInstanceState()
     */
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // onRestoreInstanceState reads these keys back, so rename them in both places together.
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    /**
     * Set the unique resource ID of the expandable component which is used for persistence of
     * expanded state.
     */
    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }
}
