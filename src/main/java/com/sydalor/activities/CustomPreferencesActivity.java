package com.sydalor.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.LinearLayout;

import com.sydalor.R;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.PreferenceUtil;

/**
 * Settings screen built from res/xml/preferences.xml. The values are read back by
 * GetPreferencesData and NotificationService.
 */
@SuppressWarnings("deprecation")
public class CustomPreferencesActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceActivity sets its own content view in super.onCreate, so the window feature
		// has to be requested before it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Holds the header, the ad and the ListView @android:id/list the preferences are shown in.
		setContentView(R.layout.ac_custom_preferences_activity);
		addPreferencesFromResource(R.xml.preferences);

		// GetPreferencesData reads the sign mode with getInt, so this ListPreference is not
		// persistent: its value is stored here as an int 0 SMS, 1 e-mail, 2 both, 3 none.
		final String signKey = getString(R.string.lvPreferencesActivity_signKey);
		ListPreference sign = (ListPreference) findPreference(signKey);
		sign.setValueIndex(PreferenceUtil.getInt(this, signKey, 3));
		sign.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceUtil.putInt(CustomPreferencesActivity.this, signKey,
						Integer.parseInt((String) newValue));
				// true lets the ListPreference show the new value (it is not persisted).
				return true;
			}
		});
	}

	/**
	 * Applies the background setting; the preference rows keep the theme's colours.
	 */
	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llCustomPreferencesActivity_root);
		GetPreferencesData.setPreferences(this, root);
		ComponentsUtils.setViewsSettings(root);
		super.onResume();
	}
}
