// Stand-in for the maker's library class DebugUtil: thread checks.
package com.ixdalio.android.util;

import android.os.Looper;

public class DebugUtil {
	public static void assertBackgroundThread() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Called on the main thread");
		}
	}
}
