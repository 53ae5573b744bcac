// Stand-in for the maker's library class AppItem: a side menu entry opening an app's store page.
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixdalio.android.menu.MenuListItem;

public class AppItem extends MenuListItem {

	private final String pkg;
	/** 0 Google Play, 1 Amazon appstore. */
	private final int store;

	public AppItem(Activity activity, int icon, int text, String pkg, int store) {
		super(activity, icon, text);
		this.pkg = pkg;
		this.store = store;
	}

	@Override
	public void onClick() {
		String uri = (store == 0 ? "market://details?id=" : "amzn://apps/android?p=") + pkg;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
