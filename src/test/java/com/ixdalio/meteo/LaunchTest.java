/*
 * Robolectric tests of the launch flow: the welcome screen with its privacy text, the location and
 * identifier questions, the choices stored through PrivacyDao, the links in the text, the back key
 * and the help list. launch() starts MeteoActivity from the launcher intent. answer() clicks a
 * button on the latest dialog and drains the main looper. assertStarted() checks which activity
 * came next and that the launcher is finishing. Preferences written in one step stay for the rest
 * of the same test, which is how later steps reach other states.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * This is the application the code under test uses, so preferences written here are the ones
	 * it reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts MeteoActivity with the launcher intent the manifest declares. */
	private Activity launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.ixdalio.meteo");
		// This checks that the manifest routes the launcher intent to MeteoActivity before
		// building that activity.
		assertEquals(MeteoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MeteoActivity.class, intent).setup().get();
	}

	private static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title check makes sure the expected question, and not the other one, is the dialog
		// being answered.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Idling runs the work the click posts, such as showing the next dialog or starting the
		// next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStarted(Activity activity, Class<?> type) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchAsksBothQuestionsAndOpensMainScreen() {
		Activity activity = launch();
		ImageView icon = activity.findViewById(R.id.privacy_icon);
		// A bitmap shows that the icon resource was decoded.
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		WebView web = activity.findViewById(R.id.privacy_text);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Welcome to Meteo"));
		// Nothing may start before OK is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.privacy_button_ok).performClick();
		answer("Location in Meteo", DialogInterface.BUTTON_POSITIVE);
		// After the first answer the screen still waits for the second one.
		assertFalse(activity.isFinishing());
		answer("Identifiers in Meteo", DialogInterface.BUTTON_NEGATIVE);

		assertStarted(activity, StreamActivity.class);
		PrivacyDao dao = new PrivacyDao(context);
		assertTrue(dao.getAcceptPrivacy());
		assertEquals(Boolean.TRUE, dao.getUseLocation());
		assertEquals(Boolean.FALSE, dao.getUseIdentifiers());
	}

	@Test
	public void okAsksOnlyTheChoicesNotGranted() {
		// With location already granted, OK asks only about identifiers.
		new PrivacyDao(context).setUseLocation(true);
		Activity activity = launch();
		activity.findViewById(R.id.privacy_button_ok).performClick();
		answer("Identifiers in Meteo", DialogInterface.BUTTON_POSITIVE);
		assertStarted(activity, StreamActivity.class);
		assertEquals(Boolean.TRUE, new PrivacyDao(context).getUseIdentifiers());

		// both granted: no dialog, main screen at once
		ShadowAlertDialog.reset();
		// Clearing only accept_privacy brings the welcome screen back while both choices stay
		// stored.
		PreferencesUtil.getPreferences(context).edit().putBoolean("accept_privacy", false).commit();
		activity = launch();
		activity.findViewById(R.id.privacy_button_ok).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertStarted(activity, StreamActivity.class);
	}

	@Test
	public void laterLaunchOpensMainScreenAtOnce() {
		// unpaid, with an ad cascade: through the popup stand-in; opt-out decides the missing choices
		PreferencesUtil.getPreferences(context).edit().putBoolean("accept_privacy", true)
				.putBoolean("opt_out", true).putString("ad_cascade_2", "ADMOB").commit();
		// a release build on an emulator keeps the configured server
		ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
		Activity activity = launch();
		assertEquals("localhost", Config.METEO_HOSTNAME);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The welcome screen is skipped entirely, so its OK button is not in the layout.
		assertNull(activity.findViewById(R.id.privacy_button_ok));
		assertStarted(activity, StreamActivity.class);
		PrivacyDao dao = new PrivacyDao(context);
		// With opt_out true, both choices that had no stored value come out false.
		assertEquals(Boolean.FALSE, dao.getUseIdentifiers());
		assertEquals(Boolean.FALSE, dao.getUseLocation());

		// paid, a stored choice stays as it is
		PreferencesUtil.getPreferences(context).edit().putBoolean("paid", true)
				.putBoolean("opt_out", false).commit();
		assertStarted(launch(), StreamActivity.class);
		assertEquals(Boolean.FALSE, dao.getUseIdentifiers());
	}

	@Test
	public void privacyLinksAndBack() {
		Activity activity = launch();
		WebView web = activity.findViewById(R.id.privacy_text);
		String html = shadowOf(web).getLastLoadData().data;
		assertTrue(html.contains("app:privacy") && html.contains("app:legal"));

		// true means the app handles the link itself, by starting an activity, and the WebView
		// loads nothing.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:privacy"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:legal");
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://developer.example/privacy", next.getDataString());

		// Back is sent as a key down and up, then the looper is drained. The screen must stay open
		// with its OK button showing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.findViewById(R.id.privacy_button_ok).isShown());
	}

	@Test
	public void helpListsIconsWithLabelsAndCloses() {
		Activity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// The help list has 26 entries, each checked for an icon and a non-empty label.
		assertEquals(26, adapter.getCount());
		View row = null;
		for (int i = 0; i < 26; i++) {
			row = adapter.getView(i, null, list);
			assertNotNull(row.findViewById(R.id.icon).getBackground());
			assertFalse(((TextView) row.findViewById(R.id.text)).getText().toString().isEmpty());
		}
		// After the loop, row is the view for the last item, index 25.
		assertEquals(R.drawable.ic_sledge, shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		// a recycled row shows the new item
		row = adapter.getView(0, row, list);
		assertEquals("Information", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals(R.drawable.ic_help_orange_alert,
				shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		assertEquals("Toboggan run", ((TextView) adapter.getView(25, null, list).findViewById(R.id.text)).getText().toString());

		Support.text(activity.getWindow().getDecorView(), "Close").performClick();
		assertTrue(activity.isFinishing());
	}
}
