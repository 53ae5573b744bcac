/*
 * Builds fake forecast, scale-forecast, webcam and flash-video objects from random numbers and
 * fixed JSON. Period forecasts get random weather values placed by a day offset and period index,
 * day forecasts bundle them, and a Forecasts object bundles ten days. Video helpers parse fixed
 * JSON strings, picking one of four at random for webcams and flashes, and two webcam helpers also
 * start a thread to load the thumbnail. Each parsing helper returns null when parsing fails, and
 * the list helpers add those results as they are.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUtil {

	/**
	 * Parses one fixed pollen item with value 1, so it passes ScaleForecastProvider's value > 0
	 * filter; returns null if parsing fails.
	 */
	public static ScaleForecast getScaleForecast() {
		try {
			return new ScaleForecast(new JSONObject(
					"{\"text\":\"faible effet\",\"name\":\"hêtre\",\"value\":1,"
							+ "\"date\":\"2017-05-22\",\"identifier\":\"buch\"}"));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Single-item list; the item is null if parsing failed.
	 */
	public static List<ScaleForecast> getScaleForecasts() {
		List<ScaleForecast> scaleForecasts = new ArrayList<ScaleForecast>();
		scaleForecasts.add(getScaleForecast());
		return scaleForecasts;
	}

	/**
	 * i is the day offset from today, pas the hours per period and curPeriod the period index.
	 * symbol is set as given, and every other value is drawn at random on each call.
	 */
	public static PeriodForecast getTestPeriodForecastForSymbol(int i, int pas, int curPeriod, int symbol) {
		Random r = new Random();
		PeriodForecast periodForecast = new PeriodForecast();
		Date now = new Date();
		// Local midnight of today plus i days; the Date constructor rolls a day past the month end
		// into the next month.
		Date date = new Date(now.getYear(), now.getMonth(), now.getDate() + i);
		// Period start is curPeriod * pas hours after midnight, e.g. period 2 with pas 3 gives 6
		// h, 21600000 ms. The long cast makes the whole product long, so it does not overflow int.
		Date datetime = new Date(date.getTime() + (long) curPeriod * pas * 3600000L);
		periodForecast.setDate(date);
		periodForecast.setDatetime(datetime);
		// Accuracy is 0, 20, 40, 60 or 80.
		periodForecast.setAccuracy(r.nextInt(5) * 20);
		periodForecast.setFogLimit(null);
		// Gust is 10..109 and wind force half of it, 5..54; the raw snowLimit is 0..3999.
		int gust = r.nextInt(100) + 10;
		int snowLimit = r.nextInt(4000);
		periodForecast.setGustForce(gust);
		periodForecast.setHumidity(r.nextInt(40) + 60);
		periodForecast.setPeriod(Integer.valueOf(curPeriod));
		periodForecast.setPressure(r.nextInt(70) + 990);
		periodForecast.setRainProbability(r.nextInt(100));
		// Snow limit is 400..4399 and zero limit is raw + 800, so the zero limit is always 400
		// above the snow limit.
		periodForecast.setSnowLimit(snowLimit + 400);
		periodForecast.setSunProbability(r.nextInt(100));
		periodForecast.setSymbol(symbol);
		// Average temperature is -20..49, with max and min one degree either side and wind
		// temperature from 5 below to 4 above the average.
		int temp = r.nextInt(70);
		periodForecast.setTempAvg(temp - 20);
		periodForecast.setTempMax(temp - 20 + 1);
		periodForecast.setTempMin(temp - 20 - 1);
		periodForecast.setTempWind(temp - 20 + r.nextInt(10) - 5);
		periodForecast.setWindDir(r.nextInt(360));
		periodForecast.setWindForce(gust / 2);
		periodForecast.setZeroLimit(snowLimit + 800);
		periodForecast.setPrecipitation(r.nextInt(6));
		return periodForecast;
	}

	/**
	 * Symbol is drawn from 0..maxSymbol inclusive.
	 */
	public static PeriodForecast getTestPeriodForecast(int i, int pas, int curPeriod, int maxSymbol) {
		return getTestPeriodForecast(i, pas, curPeriod, 0, maxSymbol);
	}

	public static PeriodForecast getTestPeriodForecast(int i, int pas, int curPeriod, int minSymbol, int maxSymbol) {
		Random r = new Random();
		// Uniform over minSymbol..maxSymbol inclusive, e.g. 7 and 42 give nextInt(36) + 7, so
		// 7..42. A maxSymbol below minSymbol makes nextInt throw IllegalArgumentException.
		int intSymbol = r.nextInt(maxSymbol - minSymbol + 1) + minSymbol;
		return getTestPeriodForecastForSymbol(i, pas, curPeriod, intSymbol);
	}

	/**
	 * Periods are spread evenly over 24 hours, with the symbol equal to the period index; e.g.
	 * nbPeriods 8 gives 3-hour steps and symbols 0..7. nbPeriods 0 yields an empty day without
	 * evaluating 24 / nbPeriods, and above 24 the step is 0, so all periods start at midnight.
	 */
	public static DayForecast getProgressiveDayForecast(int i, int nbPeriods) {
		PeriodForecast[] periodForecasts = new PeriodForecast[nbPeriods];
		for (int j = 0; j < nbPeriods; j++) {
			periodForecasts[j] = getTestPeriodForecastForSymbol(i, 24 / nbPeriods, j, j);
		}
		return new DayForecast(periodForecasts);
	}

	/**
	 * Random symbols from 0..maxSymbol.
	 */
	public static DayForecast getDayForecast(int i, int nbPeriods, int maxSymbol) {
		return getDayForecast(i, nbPeriods, 0, maxSymbol);
	}

	public static DayForecast getDayForecast(int i, int nbPeriods, int minSymbol, int maxSymbol) {
		PeriodForecast[] periodForecasts = new PeriodForecast[nbPeriods];
		for (int j = 0; j < nbPeriods; j++) {
			// The step is fixed at 3 hours whatever nbPeriods is, so 8 periods span a day; other
			// counts cover more or less of it.
			periodForecasts[j] = getTestPeriodForecast(i, 3, j, minSymbol, maxSymbol);
		}
		return new DayForecast(periodForecasts);
	}

	/**
	 * Ten days from today with 24 / cumulation periods each and symbols 7..42, e.g. cumulation 3
	 * gives 8 periods a day; cumulation 0 throws ArithmeticException. Winter mode is off and the
	 * load date is now.
	 */
	public static Forecasts getForecast(MeteoAddress address, int cumulation) {
		Forecasts forecast = new Forecasts();
		forecast.setAddress(address);
		forecast.setCumulation(cumulation);
		forecast.setIsWinter(false);
		forecast.setLoadDate(Calendar.getInstance());
		for (int i = 0; i < 10; i++) {
			forecast.addDayForecast(getDayForecast(i, 24 / cumulation, 7, 42));
		}
		return forecast;
	}

	public static WebcamVideo getWebcam(Context context) {
		String[] webcamJsons = new String[4];
		String str;
		// Thumbnail paths point into the app's cache/webcams directory, built from the package
		// name.
		String basePath = "/data/data/" + context.getPackageName() + "/cache/webcams/";
		str = "{\"date\":\"2016-11-25 13:57:56\","
				+ "\"preview_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_preview_1.jpg\","
				+ "\"name\":\"Pays de Neuchâtel\","
				+ "\"provider\":\"Pays de Neuchâtel\",\"place\":\"Chaumont\",\"content_type\":\"Animation\","
				+ "\"content_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_content_1.mp4\","
				+ "\"thumbnail_file\":\"" + basePath + "db3fcbeffe8d998b4e57cde8d0fe91a2" + "\"}";
		webcamJsons[0] = str;
		str = "{\"date\":\"2016-11-25 13:52:31\","
				+ "\"preview_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_preview_7.jpg\","
				+ "\"name\":\"Region Murtensee\","
				+ "\"provider\":\"Region Murtensee\",\"place\":\"Murten\",\"content_type\":\"Image\","
				+ "\"content_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_content_7.jpg\","
				+ "\"thumbnail_file\":\"" + basePath + "6557f2361dea7baa9952260878108582" + "\"}";
		webcamJsons[1] = str;
		str = "{\"date\":\"2016-11-25 13:51:32\","
				+ "\"preview_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_preview_3.jpg\","
				+ "\"name\":\"\","
				+ "\"provider\":\"Swin-Golf\",\"place\":\"Gampelen\",\"content_type\":\"Image\","
				+ "\"content_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_content_3.jpg\","
				+ "\"thumbnail_file\":\"" + basePath + "8a7537f8da893f8dc60694064b903988" + "\"}";
		webcamJsons[2] = str;
		str = "{\"date\":\"2016-11-25 14:39:29\","
				+ "\"preview_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_preview_0.jpg\","
				+ "\"name\":\"Avenches Tourisme\","
				+ "\"provider\":\"Avenches Tourisme\",\"place\":\"Avenches Strand\",\"content_type\":\"Animation\","
				+ "\"content_url\":\"http://files.example/webcams/G2659496/mp4/G2659496_content_0.mp4\","
				+ "\"thumbnail_file\":\"" + basePath + "3e68d6a4d60792dc1de1167a6efad736" + "\"}";
		webcamJsons[3] = str;
		// Math.random() is below 1, so the index is 0..3 and each entry is equally likely.
		int i = (int) (Math.random() * 4);
		String webcamJson = webcamJsons[i];
		try {
			return new WebcamVideo(new JSONObject(webcamJson));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * count independent random picks, so repeats are likely; a count of zero or less gives an
	 * empty list.
	 */
	public static List<Video> getWebcams(Context context, int count) {
		List<Video> webcams = new ArrayList<Video>();
		for (int i = 0; i < count; i++) {
			webcams.add(getWebcam(context));
		}
		return webcams;
	}

	/**
	 * Same as getWebcams but with flash entries; null results are added as they are.
	 */
	public static List<Video> getFlashes(Context context, int count) {
		List<Video> flashes = new ArrayList<Video>();
		for (int i = 0; i < count; i++) {
			flashes.add(getFlash(context));
		}
		return flashes;
	}

	/**
	 * Three separate objects, each starting its own thumbnail-loading thread.
	 */
	public static List<Video> getWebcamMovies(Context context) {
		List<Video> movies = new ArrayList<Video>();
		movies.add(getWebcamMovie(context));
		movies.add(getWebcamMovie(context));
		movies.add(getWebcamMovie(context));
		return movies;
	}

	/**
	 * Fixed webcam whose JSON thumbnail_file is replaced by the file GetWebcamsTask assigns, so
	 * the hard-coded base path does not stay in the object.
	 */
	public static WebcamVideo getWebcamMovie(final Context context) {
		String basePath = "/data/data/com.ixdalio.meteo/cache/webcams/";
		String json = "{\"date\":\"2017-06-27 18:44:49\","
				+ "\"preview_url\":\"http://files.example/webcams/G2661552/mp4/G2661552_preview_5.jpg\","
				+ "\"name\":\"Gurten\","
				+ "\"provider\":\"Gurtenpark\",\"place\":\"Gurten\",\"content_type\":\"Animation\","
				+ "\"content_url\":\"http://files.example/webcams/G2661552/mp4/G2661552_content_5.mp4\","
				+ "\"thumbnail_file\":\"" + basePath + "3570679fcb8042b1b45b2919ecb6b6bd.jpg" + "\"}";

		try {
			final WebcamVideo finalWebcam = new WebcamVideo(new JSONObject(json));
			finalWebcam.setThumbnailFile(GetWebcamsTask.getWebcamImageFile(context, finalWebcam).getAbsolutePath());
			// The thumbnail loads on a plain background thread while the object is returned at
			// once, so the caller gets it before the load has finished.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("IDMOBILE", "TestUtil.getInvariableWebcam.run: loadThumbnail, finalWebcam=" + finalWebcam);
					GetWebcamsTask.loadThumbnail(context, finalWebcam);
				}
			}).start();
			return finalWebcam;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same webcam content on every call, with no thumbnail_file in the JSON. The image file comes
	 * from GetWebcamsTask and is loaded on a new thread, as in getWebcamMovie.
	 */
	public static WebcamVideo getInvariableWebcam(final Context context) {
		String json = "{\"date\":\"2017-06-07 06:45:28.0\","
				+ "\"preview_url\":\"http://files.example/webcams/G2661552/mp4/G2661552_preview_6.jpg\","
				+ "\"name\":\"Gurten\","
				+ "\"provider\":\"Gurtenpark\",\"place\":\"Gurten\",\"content_type\":\"Animation\","
				+ "\"content_url\":\"http://files.example/webcams/G2661552/mp4/G2661552_content_6.mp4\"}";

		try {
			final WebcamVideo finalWebcam = new WebcamVideo(new JSONObject(json));
			finalWebcam.setThumbnailFile(GetWebcamsTask.getWebcamImageFile(context, finalWebcam).getAbsolutePath());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("IDMOBILE", "TestUtil.getInvariableWebcam.run: loadThumbnail, finalWebcam=" + finalWebcam);
					GetWebcamsTask.loadThumbnail(context, finalWebcam);
				}
			}).start();
			return finalWebcam;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always the same flash entry; parse errors are logged under the app tag and null is returned.
	 */
	public static FlashVideo getInvariableFlash(Context context) {
		String basePath = "/data/data/" + context.getPackageName() + "/cache/flashes/";
		String json = "{\"title\":\"Aussichten Schweiz\","
				+ "\"thumbnail\":\"http://dev.example:81/meteo?cmd=flash&type=thumbnail&video=Aussichten_de_CH.mp4\","
				+ "\"description\":\"Planen Sie gerne voraus? Wir erklären Ihnen die Wetteraussichten der nächsten Tage, den Trend fürs Wochenende und die Tendenz der nächsten Woche.\","
				+ "\"width\":480,\"name\":\"Aussichten\",\"bitrate\":160,"
				+ "\"movie\":\"http://dev.example:81/meteo?cmd=flash&type=movie&video=Aussichten_de_CH_lowest.mp4\","
				+ "\"type\":\"flash\",\"date\":\"2016-11-24 12:10:09\","
				+ "\"thumbnail_file\":\"" + basePath + "Aussichten_de_CH.png" + "\"}";
		try {
			return new FlashVideo(new JSONObject(json));
		} catch (JSONException e) {
			Log.e("IDMOBILE", "TestUtil.getInvariableFlash: JSONException", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "TestUtil.getInvariableFlash: ParseException", e);
		}
		return null;
	}

	/**
	 * One of four fixed flash entries picked at random, with thumbnail_file under the app's
	 * cache/flashes directory.
	 */
	public static FlashVideo getFlash(Context context) {
		String[] flashJsons = new String[4];
		String str;
		String basePath = "/data/data/" + context.getPackageName() + "/cache/flashes/";
		str = "{\"title\":\"Aussichten Schweiz\","
				+ "\"thumbnail\":\"http://dev.example:81/meteo?cmd=flash&type=thumbnail&video=Aussichten_de_CH.mp4\","
				+ "\"description\":\"Planen Sie gerne voraus? Wir erklären Ihnen die Wetteraussichten der nächsten Tage, den Trend fürs Wochenende und die Tendenz der nächsten Woche.\","
				+ "\"width\":480,\"name\":\"Aussichten\",\"bitrate\":160,"
				+ "\"movie\":\"http://dev.example:81/meteo?cmd=flash&type=movie&video=Aussichten_de_CH_lowest.mp4\","
				+ "\"type\":\"flash\",\"date\":\"2016-11-24 12:10:09\","
				+ "\"thumbnail_file\":\"" + basePath + "Aussichten_de_CH.mp4" + "\"}";
		flashJsons[0] = str;
		str = "{\"title\":\"Urlaubswetter Europa\","
				+ "\"thumbnail\":\"http://dev.example:81/meteo?cmd=flash&type=thumbnail&video=Europawetter_de.mp4\","
				+ "\"description\":\"Wie wird das Wetter in Europa? Wo ist es am wärmsten? Wie warm ist das Meer? Wie stark ist die UV-Belastung?\","
				+ "\"width\":480,\"name\":\"Europawetter\",\"bitrate\":160,"
				+ "\"movie\":\"http://dev.example:81/meteo?cmd=flash&type=movie&video=Europawetter_de_lowest.mp4\","
				+ "\"type\":\"flash\",\"date\":\"2016-11-24 12:01:20\","
				+ "\"thumbnail_file\":\"" + basePath + "Europawetter_de.mp4" + "\"}";
		flashJsons[1] = str;
		str = "{\"title\":\"Webcams aus der Schweiz\","
				+ "\"thumbnail\":\"http://dev.example:81/meteo?cmd=flash&type=thumbnail&video=Webcam_de_CH.mp4\","
				+ "\"description\":\"Die Zeitraffer zeigen den Wetter-Zustand in der Schweiz in den vergangenen zwei Stunden. Wollen Sie auch Ihre Webcam zeigen? Dann senden Sie uns ein Mail an webcam@newsdesk.example.\","
				+ "\"width\":480,\"name\":\"Webcam\",\"bitrate\":160,"
				+ "\"movie\":\"http://dev.example:81/meteo?cmd=flash&type=movie&video=Webcam_de_CH_lowest.mp4\","
				+ "\"type\":\"flash\",\"date\":\"2016-11-24 13:15:20\","
				+ "\"thumbnail_file\":\"" + basePath + "Webcam_de_CH.mp4" + "\"}";
		flashJsons[2] = str;
		str = "{\"title\":\"Schweizer Wetterflash\","
				+ "\"thumbnail\":\"http://dev.example:81/meteo?cmd=flash&type=thumbnail&video=Flash_de_CH.mp4\","
				+ "\"description\":\"Wie wird das Wetter in der Schweiz in den nächsten 24 Stunden? Hier erfahren Sie alles Wichtige!\","
				+ "\"width\":480,\"name\":\"Flash\",\"bitrate\":160,"
				+ "\"movie\":\"http://dev.example:81/meteo?cmd=flash&type=movie&video=Flash_de_CH_lowest.mp4\","
				+ "\"type\":\"flash\",\"date\":\"2016-11-24 12:24:37\","
				+ "\"thumbnail_file\":\"" + basePath + "Flash_de_CH.mp4" + "\"}";
		flashJsons[3] = str;
		// Index 0..3, chosen as in getWebcam.
		int i = (int) (Math.random() * 4);
		String flashJson = flashJsons[i];
		try {
			return new FlashVideo(new JSONObject(flashJson));
		} catch (JSONException e) {
			Log.e("IDMOBILE", "TestUtil.getFlash: JSONException", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "TestUtil.getFlash: ParseException", e);
		}
		return null;
	}

	/**
	 * Always returns null, so callers must handle a missing radar video.
	 */
	public static RadarVideo getInvariableRadar(Context context) {
		return null;
	}

}
