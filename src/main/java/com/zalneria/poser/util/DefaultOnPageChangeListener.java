/*
 * Empty bodies for all three page-change callbacks, so a subclass overrides only the ones it
 * needs, such as page selection.
 */
package com.zalneria.poser.util;

import android.support.v4.view.ViewPager;

public abstract class DefaultOnPageChangeListener implements ViewPager.OnPageChangeListener
{
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
