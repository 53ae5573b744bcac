/*
 * Stores lists of ScaleForecast objects per address, name and suffix in the package-named
 * SharedPreferences. Each item is kept as one JSON string under an indexed data key, and one date
 * key records when the list was saved. saveScaleForecasts deletes the old entries, writes each
 * item at its list position, then records the current time. getScaleForecasts reads positions 0,
 * 1, 2 and onward until one is missing, and getDate returns the save time. Items must therefore
 * sit at consecutive indices from 0 for a read to see them all.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScaleForecastDao {

	private SharedPreferences preferences;

	private static final String PREFERENCE_ROOT = "scale_";
	private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";

	private static final boolean LOG = false;

	public ScaleForecastDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	private String getDataItemKey(MeteoAddress address, String name,
			String suffix, int i) {
		return getDataKey(address, name, suffix) + i;

	}

	/**
	 * For geonameid "42", name "wind" and suffix "d" this gives "scale_data_42_wind_d_", and
	 * getDataItemKey appends the index, as in "scale_data_42_wind_d_0". The trailing underscore
	 * stops the prefix match in deleteScaleForecasts from catching a suffix such as "dx".
	 */
	private String getDataKey(MeteoAddress address, String name, String suffix) {
		return PREFERENCE_DATA + address.getGeonameid() + "_" + name + "_" + suffix + "_";
	}

	private String getDateKey(MeteoAddress address, String name, String suffix) {
		return PREFERENCE_DATE + address.getGeonameid()
				+ "_" + name + "_" + suffix;
	}

	/**
	 * Returns null for an absent key and for text that fails to parse either as JSON or as a
	 * ScaleForecast.
	 */
	public ScaleForecast getScaleForecast(String key) {
		String jsonStr = preferences.getString(key, null);
		if (jsonStr != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(jsonStr)
						.nextValue();
				return ScaleForecast.fromJSON(json);
			} catch (ParseException e) {
				return null;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public List<ScaleForecast> getScaleForecasts(MeteoAddress address,
			String name, String suffix) {
		boolean found = false;
		int i = 0;
		// Stays null until the first item is read, so when nothing is stored the result is null
		// rather than an empty list; an item that fails to parse also ends the read, so later
		// indices are not returned.
		List<ScaleForecast> list = null;
		// Read consecutive indexed items until the first missing one
		while (!found) {
			ScaleForecast scaleForecast = getScaleForecast(getDataItemKey(
					address, name, suffix, i));
			if (scaleForecast == null) {
				found = true;
			} else {
				if (list == null) {
					list = new ArrayList<ScaleForecast>();
				}
				list.add(scaleForecast);
			}
			i++;
		}
		return list;
	}
	
	/**
	 * Gives the same result as getScaleForecasts, under a singular name.
	 */
	public List<ScaleForecast> getScaleForecast(MeteoAddress address,
			String name, String suffix) {
		return getScaleForecasts(address, name, suffix);
	}

	public Date getDate(MeteoAddress address, String name, String suffix) {
		String str = preferences.getString(
				getDateKey(address, name, suffix), null);
		if (str == null) {
			return null;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			return simpleDateFormat.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Dates are written and read with the same pattern and Locale.US, so getDate can parse what is
	 * stored here.
	 */
	private void saveDate(Date date, MeteoAddress address, String name,
			String suffix) {
		DebugUtil.assertBackgroundThread();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getDateKey(address, name, suffix),
				simpleDateFormat.format(date));
		editor.commit();
	}

	public void deleteScaleForecasts(MeteoAddress address, String name,
			String suffix) {
		DebugUtil.assertBackgroundThread();

		// Matching keys are collected first and then removed in one commit, which clears every
		// indexed item and the date for this address, name and suffix.
		List<String> keysToRemove = new ArrayList<String>();
		String dataKey = getDataKey(address, name, suffix);
		String dateKey = getDateKey(address, name, suffix);
		Map<String, ?> map = preferences.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			if (key.startsWith(dataKey) || key.startsWith(dateKey)) {
				keysToRemove.add(key);
			}
		}

		if (keysToRemove.size() > 0) {

			SharedPreferences.Editor editor = preferences.edit();
			for (int i = 0; i < keysToRemove.size(); i++) {
				editor.remove(keysToRemove.get(i));
			}
			editor.commit();
		}
	}

	public void saveScaleForecasts(MeteoAddress address, String name,
			String suffix, List<ScaleForecast> scaleForecasts) {
		DebugUtil.assertBackgroundThread();

		// Suppression de tous les relevés sauvegardés
		deleteScaleForecasts(address, name, suffix);

		// Because old items are deleted first, a shorter new list leaves no stale items at higher
		// indices for getScaleForecasts to pick up; a null list just leaves no items stored.
		if (scaleForecasts != null) {
			for (int i = 0; i < scaleForecasts.size(); i++) {
				saveScaleForecast(scaleForecasts.get(i), i, address, name,
						suffix);
			}
		}
		// The date is stored even when the list is null, so getDate then reports a save with no
		// items behind it.
		saveDate(new Date(), address, name, suffix);
	}

	private void saveScaleForecast(ScaleForecast scaleForecast, int i,
			MeteoAddress address, String name, String suffix) {
		DebugUtil.assertBackgroundThread();
		
		// Each item is committed on its own; a JSON error skips that item and leaves a gap, and
		// reads then stop at that index.
		String dataKey = getDataItemKey(address, name, suffix, i);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString(dataKey, scaleForecast.getJSON().toString());
			editor.commit();
		} catch (JSONException e) {
		}

	}

}
