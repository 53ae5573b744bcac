/*
 * Shows one kind of content at a time (a text, an image, a movie or a radar loop) as the first
 * child, and exposes play controls through MeteoPlayable. Each setter records its content in one
 * field, clears the others, and reuses the first child when its exact class matches; otherwise it
 * removes all children and builds a new one. start, pause, resume, isPlaying and getSurfaceView
 * look at the exact class of the first child and forward the call to it. A start asked for before
 * any child exists is stored in doRun, and the next setMovie or setRadar starts the new content
 * and clears the flag.
 */
package com.ixdalio.meteo.view;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.android.PreparedSurfaceVideoView;
import com.ixdalio.android.VideoView;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.util.MeteoPlayable;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.views.RadarView;

public class MainVideoView extends FrameLayout implements MeteoPlayable {

	private static final boolean LOG = false;

	private VideoView videoView = null;
	/**
	 * Set whenever this view starts playback; isPlaying falls back to it when the media player
	 * throws IllegalStateException.
	 */
	private boolean isRunning = false;
	/**
	 * A pending start, set by start when there is content to play but no child yet, and consumed
	 * by setMovie or setRadar.
	 */
	private boolean doRun = false;
	private boolean hasCompleted = false;

	private String text = null;
	private String image = null;
	private String movie = null;
	private Radar radar = null;

    /**
     * Kept so that setMovie can ask the application object for its media player.
     */
    private BaseActivity activity;
	
	public MainVideoView(BaseActivity activity) {
		super(activity);
	    this.activity = activity;
	}

	@Override
	public void setNoVideoText() {
		setText(R.string.select_movie);
	}

	private void setText(int textId) {
		setText(getContext().getString(textId));
	}

