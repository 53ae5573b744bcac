package com.ixdalio.meteo.util;

import com.ixdalio.meteo.model.Astronomy;

public class MeteoUtil {

	/**
	 * True when the middle of the period lies in [sunrise, sunset), or in [6 h, 18 h) without
	 * astronomy.
	 */
	public static boolean isDaylight(int period, int cumulation, Astronomy astronomy) {
		int minutes = (period * cumulation + cumulation / 2) * 60;
		if (astronomy == null) {
			return minutes >= 6 * 60 && minutes < 18 * 60;
		}
		return minutes >= getMinutes(astronomy.getSunrise()) && minutes < getMinutes(astronomy.getSunset());
	}

	private static int getMinutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

}
