// Stand-in for the maker's ad library class InterstitialAd: does nothing (no ad SDK here).
package com.ixdalio.android.ad.common;

public class InterstitialAd {
	public void show() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
