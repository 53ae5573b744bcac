/*
 * Shows one period of a day's forecast: a time range at the top, the minimum and maximum
 * temperatures on the left and right, a details panel at the bottom, and two image buttons whose
 * clicks go to the OnClickListener. setDayForecast and setHour store their value and call refresh
 * only once a forecast and a non-negative hour are both known, and then only on first render, on a
 * change, or when reload is asked. refresh turns the hour into a period index and fills the texts
 * and details. It takes the background from DrawingsView helpers, or from a DrawingsView child
 * once showDrawings has attached one. The animation methods create that child on demand and keep
 * the isAnimated flag that refresh follows.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

public class MainInformationsView extends RelativeLayout {

	private final static boolean LOG = false;

	public interface OnClickListener {
		public void onClickOnShare();
		public void onClickOnTenDays();
	}

	private TextView topView;
	private TextView leftView;
	private TextView rightView;
	/**
	 * Compared by reference in setDayForecast, so passing a different object with equal content
	 * still counts as a change.
	 */
	private DayForecast forecast = null;
	private Astronomy astronomy = null;
	/**
	 * Hour of the day; -1 means no hour chosen yet, which blocks every refresh.
	 */
	private int selectedHour = -1;
	private DrawingsView drawingsView = null;
	private AnimationDetailsView animationDetailsView = null;
	/**
	 * Becomes true on the first refresh, even if that period had no forecast; after that, refresh
	 * runs only on a change or a reload.
	 */
	private boolean isRendered = false;
	/**
	 * Set by startAnimations and cleared by stopAnimations; refresh uses it to start animations on
	 * a drawings view that is not animating.
	 */
	private boolean isAnimated = false;
	private List<Alert> alerts;
	/**
	 * Filled by refresh; 0 until the first refresh.
	 */
	private int bottomColorResourceId;

	private OnClickListener listener = null;

	// /////////////////////////////////
	// Init (Constructors)
	// /////////////////////////////////
	public MainInformationsView(Context context) {
		// The application context is passed up, so every child built from getContext() in init
		// also uses it.
		super(context.getApplicationContext());
		init();
	}

	public MainInformationsView(Context context, OnClickListener listener) {
		super(context.getApplicationContext());
		this.listener = listener;
		init();
	}

	private void init() {

		// Each margin below is a multiple of this value; with padding 8 the temperatures sit 16
		// from their side and 80 from the top.
		int padding = getResources().getDimensionPixelSize(
				R.dimen.maininformations_item_padding);

		// Top (Time)
		topView = new TextView(getContext());
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topParams.topMargin = padding;
		topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topView.setLayoutParams(topParams);
		topView.setTextColor(Color.WHITE);
		topView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.maininformations_item_time));
		topView.setShadowLayer(1, 1, 1, Color.BLACK);
		topView.setTypeface(null, Typeface.BOLD);

		// Left
		leftView = new TextView(getContext());

		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.leftMargin = (2 * padding);
		leftParams.topMargin = (10 * padding);
		leftView.setLayoutParams(leftParams);

		leftView.setTextColor(Color.WHITE);
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.maininformations_item_temperature));
		leftView.setShadowLayer(1, 1, 1, Color.BLACK);
		leftView.setTypeface(null, Typeface.BOLD);

		// Right
		rightView = new TextView(getContext());
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Mirrors the left view's margins so both temperatures sit at the same height and the same
		// distance from their edges.
		rightParams.rightMargin = leftParams.leftMargin;
		rightParams.topMargin = leftParams.topMargin;

		rightView.setLayoutParams(rightParams);
		rightView.setTextColor(Color.WHITE);
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.maininformations_item_temperature));
		rightView.setShadowLayer(1, 1, 1, Color.BLACK);
		rightView.setTypeface(null, Typeface.BOLD);

		// Details
		animationDetailsView = new AnimationDetailsView(getContext());

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		animationDetailsView.setLayoutParams(bottomParams);
		
		// Padding for the timebarview
		
        int screenHeight = ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
        
        // The int product is divided as a float: a screen height of 1920 with a margin of 30 gives
        // 57600 / 3000 = 19.2.
        float densityIndependentScreenHeight = screenHeight * getContext().getResources().getDimensionPixelOffset(R.dimen.maininformations_details_margin) / 3000.0F;
        
        // The timeline width plus the scaled height, truncated: a width of 100 and 19.2 give 119
        // pixels of bottom padding.
        int bottomPadding = (int) (getResources().getDimensionPixelOffset(R.dimen.timelineitem_width) + densityIndependentScreenHeight);
        animationDetailsView.setPadding(0, 0, 0, bottomPadding);

        // 10 days button
		int buttonSize = getResources().getDimensionPixelSize(
				R.dimen.maininformations_button_width);
		int margins = getResources().getDimensionPixelSize(
				R.dimen.maininformations_button_margin);

		ImageView tenDaysButton = new ImageView(getContext());
		RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		topLeftParams.leftMargin = margins;
		topLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tenDaysButton.setLayoutParams(topLeftParams);
		tenDaysButton.setImageResource(R.drawable.bt10days);
		// The listener is read when the click happens, so a listener set later through
		// setOnClickListener is still used.
		tenDaysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClickOnTenDays();
				}
			}
		});

		// Share button
		ImageView shareButton = new ImageView(getContext());
		RelativeLayout.LayoutParams rightCenterParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		rightCenterParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightCenterParams.rightMargin = margins;
		shareButton.setLayoutParams(rightCenterParams);
		shareButton.setImageResource(R.drawable.btshare);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClickOnShare();
				}
			}
		});

		// Children added later are drawn above earlier ones, so the details panel added last draws
		// over the other views.
		addView(topView);
		addView(leftView);
		addView(rightView);
		addView(tenDaysButton);
		addView(shareButton);
		addView(animationDetailsView);
	}

	private void refresh() {

		// Callers must have set a forecast and a non-negative hour; setDayForecast and setHour
		// check this before calling.
		isRendered = true;
		int selectedPeriod = getSelectedPeriod();
		// Integer division: 4 periods give 6 hours per period, and 5 periods would give 4 and
		// cover only 20 hours.
		int periodLength = 24 / forecast.getPeriodCount();

		// The unit is read from the options on every refresh, so a changed setting shows at the
		// next refresh.
		int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();

		PeriodForecast period = forecast.getPeriodForecast(selectedPeriod);
		// With no forecast for this period, nothing is updated and the views keep what they showed
		// before.
		if (period != null) {

			// Temperatures
			String minTemperatureString = period.getTempMinString(temperatureUnit);
			leftView.setText(minTemperatureString);

			String maxTemperatureString = period.getTempMaxString(temperatureUnit);
			rightView.setText(maxTemperatureString);

			// Background
			if (drawingsView == null) {

				// Without a drawings view, the background is computed
				// directly from the period information.
				DrawingsView.PeriodInfo info = new DrawingsView.PeriodInfo(period.getSymbol(), false);
				// The bottom color and the background are both derived from the period's symbol,
				// the period, its length and the astronomy data.
				bottomColorResourceId = DrawingsView.getBackgroundBottomColorResource(info, period.getPeriod(),
						periodLength, astronomy);
				setBackgroundResource(DrawingsView.getBackgroundResource(
						info, period.getPeriod(), periodLength, astronomy));
			} else {

				drawingsView.setData(period.getSymbol(), 
				        period.getPeriod(),
						periodLength, astronomy);
				bottomColorResourceId = drawingsView.getBackgroundBottomColorResource();
				setBackgroundResource(drawingsView.getBackgroundResource());
				// Keeps animations running after a refresh when they were started earlier but this
				// drawings view is not animating.
				if (isAnimated && !drawingsView.isAnimated()) {
					drawingsView.startAnimations();
				}
			}

			// Details
			animationDetailsView.setData(period, periodLength);
			// Alerts given through setAlerts reach the details panel only here, at the next
			// refresh.
			animationDetailsView.setAlerts(alerts);

			// Time
			String timeString = (selectedPeriod * periodLength) + "h-"
					+ ((selectedPeriod + 1) * periodLength) + "h";
			// With 6-hour periods and period 2 this reads "12h-18h"; the last of 4 periods reads
			// "18h-24h".
			topView.setText(timeString);
		}
	}

	/**
	 * Maps the hour to its period by integer division: hour 14 with 4 periods gives 14 / 6 = 2.
	 */
	private int getSelectedPeriod() {
		return selectedHour / (24 / forecast.getPeriodCount());
	}

	// /////////////////////////////////
	// Public Methods
	// /////////////////////////////////
	public void setDayForecast(DayForecast forecast, boolean reload) {
		boolean changed = this.forecast != forecast;
		// The new forecast is checked together with the stored hour, so a forecast set before any
		// hour is stored but not shown.
		boolean hasEverythingRequired = (forecast != null && this.selectedHour >= 0);
		this.forecast = forecast;
		// Setting hour 9 with no forecast only stores it; the later setDayForecast call then
		// renders, because isRendered is still false.
		if (hasEverythingRequired && (!isRendered || changed || reload)) {
			refresh();
		}
	}

	public void setHour(int hour) {
		setHour(hour, false);
	}

	public void setHour(int hour, boolean reload) {
		boolean changed = this.selectedHour != hour;
		// A negative hour is stored but never rendered.
		boolean hasEverythingRequired = (forecast != null && hour >= 0);
		this.selectedHour = hour;
		if (hasEverythingRequired && (!isRendered || changed || reload)) {
			refresh();
		}
	}

	/**
	 * Reads the forecast and the selected period, so a forecast and an hour must be set first; a
	 * second call does nothing while a drawings view exists.
	 */
	public void showDrawings() {
		if (drawingsView == null) {
			drawingsView = new DrawingsView(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			drawingsView.setLayoutParams(params);
			int periodLength = 24 / forecast.getPeriodCount();

			PeriodForecast period = forecast.getPeriodForecast(getSelectedPeriod());
			// The failure is reported to analytics and the drawings view is not added to the
			// layout.
			if (period == null) {
				Analytics.getInstance(getContext()).onError("MainInformationsView.showDrawings: " +
						"periodForecast is null, getSelectedPeriod()=" + getSelectedPeriod() + " forecast=" + forecast);
			} else {
				drawingsView.setData(period.getSymbol(),
						getSelectedPeriod(), periodLength, astronomy);
				// Index 0 puts it behind all other children.
				addView(drawingsView, 0);
			}
		}
	}

	public void hideDrawings() {
		if (drawingsView != null) {
			drawingsView.destroy();
			// showDrawings adds it only when the selected period has a forecast.
			removeView(drawingsView);
			drawingsView = null;
		}
	}

	/**
	 * showDrawings runs first so that drawingsView exists before it is used.
	 */
	public void showStaticAnimations() {
		showDrawings();
		drawingsView.showStaticAnimations();
	}

	public void startAnimations() {
		showDrawings();
		drawingsView.startAnimations();
		// Set after starting, so later refreshes keep new data animated.
		isAnimated = true;
	}

	public void stopAnimations() {
		if (drawingsView != null) {
			drawingsView.stopAnimations();
		}
		// Cleared even without a drawings view, so no later refresh starts animations.
		isAnimated = false;
	}

	/**
	 * Releases the drawings view, clears the references and removes every child; refresh reads the
	 * cleared views, so no refresh is meant to follow.
	 */
	public void destroy() {
		if (drawingsView != null) {
			drawingsView.destroy();
			drawingsView = null;
		}
		if (animationDetailsView != null) {
			animationDetailsView = null;
		}
		leftView = null;
		rightView = null;
		forecast = null;
		removeAllViews();
		isAnimated = false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	/**
	 * Returns the weather symbol of the selected period, or -1 and an analytics report when that
	 * period has no forecast; a forecast must be set.
	 */
	public int getCode() {
		int result;
		PeriodForecast p = forecast.getPeriodForecast(getSelectedPeriod());
		if (p == null) {
			result = -1;
			Analytics.getInstance(getContext()).onError("MainInformationsView.getCode: periodForecast is null, forecast=" + forecast);
		} else {
			result = p.getSymbol();
		}
		return result;
	}

	// /////////////////////////////////
	// Override View
	// /////////////////////////////////
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}


	public int getBottomColorResourceId() {
		return bottomColorResourceId;
	}

	// /////////////////////////////////
	// Getters & Setters
	// /////////////////////////////////
	public boolean isAnimated() {
		return isAnimated;
	}

	public void setAlerts(List<Alert> alerts) {
		this.alerts = alerts;
	}

	public void setAstronomy(Astronomy astronomy) {
		this.astronomy = astronomy;
	}

	/**
	 * Takes this class's own listener type, not View.OnClickListener, and replaces the one given
	 * to the constructor.
	 */
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}
}
