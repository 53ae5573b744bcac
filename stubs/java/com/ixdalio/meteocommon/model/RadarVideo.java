// Stand-in for the maker's library class RadarVideo: a weather map animation and its frame URLs.
package com.ixdalio.meteocommon.model;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarVideo extends Video {

	private String mapid;
	private final List<String> frames = new ArrayList<String>();
	private Radar radar;

	private RadarVideo() {
	}

	public static RadarVideo fromJson(String text) throws IOException, ParseException {
		try {
			JSONObject json = new JSONObject(text);
			RadarVideo video = new RadarVideo();
			video.mapid = json.getString("mapid");
			video.title = json.getString("title");
			video.date = parseDate(json.getString("date"));
			JSONArray array = json.getJSONArray("frames");
			for (int i = 0; i < array.length(); i++) {
				video.frames.add(array.getString(i));
			}
			return video;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public JSONObject getJson() throws JSONException {
		return new JSONObject().put("mapid", mapid).put("title", title)
				.put("date", getDateFormat().format(date)).put("frames", new JSONArray(frames));
	}

	public String getMapid() {
		return mapid;
	}

	public List<String> getFrames() {
		return frames;
	}

	public Radar getRadar() {
		return radar;
	}

	public void setRadar(Radar radar) {
		this.radar = radar;
	}
}
