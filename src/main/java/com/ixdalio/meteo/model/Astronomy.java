/*
 * Holds one day's sun and moon times, read from JSON. getString throws JSONException when any of
 * the four keys is missing.
 */
package com.ixdalio.meteo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sun and moon times of one day, each as "HH:mm".
 */
public class Astronomy {

	private final String sunrise;
	private final String sunset;
	private final String moonrise;
	private final String moonset;

	public Astronomy(JSONObject json) throws JSONException {
		sunrise = json.getString("sunrise");
		sunset = json.getString("sunset");
		moonrise = json.getString("moonrise");
		moonset = json.getString("moonset");
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public String getMoonrise() {
		return moonrise;
	}

	public String getMoonset() {
		return moonset;
	}

}
