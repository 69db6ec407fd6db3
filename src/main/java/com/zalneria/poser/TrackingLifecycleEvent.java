/*
 * Activity start and end points given to analytics tracking hooks.
 */
package com.zalneria.poser;

public enum TrackingLifecycleEvent {
	OnActivityStart,
	OnActivityEnd
}
