package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: it collects a hit's
 * fields for the EasyTracker stand-in to log.
 */
public class MapBuilder
{
	private final Map<String, String> map = new LinkedHashMap<String, String>();

	private MapBuilder set(String key, Object value)
	{
		if (value != null)
			map.put(key, value.toString());
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value)
	{
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
	}

	public static MapBuilder createAppView()
	{
		return new MapBuilder().set("&t", "appview");
	}

	public Map<String, String> build()
	{
		return new LinkedHashMap<String, String>(map);
	}
}
