package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
	@Test
	public void startShowsAStatus()
	{
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
		assertFalse(((TextView) activity.findViewById(R.id.message_text)).getText().toString().isEmpty());
	}
}
