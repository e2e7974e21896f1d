/*
 * Shows the preference screen from R.xml.settings; PreferenceActivity saves its edits to the
 * default shared preferences, which Main reads again on resume.
 */
package nz.co.dalvivan.mytvstation;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Edits the preferences that ApplicationSettings loads.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
