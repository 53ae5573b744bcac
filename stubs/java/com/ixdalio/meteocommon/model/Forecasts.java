// Stand-in for the maker's library class Forecasts: the daily forecasts of one place.
package com.ixdalio.meteocommon.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecasts {

	private MeteoAddress address;
	private int cumulation;
	private boolean winter;
	/** "yyyy-MM-dd HH:mm:ss"; kept as text since only the JSON carries it. */
	private String loadDate;
	private final List<DayForecast> days = new ArrayList<DayForecast>();

	public Forecasts() {
	}

	public Forecasts(JSONObject json) throws JSONException {
		address = new MeteoAddress(json.getJSONObject("address"));
		cumulation = json.getInt("cumulation");
		winter = json.getBoolean("winter");
		loadDate = json.optString("load_date", null);
		JSONArray array = json.getJSONArray("days");
		for (int i = 0; i < array.length(); i++) {
			days.add(new DayForecast(array.getJSONObject(i)));
		}
	}

	public JSONObject getJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (DayForecast day : days) {
			array.put(day.getJson());
		}
		return new JSONObject().put("address", address.getJson()).put("cumulation", cumulation)
				.put("winter", winter).put("load_date", loadDate).put("days", array);
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void setAddress(MeteoAddress address) {
		this.address = address;
	}

	public int getCumulation() {
		return cumulation;
	}

	public void setCumulation(int cumulation) {
		this.cumulation = cumulation;
	}

	public boolean isWinter() {
		return winter;
	}

	public void setIsWinter(boolean winter) {
		this.winter = winter;
	}

	public void setLoadDate(Calendar loadDate) {
		this.loadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(loadDate.getTime());
	}

	public void addDayForecast(DayForecast day) {
		days.add(day);
	}

	public DayForecast getDayForecast(int i) {
		return days.get(i);
	}

	public int getDayForecastCount() {
		return days.size();
	}

	/**
	 * True when the first period of the last day is dated before today, or there is none.
	 */
	public boolean isOutOfDate() {
		if (days.isEmpty()) {
			return true;
		}
		PeriodForecast first = days.get(days.size() - 1).getPeriodForecast(0);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return first == null || first.getDate().before(today.getTime());
	}
}
