// Stand-in for the maker's library class Bulletin: the text weather report.
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bulletin {

	private final String title;
	private final String text;

	public Bulletin(JSONObject json) throws JSONException {
		title = json.getString("title");
		text = json.getString("text");
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
