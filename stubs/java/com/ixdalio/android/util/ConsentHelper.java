// Stand-in for the maker's library class ConsentHelper: no consent service here, so it goes straight on.
package com.ixdalio.android.util;

import android.app.Activity;

public class ConsentHelper {
	private final Runnable goOn;

	public ConsentHelper(Activity activity, Runnable showPrivacy, Runnable goOn) {
		this.goOn = goOn;
	}

	public void checkConsent() {
		goOn.run();
	}
}
