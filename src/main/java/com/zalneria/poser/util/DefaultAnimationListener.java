/*
 * Empty bodies for all three animation callbacks, so a subclass overrides only the events it
 * reacts to.
 */
package com.zalneria.poser.util;

import android.view.animation.Animation;

public abstract class DefaultAnimationListener implements Animation.AnimationListener
{
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
