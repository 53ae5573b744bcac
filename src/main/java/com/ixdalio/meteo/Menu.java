/*
 * Builds the lists of menu entries for the side menu, one list per store variant. Each list holds
 * app entries, identified by an icon, a label and a package name, followed by URL entries. Every
 * call returns a new list, in the order the entries are added.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;

import java.util.ArrayList;
import java.util.List;

public class Menu {
	/**
	 * Returns eight app entries and one URL entry, each app entry passing 0 as its final argument.
	 */
	public static List<MenuListItem> getGoogleItems(DoubleSideMenuActivity activity) {
		List<MenuListItem> items = new ArrayList<MenuListItem>();
		
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_mycma,
				com.ixdalio.android.R.string.mycma,
				"ch.idmobile.mycma",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_myfcsion,
				com.ixdalio.android.R.string.myfcsion,
				"ch.idmobile.myfcsion",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_meteo_ch,
				com.ixdalio.android.R.string.swiss_meteo,
				"com.ixdalio.swissmeteo",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.meteocommon.R.drawable.ic_app_horo,
				com.ixdalio.android.R.string.horoscope,
				"com.ixdalio.horoscope",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_ellehoroscope,
				com.ixdalio.android.R.string.ellehoroscope,
				"com.ixdalio.ellehoroscope",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope,
				com.ixdalio.android.R.string.dailyhoroscope,
				"com.ixdalio.horoscopepremium",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_swiss_traffic,
				com.ixdalio.meteocommon.R.string.swiss_traffic,
				"com.ixdalio.mogoroad",
				0));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_swiss_contests,
				com.ixdalio.meteocommon.R.string.swiss_contests,
				"com.ixdalio.contests",
				0));

		// The closing entry opens a store listing URL instead of a single app.
		items.add(new UrlItem(activity,
				com.ixdalio.android.R.drawable.ic_app_ourapps,
				com.ixdalio.android.R.string.all_apps,
				"https://play.google.com/store/apps/developer?id=Example+Developer"));
		return items;
	}
	
	
	/**
	 * Returns a shorter list of four app entries, which pass 1 as their final argument where the
	 * other list passes 0, and two URL entries.
	 */
	public static List<MenuListItem> getAmazonItems(DoubleSideMenuActivity activity) {
		List<MenuListItem> items = new ArrayList<MenuListItem>();
		
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_meteo_ch,
				com.ixdalio.android.R.string.swiss_meteo,
				"com.ixdalio.swissmeteo",
				1));
		items.add(new AppItem(activity,
				com.ixdalio.meteocommon.R.drawable.ic_app_horo,
				com.ixdalio.android.R.string.horoscope,
				"com.ixdalio.horoscope",
				1));
		items.add(new AppItem(activity,
				com.ixdalio.android.R.drawable.ic_app_ellehoroscope,
				com.ixdalio.android.R.string.ellehoroscope,
				"com.ixdalio.ellehoroscope",
				1));
		items.add(new AppItem(activity,
				com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope,
				com.ixdalio.android.R.string.dailyhoroscope,
				"com.ixdalio.horoscopepremium",
				1));
		
		items.add(new UrlItem(activity,
				com.ixdalio.android.R.drawable.ic_app_ourapps,
				com.ixdalio.android.R.string.all_apps,
				"http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011"));
		// An extra URL entry that the other list doesn't have.
		items.add(new UrlItem(activity,
				com.ixdalio.android.R.drawable.ic_app_idmobile,
				com.ixdalio.android.R.string.idmobile,
				"http://developer.example"));
		
		return items;
	}
}
