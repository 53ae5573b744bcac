package com.ixdalio.meteo;

/**
 * The app's name for the shared settings: every field is the one of meteocommon's Config.
 */
public class Config extends com.ixdalio.meteocommon.Config {
}
