// Stand-in for the maker's library class AddressDao: the current city, stored or the default one.
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDao {

	private final Context context;

	public AddressDao(Context context) {
		this.context = context;
	}

	public MeteoAddress getCurrentCity() {
		String json = PreferencesUtil.getPreferences(context).getString("current_city", null);
		if (json != null) {
			try {
				return new MeteoAddress(new JSONObject(json));
			} catch (JSONException e) {
				Log.e("IDMOBILE", "AddressDao.getCurrentCity: bad stored city", e);
			}
		}
		MeteoAddress address = new MeteoAddress();
		address.setName(context.getString(R.string.default_city_name));
		address.setGeonameid(context.getString(R.string.default_city_geonameid));
		address.setLatitude(Double.parseDouble(context.getString(R.string.default_city_latitude)));
		address.setLongitude(Double.parseDouble(context.getString(R.string.default_city_longitude)));
		return address;
	}
}
