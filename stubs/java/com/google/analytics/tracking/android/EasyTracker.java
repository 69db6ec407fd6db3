package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: it logs what it is
 * given under the tag "EasyTracker" and sends nothing.
 */
public class EasyTracker
{
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity)
	{
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity)
	{
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	public void set(String key, String value)
	{
		Log.i(TAG, "set " + key + "=" + value);
	}

	public void send(Map<String, String> hit)
	{
		Log.i(TAG, "send " + hit);
	}
}
