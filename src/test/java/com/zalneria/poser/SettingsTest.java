/*
 * Tests the settings screen. It holds the no-sleep, Wi-Fi-only and rate-us debug preferences, with
 * no-sleep off and Wi-Fi-only on at first. Toggling a checkbox shows up straight away in the
 * application's getters, so the application reads these preferences each time instead of keeping a
 * copy.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	@SuppressWarnings("deprecation")
	public void theSettingsShowTheirValuesAndAChangeReachesTheApplication()
	{
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference noSleep = (CheckBoxPreference) settings.findPreference(PoserApplication.PREF_NO_SLEEP);
		CheckBoxPreference wifiOnly = (CheckBoxPreference) settings.findPreference(PoserApplication.PREF_WIFI_ONLY);
		assertNotNull(settings.findPreference(PoserApplication.PREF_DEBUG_RATE_US));
		assertFalse(noSleep.isChecked());
		// Wi-Fi-only starts checked, so updates wait for Wi-Fi unless the user turns it off.
		assertTrue(wifiOnly.isChecked());

		PoserApplication application = Content.application();
		noSleep.setChecked(true);
		wifiOnly.setChecked(false);
		// Both changes are seen through the application without recreating it.
		assertTrue(application.isSleepDisabled());
		assertFalse(application.isWifiOnly());
	}
}
