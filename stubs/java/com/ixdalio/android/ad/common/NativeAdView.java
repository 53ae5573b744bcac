// Stand-in for the maker's ad library class NativeAdView: an empty hidden view (no ad SDK here).
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.view.View;

public class NativeAdView extends View {
	public NativeAdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void resume() {
	}
}
