/*
 * Builds the phone screen, starts one fetch for the current city and shows the result as a single
 * day view that is replaced whenever the day changes. The fetch listener can be called several
 * times: the first forecast creates the view for day 0, and each later result refreshes that view
 * in place. pageView stays null until that first forecast, and the lifecycle methods check it
 * before they touch forecasts. The share and day-list actions read the shared forecasts, index and
 * hour. openSections carries the sections the user opened from one day view to the next.
 */
package com.ixdalio.meteo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Page;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Phone screen: one ForecastPage that shows one forecast day at a time, filled by the
 * application's Fetcher.
 */
public class MainActivity extends BaseActivity implements MainInformationsView.OnClickListener,
        ForecastView.OnPeriodChangeListener, Page.SectionListener {

    private static final boolean LOG = false;

    public static int ADPLACE_NATIVE_STREAM;
    public static int ADPLACE_NATIVE_SWIPE1;
    public static int ADPLACE_NATIVE_SWIPE2;

    /**
     * The one page object is kept for every day; only the view it makes is rebuilt in showDay.
     */
    private ForecastPage page;
    /**
     * Null until a Forecasts result arrives; each later Forecasts result replaces it.
     */
    private Forecasts forecasts = null;
    private ViewGroup container;
    private TextView errorView;
    /**
     * Null means no day has been shown yet.
     */
    private View pageView = null;
    /**
     * Index of the day whose view is shown, 0 for the first day.
     */
    private int index = 0;
    /**
     * Starts at the current hour of day (0 to 23) and then follows the period the user picks.
     */
    private int hour;
    /**
     * The section types that are open, kept in the order they were opened. Adding a type twice
     * keeps one entry.
     */
    private final Set<Integer> openSections = new LinkedHashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
        setContentView(R.layout.activity_main);
        ViewUtil.applyWindowInsets(findViewById(R.id.main_root));
        container = findViewById(R.id.main_container);
        errorView = findViewById(R.id.main_error);
        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // STORE 0 selects the first item set; any other value selects the second.
        setMenuItems(BuildConfig.STORE == 0 ? Menu.getGoogleItems(this) : Menu.getAmazonItems(this));

        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        page = new ForecastPage(this);
        page.setMainInformationsClickListener(this);
        page.setOnPeriodChangeListener(this);
        page.setSectionListener(this);
        page.setLanguage(MeteoUtil.getLanguage(this));
        page.setHour(hour);

        // The stream ad view is registered only when the app has not been paid for.
        if (!new AdDao(this).getPaid()) {
            WnpApplication.getInstance().setStreamAdView(new NativeAdView(this));
        }

        WnpApplication.getInstance().getFetcher(this).fetch(new AddressDao(this).getCurrentCity(), page,
                new TaskListener() {
            @Override
            public void onSucceed(Object data) {
                // A result that is not a Forecasts keeps the forecast already held.
                if (data instanceof Forecasts) {
                    forecasts = (Forecasts) data;
                }
                // The pollen and pollutant results may come without any forecast.
                if (forecasts == null) {
                    return;
                }
                // Hides the message left by an earlier failure.
                errorView.setVisibility(View.GONE);
                // The first result builds day 0. Later results refresh the current view, so the
                // shown day and its open sections stay as they are.
                if (pageView == null) {
                    onForecastLoaded(forecasts);
                    showDay(0);
                } else {
                    refreshPage();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailed(Object data) {
                // The message of a LoadingError is shown; any other failure data, null included,
                // gets the generic loading error.
                errorView.setText(data instanceof LoadingError ? ((LoadingError) data).getMessage()
                        : getString(R.string.error_loading));
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called once, when the first forecast arrives, before day 0 is shown.
     */
    protected void onForecastLoaded(Forecasts forecasts) {
    }

    /**
     * Requires forecasts to be set. The old view is torn down in order: its animations are
     * stopped, it is hidden, destroyed and removed. Open sections are then opened on the new view
     * before it is shown and animated. This method is used for the first day, for the day list and
     * for tabbed subclasses.
     */
    protected void showDay(int i) {
        int max = forecasts.getDayForecastCount();
        if (pageView != null) {
            page.stopAnimations(pageView, index, max);
            page.hidePage(pageView, index, max);
            page.onDestroyView(pageView, index, max);
            container.removeView(pageView);
        }
        index = i;
        pageView = page.onCreateView(getLayoutInflater(), container, i, max, true);
        container.addView(pageView);
        for (int type : openSections) {
            page.openSection(pageView, i, max, type);
        }
        page.showPage(pageView, i, max);
        page.startAnimations(pageView, i, max);
    }

    /**
     * The date of day i, e.g. "Mon 12.05".
     */
    protected String getDayDate(int i) {
        // The date comes from the day's first period, and the day name follows the device's
        // default locale.
        return new SimpleDateFormat("EEE dd.MM").format(forecasts.getDayForecast(i).getPeriodForecast(0).getDate());
    }

    private void refreshPage() {
        // Re-renders the shown day with the current hour and units, then marks the refresh as
        // done.
        page.refresh(pageView, index, forecasts.getDayForecastCount());
        page.setRefreshDone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OptionDao options = new OptionDao(this);
        // The units are read again on every resume, so an option changed on another screen applies
        // when the user comes back.
        page.setTemperatureUnit(options.getTemperatureUnit());
        page.setSpeedUnit(options.getSpeedUnit());
        page.setElevationUnit(options.getElevationUnit());
        if (pageView != null) {
            refreshPage();
            page.showPage(pageView, index, forecasts.getDayForecastCount());
            page.startAnimations(pageView, index, forecasts.getDayForecastCount());
        }
        WnpApplication.getInstance().getVideoManager(this).resume();
    }

    @Override
    protected void onPause() {
        // Animations are stopped and the page hidden before the base class pauses.
        if (pageView != null) {
            page.stopAnimations(pageView, index, forecasts.getDayForecastCount());
            page.hidePage(pageView, index, forecasts.getDayForecastCount());
        }
        WnpApplication.getInstance().getVideoManager(this).pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pageView != null) {
            // Releases the page view, and cancels the fetch so its callbacks do not arrive after
            // the activity is gone.
            page.onDestroyView(pageView, index, forecasts.getDayForecastCount());
        }
        WnpApplication application = WnpApplication.getInstance();
        application.cancelFetcher();
        application.destroyVideoManager();
        application.releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void onClickOnShare() {
        DayForecast day = forecasts.getDayForecast(index);
        // The length of a period in hours: with 4 periods, length is 6; at hour 14, start is 12
        // and period 2 is used, which gives "12h-18h".
        int length = 24 / day.getPeriodCount();
        int start = hour / length * length;
        PeriodForecast period = day.getPeriodForecast(hour / length);
        int unit = new OptionDao(this).getTemperatureUnit();
        String text = forecasts.getAddress().getName() + ", " + getDayDate(index) + ", " + start + "h-"
                + (start + length) + "h: " + period.getTempMinString(unit) + " / " + period.getTempMaxString(unit);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    @Override
    public void onClickOnTenDays() {
        int unit = new OptionDao(this).getTemperatureUnit();
        // One item per forecast day. The number of items follows the forecast and is not fixed at
        // ten.
        String[] items = new String[forecasts.getDayForecastCount()];
        for (int i = 0; i < items.length; i++) {
            DayForecast day = forecasts.getDayForecast(i);
            PeriodForecast min = day.getPeriodForecast(0);
            // Both start at period 0. A tie keeps the earlier period, so min holds the lowest
            // minimum and max the highest maximum of the day.
            PeriodForecast max = min;
            for (int j = 1; j < day.getPeriodCount(); j++) {
                PeriodForecast period = day.getPeriodForecast(j);
                if (period.getTempMin() < min.getTempMin()) {
                    min = period;
                }
                if (period.getTempMax() > max.getTempMax()) {
                    max = period;
                }
            }
            items[i] = getDayDate(i) + "   " + min.getTempMinString(unit) + " / " + max.getTempMaxString(unit);
        }
        new AlertDialog.Builder(this).setTitle(R.string.main_ten_days)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item position is the day index.
                        showDay(which);
                    }
                }).show();
    }

    @Override
    public void onPeriodChange(int hour) {
        // Stored so that a later share uses the period the user picked.
        this.hour = hour;
        page.setHour(hour);
        refreshPage();
    }

    @Override
    public void onOpenSection(int type) {
        // Recorded here so showDay can reopen the section on the next day's view.
        openSections.add(type);
    }

    @Override
    public void onCloseSection(int type) {
        openSections.remove(type);
    }
}
