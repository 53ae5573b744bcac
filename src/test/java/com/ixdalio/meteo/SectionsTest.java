/*
 * Robolectric tests for the sections on today's page (bulletin, waters, slopes, pollens,
 * pollutants) and for the scale-forecast provider and DAO behind pollens and pollutants. Fixtures
 * are written to a TemporaryFolder and served by a ProxyServer; scale files are named by
 * geonameid, type and the language "de". A single ScaleForecastProvider field serves every request
 * in a test, so caching and cancellation across successive calls can be observed. ask starts an
 * asynchronous fetch and hands back the list its callback fills, while provide waits for that list
 * to get a value.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.ScaleForecastProvider;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
public class SectionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ProxyServer server;

	/**
	 * Stops the proxy after every test, including failed ones.
	 */
	@After
	public void stopProxy() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Builds one forecast item as JSON; for example, item("Birke", 2) gives text "level 2", value
	 * 2 and identifier "birke", lower-cased with Locale.US.
	 */
	private static String item(String name, int value) {
		return "{\"text\":\"level " + value + "\",\"name\":\"" + name + "\",\"value\":" + value
				+ ",\"date\":\"2024-05-22\",\"identifier\":\"" + name.toLowerCase(Locale.US) + "\"}";
	}

	/**
	 * For example, file("pollen") gives "scale-<GEONAMEID>-pollen-de.json", the name the proxy
	 * serves for that request.
	 */
	private static String file(String type) {
		return "scale-" + Support.GEONAMEID + "-" + type + "-de.json";
	}

	/**
	 * Opens the ten-days dialog and clicks the item at the given index, which selects the day to
	 * show.
	 */
	private void showDayFromDialog(MainActivity activity, int day) throws Exception {
		activity.onClickOnTenDays();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(day);
		Support.waitUntil(() -> true);
	}

	@Test
	public void sectionsOnTodaysPage() throws Exception {
		Support.writeBundle(folder.getRoot(), false, new JSONObject()
				.put("bulletin", new JSONObject("{\"title\":\"Sonnig\",\"text\":\"Viel Sonne.\"}"))
				.put("waters", new JSONArray("[{\"name\":\"Aare\",\"type\":\"river\",\"temperature\":18},"
						+ "{\"name\":\"Wohlensee\",\"type\":\"lake\",\"temperature\":21}]"))
				.put("slopes", new JSONArray("[{\"name\":\"Gurten\",\"type\":\"toboggan\",\"state\":\"offen\"}]")));
		Support.write(folder.getRoot(), file("pollen"), "{\"success\":true,\"content\":{\"trees\":["
				+ item("Birke", 2) + "],\"herbs\":[" + item("Gräser", 1) + "]}}");
		Support.write(folder.getRoot(), file("pollutants"), "{\"success\":true,\"content\":{\"pollutants\":["
				+ item("Ozon", 3) + "]}}");
		server = Support.startProxy(folder.getRoot());

		ActivityController<StreamActivity> controller = Robolectric.buildActivity(StreamActivity.class).setup();
		StreamActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// Pollens and pollutants arrive from separate fetches, so the test waits for both headers.
		Support.waitUntil(() -> Support.text(root, "+ Pollens") != null && Support.text(root, "+ Pollutants") != null);
		assertNotNull(Support.text(root, "+ Bulletin"));
		assertNotNull(Support.text(root, "+ Waters"));
		assertNull("slopes are for winter", Support.text(root, "+ Slopes"));
		assertNull("closed", Support.text(root, "Aare"));

		Support.text(root, "+ Waters").performClick();
		assertNotNull(Support.text(root, "- Waters"));
		// A water row is the name, two spaces, then the temperature with the unit.
		assertEquals("Aare  18°C", Support.text(root, "Aare").getText().toString());
		assertNotNull(Support.text(root, "Wohlensee  21°C"));
		Support.text(root, "+ Pollens").performClick();
		// A pollen row is "name: text".
		assertNotNull(Support.text(root, "Birke: level 2"));
		Support.text(root, "- Pollens").performClick();
		assertNull(Support.text(root, "Birke"));

		// Switching to day 1 hides the sections, and returning to day 0 must restore each
		// section's open or closed state.
		showDayFromDialog(activity, 1);
		assertNull("sections are on day 0 only", Support.text(root, "Aare"));
		showDayFromDialog(activity, 0);
		assertNotNull("stays open", Support.text(root, "- Waters"));
		assertNotNull(Support.text(root, "Aare  18°C"));
		assertNotNull("stays closed", Support.text(root, "+ Pollens"));

		// sections in type order with the ad at its place: Bulletin, Waters, Pollens, ad, Pollutants
		NativeAdView ad = WnpApplication.getInstance().getStreamAdView();
		ViewGroup sections = (ViewGroup) ad.getParent();
		assertSame(activity, sections.getContext());
		assertTrue(sections.isAttachedToWindow());
		// Five children with the ad at ADPLACE_NATIVE_STREAM; by the order above, Waters is at 1
		// and Pollutants at 4.
		assertEquals(MainActivity.ADPLACE_NATIVE_STREAM, sections.indexOfChild(ad));
		assertEquals(5, sections.getChildCount());
		assertEquals("+ Pollutants", header(sections, 4));
		assertEquals("- Waters", header(sections, 1));

		int[] resumed = { 0 };
		// A replacement ad that only counts resume calls, so the resume can be observed.
		WnpApplication.getInstance().setStreamAdView(new NativeAdView(activity) {
			@Override
			public void resume() {
				resumed[0]++;
			}
		});
		// Unit 1 switches to Fahrenheit: 18 °C becomes 64.4 and shows as 64, and 21 °C becomes
		// 69.8 and shows as 70, so values are rounded to the nearest degree.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("temperature_unit", 1).commit();
		controller.pause().resume();
		Support.waitUntil(() -> true);
		assertNotNull(Support.text(root, "Aare  64°F"));
		assertNotNull(Support.text(root, "Wohlensee  70°F"));
		assertTrue("resumeAdViews", resumed[0] > 0);
	}

	/**
	 * A section's header is the TextView that is its first child.
	 */
	private static String header(ViewGroup sections, int i) {
		return ((TextView) ((ViewGroup) sections.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	/** One provider for all calls, as the page keeps it. */
	private final ScaleForecastProvider provider = new ScaleForecastProvider();

	/** One provider run: the list on success, else the error handed to onFailed wrapped as "failed". */
	private Object provide(MeteoAddress address, String type) throws Exception {
		// Blocks until a callback has fired and returns its value.
		List<Object> result = ask(address, type);
		Support.waitUntil(() -> !result.isEmpty());
		return result.get(0);
	}

	/**
	 * Returns at once with an empty list that the callback fills later, which lets a test send a
	 * second request while the first is still in progress.
	 */
	private List<Object> ask(MeteoAddress address, String type) {
		List<Object> result = new ArrayList<Object>();
		provider.getScaleForecastAsync(context(), address, type, "de", new TaskListener() {
			public void onSucceed(Object data) {
				result.add(data);
			}

			public void onCancelled() {
				result.add("cancelled");
			}

			public void onFailed(Object data) {
				// A failure is wrapped with "failed" so it cannot be mistaken for a success list;
				// the error itself may be null.
				result.add(Arrays.asList("failed", data));
			}
		});
		return result;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Casts each item to ScaleForecast, so passing a "failed" result throws ClassCastException.
	 */
	private static List<String> names(Object list) {
		List<String> names = new ArrayList<String>();
		for (Object item : (List<?>) list) {
			names.add(((ScaleForecast) item).getName());
		}
		return names;
	}

	/** Backdates the pollen cache, in the DAO's own key and format. */
	private static void saveDateMinutesAgo(int minutes) {
		// The cache date is saved as "yyyy-MM-dd HH:mm:ss" under
		// "scale_date_<GEONAMEID>_pollen_de". The minutes are multiplied by a long, so 61 minutes
		// is 3,660,000 ms before now.
		context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("scale_date_" + Support.GEONAMEID + "_pollen_de", new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - minutes * 60000L)))
				.commit();
	}

	@Test
	public void providerCacheFilterAndErrors() throws Exception {
		server = Support.startProxy(folder.getRoot());
		MeteoAddress bern = Support.bern();
		ScaleForecastDao dao = new ScaleForecastDao(context());
		List<ScaleForecast> cached = Arrays.asList(new ScaleForecast(new JSONObject(item("Hasel", 2))));

		// a cache under one hour old is used without a request (there is no file to fetch)
		Support.inBackground(() -> {
			dao.saveScaleForecasts(bern, "pollen", "de", cached);
			return null;
		});
		saveDateMinutesAgo(59);
		// No pollen file exists yet, so any result other than the cached Hasel would show a
		// request was made.
		assertEquals(Arrays.asList("Hasel"), names(provide(bern, "pollen")));

		// an older one is fetched again: trees then herbs, only values above zero, and saved
		saveDateMinutesAgo(61);
		Support.write(folder.getRoot(), file("pollen"), "{\"success\":true,\"content\":{\"trees\":["
				+ item("Birke", 2) + "," + item("Erle", 0) + "," + item("Esche", 1) + "],\"herbs\":["
				+ item("Ambrosia", -1) + "," + item("Gräser", 3) + "]}}");
		// Erle (value 0) and Ambrosia (value -1) are dropped, and tree items come before herb
		// items.
		assertEquals(Arrays.asList("Birke", "Esche", "Gräser"), names(provide(bern, "pollen")));
		assertEquals(Arrays.asList("Birke", "Esche", "Gräser"), names(dao.getScaleForecast(bern, "pollen", "de")));
		Date date = dao.getDate(bern, "pollen", "de");
		// The save date is refreshed to within the last minute.
		assertTrue(date.getTime() > System.currentTimeMillis() - 60000L);

		Support.write(folder.getRoot(), file("pollutants"), "{\"success\":false,\"error\":\"kaputt\"}");
		// An answer with success false passes its error string to onFailed.
		assertEquals(Arrays.asList("failed", "kaputt"), provide(bern, "pollutants"));
		assertNull(dao.getScaleForecast(bern, "pollutants", "de"));

		// the failed answer left a fresh date and no list: the next call asks again
		Support.write(folder.getRoot(), file("pollutants"), "<html><body>Login</body></html>");
		List<?> failed = (List<?>) provide(bern, "pollutants");
		assertEquals("failed", failed.get(0));
		LoadingError error = (LoadingError) failed.get(1);
		// An HTML answer becomes a LoadingError with the captive-portal message.
		assertEquals(context().getString(R.string.error_captive_portal), error.getMessage());
		Support.write(folder.getRoot(), file("pollutants"), "Wartung");
		// A reply that is neither JSON nor HTML fails with a null error.
		assertEquals(Arrays.asList("failed", null), provide(bern, "pollutants"));
	}

	@Test
	public void aCancelledFetchHandsNothingToTheNextAddress() throws Exception {
		// Zürich has its own geonameid and a cached pollen list, so its request can be answered
		// without the network.
		MeteoAddress zurich = new MeteoAddress(new JSONObject("{\"geonameid\":\"2657896\",\"name\":\"Zürich\",\"latitude\":47.4,\"longitude\":8.5}"));
		List<ScaleForecast> cached = Arrays.asList(new ScaleForecast(new JSONObject(item("Hasel", 2))));
		Support.inBackground(() -> {
			new ScaleForecastDao(context()).saveScaleForecasts(zurich, "pollen", "de", cached);
			return null;
		});
		// Bern's request is held until Zürich is asked for, then answered with a portal page
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch zurichAsked = new CountDownLatch(1);
		// A bare socket on port 81 stands in for the proxy; it takes one connection and delays its
		// answer.
		try (ServerSocket portal = new ServerSocket(81)) {
			new Thread(() -> {
				try (Socket client = portal.accept()) {
					asked.countDown();
					zurichAsked.await();
					// An HTML body, which the provider treats as a captive-portal page.
					client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<html></html>".getBytes());
				} catch (Exception e) {
				}
			}).start();
			// Bern has no cache, so this fetch connects to the socket and waits there.
			ask(Support.bern(), "pollen");
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			List<Object> result = ask(zurich, "pollen");
			zurichAsked.countDown();
			Support.waitUntil(() -> !result.isEmpty());
			// The first result for Zürich is its own cached list, not the portal failure from
			// Bern's held request.
			assertEquals(Arrays.asList("Hasel"), names(result.get(0)));
		}
	}

	@Test
	public void daoSaveReadDelete() throws Exception {
		MeteoAddress bern = Support.bern();
		ScaleForecastDao dao = new ScaleForecastDao(context());
		List<ScaleForecast> two = Arrays.asList(new ScaleForecast(new JSONObject(item("Birke", 2))),
				new ScaleForecast(new JSONObject(item("Gräser", 1))));
		Support.inBackground(() -> {
			dao.saveScaleForecasts(bern, "pollen", "de", two);
			dao.saveScaleForecasts(bern, "pollutants", "de", two);
			return null;
		});
		List<ScaleForecast> read = dao.getScaleForecast(bern, "pollen", "de");
		assertEquals(Arrays.asList("Birke", "Gräser"), names(read));
		assertEquals("level 1", read.get(1).getText());
		assertEquals(1, read.get(1).getValue());
		// Items and dates are keyed by language as well, so "fr" finds nothing.
		assertNull("other suffix", dao.getScaleForecast(bern, "pollen", "fr"));
		assertNull(dao.getDate(bern, "pollen", "fr"));

		// a shorter list leaves no old items behind; null keeps only the date
		Support.inBackground(() -> {
			// Saving only Gräser must leave no Birke item behind from the longer list.
			dao.saveScaleForecasts(bern, "pollen", "de", two.subList(1, 2));
			return null;
		});
		assertEquals(Arrays.asList("Gräser"), names(dao.getScaleForecast(bern, "pollen", "de")));
		Support.inBackground(() -> {
			// Saving null removes the list but keeps the date.
			dao.saveScaleForecasts(bern, "pollen", "de", null);
			return null;
		});
		assertNull(dao.getScaleForecast(bern, "pollen", "de"));
		assertNotNull(dao.getDate(bern, "pollen", "de"));

		Support.inBackground(() -> {
			// Deleting pollutants removes both its list and its date, and leaves pollen untouched.
			dao.deleteScaleForecasts(bern, "pollutants", "de");
			return null;
		});
		assertNull(dao.getScaleForecast(bern, "pollutants", "de"));
		assertNull(dao.getDate(bern, "pollutants", "de"));
		assertNotNull("other name kept", dao.getDate(bern, "pollen", "de"));
	}
}
