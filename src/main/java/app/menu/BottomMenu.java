/*
 * A menu builder whose addSubMenu creates the item through addInternal, wraps it in a
 * SubMenuBuilder bound to this menu and that item, attaches the sub-menu to the item, and returns
 * it for the caller to fill.
 */
package app.menu;

import android.content.Context;
import android.view.SubMenu;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class BottomMenu extends MenuBuilder
{
    public BottomMenu(final Context ctx)
    {
        super(ctx);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
    {
        MenuItemImpl _item;
        SubMenuBuilder _menu;

        _item = (MenuItemImpl)this.addInternal(groupId, itemId, order, title);
        _menu = new SubMenuBuilder(this.getContext(), this, _item);
        _item.setSubMenu(_menu);

        return (_menu);
    }
}
