// Stand-in for the maker's library class CountryApplication: the application singleton and its player.
package com.ixdalio.meteocommon;

import android.app.Application;
import android.media.MediaPlayer;

public class CountryApplication extends Application {

	public static Application INSTANCE;

	protected MediaPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
	}
}
