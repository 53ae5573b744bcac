package com.ixdalio.meteo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weather warning: level 1 is an information, level 2 an alert.
 */
public class Alert {

	private final int level;
	private final String text;

	public Alert(JSONObject json) throws JSONException {
		level = json.getInt("level");
		text = json.getString("text");
	}

	public int getLevel() {
		return level;
	}

	public String getText() {
		return text;
	}

}
