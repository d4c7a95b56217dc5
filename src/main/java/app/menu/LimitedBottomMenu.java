/*
 * A menu builder that refuses a sixth item and every submenu request, and marks each added
 * MenuItemImpl as exclusively checkable so that checking one item unchecks the others.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;

public final class LimitedBottomMenu extends MenuBuilder
{
    public LimitedBottomMenu(final Context ctx)
    {
        super(ctx);
    }

    // caps the menu at five items
    @Override
    public MenuItem addInternal(int groupId, int itemId, int order, CharSequence title)
    {
        // The size check runs before anything is added. With five items already present, size()+1
        // is 6, which exceeds 5, so the call throws and the menu is unchanged. At four items the
        // fifth is allowed.
        if (this.size() + 1 > 5)
            throw new IllegalArgumentException(("Maximum number of items supported by BottomNavigationView is "
                + 5
                + ". Limit can be checked with BottomNavigationView#getMaxItemCount()")
            );
        else
        {
            MenuItem _item;

            // Change notifications are held while the item is added and flagged, then resumed, so
            // listeners hear about the new item only after its exclusive-checkable flag is set.
            this.stopDispatchingItemsChanged();
            _item = super.addInternal(groupId, itemId, order, title);

            // Only MenuItemImpl items get setExclusiveCheckable. Items of any other type are returned
            // unchanged.
            if (_item instanceof MenuItemImpl)
                ((MenuItemImpl)_item).setExclusiveCheckable(true);

            this.startDispatchingItemsChanged();

            return (_item);
        }
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
    {
        // Throws on every call, whatever arguments are passed.
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
