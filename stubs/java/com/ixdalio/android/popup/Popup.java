// Stand-in for the maker's popup library class Popup: a start popup and its type.
package com.ixdalio.android.popup;

public class Popup {
	private int type;

	public int getType() {
		return type;
	}
}
