package android.support.v4.view;

import android.view.Gravity;

/**
 * Stand-in for the GravityCompat of support-v4 releases after r7, which no registry serves.
 */
public class GravityCompat
{
	public static final int START = Gravity.START;
}
