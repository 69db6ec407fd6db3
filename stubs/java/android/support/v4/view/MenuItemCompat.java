package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the MenuItemCompat of support-v4 releases after r7 (r7 lacks getActionView), which
 * no registry serves: the platform menu item answers.
 */
public class MenuItemCompat
{
	public static View getActionView(MenuItem item)
	{
		return item.getActionView();
	}
}
