// Stand-in for the maker's library class MenuListItem: one entry (icon, text, action) of the side menu.
package com.ixdalio.android.menu;

import android.app.Activity;

public abstract class MenuListItem {
	protected final Activity activity;
	private final int icon;
	private final int text;

	public MenuListItem(Activity activity, int icon, int text) {
		this.activity = activity;
		this.icon = icon;
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public int getText() {
		return text;
	}

	public abstract void onClick();
}
