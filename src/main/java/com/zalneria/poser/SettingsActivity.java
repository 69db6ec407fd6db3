package com.zalneria.poser;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen over the settings that PoserApplication reads.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity; the annotation silences only
	 * that warning in this method.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}
}
