/*
 * Menu entry that carries its own child items, built by chained addMenuItem calls that each return
 * the group. Overloads create plain items, with icon id 0 when none is given.
 */
package com.soltalix.android.appmenu;

import java.util.ArrayList;
import java.util.List;

public class AppMenuGroup extends AppMenuItem
{
    private List<AppMenuItem> m_menuItems = new ArrayList<AppMenuItem>();

    public AppMenuGroup(int titleId, int iconId)
    {
        super(titleId, iconId);
    }

    public AppMenuGroup(int titleId)
    {
        this(titleId, 0);
    }

    public AppMenuGroup addMenuItem(AppMenuItem menuItem)
    {
        m_menuItems.add(menuItem);
        return this;
    }

    public AppMenuGroup addMenuItem(int titleId, int iconId)
    {
        return addMenuItem(new AppMenuItem(titleId, iconId));
    }

    public AppMenuGroup addMenuItem(int titleId)
    {
        return addMenuItem(titleId, 0);
    }

    public List<AppMenuItem> getMenuItems()
    {
        // Returns the live list, not a copy.
        return m_menuItems;
    }
}
