package com.ixdalio.meteo.util;

import android.view.SurfaceView;

import com.ixdalio.meteocommon.model.Radar;

/**
 * A view that shows one text, image, movie or radar at a time, driven by the VideoManager.
 */
public interface MeteoPlayable {

	void setNoVideoText();

	void setText(String text);

	void setImage(String imagePath, boolean whiteBackground, boolean loading);

	void setMovie(String videoPath, String imagePath);

	void setRadar(Radar radar, Float radarAlpha);

	void start();

	void pause();

	void resume();

	SurfaceView getSurfaceView();

	boolean isPlaying();

	/**
	 * The content shown now: the movie URL, the radar, the image path or the text.
	 */
	Object getObject();

}
