/*
 * Menu entry with no title or icon, drawn as a separator row.
 */
package com.soltalix.android.appmenu;

public class AppMenuSeparator extends AppMenuItem
{
    public AppMenuSeparator()
    {
        super(0, 0);
    }
}
