// Stand-in for the maker's library class OptionDao: stored display units (0 = °C, km/h, m; 1 = °F, mph, ft).
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.android.util.PreferencesUtil;

public class OptionDao {

	private final Context context;

	public OptionDao(Context context) {
		this.context = context;
	}

	public int getTemperatureUnit() {
		return PreferencesUtil.getPreferences(context).getInt("temperature_unit", 0);
	}

	public int getSpeedUnit() {
		return PreferencesUtil.getPreferences(context).getInt("speed_unit", 0);
	}

	public int getElevationUnit() {
		return PreferencesUtil.getPreferences(context).getInt("elevation_unit", 0);
	}
}
