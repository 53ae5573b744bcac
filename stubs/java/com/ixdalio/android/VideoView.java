// Stand-in for the maker's library class VideoView: plays a video path with a given MediaPlayer; the caller hands the surface to the player.
package com.ixdalio.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

public class VideoView extends FrameLayout implements MediaPlayer.OnPreparedListener {
	private final MediaPlayer player;
	private final SurfaceView surfaceView;
	private final TextView status;
	private boolean prepared;
	private boolean wanted;
	private boolean paused;

	public VideoView(Context context, MediaPlayer player) {
		super(context);
		this.player = player;
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		status = new TextView(context);
		status.setGravity(Gravity.CENTER);
		addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTextSize(int unit, float size) {
		status.setTextSize(unit, size);
	}

	public void setTextColor(int color) {
		status.setTextColor(color);
	}

	public void setVideoPath(String path) {
		prepared = false;
		wanted = false;
		paused = false;
		status.setText(R.string.loading);
		player.reset();
		player.setOnPreparedListener(this);
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException e) {
			status.setText(R.string.error_video);
		}
	}

	public void start() {
		wanted = true;
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
		paused = wanted;
		wanted = false;
	}

	public void resume() {
		if (paused) {
			paused = false;
			start();
		}
	}

	public boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		status.setText("");
		if (wanted) {
			mp.start();
		}
	}
}
