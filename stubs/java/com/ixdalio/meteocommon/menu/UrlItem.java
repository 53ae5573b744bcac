// Stand-in for the maker's library class UrlItem: a side menu entry opening a web page.
package com.ixdalio.meteocommon.menu;

import android.app.Activity;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;

public class UrlItem extends MenuListItem {

	private final String url;

	public UrlItem(Activity activity, int icon, int text, String url) {
		super(activity, icon, text);
		this.url = url;
	}

	@Override
	public void onClick() {
		activity.startActivity(AppUtil.getUrlIntent(url));
	}
}
