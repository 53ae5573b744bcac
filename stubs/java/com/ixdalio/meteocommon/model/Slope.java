// Stand-in for the maker's library class Slope: a winter sports slope and its state.
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Slope {

	private final String name;
	private final String type;
	private final String state;

	public Slope(JSONObject json) throws JSONException {
		name = json.getString("name");
		type = json.getString("type");
		state = json.getString("state");
	}

	public String getName() {
		return name;
	}

	/**
	 * "ski", "crosscountry" or "toboggan".
	 */
	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}
}
