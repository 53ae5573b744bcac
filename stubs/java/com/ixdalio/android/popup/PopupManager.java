// Stand-in for the maker's popup library class PopupManager: no popup service here, so nothing loads.
package com.ixdalio.android.popup;

import android.app.Activity;

import com.ixdalio.android.TaskListener;

public class PopupManager {
	private int popupCount;

	public PopupManager(Activity activity, int app, String language, boolean test) {
	}

	// false: no load started, the listener is never called
	public boolean load(boolean force, TaskListener listener) {
		return false;
	}

	public void abort() {
	}

	public int incrementPopupCount(int type) {
		return ++popupCount;
	}

	public Popup getStartPopup(int popupCount) {
		return null;
	}

	public boolean shouldPopupAtStart(Popup popup, int popupCount) {
		return false;
	}

	public void updateLastPopupTime(int type) {
	}
}
