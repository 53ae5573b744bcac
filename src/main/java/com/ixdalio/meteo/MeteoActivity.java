/*
 * Launch screen that decides the route into the app. It sets the locale and shows the splash.
 * Unpaid users then go through the consent check, while paid users go straight to the privacy
 * check. Once privacy is accepted, paid users continue at once; others may see a start
 * interstitial chosen by PopupManager, guarded by a 5-second fallback timer. The flow ends in
 * startMeteo, which acts only once, so the timer, ad callbacks, dialogs and onResume can all reach
 * it. The flags below are shared between lifecycle callbacks, the timer thread and ad listeners.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.Popup;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeteoActivity extends Activity {

    private static final boolean LOG = false;

    /**
     * Recreated in showPrivacyScreenOrStartMainActivity before its checks are read; the privacy
     * button, the dialogs and startMeteo use whichever instance is current.
     */
    private PrivacyDao privacyDao;

    /**
     * True when the stored purchase state says so, or when Config.FORCE_PAID is set to true; paid
     * users skip both the consent check and the start interstitial.
     */
    private boolean hasPaid = false;
    /**
     * False until the first onResume, so onResume can tell the first showing apart from a return,
     * such as coming back from an interstitial.
     */
    private boolean activityShown = false;
    /**
     * Set once the interstitial is shown; the next onResume then treats the ad as finished and
     * calls startMeteo.
     */
    private boolean interstitialShown = false;
    /**
     * Set by the fallback timer, onPause and startMeteo; if it is already true when onAdLoaded
     * runs, that callback leaves the timer alone.
     */
    private boolean interstitialCanceled = false;
    /**
     * Makes startMeteo act only on its first call, because the timer, ad callbacks, dialogs and
     * onResume may each call it.
     */
    private boolean meteoActivityStarting = false;
    /**
     * Fallback that forces startMeteo after 5000 ms if no interstitial takes over; canceled in
     * onPause, onAdLoaded and startMeteo.
     */
    private Timer waitTimer;

    /**
     * Created at most once per activity in setupInterstitialOrStartMainActivity, where a non-null
     * value blocks a second load; aborted in onDestroy.
     */
    private PopupManager popupManager;
    /**
     * Assigned only when a start popup of type 1 is due; it is paused, resumed and destroyed along
     * with the activity.
     */
    private InterstitialAd interstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces production ads for this launch, whatever value the static flag held before.
        AdFactory.TEST_ADS = false;
        // In debug builds on devices where isIdmobileDevice or isEmulator is true, the static Config
        // points at the development host on port 81 with secure requests off. This runs before any
        // network use in this flow.
        if(BuildConfig.DEBUG && (AppUtil.isIdmobileDevice(this) || AppUtil.isEmulator(this))){
            Config.METEO_HOSTNAME = "dev-server.example";
            Config.PROXY_PORT = 81;
            Config.SECURE_REQUESTS = false;
        }

        // Content is laid out inside the system bars, and window animations are switched off so
        // the splash appears without a transition.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().setWindowAnimations(0);

        // The locale is applied before any layout is inflated, so the splash and privacy texts use
        // the app language.
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        setupSplashscreen();

        privacyDao = new PrivacyDao(this);

        // CMP
        hasPaid = com.ixdalio.meteocommon.Config.FORCE_PAID != null ?
                com.ixdalio.meteocommon.Config.FORCE_PAID :
                (new AdDao(this)).getPaid();

        // A non-null FORCE_PAID overrides the stored purchase state. ConsentHelper is given two
        // continuations: one builds the privacy screen, the other resumes with
        // showPrivacyScreenOrStartMainActivity.
        if (!hasPaid) {
            Runnable setupPrivacyScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    setupPrivacyScreen();
                }
            };

            Runnable showPrivacyScreenOrStartMainActivityRunnable = new Runnable() {
                @Override
                public void run() {
                    showPrivacyScreenOrStartMainActivity();
                }
            };

            ConsentHelper consentHelper = new ConsentHelper(this, setupPrivacyScreenRunnable,
                    showPrivacyScreenOrStartMainActivityRunnable);
            consentHelper.checkConsent();
        } else {
            showPrivacyScreenOrStartMainActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records that the activity is visible. On a later resume, a shown
        // interstitial means the user is back from the ad, so the app starts; otherwise a paused
        // interstitial is resumed.
        if (activityShown) {
            if (interstitialShown) {
                startMeteo();
                return;
            }
        } else {
            activityShown = true;
        }
        // resume interstitial
        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }

    @Override
    protected void onPause() {
        // Cancelling the 5-second fallback here stops it from starting the next screen while this
        // activity is in the background; the wait is also marked as canceled.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        interstitialCanceled = true;

        // pause interstitial
        if (interstitialAd != null) {
            interstitialAd.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending popup load and releases the interstitial before the activity goes
        // away.
        if (popupManager != null) {
            popupManager.abort();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reads a fresh PrivacyDao. Without accepted privacy it builds the privacy screen; otherwise
     * paid users go straight to startMeteo and others to the interstitial step.
     */
    private void showPrivacyScreenOrStartMainActivity() {
        privacyDao = new PrivacyDao(this);
        if (privacyDao.getAcceptPrivacy()) {
            // Privacy was accepted, but no identifiers choice is stored. Both identifiers and
            // location are then set to the inverse of the opt-out flag, so opt-out false stores
            // true for both.
            if (privacyDao.getUseIdentifiers() == null) {
                boolean useIdentifiers = !privacyDao.getOptOut();
                privacyDao.setUseIdentifiers(useIdentifiers);
                privacyDao.setUseLocation(useIdentifiers);
            }

            if (hasPaid) {
                startMeteo();
            } else {
                setupInterstitialOrStartMainActivity();
            }
        } else {
            setupPrivacyScreen();
        }
    }

    private void setupSplashscreen() {
        // Phones are locked to portrait; layouts where the isTablet resource is true keep free
        // orientation.
        boolean isTabletLayout = getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet);
        if(!isTabletLayout){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.splashscreen);

        ViewUtil.applyWindowInsets(findViewById(R.id.LinearLayoutParent));
    }

    private void setupInterstitialOrStartMainActivity() {
        // The paid check is repeated here. AdDao returns the ad cascade for argument 2; an empty
        // cascade, a null first entry or AdNetwork.NONE as first entry starts the app at once.
        if(hasPaid){

            startMeteo();

        } else {

            List<AdNetwork> cascade =
                    new AdDao(getApplicationContext()).getAdCascade(2);//TODO add const

            if(cascade == null || cascade.size() == 0 || cascade.get(0) == null || cascade.get(0) == AdNetwork.NONE){

                // no popups
                startMeteo();

            } else {

                // The null check keeps a repeated call from starting another load while one is
                // pending.
                if(popupManager == null){

                    // The timer runs on its own thread, so it only flags the wait as canceled
                    // there and posts startMeteo to the UI thread. The user thus reaches the app
                    // after 5000 ms even if the popup load or the ad never answers.
                    waitTimer = new Timer();
                    waitTimer.schedule(new TimerTask() {
                        public void run() {
                            interstitialCanceled = true;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    startMeteo();
                                }
                            });
                        }
                    }, 5000);

                    String lang = MeteoUtil.getLanguage(getApplicationContext());
                    AdDao adDao = new AdDao(getApplicationContext());
                    AddressDao addressDao = new AddressDao(getApplicationContext());
                    // The ad location is derived from the current city stored in AddressDao.
                    final Location location = adDao.getLocationForAd(
                            addressDao.getCurrentCity());
                    popupManager = new PopupManager(this, 0, lang, false);
                    boolean ok = popupManager.load(false, new TaskListener() {
                        @Override
                        public void onSucceed(Object data) {
                            // The popup count is raised by one, and the start popup for the new
                            // count is fetched. Only a type 1 popup that shouldPopupAtStart
                            // approves, for an unpaid user, loads an interstitial. Any other
                            // result, and cancel or failure below, calls startMeteo.
                            final int popupCount = popupManager.incrementPopupCount(1);
                            Popup popup = popupManager.getStartPopup(popupCount);
                            boolean show = popupManager.shouldPopupAtStart(popup, popupCount);
                            if(!hasPaid && popup != null && popup.getType() == 1 && show){
                                interstitialAd = AdUtil.getInterstitialAndLoad(
                                        MeteoActivity.this, location, new AdListener() {

                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                // After the load, the popup time is recorded, the ad
                                                // is shown and flagged, and the fallback timer is
                                                // canceled unless the wait was already canceled. The
                                                // splash is then replaced by a blank view.
                                                popupManager.updateLastPopupTime(1);
                                                interstitialAd.show();
                                                interstitialShown = true;
                                                if(!interstitialCanceled){
                                                    if(waitTimer != null) {
                                                        waitTimer.cancel();
                                                    }
                                                }
                                                setupCompliantScreen();
                                            }

                                            // Failure, end or skip of the ad all lead into the
                                            // app.
                                            @Override
                                            public void onAdFailedToLoad(int code, String message) {
                                                startMeteo();
                                            }

                                            @Override
                                            public void onAdEnded(Ad ad) {
                                                startMeteo();
                                            }

                                            @Override
                                            public void onAdSkipped(Ad ad) {
                                                startMeteo();
                                            }

                                        });
                            } else {
                                startMeteo();
                            }
                        }

                        @Override
                        public void onCancelled() {
                            startMeteo();
                        }

                        @Override
                        public void onFailed(Object data) {
                            startMeteo();
                        }
                    });
                    if(!ok){
                        // nothing to popup
                        startMeteo();
                    }
                }
            }
        }
    }

    private void setupCompliantScreen() {
        // Blank content view that stands in for the splash while the interstitial is on screen.
        setContentView(new View(this));
    }

    /**
     * Builds the first-launch privacy screen: it locks phones to portrait, shows the asset icon,
     * and wires up the OK button and the policy WebView.
     */
    private void setupPrivacyScreen() {
        boolean isTabletLayout = getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet);
        if(!isTabletLayout){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(com.ixdalio.meteocommon.R.layout.privacy);

        View rootView = findViewById(com.ixdalio.meteocommon.R.id.privacy_root);

        ViewUtil.applyWindowInsets(rootView);

        // The icon is read from the assets folder; if the file cannot be opened, the image view
        // keeps whatever the layout gives it.
        try {
            InputStream iconStream = getAssets().open("icon_512.png");
            Bitmap iconBitmap = BitmapFactory.decodeStream(iconStream);
            ImageView iconPrivacy = findViewById(com.ixdalio.meteocommon.R.id.privacy_icon);
            iconPrivacy.setImageBitmap(iconBitmap);
            iconStream.close();
        } catch(IOException ex) {
        }

        Button buttonOk = rootView.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is saved first. The button then asks only for choices not yet true:
                // location first, then device identifiers, which leads on to startMeteo. With both
                // already true, the app starts at once.
                privacyDao.saveAcceptPrivacy(true);

                Boolean useLocation = privacyDao.getUseLocation();
                Boolean useIdentifiers = privacyDao.getUseIdentifiers();

                if (useLocation == null || !useLocation) {
                    MeteoActivity.this.showPrivacyLocationDialog();
                } else if (useIdentifiers == null || !useIdentifiers) {
                    MeteoActivity.this.showPrivacyDeviceDialog();
                } else {
                    startMeteo();
                }
            }
        });

        WebView privacyText = rootView.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        privacyText.setBackgroundColor(Color.TRANSPARENT);
        privacyText.setWebViewClient(new WebViewClient() {
            // Links inside the privacy HTML are intercepted. app:privacy opens PrivacyActivity,
            // app:legal opens the privacy_url string, and any other URL goes to
            // AppUtil.getUrlIntent. Returning true keeps the WebView from navigating itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                if (url.equals("app:privacy")) {
                    intent = new Intent(MeteoActivity.this, PrivacyActivity.class);
                } else if (url.equals("app:legal")) {
                    intent = AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url));
                } else {
                    intent = AppUtil.getUrlIntent(url);
                }
                startActivity(intent);
                return true;
            }
        });

        // The pixel dimension is divided by screen density to get a density-independent font size;
        // for example 42 px at density 3.0 gives 14.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float density = metrics.density;
        int textSize = getResources().getDimensionPixelSize(com.ixdalio.android.R.dimen.privacy_text);
        int textSizeScaled = Math.round(textSize / density);
        WebSettings settings = privacyText.getSettings();
        settings.setDefaultFontSize(textSizeScaled);

        // The HTML string is a format string filled in with the app name.
        privacyText.loadData(
                getString(com.ixdalio.meteocommon.R.string.privacy_html, getString(R.string.app_name)),
                "text/html; charset=UTF-8", null);
    }

    /**
     * Asks whether location may be used; both answers store the choice and then open the device
     * identifiers dialog.
     */
    private void showPrivacyLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_location_title, appName));
        builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_location_text, appName));
        builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(false);
                MeteoActivity.this.showPrivacyDeviceDialog();
            }
        });
        builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(true);
                MeteoActivity.this.showPrivacyDeviceDialog();
            }
        });
        builder.show();
    }

    /**
     * Asks whether device identifiers may be used; both answers store the choice, then call
     * startMeteo, which passes it to analytics.
     */
    private void showPrivacyDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_device_title, appName));
        builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_device_text, appName));
        builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(false);
                MeteoActivity.this.startMeteo();
            }
        });
        builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(true);
                MeteoActivity.this.startMeteo();
            }
        });
        builder.show();
    }

    /**
     * Single exit of the launch flow; only the first call acts. It stops the fallback timer and
     * marks any pending interstitial as canceled. It sets analytics from the stored identifier
     * choice, then opens TabletActivity when mode_country is true and StreamActivity otherwise.
     * Finishing means back never returns here.
     */
    private void startMeteo() {

        if (meteoActivityStarting) {
            return;
        }
        meteoActivityStarting = true;

        if(waitTimer != null){
            waitTimer.cancel();
        }
        interstitialCanceled = true;

        boolean isInternational = getResources().getBoolean(R.bool.mode_country);

        // Analytics collection follows the identifiers choice held by the current privacyDao.
        Analytics.setAnalyticsCollectionEnabled(privacyDao.getUseIdentifiers());

        Intent intent;
        if(isInternational){
            intent = new Intent(MeteoActivity.this, TabletActivity.class);
        } else {
            intent = new Intent(MeteoActivity.this, StreamActivity.class);
        }
        startActivity(intent);
        MeteoActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on this screen, so the user cannot leave during the splash, consent or
        // interstitial wait; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
