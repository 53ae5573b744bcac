// Stand-in for the maker's library class MeteoAddress: a place of the geonames database.
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoAddress {

	private String geonameid;
	private String name;
	private double latitude;
	private double longitude;

	public MeteoAddress() {
	}

	public MeteoAddress(JSONObject json) throws JSONException {
		geonameid = json.getString("geonameid");
		name = json.getString("name");
		latitude = json.getDouble("latitude");
		longitude = json.getDouble("longitude");
	}

	public JSONObject getJson() throws JSONException {
		return new JSONObject().put("geonameid", geonameid).put("name", name)
				.put("latitude", latitude).put("longitude", longitude);
	}

	public String getGeonameid() {
		return geonameid;
	}

	public void setGeonameid(String geonameid) {
		this.geonameid = geonameid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MeteoAddress && java.util.Objects.equals(geonameid, ((MeteoAddress) o).geonameid);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(geonameid);
	}
}
