/*
 * Robolectric tests of the main forecast screens, fed by a ProxyServer that serves bundle files
 * written into a temporary folder. tearDown stops that server after each test. Helpers find parts
 * of the page by type or text: title is the text starting "Bern, ", shown is the first three texts
 * of MainInformationsView, and details is the first text of the details strip. expected builds the
 * same three strings from the forecast for the 3-hour period holding an hour. Other tests cover
 * saved forecasts when loading fails, error texts, MeteoUtil.isDaylight and the test data
 * builders.
 */
package com.ixdalio.meteo;

import static com.ixdalio.meteo.Support.GEONAMEID;
import static com.ixdalio.meteo.Support.find;
import static com.ixdalio.meteo.Support.waitUntil;
import static com.ixdalio.meteo.util.MeteoUtil.isDaylight;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.util.TestUtil;
import com.ixdalio.meteo.view.AnimationDetailsView;
import com.ixdalio.meteo.view.DrawingsView;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Video;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import proxy.ProxyServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by serve or by a direct startProxy, and stopped in tearDown if set.
	 */
	private ProxyServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void phoneScreenShowsTodayOfTheCurrentCity() throws Exception {
		Forecasts forecast = serve(new JSONObject());
		// The hour is read before and after starting, since the clock may pass an hour mark in
		// between. The check below accepts either hour.
		int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Activity activity = start(StreamActivity.class).get();
		int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		assertEquals("Bern, " + date(forecast, 0, "EEEE dd.MM.yyyy"), title(activity));
		List<String> shown = shown(activity);
		assertTrue(shown.toString(), shown.equals(expected(forecast, 0, before, 0))
				|| shown.equals(expected(forecast, 0, after, 0)));
	}

	@Test
	public void periodTapShowsItsTimesDetailsAndDaylightInStoredUnits() throws Exception {
		Forecasts forecast = serve(new JSONObject().put("astronomies", new JSONArray().put(new JSONObject()
				.put("sunrise", "05:10").put("sunset", "21:50").put("moonrise", "23:01").put("moonset", "09:12"))));
		ActivityController<StreamActivity> controller = start(StreamActivity.class);
		Activity activity = controller.get();
		// The moonset time being on the page shows the astronomy row was filled.
		assertNotNull(Support.text(page(activity), "09:12"));
		// the drawing comes 100 ms after the page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// 18-21 h is day (19 h, before sunset), 21-24 h and 3-6 h are night
		for (int hour : new int[] { 18, 21, 3 }) {
			tap(activity, hour + "h");
			assertEquals(expected(forecast, 0, hour, 0), shown(activity));
			PeriodForecast period = forecast.getDayForecast(0).getPeriodForecast(hour / 3);
			assertEquals(period.getWindForce() + " km/h", details(activity));

			MainInformationsView info = info(activity);
			// Hour 18 is period 6 (18 / 3). Its middle hour 19 is before the 21:50 sunset, so it
			// is day. Hours 21 and 3 fall in night periods.
			int background = hour == 18 ? R.color.drawings_day_background : R.color.drawings_night_background;
			assertEquals(activity.getColor(background), ((ColorDrawable) info.getBackground()).getColor());
			// This mirrors DrawingsView: the symbol divided by 10, capped at 3. Symbol 7 gives 0
			// (sun) and symbol 42 gives 4, capped to 3 (snow).
			int drawing = new int[] { R.drawable.drawing_sun, R.drawable.drawing_cloud, R.drawable.drawing_rain,
					R.drawable.drawing_snow }[Math.min(period.getSymbol() / 10, 3)];
			ImageView image = find(find(info, DrawingsView.class).get(0), ImageView.class).get(0);
			assertEquals(drawing, shadowOf(image.getDrawable()).getCreatedFromResId());
		}

		// Unit 1 switches to Fahrenheit and mph. Pausing and resuming makes the screen read the
		// stored units again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("temperature_unit", 1)
				.putInt("speed_unit", 1).commit();
		controller.pause().resume();
		idle();
		// The hour stays at 3, the last one tapped, and its texts are now in unit 1.
		assertEquals(expected(forecast, 0, 3, 1), shown(activity));
		assertTrue(details(activity).endsWith(" mph"));
	}

	@Test
	public void tenDaysListAndDayTabsShowTheChosenDayAndShareSendsIt() throws Exception {
		Forecasts forecast = serve(new JSONObject());
		ActivityController<StreamActivity> phone = start(StreamActivity.class);
		// The ten-days button is third from the end of MainInformationsView's children.
		press(phone.get(), 3);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = dialog.getItems();
		assertEquals(10, items.length);
		for (int i = 0; i < 10; i++) {
			// Each item starts with the day's short date followed by a space.
			assertTrue(items[i].toString(), items[i].toString().startsWith(date(forecast, i, "EEE dd.MM") + " "));
		}
		dialog.clickOnItem(3);
		idle();
		assertEquals("Bern, " + date(forecast, 3, "EEEE dd.MM.yyyy"), title(phone.get()));
		tap(phone.get(), "15h");
		List<String> shown = expected(forecast, 3, 15, 0);
		assertEquals(shown, shown(phone.get()));

		press(phone.get(), 2);
		// Share starts a chooser, which carries the send intent in EXTRA_INTENT.
		Intent send = shadowOf(phone.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT,
				Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the city, the short date, then the period's time range followed by
		// min / max.
		assertEquals("Bern, " + date(forecast, 3, "EEE dd.MM") + ", " + shown.get(0) + ": " + shown.get(1) + " / "
				+ shown.get(2), send.getStringExtra(Intent.EXTRA_TEXT));
		// The phone screen is destroyed before the tablet screen starts.
		phone.pause().stop().destroy();

		Activity tablet = start(TabletActivity.class).get();
		// The tablet shows a tab for each day, including the tenth one (index 9).
		assertNotNull(Support.text(tablet.getWindow().getDecorView(), date(forecast, 9, "EEE dd.MM")));
		tap(tablet, date(forecast, 7, "EEE dd.MM"));
		assertEquals("Bern, " + date(forecast, 7, "EEEE dd.MM.yyyy"), title(tablet));
	}

	@Test
	public void sideMenuListsTheGoogleAppsAndOpensTheirPages() throws Exception {
		Activity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
		activity.findViewById(R.id.main_menu).performClick();
		ListView menu = find(activity.getWindow().getDecorView(), ListView.class).get(0);
		// The menu has 9 entries. The first and the last are opened and their links checked.
		assertEquals(9, menu.getAdapter().getCount());
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals("market://details?id=ch.idmobile.mycma",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.main_menu).performClick();
		menu.performItemClick(menu.getAdapter().getView(8, null, menu), 8, 8);
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void proxyDownShowsTheSavedForecastAfterCleanupElseAnError() throws Exception {
		// proxy down, Bern out of date and an unreadable entry (cleaned up), Zürich current (kept): the error
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// An entry that is not valid JSON, stored under the same key format the DAO uses.
		preferences.edit().putString("cumulation_forecast_1_3", "{").commit();
		// Bern is saved dated yesterday (-1) and Zürich dated today.
		CumulationForecastDao dao = save(day(Support.bern(), -1), day(new MeteoAddress(new JSONObject(
				"{\"geonameid\":\"2657896\",\"name\":\"Zürich\",\"latitude\":47.4,\"longitude\":8.5}")), 0));
		// No server is running, so loading fails. Bern's only saved forecast is out of date, so
		// the error text shows.
		assertError(context.getString(R.string.error_loading));
		// After the failed load, the outdated and the invalid entries are gone, while Zürich's
		// current one is kept.
		assertNull(dao.getForecast(GEONAMEID, 3));
		assertFalse(preferences.contains("cumulation_forecast_1_3"));
		assertNotNull(dao.getForecast("2657896", 3));

		// proxy down, Bern saved: it shows, as saved
		Forecasts saved = TestUtil.getForecast(Support.bern(), 3);
		// A current Bern forecast is now saved, so the screen shows it without a server.
		save(saved);
		Activity activity = start(StreamActivity.class).get();
		assertEquals(View.GONE, activity.findViewById(R.id.main_error).getVisibility());
		tap(activity, "12h");
		assertEquals(expected(saved, 0, 12, 0), shown(activity));
		// Showing the saved forecast must leave the stored entry unchanged.
		assertEquals(saved.getJson().toString(), dao.getForecast(GEONAMEID, 3).getJson().toString());
	}

	@Test
	public void drawingsOfAPeriodWithoutForecastHideWithoutTheTime() throws Exception {
		MainInformationsView info = new MainInformationsView(RuntimeEnvironment.getApplication());
		// A day with one period that is null.
		info.setDayForecast(new DayForecast(new PeriodForecast[1]), false);
		View time = info.getChildAt(0);
		info.showDrawings();
		info.hideDrawings();
		// Showing and then hiding drawings must keep the same time view as the first child.
		assertSame(time, info.getChildAt(0));
	}

	@Test
	public void serverErrorAndCaptivePortalShowTheirTexts() throws Exception {
		server = Support.startProxy(folder.getRoot());
		String file = "forecast-" + GEONAMEID + "-3-de.json";
		// A reply with success false shows its error field as the message.
		Support.write(folder.getRoot(), file, "{\"success\":false,\"error\":\"kaputt\"}");
		assertError("kaputt");
		// HTML where JSON is expected shows the captive portal message.
		Support.write(folder.getRoot(), file, "<html><body>Login</body></html>");
		assertError(RuntimeEnvironment.getApplication().getString(R.string.error_captive_portal));
	}

	@Test
	public void daylightIsTheMiddleOfThePeriodBetweenSunriseAndSunset() throws Exception {
		// period/cumulation, + for day, by the middle hour; without astronomy [6 h, 18 h)
		assertDaylight(null, "5/1 6/1+ 17/1+ 18/1 1/3 2/3+ 0/12+ 1/12");
		// With sun times 07:30–16:45, hour 8 (middle 8.5) is day and hour 17 (middle 17.5) is
		// night.
		assertDaylight(astronomy("07:30", "16:45"), "7/1 8/1+ 16/1+ 17/1");
	}

	@Test
	public void sampleBuildersGiveWhatTheyPromise() throws Exception {
		Forecasts forecast = TestUtil.getForecast(Support.bern(), 3);
		assertEquals(10, forecast.getDayForecastCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(8, forecast.getDayForecast(i).getPeriodCount());
			for (int j = 0; j < 8; j++) {
				PeriodForecast period = forecast.getDayForecast(i).getPeriodForecast(j);
				// A period's date is midnight of its day, while its datetime field carries the
				// period's start, 3 hours apart per period.
				assertEquals(midnight(i, 0), period.getDate().getTime());
				assertEquals(midnight(i, j * 3), datetime(period));
				assertTrue(period.getSymbol() >= 7 && period.getSymbol() <= 42);
				assertEquals(2, period.getTempMax() - period.getTempMin());
			}
		}
		for (int j = 0; j < 4; j++) { // symbol j, every 6 h
			// Day 2 with 4 periods of 6 hours each. Period j starts at j * 6 h and has symbol j.
			PeriodForecast period = TestUtil.getProgressiveDayForecast(2, 4).getPeriodForecast(j);
			assertEquals(midnight(2, j * 6) + "/" + j, datetime(period) + "/" + period.getSymbol());
		}

		// random samples: each parses
		Context context = RuntimeEnvironment.getApplication();
		List<Video> samples = TestUtil.getWebcams(context, 8);
		samples.addAll(TestUtil.getFlashes(context, 8));
		for (Video sample : samples) {
			assertFalse(sample.getTitle().isEmpty());
		}
	}

	private Forecasts serve(JSONObject content) throws Exception {
		// The language is set before the bundle is written and the proxy started.
		Config.DEFAULT_LANGUAGE = "de_DE";
		Forecasts forecast = Support.writeBundle(folder.getRoot(), false, content);
		server = Support.startProxy(folder.getRoot());
		return forecast;
	}

	private static CumulationForecastDao save(Forecasts... forecasts) throws Exception {
		CumulationForecastDao dao = new CumulationForecastDao(RuntimeEnvironment.getApplication());
		for (Forecasts forecast : forecasts) {
			// Each save runs through Support.inBackground rather than directly on the test thread.
			Support.inBackground(() -> {
				dao.saveForecast(forecast);
				return null;
			});
		}
		return dao;
	}

	/** Starts the screen and waits for its page. */
	private static <T extends Activity> ActivityController<T> start(Class<T> type) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		// Blocks until the page shows a "Bern, " title, meaning the forecast has loaded.
		waitUntil(() -> title(controller.get()) != null);
		return controller;
	}

	/** Starts the phone screen, waits for the error text. */
	private static void assertError(String text) throws Exception {
		Activity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
		TextView error = activity.findViewById(R.id.main_error);
		waitUntil(() -> error.getText().toString().equals(text));
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	private static View page(Activity activity) {
		return activity.findViewById(R.id.main_container);
	}

	private static String title(Activity activity) {
		TextView title = Support.text(page(activity), "Bern, ");
		return title == null ? null : title.getText().toString();
	}

	private static MainInformationsView info(Activity activity) {
		return find(page(activity), MainInformationsView.class).get(0);
	}

	/** Taps the ten-days (3) or share (2) button, before the details. */
	private static void press(Activity activity, int fromEnd) {
		MainInformationsView info = info(activity);
		// The button is counted from the end of MainInformationsView's children.
		info.getChildAt(info.getChildCount() - fromEnd).performClick();
		idle();
	}

	private static void tap(Activity activity, String text) {
		// Clicks every button with this text, then drains the looper once.
		for (Button button : find(activity.getWindow().getDecorView(), Button.class)) {
			if (button.getText().toString().equals(text)) {
				button.performClick();
			}
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : find(root, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** The wind force in the details strip. */
	private static String details(Activity activity) {
		return texts(find(page(activity), AnimationDetailsView.class).get(0)).get(0);
	}

	/** The time range, min and max the page shows. */
	private static List<String> shown(Activity activity) {
		return texts(info(activity)).subList(0, 3);
	}

	private static List<String> expected(Forecasts forecast, int day, int hour, int unit) {
		// The hour is rounded down to its period start, for example 19 → 18, giving "18h-21h" and
		// period index 6.
		int start = hour / 3 * 3;
		PeriodForecast period = forecast.getDayForecast(day).getPeriodForecast(hour / 3);
		return Arrays.asList(start + "h-" + (start + 3) + "h", period.getTempMinString(unit),
				period.getTempMaxString(unit));
	}

	private static String date(Forecasts forecast, int day, String pattern) {
		return new SimpleDateFormat(pattern).format(forecast.getDayForecast(day).getPeriodForecast(0).getDate());
	}

	private static long datetime(PeriodForecast period) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(period.getJson().getString("datetime")).getTime();
	}

	private static long midnight(int day, int hour) {
		Calendar today = Calendar.getInstance();
		// GregorianCalendar rolls a day past the month's end into the next month. The result is
		// local midnight plus the given hours.
		return new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DATE) + day).getTimeInMillis() + hour * 3600000L;
	}

	/** One day, that many days from today. */
	private static Forecasts day(MeteoAddress address, int day) {
		Forecasts forecast = new Forecasts();
		forecast.setAddress(address);
		forecast.setCumulation(3);
		forecast.addDayForecast(TestUtil.getDayForecast(day, 8, 7, 42));
		return forecast;
	}

	private static void assertDaylight(Astronomy astronomy, String cases) {
		for (String c : cases.split(" ")) {
			// "2/3+" loses its + and splits into 2 and 3. The + itself decides the expected value.
			String[] p = c.replace("+", "").split("/");
			assertEquals(c, c.endsWith("+"), isDaylight(Integer.parseInt(p[0]), Integer.parseInt(p[1]), astronomy));
		}
	}

	private static Astronomy astronomy(String sunrise, String sunset) throws Exception {
		return new Astronomy(new JSONObject().put("sunrise", sunrise).put("sunset", sunset).put("moonrise", "00:00")
				.put("moonset", "00:00"));
	}
}
