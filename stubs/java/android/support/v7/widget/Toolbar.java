package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the appcompat-v7 Toolbar, which no registry serves: the platform Toolbar.
 */
public class Toolbar extends android.widget.Toolbar
{
	public Toolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