	@Override
	public void setText(String text) {
		this.text = text;
		image = null;
		movie = null;
		radar = null;
		// The exact-class check keeps an existing plain TextView and its settings; any other first
		// child is discarded with all siblings.
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != TextView.class) {
				removeAllViews();
			}
		}

		if (getChildCount() == 0) {
			addView(new TextView(getContext()));
		}

		// Layout, style and padding are applied again on every call, so a reused view matches a
		// new one.
		TextView textView = (TextView) getChildAt(0);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);

		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.videoview_text));
		textView.setText(text);

		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.mainvideoview_text_margin);
		textView.setPadding(padding, 0, padding, 0);
	}

	@Override
	public void setImage(String imagePath, boolean whiteBackground,
			boolean loading) {
		text = null;
		image = imagePath;
		movie = null;
		radar = null;

		// The white-background path always rebuilds all children; the other path reuses the first
		// child when its exact class matches.
		if (whiteBackground) {
			setImageWhiteBackground(imagePath);
		} else {
			setImageNoBackground(imagePath);
		}

		// The loading layer is added after the content, so it is drawn over it.
		if (loading) {
			addLoadingLayer();
		}
	}

	/**
	 * Shows the rotate-for-fullscreen toast once per installation, using a flag stored in the
	 * preferences.
	 */
	private void showLandscapeMessageIfNeeded() {
		// Display the landscape mode message only once
		SharedPreferences preferences = PreferencesUtil.getPreferences(getContext());
		boolean shown = preferences.getBoolean("turn_landscape_message_shown",
				false);
		Log.i("IDMOBILE", "MainVideoView.showLandscapeMessageIfNeeded: " + "alreadyShown:" + shown);
		if (!shown) {
			SharedPreferences.Editor editor = preferences.edit().putBoolean(
					"turn_landscape_message_shown", true);
			// commit returns false when the write fails; apply then retries the write in the
			// background, and the toast is shown either way.
			if (!editor.commit()) {
				Log.e("IDMOBILE", "MainVideoView.showLandscapeMessageIfNeeded: preferences not commited, using apply()");
				editor.apply();
			}
			Toast.makeText(getContext(), com.ixdalio.meteocommon.R.string.turn_for_fullscreen, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Added as a later child, so the class checks on the first child never see it.
	 */
	private void addLoadingLayer() {
		TextView loading = new TextView(getContext());
		FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		loading.setLayoutParams(loadingParams);
		loading.setGravity(Gravity.CENTER);
		loading.setText(R.string.loading);
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.videoview_text));
		loading.setTextColor(getResources().getColor(R.color.timebar_text));
		loading.setTypeface(null, Typeface.BOLD);
		loading.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(loading);
	}

	private void setImageNoBackground(String imagePath) {
		text = null;
		image = imagePath;
		movie = null;
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != ImageView.class) {
				removeAllViews();
			}
		}

		if (getChildCount() == 0) {
			addView(new ExpandableImageView(getContext()));
		}

		ImageView imageView = (ImageView) getChildAt(0);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);

		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// view with no image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	private void setImageWhiteBackground(String imagePath) {

		text = null;
		image = imagePath;
		movie = null;

		removeAllViews();

		// The white view's alignment rules point at this id, so it must be assigned to the image
		// before layout.
		int backgroundId = ViewUtil.generateViewId();

		RelativeLayout layout = new RelativeLayout(getContext());

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Aligning all four edges to the image makes the white rectangle exactly cover the image's
		// bounds.
		backgroundParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundId);
		backgroundParams.addRule(RelativeLayout.ALIGN_TOP, backgroundId);
		backgroundParams.addRule(RelativeLayout.ALIGN_LEFT, backgroundId);
		backgroundParams.addRule(RelativeLayout.ALIGN_RIGHT, backgroundId);

		View background = new View(getContext());
		background.setBackgroundColor(Color.WHITE);
		background.setLayoutParams(backgroundParams);

		ImageView backgroundImage = new ExpandableImageView(getContext());
		backgroundImage.setId(backgroundId);

		FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundImage.setLayoutParams(backgroundImageParams);

		backgroundImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

		// Added before the image, so the white rectangle is drawn behind it.
		layout.addView(background);
		layout.addView(backgroundImage);
		addView(layout);
	}

	@Override
	public void setMovie(String videoPath, String imagePath) {
		text = null;
		image = null;
		movie = videoPath;
		radar = null;
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != VideoView.class) {
				removeAllViews();
			}
		}

		if (getChildCount() == 0) {
            // A VideoView is built only when no VideoView is already the first child, so the
            // player is fetched only then.
            MediaPlayer player = WnpApplication.getInstance().getPlayer(activity);
			VideoView videoView = new VideoView(getContext(), player);
			videoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(
							R.dimen.videoview_text));
			videoView.setTextColor(Color.WHITE);
			addView(videoView);
		}

		// The field is refreshed from the first child, covering both the reused and the new view.
		videoView = (VideoView) getChildAt(0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		videoView.setLayoutParams(params);

		if (imagePath == null) {
			videoView.setVideoPath(videoPath);
		} else {
			videoView.setVideoPath(videoPath);
		}

		// Runs a start that was asked for earlier, then clears the request.
		if (doRun) {
			doRun = false;
			isRunning = true;
			hasCompleted = false;
			videoView.start();
		}
	}

	@Override
	public void setRadar(Radar radar, Float radarAlpha) {
		text = null;
		image = null;
		movie = null;
		this.radar = radar;
		if (getChildCount() > 0) {
			if (getChildAt(0).getClass() != RadarView.class) {
				removeAllViews();
			}
		}

		if (getChildCount() == 0) {
			RadarView radarView = new RadarView(getContext());
			radarView.setLayout(R.layout.view_radarview);
			addView(radarView);
		}

		RadarView radarView = (RadarView) getChildAt(0);
		// Stops any earlier loop before the new radar data is set.
		radarView.stop();
		radarView.setImageShadow(true);
		radarView.setVisibility(View.VISIBLE);
		radarView.setRadar(radar, true, radarAlpha);

		// The radar loops only when a start was pending; otherwise it waits for start.
		if (doRun) {
			doRun = false;
			isRunning = true;
			hasCompleted = false;
			radarView.loop();
		}
	}

	@Override
	public void start() {
		// Any earlier pending start is dropped; it is set again below only when there is no child
		// yet.
		doRun = false;
		// Text content has nothing to play, so start does nothing in that case.
		if (text == null) {
			if (image != null) {
				// An image has nothing to play; only the landscape message is shown.
				showLandscapeMessageIfNeeded();
			} else if (movie != null || radar != null) {
				// Nothing is restarted while the first child reports that it is playing.
				if (!isPlaying()) {
					if (getChildCount() > 0) {
						View view = getChildAt(0);

						if (view.getClass() == VideoView.class) {
							isRunning = true;
							((VideoView) view).start();
						} else if (view.getClass() == PreparedSurfaceVideoView.class) {
							isRunning = true;
							((PreparedSurfaceVideoView) view).start();
						} else if (view.getClass() == RadarView.class) {
							isRunning = true;
							((RadarView) view).loop();
						} else if (view instanceof ImageView) {
							// Nothing to start for an image
						}
					} else {
						// No view yet: start as soon as the content is set
						doRun = true;
					}
				}
				// Shown for a movie or a radar whether playback started now or was already
				// running.
				showLandscapeMessageIfNeeded();
			}
		}
	}

	/**
	 * Pauses only the first child; the loading layer and other children are left as they are.
	 */
	@Override
	public void pause() {

		if (getChildCount() > 0) {
			View view = getChildAt(0);
			if (view.getClass() == VideoView.class) {
				((VideoView) view).pause();
			} else if (view.getClass() == PreparedSurfaceVideoView.class) {
				((PreparedSurfaceVideoView) view).pause();
			} else if (view.getClass() == RadarView.class) {
				((RadarView) view).pause();
			}
		}
	}

	@Override
	public void resume() {
		if (getChildCount() > 0) {
			View view = getChildAt(0);
			if (view.getClass() == VideoView.class) {
				((VideoView) view).resume();
			} else if (view.getClass() == PreparedSurfaceVideoView.class) {
				((PreparedSurfaceVideoView) view).resume();
			} else if (view.getClass() == RadarView.class) {
				((RadarView) view).resume();
			} else if (view instanceof ImageView) {
				// Nothing to resume for an image
			}
		}
	}

	/**
	 * Only pauses; nothing is released.
	 */
	public void stop() {
		pause();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@"
				+ Integer.toHexString(hashCode());
	}

	@Override
	public SurfaceView getSurfaceView() {

		if (getChildCount() > 0) {
			View view = getChildAt(0);
			if (view.getClass() == VideoView.class) {
				return ((VideoView) view).getSurfaceView();
			} else if (view.getClass() == PreparedSurfaceVideoView.class) {
				return ((PreparedSurfaceVideoView) view).getSurfaceView();
			}
		}
		// Text, image and radar content have no surface, so null is returned for them.
		return null;
	}

	@Override
	public boolean isPlaying() {

		if (getChildCount() > 0) {
			View view = getChildAt(0);
			if (view.getClass() == VideoView.class) {
				return ((VideoView) view).isPlaying();
			} else if (view.getClass() == PreparedSurfaceVideoView.class) {
				return ((PreparedSurfaceVideoView) view).isPlaying();
			} else if (view.getClass() == RadarView.class) {
				return ((RadarView) view).isPlaying();
			}
		}

		// With no playable first child, the application's media player answers instead.
		try {
			return WnpApplication.getInstance().isMediaPlayerPlaying();
		} catch (IllegalStateException e) {
			return isRunning;
		}
	}

	public void destroy() {
	}

	/**
	 * Priority is movie, radar, image, then text; each setter clears the others.
	 */
	@Override
	public Object getObject() {
		if (movie != null) {
			return movie;
		}
		if (radar != null) {
			return radar;
		}
		if (image != null) {
			return image;
		}
		return text;
	}

}
