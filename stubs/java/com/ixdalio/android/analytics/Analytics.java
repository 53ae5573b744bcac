// Stand-in for the maker's analytics library class Analytics: errors go to the log (no analytics SDK here).
package com.ixdalio.android.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
	private static final Analytics INSTANCE = new Analytics();

	public static void setAnalyticsCollectionEnabled(Boolean enabled) {
	}

	public static Analytics getInstance(Context context) {
		return INSTANCE;
	}

	public void onError(String message) {
		Log.i("IDMOBILE", "Analytics.onError: " + message);
	}
}
