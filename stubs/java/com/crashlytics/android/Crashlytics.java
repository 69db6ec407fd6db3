package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, which no registry serves: it logs the exceptions it is given and
 * reports nothing.
 */
public class Crashlytics
{
	public static void logException(Throwable throwable)
	{
		Log.w("Crashlytics", "logException", throwable);
	}
}
