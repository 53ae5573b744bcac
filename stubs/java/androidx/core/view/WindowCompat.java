// Stand-in for the AndroidX class WindowCompat: only setDecorFitsSystemWindows.
package androidx.core.view;

import android.os.Build;
import android.view.Window;

public class WindowCompat {
	// Below API 30 the decor always fits the system windows here.
	public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
		if (Build.VERSION.SDK_INT >= 30) {
			window.setDecorFitsSystemWindows(decorFitsSystemWindows);
		}
	}
}
