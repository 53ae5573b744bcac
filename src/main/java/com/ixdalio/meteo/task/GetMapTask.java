/*
 * execute runs an AsyncTask. On its background thread it reads the map's JSON from the proxy,
 * downloads every frame into a Radar, attaches the Radar and saves the map through MapDao. If
 * reading or parsing throws, the exception is recorded and the map stored for this mapid is
 * returned instead. On the UI thread the listener then gets onSucceed with the map, or onFailed
 * with the recorded exception.
 */
package com.ixdalio.meteo.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;

/**
 * Loads one map from the proxy with all its frames and stores it. When the proxy cannot be
 * read, the stored map is used if its frames were stored.
 */
public class GetMapTask {

	private static final boolean LOG = false;

	private final Activity activity;
	private final String mapid;
	private final TaskListener listener;
	/**
	 * Set on the background thread, only by the two catches, and read in onPostExecute.
	 */
	private Object error;

	public GetMapTask(Activity activity, String mapid, TaskListener listener) {
		this.activity = activity;
		this.mapid = mapid;
		this.listener = listener;
	}

	public void execute() {
		new AsyncTask<Void, Void, RadarVideo>() {
			@Override
			protected RadarVideo doInBackground(Void... params) {
				try {
					BufferedReader reader = new BufferedReader(
							MeteoUtil.getInputStreamReader(MeteoUtil.getProxyMapUrl(activity, mapid)));
					StringBuilder json = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are joined without newlines, which does not change the meaning of
						// the JSON.
						json.append(line);
					}
					reader.close();

					RadarVideo video = RadarVideo.fromJson(json.toString());
					Radar radar = new Radar();
					// All frames get the video's one date. A frame that fails to download abandons
					// the whole load, and the stored map is used instead.
					for (String frame : video.getFrames()) {
						radar.addFrame(video.getDate(), download(frame));
					}
					video.setRadar(radar);
					new MapDao(activity).saveMap(video);
					return video;
				} catch (IOException e) {
					error = e;
				} catch (ParseException e) {
					error = e;
				}
				// a stored map without its frames can't be shown
				RadarVideo stored = new MapDao(activity).getMapByMapid(mapid);
				// Null here leads to onFailed.
				return stored == null || stored.getRadar() == null ? null : stored;
			}

			@Override
			protected void onCancelled(RadarVideo video) {
				// A cancelled task gets this call in place of onPostExecute.
				listener.onCancelled();
			}

			@Override
			protected void onPostExecute(RadarVideo video) {
				if (video != null) {
					listener.onSucceed(video);
				} else {
					listener.onFailed(error);
				}
			}
		}.execute();
	}

	private static byte[] download(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Copies 8 KB at a time until read returns -1, keeping the whole frame in memory.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

}
