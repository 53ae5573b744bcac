package com.ixdalio.meteo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteo.util.TestUtil;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import proxy.ProxyServer;

/**
 * The proxy replacement on port 81 over a folder of the test's own data, and waiting for the app's
 * background work under Robolectric's paused main looper.
 */
public class Support {

	public static final String GEONAMEID = "2661552";

	public static MeteoAddress bern() throws Exception {
		return new MeteoAddress(new JSONObject("{\"geonameid\":\"" + GEONAMEID
				+ "\",\"name\":\"Bern\",\"latitude\":46.94809,\"longitude\":7.44744}"));
	}

	public static ProxyServer startProxy(File folder) throws Exception {
		ProxyServer server = new ProxyServer(81, folder);
		server.start();
		return server;
	}

	public static void write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Ten days from today (TestUtil), winter or summer, with the given extra bundle keys. */
	public static Forecasts writeBundle(File folder, boolean winter, JSONObject content) throws Exception {
		Forecasts forecast = TestUtil.getForecast(bern(), 3);
		forecast.setIsWinter(winter);
		content.put("forecast", forecast.getJson());
		write(folder, "forecast-" + GEONAMEID + "-3-de.json",
				new JSONObject().put("success", true).put("content", content).toString());
		return new Forecasts(forecast.getJson());
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Runs a DAO call off the main thread, as the app does. */
	public static <T> T inBackground(Callable<T> call) throws Exception {
		List<Object> result = new ArrayList<Object>();
		Thread thread = new Thread(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				result.add(e);
			}
		});
		thread.start();
		thread.join();
		if (result.get(0) instanceof Exception) {
			throw (Exception) result.get(0);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get(0);
		return value;
	}

	/** The visible views of a tree that are of the given class. */
	public static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (view.getVisibility() == View.VISIBLE) {
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					found.addAll(find(((ViewGroup) view).getChildAt(i), type));
				}
			}
		}
		return found;
	}

	/** The first visible TextView whose text starts with the given one, or null. */
	public static TextView text(View root, String start) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().startsWith(start)) {
				return view;
			}
		}
		return null;
	}
}
