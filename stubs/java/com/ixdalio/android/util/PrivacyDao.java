// Stand-in for the maker's library class PrivacyDao: the user's privacy choices in the preferences.
package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyDao {
	private final SharedPreferences preferences;

	public PrivacyDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}

	public boolean getAcceptPrivacy() {
		return preferences.getBoolean("accept_privacy", false);
	}

	public void saveAcceptPrivacy(boolean accept) {
		put("accept_privacy", accept);
	}

	public Boolean getUseIdentifiers() {
		return get("use_identifiers");
	}

	public void setUseIdentifiers(boolean use) {
		put("use_identifiers", use);
	}

	public Boolean getUseLocation() {
		return get("use_location");
	}

	public void setUseLocation(boolean use) {
		put("use_location", use);
	}

	public boolean getOptOut() {
		return preferences.getBoolean("opt_out", false);
	}

	// null until the choice is stored
	private Boolean get(String key) {
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}

	private void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
