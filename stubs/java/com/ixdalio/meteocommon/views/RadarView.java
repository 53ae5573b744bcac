// Stand-in for the maker's library class RadarView: plays the frames of a Radar in a loop.
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Radar;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RadarView extends FrameLayout {

	private static final long FRAME_DELAY = 500;

	private ImageView imageView;
	private TextView dateView;
	private Radar radar;
	private boolean showDate;
	private int frame;
	private boolean playing;
	private boolean paused;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			showFrame(frame + 1);
			postDelayed(this, FRAME_DELAY);
		}
	};

	public RadarView(Context context) {
		super(context);
	}

	/**
	 * The layout holds an ImageView radar_image and a TextView radar_date.
	 */
	public void setLayout(int layoutId) {
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, this);
		imageView = findViewById(R.id.radar_image);
		dateView = findViewById(R.id.radar_date);
	}

	public void setRadar(Radar radar, boolean showDate, Float alpha) {
		this.radar = radar;
		this.showDate = showDate;
		dateView.setVisibility(showDate ? VISIBLE : GONE);
		if (alpha != null) {
			imageView.setAlpha(alpha);
		}
		showFrame(0);
	}

	private void showFrame(int i) {
		if (radar == null || radar.getFrameCount() == 0) {
			return;
		}
		frame = i % radar.getFrameCount();
		byte[] image = radar.getFrameImage(frame);
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		if (showDate) {
			dateView.setText(new SimpleDateFormat("HH:mm", Locale.US).format(radar.getFrameDate(frame)));
		}
	}

	public void loop() {
		removeCallbacks(nextFrame);
		playing = true;
		paused = false;
		postDelayed(nextFrame, FRAME_DELAY);
	}

	public void pause() {
		if (playing) {
			stop();
			paused = true;
		}
	}

	/**
	 * Loops again only after a pause while playing.
	 */
	public void resume() {
		if (paused) {
			loop();
		}
	}

	public void stop() {
		removeCallbacks(nextFrame);
		playing = false;
		paused = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * The date is lifted with the image, so that it stays drawn above it.
	 */
	public void setImageShadow(boolean shadow) {
		float elevation = shadow ? 4 * getResources().getDisplayMetrics().density : 0;
		imageView.setElevation(elevation);
		dateView.setElevation(elevation);
	}

	public void destroy() {
		stop();
		radar = null;
	}
}
