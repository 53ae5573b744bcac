package com.ixdalio.meteo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.swissweather";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "swissAapi21Google";
  public static final String FLAVOR_country = "swiss";
  public static final String FLAVOR_aapi = "aapi21";
  public static final String FLAVOR_store = "google";
  public static final int VERSION_CODE = 562;
  public static final String VERSION_NAME = "1.22.0.21";
  public static final int STORE = 0;
}
