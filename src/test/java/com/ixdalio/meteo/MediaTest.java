/*
 * Robolectric tests for media on the page and for stored maps: a webcam image and a radar map
 * opened in the shared player, a movie row tied to the activity lifecycle, the spike activity's
 * full-screen radar, the image viewer, MapDao, and GetMapTask falling back to saved maps. Each
 * test writes its fixtures (PNG frames, map JSON, bundles) into a TemporaryFolder and, where
 * network access is needed, starts a ProxyServer over that folder. The server field and the
 * process-wide Config.METEO_HOSTNAME are the only state shared across tests, and tearDown resets
 * both. Frames differ only in width (4 or 6 pixels), so reading a bitmap's width shows which frame
 * is on screen.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.task.GetMapTask;
import com.ixdalio.meteo.view.MainVideoView;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.views.RadarView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import proxy.ProxyServer;

/** The player on today's page, the radar screen, the image viewer and the stored maps. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Gives each test a fresh root that writeFile and writeMap fill and the proxy serves.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by tests that need the proxy; tests that stop it early set it back to null so tearDown
	 * does not stop it a second time.
	 */
	private ProxyServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// SpikeActivity changes it for the whole JVM
		com.ixdalio.meteocommon.Config.METEO_HOSTNAME = "localhost";
	}

	/**
	 * Encodes a blank ARGB bitmap of the given size as PNG, so only its dimensions are meaningful
	 * when tests read the image back.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Creates parent directories first so nested names such as "frames/M1_0.png" can be written.
	 */
	private File writeFile(String name, byte[] bytes) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** Map mapid with two frames, 4 then 6 pixels wide, served from the folder; returns its JSON. */
	private JSONObject writeMap(String host, String mapid) throws Exception {
		JSONArray frames = new JSONArray();
		// Frame i is (4 + 2i) by (3 + 2i) pixels: frame 0 is 4x3 and frame 1 is 6x5. Each URL
		// names the given host on port 81 and the same relative path as the file.
		for (int i = 0; i < 2; i++) {
			writeFile("frames/" + mapid + "_" + i + ".png", png(4 + 2 * i, 3 + 2 * i));
			frames.put("http://" + host + ":81/frames/" + mapid + "_" + i + ".png");
		}
		JSONObject map = new JSONObject().put("mapid", mapid).put("title", "Radar " + mapid)
				.put("date", "2026-01-10 07:30:00").put("frames", frames);
		// The map's JSON is stored as "map-<mapid>.json" beside its frames, and the same object is
		// returned for use in bundles or RadarVideo.fromJson.
		Support.write(folder.getRoot(), "map-" + mapid + ".json", map.toString());
		return map;
	}

	/**
	 * Casts to BitmapDrawable, so it works only while the view shows a bitmap; a width of 4 or 6
	 * identifies the radar frame.
	 */
	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Moves the main looper's clock forward and runs whatever becomes due, so frame timers fire
	 * without real waiting.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Today's page with one webcam image "Bundesplatz" and one map "Radar M1", both sections open. */
	private View startPage() throws Exception {
		// The preview and the content both point to this 8x6 image, so a width of 8 shows the
		// webcam is displayed.
		writeFile("webcams/cam.png", png(8, 6));
		JSONObject webcam = new JSONObject().put("date", "2026-01-10 07:00:00")
				.put("preview_url", "http://localhost:81/webcams/cam.png").put("name", "Bundesplatz")
				.put("provider", "Bern").put("place", "Bern").put("content_type", "Image")
				.put("content_url", "http://localhost:81/webcams/cam.png");
		Support.writeBundle(folder.getRoot(), false, new JSONObject().put("webcams", new JSONArray().put(webcam))
				.put("maps", new JSONArray().put(writeMap("localhost", "M1"))));
		server = Support.startProxy(folder.getRoot());
		View root = Robolectric.buildActivity(StreamActivity.class).setup().get().getWindow().getDecorView();
		// The sections appear only once the bundle has loaded, so wait for the Maps header before
		// clicking. Opening both sections makes the rows "Bundesplatz" and "Radar M1" exist.
		Support.waitUntil(() -> Support.text(root, "+ Maps") != null);
		Support.text(root, "+ Webcams").performClick();
		Support.text(root, "+ Maps").performClick();
		return root;
	}

	private static RadarView playingRadar(View root) throws Exception {
		// Requires exactly one RadarView that reports playing before returning it.
		Support.waitUntil(() -> Support.find(root, RadarView.class).size() == 1
				&& Support.find(root, RadarView.class).get(0).isPlaying());
		return Support.find(root, RadarView.class).get(0);
	}

	@Test
	public void todaysPagePlaysWebcamImageAndMap() throws Exception {
		View root = startPage();
		assertTrue(Support.find(root, MainVideoView.class).isEmpty());

		Support.text(root, "Bundesplatz").performClick();
		Support.waitUntil(() -> !Support.find(root, MainVideoView.class).isEmpty());
		MainVideoView player = Support.find(root, MainVideoView.class).get(0);
		assertEquals(root.getResources().getDimensionPixelSize(R.dimen.diapositiveview_height),
				player.getLayoutParams().height);
		// Width 8 means the player is showing the webcam image.
		assertEquals(8, width(Support.find(player, ImageView.class).get(0)));
		assertEquals(root.getContext().getString(R.string.turn_for_fullscreen), ShadowToast.getTextOfLatestToast());

		Support.text(root, "Radar M1").performClick();
		// Searching inside the same player shows the map replaces the webcam within one player
		// view.
		RadarView radar = playingRadar(player);
		ImageView frame = Support.find(radar, ImageView.class).get(0);
		TextView date = Support.find(radar, TextView.class).get(0);
		assertEquals("07:30", date.getText().toString());
		assertTrue("the date is drawn above the frame", date.getZ() >= frame.getZ());
		// The frames alternate every 500 ms: width 4 at the start, 6 after 500 ms, and 4 again
		// after another 500 ms, which shows the two-frame loop wraps.
		assertEquals(4, width(frame));
		idleFor(500);
		assertEquals(6, width(frame));
		idleFor(500);
		assertEquals(4, width(frame));

		// a second tap pauses, a third plays on
		Support.text(root, "Radar M1").performClick();
		assertFalse(radar.isPlaying());
		// While paused, a full second passes and the frame stays at width 4.
		idleFor(1000);
		assertEquals(4, width(frame));
		Support.text(root, "Radar M1").performClick();
		assertTrue(radar.isPlaying());
		// the landscape message came once
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void movieRowPlaysPausesWithTheScreenAndEnds() throws Exception {
		String movie = "http://localhost:81/movies/flash.mp4";
		// the device's part: what the media player finds at that URL
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Support.writeBundle(folder.getRoot(), false, new JSONObject().put("videos", new JSONArray().put(new JSONObject()
				.put("title", "Flash").put("date", "2026-01-10 07:00:00").put("movie", movie))));
		server = Support.startProxy(folder.getRoot());
		ActivityController<StreamActivity> controller = Robolectric.buildActivity(StreamActivity.class).setup();
		View root = controller.get().getWindow().getDecorView();
		Support.waitUntil(() -> Support.text(root, "+ Videos") != null);
		Support.text(root, "+ Videos").performClick();
		Support.text(root, "Flash").performClick();
		Support.waitUntil(() -> WnpApplication.getInstance().isMediaPlayerPlaying());
		MainVideoView player = Support.find(root, MainVideoView.class).get(0);
		// A black player background is expected while a movie plays.
		assertEquals(Color.BLACK, ((ColorDrawable) player.getBackground()).getColor());

		// Pausing and resuming the activity pauses and resumes the application-wide media player.
		controller.pause();
		assertFalse(WnpApplication.getInstance().isMediaPlayerPlaying());
		controller.resume();
		assertTrue(WnpApplication.getInstance().isMediaPlayerPlaying());
		// Tapping the playing row pauses it, and tapping again resumes.
		Support.text(root, "Flash").performClick();
		assertFalse(WnpApplication.getInstance().isMediaPlayerPlaying());
		Support.text(root, "Flash").performClick();
		assertTrue(WnpApplication.getInstance().isMediaPlayerPlaying());
		// Idling for the movie's full 3000 ms lets playback complete, after which the player shows
		// the select-movie prompt.
		idleFor(3000);
		assertNotNull(Support.text(player, root.getContext().getString(R.string.select_movie)));
	}

	@Test
	public void mapThatCannotLoadShowsTheVideoError() throws Exception {
		View root = startPage();
		// The proxy is stopped before the tap so the map frames cannot be fetched.
		server.stop();
		server = null;
		Support.text(root, "Radar M1").performClick();
		Support.waitUntil(() -> Support.text(root, root.getContext().getString(R.string.error_video)) != null);
	}

	@Test
	public void mapPlaysAgainAfterWebcam() throws Exception {
		View root = startPage();
		Support.text(root, "Radar M1").performClick();
		playingRadar(root);
		Support.text(root, "Bundesplatz").performClick();
		// Tapping the webcam removes the radar view; tapping the map again must build and play a
		// new one.
		assertTrue(Support.find(root, RadarView.class).isEmpty());
		Support.text(root, "Radar M1").performClick();
		playingRadar(root);
	}

	@Test
	public void spikeLoopsI175FullScreenOnGray() throws Exception {
		// The frame URLs name a host other than localhost; SpikeActivity changes the global
		// hostname, and tearDown restores it.
		writeMap("dev-server.example", "I175");
		server = Support.startProxy(folder.getRoot());
		View root = Robolectric.buildActivity(SpikeActivity.class).setup().get().getWindow().getDecorView();
		RadarView radar = playingRadar(root);
		assertEquals(Color.GRAY, ((ColorDrawable) ((View) radar.getParent()).getBackground()).getColor());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, radar.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, radar.getLayoutParams().height);
		// frames only: the date stays hidden
		assertEquals(Arrays.asList(), Support.find(radar, TextView.class));
		assertEquals(4, width(Support.find(radar, ImageView.class).get(0)));
	}

	@Test
	public void imageActivityShowsTheFileAcrossTheWidth() throws Exception {
		// The image path goes in the "file" extra; the bitmap is 30x20.
		Intent intent = new Intent().putExtra("file", writeFile("photo.png", png(30, 20)).getPath());
		View root = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().getWindow().getDecorView();
		// Runs pending main-thread work so the image is loaded and laid out before it is measured.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = Support.find(root, ExpandableImageView.class).get(0);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());
		// The view is wider than the 30-pixel bitmap and as wide as its parent, so the image is
		// scaled up to fill the width.
		assertTrue(image.getWidth() > 30);
		assertEquals(((View) image.getParent()).getWidth(), image.getWidth());
	}

	@Test
	public void mapDaoListsLooksUpAndDeletes() throws Exception {
		MapDao dao = new MapDao(RuntimeEnvironment.getApplication());
		RadarVideo a = RadarVideo.fromJson(writeMap("localhost", "A").toString());
		RadarVideo b = RadarVideo.fromJson(writeMap("localhost", "B").toString());
		Radar two = new Radar();
		two.addFrame(new Date(0), new byte[] { 1, 2 });
		two.addFrame(new Date(1000), new byte[] { 3 });
		// Truncated to whole seconds (for example 12345678 ms becomes 12345000), so the later
		// check still holds if the stored date keeps only seconds.
		Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
		Support.inBackground(() -> {
			dao.saveMaps("G1", Arrays.asList(a, b));
			dao.saveRadar("B", two);
			return null;
		});
		HashSet<String> mapids = new HashSet<String>();
		for (RadarVideo map : dao.getMaps()) {
			mapids.add(map.getMapid());
		}
		// Compared as sets, so the order in which getMaps returns the maps does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("A", "B")), mapids);
		assertEquals("G1", dao.getMapsGeonameid());
		assertFalse(dao.getMapsUpdatedDate().before(before));

		RadarVideo found = dao.getMapByMapid("B");
		assertEquals("Radar B", found.getTitle());
		assertEquals(2, found.getRadar().getFrameCount());
		// A radar was saved only for B: A's radar is null, and an unknown mapid gives null.
		assertArrayEquals(new byte[] { 3 }, found.getRadar().getFrameImage(1));
		assertNull(dao.getMapByMapid("A").getRadar());
		assertNull(dao.getMapByMapid("Z"));

		// a new radar replaces the stored one
		Radar one = new Radar();
		one.addFrame(new Date(0), new byte[] { 9 });
		Support.inBackground(() -> {
			dao.saveRadar("B", one);
			return null;
		});
		// One frame instead of two shows the new radar replaced the stored frames rather than
		// being added to them.
		assertEquals(1, dao.getRadarForMapid("B").getFrameCount());

		Support.inBackground(() -> {
			dao.deleteMaps();
			return null;
		});
		// deleteMaps clears the map list, the geonameid, the update date and the stored radars.
		assertTrue(dao.getMaps().isEmpty());
		assertNull(dao.getMapsGeonameid());
		assertNull(dao.getMapsUpdatedDate());
		assertNull(dao.getRadarForMapid("B"));
		assertNull(dao.getMapByMapid("B"));
	}

	/** Runs GetMapTask for M1: the RadarVideo, or the failure's cause. */
	private static Object loadM1(Activity activity) throws Exception {
		// Holds the first callback's value; a cancellation is recorded as the string "cancelled".
		List<Object> result = new ArrayList<Object>();
		new GetMapTask(activity, "M1", new TaskListener() {
			public void onSucceed(Object data) {
				result.add(data);
			}

			public void onCancelled() {
				result.add("cancelled");
			}

			public void onFailed(Object data) {
				result.add(data);
			}
		}).execute();
		// Blocks until any callback has fired, then returns the first value.
		Support.waitUntil(() -> !result.isEmpty());
		return result.get(0);
	}

	@Test
	public void getMapTaskFallsBackToTheSavedMap() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// proxy down, nothing saved
		assertTrue(loadM1(activity) instanceof IOException);

		// the page has saved the list of maps, the task saves the frames
		RadarVideo m1 = RadarVideo.fromJson(writeMap("localhost", "M1").toString());
		Support.inBackground(() -> {
			// The saved map list is stored under Support.GEONAMEID, and the frames come from the
			// task's own successful run below.
			new MapDao(activity).saveMaps(Support.GEONAMEID, Arrays.asList(m1));
			return null;
		});
		server = Support.startProxy(folder.getRoot());
		assertEquals(2, ((RadarVideo) loadM1(activity)).getRadar().getFrameCount());
		server.stop();
		server = null;

		// With the proxy stopped again, the task returns the saved map, and its second frame's
		// bytes equal the 6-pixel PNG file on disk.
		RadarVideo saved = (RadarVideo) loadM1(activity);
		assertEquals("Radar M1", saved.getTitle());
		assertEquals(2, saved.getRadar().getFrameCount());
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "frames/M1_1.png").toPath()),
				saved.getRadar().getFrameImage(1));
	}
}
