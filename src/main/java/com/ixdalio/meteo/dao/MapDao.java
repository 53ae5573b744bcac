/*
 * Stores weather map metadata and radar data. Each RadarVideo goes as JSON into the package-named
 * SharedPreferences under a "map_" key, while its Radar goes through RadarDao into a file in the
 * cache directory's "maps" folder. saveMaps writes a whole list under indexed keys map_0, map_1
 * and so on, plus the update time and the geonameid the list was fetched for; getMaps reads back
 * only the indexed keys. getMapByMapid finds a map in that list and attaches its radar from the
 * file, and deleteMaps clears both the keys and the files.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class MapDao {

	private static final String PREFIX_MAP = "map_";
	private static final boolean LOG = false;
	
	public static final String MAPS_DIRECTORY = "maps";
	private Context context;
	
	public MapDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Preferences are fetched on each call rather than held, so every method reads the same
	 * package-named file through the stored context.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	private File getFileForMap(String mapid) {
		// For mapid "7" this is <cacheDir>/maps/7.map, the file that getRadarForMapid and
		// saveRadar both use.
		return new File(context.getCacheDir(), MAPS_DIRECTORY+"/" + mapid + ".map");
	}
	
	public Radar getRadarForMapid(String mapid) {
		return new RadarDao(context).getRadar(getFileForMap(mapid));
	}
	
	public void saveRadar(String mapid, Radar radar) {
		DebugUtil.assertBackgroundThread();
		RadarDao dao = new RadarDao(context);
		File file = getFileForMap(mapid);
		// The old file is removed before the new one is written, so the saved radar replaces any
		// earlier one for the same mapid.
		dao.deleteRadar(radar, file);
		dao.saveRadar(radar, file);
	}
	
	public RadarVideo getMapByMapid(String mapid) {
		Log.d("IDMOBILE", "MapDao.getMapByMapid: mapid="+mapid);
		List<RadarVideo> maps = getMaps();
		if (maps==null || maps.size()<=0) {
			return null;
		}
		RadarVideo radarVideo = null;
		int i=0;
		// Stops at the first map whose id matches, and only that map gets its radar loaded; null
		// is returned when no map matches or none are stored.
		while (radarVideo==null && i<maps.size()) {
			if (maps.get(i).getMapid().equals(mapid)) {
				radarVideo = maps.get(i);
				radarVideo.setRadar(getRadarForMapid(mapid));
			}
			i++;
		}
		
		return radarVideo;
	}
	
	public List<RadarVideo> getMaps() {
		List<RadarVideo> maps = new ArrayList<RadarVideo>();
		Map<String, ?> map = getPreferences().getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			// map_geonameid and map_updated hold metadata, and the parseInt test below keeps only
			// keys like map_0. A key map_<mapid> written by saveMap is listed here only when the
			// mapid itself is numeric.
			if (key.startsWith(PREFIX_MAP) && !key.startsWith(PREFIX_MAP+"geonameid") && !key.startsWith(PREFIX_MAP+"updated")) {
				String suffix = key.substring(PREFIX_MAP.length());
				try {
					Integer.parseInt(suffix);
					String json = getPreferences().getString(key, null);
					try {
						RadarVideo mapForecast = RadarVideo.fromJson(json);
						maps.add(mapForecast);
					} catch (IOException e) {
						Log.e("IDMOBILE", "MapDao.JSONException getting map", e);
					} catch (ParseException e) {
						Log.e("IDMOBILE", "MapDao.ParseException getting map", e);
					}
				} catch (NumberFormatException e) {
					// ...not a numbered map key
				}
			}
		}		
		return maps;
	}
	
	public void saveMap(RadarVideo map) {
		DebugUtil.assertBackgroundThread();
		String mapid = map.getMapid();
		saveRadar(mapid, map.getRadar());
		
		String key = PREFIX_MAP+mapid;
		
		SharedPreferences.Editor editor = getPreferences().edit();
		try {
			editor.putString(key, map.getJson().toString());
			editor.commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "MapDao.saveMap: JSONException saving map", e);
		}
	}
	
	public void saveMaps(String geonameid, List<RadarVideo> maps) {
		DebugUtil.assertBackgroundThread();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		SharedPreferences.Editor editor = getPreferences().edit();
		try {
			// Each map goes under its list position; keys at higher positions from an earlier,
			// longer list stay until deleteMaps runs.
			for (int i=0 ; i<maps.size() ; i++) {
				String key = PREFIX_MAP+i;
				editor.putString(key, maps.get(i).getJson().toString());
			}
			editor.putString(PREFIX_MAP+"updated", dateFormat.format(new Date()));
			editor.putString(PREFIX_MAP+"geonameid", geonameid);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "MapDao.saveMaps: JSONException saving map", e);
		}
		// The commit runs even after a JSON error, storing the maps put before the failing one but
		// not the update time or geonameid.
		editor.commit();
	}
	
	public void deleteMaps() {
		DebugUtil.assertBackgroundThread();
		SharedPreferences.Editor editor = getPreferences().edit();
		Map<String, ?> map = getPreferences().getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			if (key.startsWith(PREFIX_MAP)) {
				editor.remove(key);
			}
		}
		editor.commit();
		// Only the files inside the maps directory are deleted; the directory itself is kept.
		File mapsDir = new File(context.getCacheDir(), MAPS_DIRECTORY);
		if (mapsDir.exists()) {
			File[] files = mapsDir.listFiles();
			for (int i=0 ; i<files.length ; i++) {
				files[i].delete();
			}			
		}
	}
	
	/**
	 * Returns null when saveMaps has never stored a time or when the stored text does not match
	 * the pattern.
	 */
	public Date getMapsUpdatedDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String str = getPreferences().getString(PREFIX_MAP+"updated", null);
		if (str==null) {
			return null;
		}
		try {
			return dateFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MapDao.ParseException parsing date "+str, e);
		}
		return null;
	}
	
	public String getMapsGeonameid() {
		return getPreferences().getString(PREFIX_MAP+"geonameid", null);
	}
}
