// Stand-in for the maker's ad library class AdFactory: only the test-ads switch (no ad SDK here).
package com.ixdalio.android.ad;

public class AdFactory {
	public static boolean TEST_ADS = false;
}
