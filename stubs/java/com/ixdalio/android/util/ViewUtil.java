// Stand-in for the maker's library class ViewUtil: edge-to-edge window and system bar insets.
package com.ixdalio.android.util;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class ViewUtil {
	public static void setDecorFitsSystemWindowsAndBars(Window window) {
		if (Build.VERSION.SDK_INT >= 30) {
			window.setDecorFitsSystemWindows(false);
		}
	}

	// Below API 30 the decor fits the system windows, so no padding is needed.
	public static void applyWindowInsets(View view) {
		if (Build.VERSION.SDK_INT >= 30) {
			view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return WindowInsets.CONSUMED;
				}
			});
		}
	}

	public static int generateViewId() {
		return View.generateViewId();
	}
}
