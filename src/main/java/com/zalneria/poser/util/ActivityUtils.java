package com.zalneria.poser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityUtils
{
	/**
	 * Opens the store page of the given package.
	 */
	public static void openMarket(Activity activity, String packageName)
	{
		// The market scheme is handled by a store app; if none is installed, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Starts the activity with the new screen sliding in.
	 */
	public static void slideActivityIn(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
		// Must come right after startActivity, because it applies to the transition just started.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
