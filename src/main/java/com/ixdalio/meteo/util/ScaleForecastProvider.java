/*
 * Loads pollen or pollutant scale forecasts for one address in the background. It serves a
 * per-address cache while that cache is under an hour old, and otherwise fetches JSON through the
 * proxy URL and stores the result. getScaleForecastAsync starts an AsyncTask whose doInBackground
 * reads the DAO and may call fetchScaleForecasts, which fills the shared scaleForecasts and error
 * fields; onPostExecute then reports them to the TaskListener. A call for another address cancels
 * the running task, and abort cancels it without starting a new one.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScaleForecastProvider {

	private static final boolean LOG = false;

	/**
	 * Task in flight, or null. It is cleared in onPostExecute and on cancel, and while it is
	 * non-null a new call for the same address does nothing and its listener is not used.
	 */
	private AsyncTask<Integer, Integer, Integer> task;

	/**
	 * Address of the current load, compared by reference, so an equal but distinct MeteoAddress
	 * object still cancels the running task.
	 */
	private MeteoAddress address;

	/**
	 * Result and failure shared between the background thread and onPostExecute. A null list means
	 * failure; error may hold a LoadingError, the server's error string, or null after an
	 * exception.
	 */
	private List<ScaleForecast> scaleForecasts;
	private Object error;

	/**
	 * Lines are joined without separators, which does not change the JSON. On any caught exception
	 * the list becomes null but error keeps its value, so the listener gets onFailed with whatever
	 * error holds.
	 */
	private void fetchScaleForecasts(Context context, MeteoAddress address, String type) {
		String url = null;
		try {
			url = com.ixdalio.meteocommon.util.MeteoUtil.getProxyScaleForecastsUrl(context, address.getGeonameid(),
					type);

			BufferedReader reader = new BufferedReader(
					com.ixdalio.meteocommon.util.MeteoUtil.getInputStreamReader(url));
			StringWriter strWriter = new StringWriter();

			String line;
			while ((line = reader.readLine()) != null) {
				strWriter.write(line);
			}

			JSONObject json;
			Object o = new JSONTokener(strWriter.toString()).nextValue();
			if (o.getClass() == String.class) {
				// an HTML or XML page instead of JSON means a captive portal intercepted the request
				String s = (String) o;
				if (!s.toLowerCase(Locale.US).startsWith("<html") && !s.toLowerCase(Locale.US).startsWith("<?xml")
						&& !s.toLowerCase(Locale.US).startsWith("<!doctype")) {
					// Any other text is no answer: the JSONException handler below leaves the list null.
					throw new JSONException("String instead of JSONObject. url=" + url + " str(400)=["
							+ strWriter.toString().substring(0, Math.min(400, strWriter.toString().length())) + "]");
				}
				error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL,
						context.getString(R.string.error_captive_portal));
				scaleForecasts = null;
				return;
			} else {
				json = (JSONObject) o;
			}
			strWriter.close();
			reader.close();
			if (json.getBoolean("success")) {
				scaleForecasts = new ArrayList<ScaleForecast>();

				JSONObject content = json.getJSONObject("content");
				// Pollen answers split items into trees and herbs, appended to one list in that
				// order; every other type reads a single pollutants array. A missing array throws
				// JSONException and nulls the list.
				if (type.equals("pollen")) {
					JSONArray trees = content.getJSONArray("trees");
					scaleForecasts.addAll(parseScaleForecasts(trees));

					JSONArray herbs = content.getJSONArray("herbs");
					scaleForecasts.addAll(parseScaleForecasts(herbs));
				} else {
					JSONArray pollutants = content.getJSONArray("pollutants");
					scaleForecasts.addAll(parseScaleForecasts(pollutants));
				}

			} else {
				error = json.getString("error");
				scaleForecasts = null;
			}
		} catch (ParseException e) {
			scaleForecasts = null;
		} catch (JSONException e) {
			scaleForecasts = null;
		} catch (IOException e) {
			scaleForecasts = null;
		}

	}

	/**
	 * Keeps only items whose value is above zero, e.g. values 0, 2, 1 yield the last two. The
	 * ScaleForecast constructor may throw while reading an item, which aborts the whole list.
	 */
	private List<ScaleForecast> parseScaleForecasts(JSONArray scaleForecastsJson) throws JSONException, ParseException {
		List<ScaleForecast> list = new ArrayList<ScaleForecast>();
		for (int i = 0; i < scaleForecastsJson.length(); i++) {
			JSONObject scaleForecastJson = (JSONObject) scaleForecastsJson.get(i);
			ScaleForecast scaleForecast = new ScaleForecast(scaleForecastJson);
			if (scaleForecast.getValue() > 0) {
				list.add(scaleForecast);
			}
		}
		return list;
	}

	public void getScaleForecastAsync(Context context, MeteoAddress address, String type, String language,
			TaskListener listener) {
		if (task != null && this.address != address) {
			task.cancel(true);
			task = null;
		}

		if (task == null) {
			// Fields are reset before the task starts so results of a previous address cannot
			// reach the new listener.
			this.address = address;
			this.scaleForecasts = null;
			this.error = null;
			task = new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected Integer doInBackground(Integer... params) {
					// A cancelled task may still have set the error; tasks run one after another,
					// so it has finished by now.
					error = null;
					ScaleForecastDao dao = new ScaleForecastDao(context);
					Date date = null;

					if (!isCancelled()) {
						scaleForecasts = dao.getScaleForecasts(address, type, language);
						date = dao.getDate(address, type, language);
					}

					// refetch when nothing is cached or the cache is older than one hour
					if (!isCancelled()
							&& (scaleForecasts == null || date == null || (date.getTime() + 3600000L < System
									.currentTimeMillis()))) {
						fetchScaleForecasts(context, address, type);
						// The list is saved under the same address, type and language key, even
						// when the fetch left it null.
						dao.saveScaleForecasts(address, type, language, scaleForecasts);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Clearing task first lets the listener start a new load from inside its
					// callback.
					task = null;
					if (isCancelled()) {
						listener.onCancelled();
					} else if (error != null || scaleForecasts == null) {
						listener.onFailed(error);
					} else {
						listener.onSucceed(scaleForecasts);
					}
				}
			}.execute();
		}

	}

	/**
	 * Cancels with interruption allowed and forgets the task, so the next getScaleForecastAsync
	 * call starts fresh even for the same address.
	 */
	public void abort() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

}
