/*
 * Holds a list of menu items, taken as given or built from a varargs array; Arrays.asList wraps
 * that array in a fixed-size list backed by it, so that list's size cannot change.
 */
package com.soltalix.android.appfeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Menu
{
    private final List<MenuItem> menuItems;

    public Menu(List<MenuItem> menuItems)
    {
        this.menuItems = menuItems;
    }

    public Menu(MenuItem... items)
    {
        this.menuItems = Arrays.asList(items);
    }

    public static class MenuBuilder
    {
        private List<MenuItem> items = new ArrayList<>();

        public MenuBuilder addFeatureItem(AppFeature appFeature)
        {
            return this;
        }

        public MenuBuilder addSeparatorItem()
        {
            return this;
        }
    }
}
