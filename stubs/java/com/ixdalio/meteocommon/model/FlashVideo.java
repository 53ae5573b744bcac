// Stand-in for the maker's library class FlashVideo: a weather news movie.
package com.ixdalio.meteocommon.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashVideo extends Video {

	private final String movie;

	public FlashVideo(JSONObject json) throws JSONException, ParseException {
		title = json.getString("title");
		date = parseDate(json.getString("date"));
		movie = json.getString("movie");
		thumbnailFile = json.optString("thumbnail_file", null);
	}

	public String getMovie() {
		return movie;
	}
}
