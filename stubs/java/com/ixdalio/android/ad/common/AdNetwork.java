// Stand-in for the maker's ad library enum AdNetwork: the ad networks of a cascade.
package com.ixdalio.android.ad.common;

public enum AdNetwork {
	NONE, ADMOB
}
