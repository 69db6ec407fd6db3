package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which no registry serves: it logs the kits it is started with.
 */
public class Fabric
{
	/**
	 * Returns nothing, where the library's Fabric.with returns the Fabric instance.
	 */
	public static void with(Context context, Object... kits)
	{
		for (Object kit : kits)
			Log.i("Fabric", "with " + kit.getClass().getName());
	}
}
