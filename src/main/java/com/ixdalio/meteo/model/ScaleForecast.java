/*
 * Parses one scale value from JSON, and getJSON writes it back with the same keys, so a stored
 * value reads back through fromJSON.
 */
package com.ixdalio.meteo.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value of a scale (a pollen or a pollutant) for one day, with its name and the text of its
 * level.
 */
public class ScaleForecast {

	private final String text;
	private final String name;
	private final int value;
	private final Date date;
	private final String identifier;

	public ScaleForecast(JSONObject json) throws JSONException, ParseException {
		text = json.getString("text");
		name = json.getString("name");
		value = json.getInt("value");
		// Parsed as midnight in the device's time zone; any other format throws ParseException.
		date = getDateFormat().parse(json.getString("date"));
		identifier = json.getString("identifier");
	}

	public static ScaleForecast fromJSON(JSONObject json) throws JSONException, ParseException {
		return new ScaleForecast(json);
	}

	public JSONObject getJSON() throws JSONException {
		// Only the yyyy-MM-dd part of the date is written, the same pattern the constructor
		// parses.
		return new JSONObject().put("text", text).put("name", name).put("value", value)
				.put("date", getDateFormat().format(date)).put("identifier", identifier);
	}

	/**
	 * A new format is made on each call because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

}
