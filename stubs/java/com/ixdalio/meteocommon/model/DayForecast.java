// Stand-in for the maker's library class DayForecast: the periods of one forecast day.
package com.ixdalio.meteocommon.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayForecast {

	private final PeriodForecast[] periods;

	public DayForecast(PeriodForecast[] periods) {
		this.periods = periods;
	}

	public DayForecast(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("periods");
		periods = new PeriodForecast[array.length()];
		for (int i = 0; i < periods.length; i++) {
			periods[i] = new PeriodForecast(array.getJSONObject(i));
		}
	}

	public JSONObject getJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (PeriodForecast period : periods) {
			array.put(period.getJson());
		}
		return new JSONObject().put("periods", array);
	}

	public int getPeriodCount() {
		return periods.length;
	}

	/**
	 * Null when i is out of range.
	 */
	public PeriodForecast getPeriodForecast(int i) {
		return i >= 0 && i < periods.length ? periods[i] : null;
	}
}
