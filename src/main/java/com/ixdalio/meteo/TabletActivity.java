/*
 * Class load sets country CH, language de_DE and native swipe ad places 5 and 6.
 */
package com.ixdalio.meteo;

public class TabletActivity extends TabbedActivity {
    static {
        Config.COUNTRY_ISO2 = "CH";
        Config.DEFAULT_LANGUAGE = "de_DE";
        ADPLACE_NATIVE_SWIPE1 = 5;
        ADPLACE_NATIVE_SWIPE2 = 6;
    }
}
