// Stand-in for the maker's library class BaseActivity: the common base of the app's screens.
package com.ixdalio.meteocommon;

import com.ixdalio.android.DoubleSideMenuActivity;

public class BaseActivity extends DoubleSideMenuActivity {
}
