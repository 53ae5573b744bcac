// Stand-in for the maker's ad library interface Ad (no ad SDK here).
package com.ixdalio.android.ad.common;

public interface Ad {
}
