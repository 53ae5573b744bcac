// Stand-in for the maker's library class AdDao: stored ad settings (paid flag, ad cascades).
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class AdDao {

	private final Context context;

	public AdDao(Context context) {
		this.context = context;
	}

	public boolean getPaid() {
		return PreferencesUtil.getPreferences(context).getBoolean("paid", false);
	}

	/**
	 * The stored comma-separated AdNetwork names for the ad place; empty when none is stored.
	 */
	public List<AdNetwork> getAdCascade(int place) {
		List<AdNetwork> cascade = new ArrayList<AdNetwork>();
		String names = PreferencesUtil.getPreferences(context).getString("ad_cascade_" + place, "");
		for (String name : names.split(",")) {
			if (!name.trim().isEmpty()) {
				cascade.add(AdNetwork.valueOf(name.trim()));
			}
		}
		return cascade;
	}

	public Location getLocationForAd(MeteoAddress address) {
		if (!Boolean.TRUE.equals(new PrivacyDao(context).getUseLocation())) {
			return null;
		}
		Location location = new Location("");
		location.setLatitude(address.getLatitude());
		location.setLongitude(address.getLongitude());
		return location;
	}
}
