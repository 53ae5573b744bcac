// Stand-in for the maker's library class AppUtil: device checks, locale and URL intents.
package com.ixdalio.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class AppUtil {
	public static boolean isIdmobileDevice(Context context) {
		return false;
	}

	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator");
	}

	public static void setLocale(Context context, String language) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(new Locale(language));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static Intent getUrlIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
