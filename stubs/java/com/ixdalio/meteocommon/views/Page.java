// Stand-in for the maker's library class Page: one page of the day pager.
package com.ixdalio.meteocommon.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Page {

	public interface SectionListener {
		void onOpenSection(int type);

		void onCloseSection(int type);
	}

	protected SectionListener sectionListener;

	public void setSectionListener(SectionListener sectionListener) {
		this.sectionListener = sectionListener;
	}

	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, int index, int max, boolean animate);

	public abstract void onDestroyView(View view, int index, int max);

	public abstract void showPage(View view, int index, int max);

	public abstract void hidePage(View view, int index, int max);

	public abstract void startAnimations(View view, int index, int max);

	public abstract void stopAnimations(View view, int index, int max);

	public abstract void refresh(View view, int index, int max);

	public abstract void openSection(View view, int index, int max, int type);

	public abstract void closeSection(View view, int index, int max, int type);

	public abstract void setRefreshDone();
}
