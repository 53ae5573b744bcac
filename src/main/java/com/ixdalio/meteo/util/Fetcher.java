/*
 * fetch cancels any earlier run, then loads the address's bundle on an AsyncTask's background
 * thread. If the request, answer or parsing fails, it falls back to the stored maps of the same
 * place and the best stored forecast. The anonymous task's fields are written on the background
 * thread and read in onPostExecute. onPostExecute fills the page, tells the listener, and then
 * starts the pollen and pollutant requests. Each of those requests that succeeds fills the page
 * and calls the listener again with the same forecast. cancel stops the bundle task and both
 * providers.
 */
package com.ixdalio.meteo.util;

import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.ForecastPage;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;
import com.ixdalio.meteocommon.util.LoadingError;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads the forecast bundle of an address (forecast, astronomy, bulletin, waters, slopes and
 * media) into a ForecastPage, falling back to the stored forecast and maps, then the pollens and
 * pollutants.
 */
public class Fetcher {

	private static final boolean LOG = false;

	private final BaseActivity activity;
	private AsyncTask<Void, Void, Forecasts> task;
	private final ScaleForecastProvider pollenProvider = new ScaleForecastProvider();
	private final ScaleForecastProvider pollutantProvider = new ScaleForecastProvider();

	public Fetcher(BaseActivity activity) {
		this.activity = activity;
	}

	public void fetch(final MeteoAddress address, final ForecastPage page, final TaskListener listener) {
		// Only one bundle load runs per Fetcher; a cancelled earlier task reports onCancelled.
		cancel();
		task = new AsyncTask<Void, Void, Forecasts>() {
			// All of these are filled only when the bundle is parsed. On the fallback path every
			// one but maps stays null and reaches the page setters as null.
			private Object error;
			private List<Astronomy> astronomies;
			private Bulletin bulletin;
			private List<Water> waters;
			private List<Slope> slopes;
			private List<Video> webcams;
			private List<Video> videos;
			private List<Video> maps;
			private List<Video> animations;

			@Override
			protected Forecasts doInBackground(Void... params) {
				CumulationForecastDao forecastDao = new CumulationForecastDao(activity);
				MapDao mapDao = new MapDao(activity);
				String geonameid = address.getGeonameid();
				forecastDao.cleanup();
				try {
					BufferedReader reader = new BufferedReader(com.ixdalio.meteocommon.util.MeteoUtil
							.getInputStreamReader(com.ixdalio.meteocommon.util.MeteoUtil.getProxyForecastUrl(activity,
									geonameid, 3)));
					StringBuilder text = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						text.append(line);
					}
					reader.close();

					Object o = new JSONTokener(text.toString()).nextValue();
					if (!(o instanceof JSONObject)) {
						// an HTML page instead of JSON means a captive portal intercepted the request
						error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL,
								activity.getString(R.string.error_captive_portal));
					} else if (!((JSONObject) o).getBoolean("success")) {
						// An answer without an error message gives an empty string.
						error = new LoadingError(LoadingError.ErrorType.SERVER, ((JSONObject) o).optString("error"));
					} else {
						JSONObject content = ((JSONObject) o).getJSONObject("content");
						Forecasts forecast = new Forecasts(content.getJSONObject("forecast"));
						// The parsed maps are both saved and handed to the page as plain Video
						// items.
						List<RadarVideo> radarVideos = parse(content, "maps");
						maps = new ArrayList<Video>(radarVideos);
						animations = parse(content, "animations");
						astronomies = parse(content, "astronomies");
						JSONObject bulletinJson = content.optJSONObject("bulletin");
						bulletin = bulletinJson == null ? null : new Bulletin(bulletinJson);
						waters = parse(content, "waters");
						slopes = parse(content, "slopes");
						webcams = parse(content, "webcams");
						videos = parse(content, "videos");

						// Nothing is saved unless every part of the bundle parsed.
						forecastDao.saveForecast(forecast);
						mapDao.saveMaps(geonameid, radarVideos);
						for (Video webcam : webcams) {
							// The cast holds because parseItem builds a WebcamVideo for the
							// webcams key.
							GetWebcamsTask.loadThumbnail(activity, (WebcamVideo) webcam);
						}
						return forecast;
					}
				} catch (IOException e) {
					// the stored forecast is used below
				} catch (JSONException e) {
				} catch (ParseException e) {
				}
				// Reached after a captive-portal or server answer, or after a caught exception.
				// Stored maps are reused only when they were saved for this same geonameid.
				if (geonameid.equals(mapDao.getMapsGeonameid())) {
					maps = new ArrayList<Video>(mapDao.getMaps());
				}
				// The catches set no error, so a null result after an exception reaches onFailed
				// with null.
				return forecastDao.getBestForecast(address);
			}

