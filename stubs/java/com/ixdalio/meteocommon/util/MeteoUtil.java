// Stand-in for the maker's library class MeteoUtil: language and weather proxy URLs.
package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MeteoUtil {

	/**
	 * The language part of Config.DEFAULT_LANGUAGE, e.g. "de" for "de_DE".
	 */
	public static String getLanguage(Context context) {
		return Config.DEFAULT_LANGUAGE.split("_")[0];
	}

	private static String getCommandUrl(String query) {
		return (Config.SECURE_REQUESTS ? "https" : "http") + "://" + Config.METEO_HOSTNAME + ":"
				+ Config.PROXY_PORT + "/meteo?cmd=" + query;
	}

	public static String getProxyForecastUrl(Context context, String geonameid, int cumulation) {
		return getCommandUrl("forecast&geonameid=" + geonameid + "&cumulation=" + cumulation
				+ "&lang=" + getLanguage(context));
	}

	public static String getProxyScaleForecastsUrl(Context context, String geonameid, String type) {
		return getCommandUrl("scale&geonameid=" + geonameid + "&type=" + type + "&lang=" + getLanguage(context));
	}

	public static String getProxyMapUrl(Context context, String mapid) {
		return getCommandUrl("map&mapid=" + mapid);
	}

	public static InputStreamReader getInputStreamReader(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
	}
}
