/*
 * Caches Forecasts objects as JSON strings in the app's private SharedPreferences, with one entry
 * per geonameid and cumulation value. saveForecast writes an entry, and getForecast and
 * getBestForecast read it back and parse it. cleanup sweeps every entry with the key prefix and
 * drops those that are out of date. The preferences file is named after the package, so the key
 * prefix is what keeps these entries apart from other data stored in the same file.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CumulationForecastDao {

	private SharedPreferences preferences;
	private static final String TAG = "IDMOBILE";
	private static final boolean LOG = false;

	private static final String PREFERENCE_ROOT = "cumulation_forecast_";

	public CumulationForecastDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	public void cleanup() {
		DebugUtil.assertBackgroundThread();
		
		// Keys are gathered during the scan and then removed together in a single commit
		// afterwards.
		List<String> toRemove = new ArrayList<String>();

		Map<String, ?> map = preferences.getAll();
		
		Set<String> keys = map.keySet();
		for (String key : keys) {
			if (key.startsWith(PREFERENCE_ROOT)) {
				Forecasts forecasts = getForecast(key);
				// an entry that no longer parses is removed too
				if (forecasts == null || forecasts.isOutOfDate()) {
					toRemove.add(key);
				}
			}
		}
		
		if (toRemove.size()>0) {
			SharedPreferences.Editor editor = preferences.edit();
			for (int i=0 ; i<toRemove.size() ; i++) {
				editor.remove(toRemove.get(i));
			}
			editor.commit();
		}
	}

	/**
	 * Builds for example "cumulation_forecast_123_6" for geonameid "123" and cumulation 6.
	 */
	private String getKey(String geonameid, int cumulation) {
		return PREFERENCE_ROOT + geonameid + "_" + cumulation;
	}

	private String getKey(Forecasts forecasts) {
		return getKey(forecasts.getAddress().getGeonameid(),
				forecasts.getCumulation());
	}

	public void saveForecast(Forecasts forecasts) {
		// Never write on the main thread: re-run the save on a worker thread
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker thread calls back into this method, finds itself off the main
					// thread and goes on to write.
					saveForecast(forecasts);
				}
			}).start();
			return;
		}

		DebugUtil.assertBackgroundThread();

		if (forecasts == null) {
			return;
		}
		String key = getKey(forecasts);
		// A JSON error while serialising leaves any earlier stored entry for this key unchanged.
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, forecasts.getJson().toString());
			editor.commit();
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns null both when the key is absent and when the stored text fails to parse, so callers
	 * cannot tell the two cases apart.
	 */
	public Forecasts getForecast(String key) {
		String jsonStr = preferences.getString(key, null);
		if (jsonStr != null) {
			try {
				JSONObject jObject = (JSONObject) new JSONTokener(jsonStr)
						.nextValue();
				return new Forecasts(jObject);

			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public Forecasts getForecast(String geonameid, int cumulation) {
		return getForecast(getKey(geonameid, cumulation));
	}
	
	/**
	 * Prefers the cumulation 1 forecast, then 3, then 6, and returns the first one stored; the
	 * result is null if the address or its geonameid is null, or if none of the three exists.
	 */
	public Forecasts getBestForecast(MeteoAddress address) {
		if (address==null) {
			return null;
		}
		if (address.getGeonameid()==null) {
			return null;
		}
		Forecasts forecasts = getForecast(address.getGeonameid(), 1);
		if (forecasts==null) {
			forecasts = getForecast(address.getGeonameid(), 3);
			if (forecasts==null) {
				forecasts = getForecast(address.getGeonameid(), 6);
			}
		}
		return forecasts;
	}

}
