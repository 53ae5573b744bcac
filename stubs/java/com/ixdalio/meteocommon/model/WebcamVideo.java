// Stand-in for the maker's library class WebcamVideo: a webcam image or time-lapse.
package com.ixdalio.meteocommon.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebcamVideo extends Video {

	private final String previewUrl;
	private final String contentType;
	private final String contentUrl;

	public WebcamVideo(JSONObject json) throws JSONException, ParseException {
		date = parseDate(json.getString("date"));
		previewUrl = json.getString("preview_url");
		String name = json.getString("name");
		title = name.isEmpty() ? json.getString("place") : name;
		contentType = json.getString("content_type");
		contentUrl = json.getString("content_url");
		thumbnailFile = json.optString("thumbnail_file", null);
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	/**
	 * "Image" or "Animation".
	 */
	public String getContentType() {
		return contentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
