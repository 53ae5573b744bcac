/*
 * play either toggles the playable, when it already shows the video's content, or loads new
 * content based on the video's type. Image webcams are shown as a still thumbnail. Maps are loaded
 * through GetMapTask, and the last one is kept in radarMapid and radar. Anything else plays as a
 * movie through the application's media player on the playable's surface. The media player's
 * completion and error callbacks put a text on the playable. After destroy, play does nothing and
 * every callback finds playable null.
 */
package com.ixdalio.meteo.util;

import android.media.MediaPlayer;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.task.GetMapTask;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;

/**
 * Plays webcams, movies and maps in one playable, with the application's media player.
 */
public class VideoManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final boolean LOG = false;

	private final BaseActivity activity;
	private MeteoPlayable playable;
	// the radar of the last map loaded, to know when that map is shown
	private String radarMapid;
	/**
	 * Kept so that playing the same map again toggles it instead of loading it again.
	 */
	private Radar radar;

	public VideoManager(BaseActivity activity) {
		this.activity = activity;
	}

	public void setPlayable(MeteoPlayable playable) {
		this.playable = playable;
	}

	public void play(Video video) {
		// Until setPlayable is called, play does nothing.
		if (playable == null) {
			return;
		}
		Object shown = getShownObject(video);
		// Playing the content already shown toggles it: a second tap on a running movie pauses it.
		if (shown != null && shown.equals(playable.getObject())) {
			if (playable.isPlaying()) {
				playable.pause();
			} else {
				playable.start();
			}
		} else if (video instanceof WebcamVideo && "Image".equals(((WebcamVideo) video).getContentType())) {
			playable.setImage(video.getThumbnailFile(), false, false);
			playable.start();
		} else if (video instanceof RadarVideo) {
			playRadar(((RadarVideo) video).getMapid());
		} else {
			WnpApplication app = WnpApplication.getInstance();
			// The player is reset before the new movie is set, and the display is attached after
			// it.
			app.resetMediaPlayer();
			// Here shown is the FlashVideo movie or the webcam content URL, cast to String.
			playable.setMovie((String) shown, video.getThumbnailFile());
			app.setMediaPlayerDisplay(playable.getSurfaceView());
			playable.start();
		}
	}

	/**
	 * What the playable shows for this video: the image file, the movie URL or the loaded radar.
	 */
	private Object getShownObject(Video video) {
		if (video instanceof WebcamVideo) {
			WebcamVideo webcam = (WebcamVideo) video;
			return "Image".equals(webcam.getContentType()) ? webcam.getThumbnailFile() : webcam.getContentUrl();
		}
		if (video instanceof FlashVideo) {
			return ((FlashVideo) video).getMovie();
		}
		// Any video that is neither a webcam nor a FlashVideo is cast to RadarVideo. A map other
		// than the last one loaded gives null, so it is loaded again.
		return ((RadarVideo) video).getMapid().equals(radarMapid) ? radar : null;
	}

	private void playRadar(final String mapid) {
		// The loading text stays until the task reports back.
		playable.setText(activity.getString(R.string.loading));
		new GetMapTask(activity, mapid, new TaskListener() {
			@Override
			public void onSucceed(Object data) {
				// A result that arrives after destroy is dropped.
				if (playable != null) {
					// The map is cached only on success, so a failed map is loaded again on the
					// next play.
					radarMapid = mapid;
					radar = ((RadarVideo) data).getRadar();
					playable.setRadar(radar, null);
					playable.start();
				}
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onFailed(Object data) {
				if (playable != null) {
					playable.setText(activity.getString(R.string.error_video));
				}
			}
		}).execute();
	}

	public void pause() {
		if (playable != null) {
			playable.pause();
		}
	}

	public void resume() {
		if (playable != null) {
			playable.resume();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playable != null) {
			playable.setNoVideoText();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (playable != null) {
			playable.setText(activity.getString(R.string.error_video));
		}
		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion.
		return true;
	}

	public void destroy() {
		try {
			WnpApplication.getInstance().stopMediaPlayer();
		} catch (IllegalStateException e) {
			// the player was not prepared
		}
		// With playable null, pending map loads and player callbacks change nothing.
		playable = null;
	}

}
