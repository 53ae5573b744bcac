// Stand-in for the maker's library class AdUtil: no ad network here, so every load fails.
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.InterstitialAd;

public class AdUtil {

	public static InterstitialAd getInterstitialAndLoad(Activity activity, Location location, final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(0, "no ad network");
			}
		});
		return new InterstitialAd();
	}
}
