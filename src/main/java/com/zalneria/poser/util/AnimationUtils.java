/*
 * Fades views in and out with alpha animations of a given length, and wraps the platform animation
 * loader.
 */
package com.zalneria.poser.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils
{
	private static final String TAG = AnimationUtils.class.getName();

	public static void fadeIn(View view, int millis)
	{
		if (view != null) {
			Log.d(TAG, "Fading in view...");

			fade(view, millis, 0f, 1f);

			// The view is made visible after the animation is set, so it fades up from alpha 0;
			// fadeOut never changes visibility, so a faded-out view stays VISIBLE at alpha 0.
			if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void fadeOut(View view, int millis)
	{
		if (view != null) {
			Log.d(TAG, "Fading out view...");

			fade(view, millis, 1f, 0f);
		}
	}

	public static void fade(View view, int millis, float start, float end)
	{
		AlphaAnimation animation = new AlphaAnimation(start, end);

		// These fill flags hold the start alpha until the animation runs and the end alpha after
		// it ends, instead of snapping back to the view's own alpha.
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setDuration(millis);

		view.startAnimation(animation);
	}

	public static void swapViews(View showThis, View hideThis, int millis)
	{
		if (showThis != null) fadeIn(showThis, millis);
		if (hideThis != null) fadeOut(hideThis, millis);
	}

	public static Animation loadAnimation(Context context, int animation) {
		return android.view.animation.AnimationUtils.loadAnimation(context, animation);
	}
}
