// Stand-in for the maker's ad library interface AdListener: ad load and display callbacks.
package com.ixdalio.android.ad.common;

public interface AdListener {
	void onAdLoaded(Ad ad);

	void onAdFailedToLoad(int code, String message);

	void onAdEnded(Ad ad);

	void onAdSkipped(Ad ad);
}
