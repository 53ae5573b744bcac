/*
 * Runs the app's activities under Robolectric against a local ProxyServer that is started first
 * and always stopped at the end. The intent is built from system properties. At most five
 * activities are followed, each taken from the one the previous activity started. Each activity
 * gets up to five taps, on the showing dialog's positive button or once on the privacy OK button.
 * Every shown screen is numbered by the shared count, printed and saved as a PNG. settle gives
 * background tasks and the paused main looper time after each setup and each tap.
 */
import proxy.ProxyServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the launcher's part: starts the activity named by -Dactivity= (String extras from
 * -Dextra.KEY=value) over the proxy replacement, follows the activities it starts and, for each
 * screen and dialog, prints the visible texts and writes target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

	private final File screens = new File("target/screens");
	private int count;

	@Test
	public void launch() throws Exception {
		// Stopped in the finally block, so a failing activity still shuts the server down.
		ProxyServer server = new ProxyServer(81, new File("example/data"));
		server.start();
		screens.mkdirs();
		try {
			// Without -Dactivity the launch starts MeteoActivity; the simple name given is
			// prefixed with the app's package.
			Intent intent = new Intent().setClassName("com.ixdalio.meteo",
					"com.ixdalio.meteo." + System.getProperty("activity", "MeteoActivity"));
			for (String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith("extra.")) {
					// substring(6) drops the six characters of "extra.", so -Dextra.x=1 puts the
					// String extra "x" with value "1".
					intent.putExtra(key.substring(6), System.getProperty(key));
				}
			}
			// Ends after five activities or when no activity was started, whichever comes first.
			for (int n = 0; intent != null && n < 5; n++) {
				// asSubclass throws ClassCastException when the started component is not an
				// Activity.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				settle();
				show(activity.getWindow().getDecorView(), type.getSimpleName());
				// the user's taps: the consent screen's OK, then each dialog's positive button
				boolean tapped = false;
				// A finishing activity takes no more taps, and the loop also ends as soon as
				// nothing can be tapped.
				for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
					// The latest dialog may already be dismissed, which is why isShowing is
					// checked before it is captured and tapped.
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					View ok = activity.findViewById(R.id.privacy_button_ok);
					if (dialog != null && dialog.isShowing()) {
						show(dialog.getWindow().getDecorView(), "Dialog");
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					} else if (ok != null && ok.isShown() && !tapped) {
						tapped = ok.performClick();
					} else {
						break;
					}
					settle();
				}
				// Takes the next intent the activity started; null ends the outer loop.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	// background work gets time to finish, then the paused main looper runs what it posted
	private static void settle() throws InterruptedException {
		// Four rounds of a real 300 ms sleep followed by 300 ms of looper time, so 1.2 s in total
		// of each.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	private void show(View view, String name) throws Exception {
		// The counter runs across all activities, so a third capture named Dialog is saved as
		// 03-Dialog.png.
		name = String.format("%02d-%s", ++count, name);
		System.out.println("== " + name);
		printTexts(view);
		// A dialog's decor view may not be laid out yet; it is measured to exactly the display
		// width and at most the display height.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int w = view.getResources().getDisplayMetrics().widthPixels;
			int h = view.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// For PNG the quality argument of 100 has no effect, since PNG is lossless.
		try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// An INVISIBLE or GONE view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels are printed too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