			@Override
			protected void onCancelled(Forecasts forecast) {
				listener.onCancelled();
			}

			@Override
			protected void onPostExecute(Forecasts forecast) {
				// Without any forecast the stored error, possibly null, is reported and the page
				// is left untouched.
				if (forecast == null) {
					listener.onFailed(error);
					return;
				}
				page.setForecast(forecast, true, astronomies);
				page.setBulletin(bulletin);
				page.setWaters(waters, true);
				page.setSlopes(slopes, true);
				page.setWebcams(webcams, true);
				page.setVideos(videos, true);
				page.setMaps(maps, true);
				page.setAnimations(animations, true);
				// The listener is called before the scale requests start, so the scale results
				// come after it already has the forecast.
				listener.onSucceed(forecast);

				fetchScaleForecasts(pollenProvider, "pollen", address, page, forecast, listener);
				fetchScaleForecasts(pollutantProvider, "pollutants", address, page, forecast, listener);
			}
		}.execute();
	}

	/**
	 * The items of the bundle's list under key; a missing key gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> parse(JSONObject content, String key) throws JSONException, ParseException,
			IOException {
		// The unchecked cast trusts the caller's T to match what parseItem builds for the key; for
		// example, waters gives Water items.
		List<T> list = new ArrayList<T>();
		// optJSONArray returns null when the key is missing or does not hold an array, and either
		// case gives an empty list.
		JSONArray array = content.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add((T) parseItem(key, array.getJSONObject(i)));
		}
		return list;
	}

	private static Object parseItem(String key, JSONObject json) throws JSONException, ParseException,
			IOException {
		if (key.equals("astronomies")) {
			return new Astronomy(json);
		} else if (key.equals("waters")) {
			return new Water(json);
		} else if (key.equals("slopes")) {
			return new Slope(json);
		} else if (key.equals("webcams")) {
			return new WebcamVideo(json);
		} else if (key.equals("videos")) {
			return new FlashVideo(json);
		}
		// maps and animations
		return RadarVideo.fromJson(json.toString());
	}

	private void fetchScaleForecasts(ScaleForecastProvider provider, final String type, MeteoAddress address,
			final ForecastPage page, final Forecasts forecast, final TaskListener listener) {
		provider.getScaleForecastAsync(activity, address, type,
				com.ixdalio.meteocommon.util.MeteoUtil.getLanguage(activity), new TaskListener() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSucceed(Object data) {
						// Any type other than "pollen" fills the pollutants.
						if (type.equals("pollen")) {
							page.setPollens((List<ScaleForecast>) data, true);
						} else {
							page.setPollutants((List<ScaleForecast>) data, true);
						}
						// The listener gets the same forecast again so the shown view is
						// refreshed.
						listener.onSucceed(forecast);
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onFailed(Object data) {
					}
				});
	}

	public void cancel() {
		if (task != null) {
			// Nulling the task makes a second cancel skip it; both providers are aborted on every
			// call.
			task.cancel(true);
			task = null;
		}
		pollenProvider.abort();
		pollutantProvider.abort();
	}

}
