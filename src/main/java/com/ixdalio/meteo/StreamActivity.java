/*
 * When the class loads, it sets country CH, language de_DE and native ad places 3 to 5.
 */
package com.ixdalio.meteo;

public class StreamActivity extends MainActivity {
    static {
        Config.COUNTRY_ISO2 = "CH";
        Config.DEFAULT_LANGUAGE = "de_DE";
        ADPLACE_NATIVE_STREAM = 3;
        ADPLACE_NATIVE_SWIPE1 = 4;
        ADPLACE_NATIVE_SWIPE2 = 5;
    }
}
