/*
 * Shows the preference screen inflated from R.xml.preferences, whose values the framework stores
 * in the default shared preferences.
 */
package nl.teltario.infodemo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Scan on/off and interval, and the hosts of the software versions list and the notification
 * server.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
