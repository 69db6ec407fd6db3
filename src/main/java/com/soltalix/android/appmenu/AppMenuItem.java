/*
 * Immutable menu entry holding a title resource id and an icon resource id, where 0 marks none.
 */
package com.soltalix.android.appmenu;

public class AppMenuItem
{
    private final int m_titleId;
    private final int m_iconId;

    public AppMenuItem(int titleId, int iconId)
    {
        m_titleId = titleId;
        m_iconId = iconId;
    }

    public int getTitleId()
    {
        return m_titleId;
    }
    public int getIconId()
    {
        return m_iconId;
    }
}
