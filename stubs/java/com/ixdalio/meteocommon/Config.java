// Stand-in for the maker's library class Config: where the weather proxy runs, and country settings.
package com.ixdalio.meteocommon;

public class Config {
	public static String METEO_HOSTNAME = "localhost";
	public static int PROXY_PORT = 81;
	public static boolean SECURE_REQUESTS = false;
	public static Boolean FORCE_PAID = null;
	public static String COUNTRY_ISO2 = "CH";
	public static String DEFAULT_LANGUAGE = "de_DE";
}
