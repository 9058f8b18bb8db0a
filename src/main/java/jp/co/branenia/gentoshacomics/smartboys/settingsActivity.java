/*
 * Preference screen built from the settings XML resource and locked to portrait; it uses the
 * deprecated PreferenceActivity API, so deprecation warnings are suppressed.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class settingsActivity extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		//縦画面のみ対応
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		addPreferencesFromResource(R.xml.settings);
	}
	
}
