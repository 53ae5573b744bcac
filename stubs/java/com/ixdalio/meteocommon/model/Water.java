// Stand-in for the maker's library class Water: a bathing place and its water temperature.
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Water {

	private final String name;
	private final String type;
	private final int temperature;

	public Water(JSONObject json) throws JSONException {
		name = json.getString("name");
		type = json.getString("type");
		temperature = json.getInt("temperature");
	}

	public String getName() {
		return name;
	}

	/**
	 * "lake", "river" or "pool".
	 */
	public String getType() {
		return type;
	}

	/**
	 * In °C.
	 */
	public int getTemperature() {
		return temperature;
	}
}
