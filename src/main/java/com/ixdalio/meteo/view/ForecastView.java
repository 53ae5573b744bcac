/*
 * Lays out one forecast day from top to bottom: a title, a MainInformationsView half the screen
 * high, a bar holding hour buttons and sun and moon times, and then the sections. Only index 0
 * also gets a video view and section layout at construction. setForecast sets day, which
 * updateTitle, setAddress and isDaylight read, so it must come before them. Hour changes, from a
 * button or setHour, go to MainInformationsView and then recolour the bar from its bottom colour.
 * Section setters store their data per type, create or drop that section's view, and restack every
 * section around the shared stream ad.
 */
package com.ixdalio.meteo.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteo.MainActivity;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.Page;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One day of the forecast: a title, the MainInformationsView, a time bar, the astronomy row and,
 * on the first day only, the video player and the sections (each a header that opens its rows).
 */
public class ForecastView extends LinearLayout {

	private static final boolean LOG = false;

	/**
	 * Receives the start hour of the tapped period, for example 9 for the fourth of eight 3-hour
	 * periods.
	 */
	public interface OnPeriodChangeListener {
		void onPeriodChange(int hour);
	}

	/**
	 * These values index sectionViews, sectionData, openSections and R.array.forecast_sections.
	 * Their order is the order in which layoutSections stacks the sections.
	 */
	public static final int SECTION_BULLETIN = 0;
	public static final int SECTION_WATERS = 1;
	public static final int SECTION_SLOPES = 2;
	public static final int SECTION_POLLENS = 3;
	public static final int SECTION_POLLUTANTS = 4;
	public static final int SECTION_WEBCAMS = 5;
	public static final int SECTION_ANIMATIONS = 6;
	public static final int SECTION_MAPS = 7;
	public static final int SECTION_VIDEOS = 8;

	private final BaseActivity activity;
	/**
	 * In winter setWaters passes null, which removes the waters section, and setSlopes keeps its
	 * data. Otherwise slopes are removed and waters are kept.
	 */
	private final boolean isWinter;
	/**
	 * 8 dp in pixels, for example 16 at density 2. It is reused for the title, headers and rows.
	 */
	private final int padding;
	private MeteoAddress address;
	/**
	 * The hour of day shown. isDaylight turns it into a period index by dividing by the period
	 * length.
	 */
	private int hour;
	private DayForecast day = null;
	private Astronomy astronomy = null;
	/**
	 * Set by destroy, so that startAnimations calls arriving later do nothing.
	 */
	private boolean destroyed = false;

	private final TextView title;
	private final MainInformationsView mainInformationsView;
	private final LinearLayout bar;
	private final LinearLayout timeBar;
	private final LinearLayout astronomyRow;
	private MainVideoView mainVideoView = null;
	private final LinearLayout sections;

	/** Per section type: its view (null when left out), the data it shows and whether it is open. */
	private final LinearLayout[] sectionViews = new LinearLayout[9];
	/**
	 * section() compares these by reference, so passing the same list object again without
	 * forceRefresh leaves the rows untouched.
	 */
	private final Object[] sectionData = new Object[9];
	/**
	 * Kept apart from the views, so a section removed for empty data and later rebuilt comes back
	 * open or closed as before.
	 */
	private final boolean[] openSections = new boolean[9];

	private OnPeriodChangeListener onPeriodChangeListener = null;
	private Page.SectionListener sectionListener = null;

	public ForecastView(BaseActivity activity, MeteoAddress address, int index, int hour, boolean isWinter) {
		super(activity);
		this.activity = activity;
		this.address = address;
		this.hour = hour;
		this.isWinter = isWinter;
		padding = (int) (8 * getResources().getDisplayMetrics().density);
		int textColor = getResources().getColor(R.color.timebar_text);
		setOrientation(VERTICAL);

		title = new TextView(activity);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(padding, padding, padding, padding);
		addView(title);

		mainInformationsView = new MainInformationsView(activity);
		mainInformationsView.setHour(hour);
		// Height is half the display height in pixels, whatever the orientation.
		addView(mainInformationsView, new LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 2));

		// The time bar and the astronomy row take the bottom colour of the drawing above them.
		bar = new LinearLayout(activity);
		bar.setOrientation(VERTICAL);
		timeBar = new LinearLayout(activity);
		bar.addView(timeBar);
		astronomyRow = new LinearLayout(activity);
		astronomyRow.setVisibility(GONE);
		// Four cells, in the order setAstronomy fills them: sunrise, sunset, moonrise, moonset.
		for (int icon : new int[] { R.drawable.ico_detailstab_matin, R.drawable.ico_detailstab_aprem,
				R.drawable.ico_detailstab_soir, R.drawable.ico_detailstab_nuit }) {
			TextView text = new TextView(activity);
			text.setTextColor(textColor);
			text.setGravity(Gravity.CENTER);
			text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			astronomyRow.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		astronomyRow.setPadding(padding, padding / 2, padding, padding / 2);
		bar.addView(astronomyRow);
		addView(bar);

		sections = new LinearLayout(activity);
		sections.setOrientation(VERTICAL);
		// Only the first day builds the video view. Calling layoutSections here places the stream
		// ad before any section data arrives.
		if (index == 0) {
			mainVideoView = new MainVideoView(activity);
			mainVideoView.setVisibility(GONE);
			mainVideoView.setBackgroundColor(Color.BLACK);
			addView(mainVideoView);
			layoutSections();
		}
		addView(sections);
	}

	// /////////////////////////////////
	// Forecast
	// /////////////////////////////////
	public void setForecast(DayForecast day, boolean reload) {
		this.day = day;
		mainInformationsView.setDayForecast(day, reload);
		// The buttons are rebuilt only when the period count changes. Reloading a day with the
		// same number of periods keeps the existing buttons.
		if (timeBar.getChildCount() != day.getPeriodCount()) {
			buildTimeBar(day.getPeriodCount());
		}
		updateTitle();
		updateBarColor();
	}

	private void buildTimeBar(int count) {
		timeBar.removeAllViews();
		// Each button covers 24 / count hours. With 8 periods that is 3, giving buttons 0h, 3h, …,
		// 21h.
		int length = 24 / count;
		for (int i = 0; i < count; i++) {
			final int h = i * length;
			Button button = new Button(getContext());
			button.setText(h + "h");
			button.setTextColor(getResources().getColor(R.color.timebar_text));
			button.setAllCaps(false);
			button.setBackground(null);
			button.setPadding(0, 0, 0, 0);
			button.setMinWidth(0);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves this view first, without reload, and only then tells the listener the
					// new start hour.
					setHour(h, false);
					if (onPeriodChangeListener != null) {
						onPeriodChangeListener.onPeriodChange(h);
					}
				}
			});
			timeBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void updateTitle() {
		// The name of the address, then the weekday and dd.MM.yyyy of the first period's date, in
		// the default locale.
		title.setText(address.getName() + ", "
				+ new SimpleDateFormat("EEEE dd.MM.yyyy").format(day.getPeriodForecast(0).getDate()));
	}

	private void updateBarColor() {
		// A value of 0 means MainInformationsView has no colour yet, so the bar keeps its current
		// background.
		int color = mainInformationsView.getBottomColorResourceId();
		if (color != 0) {
			bar.setBackgroundResource(color);
		}
	}

	public void setAstronomy(Astronomy astronomy) {
		// Reference comparison: passing the same object again skips the redraw but still refreshes
		// the row texts below.
		boolean changed = this.astronomy != astronomy;
		this.astronomy = astronomy;
		mainInformationsView.setAstronomy(astronomy);
		if (changed) {
			// Draws the day or night background again with the new sun times.
			mainInformationsView.setHour(hour, true);
			updateBarColor();
		}
		// With no astronomy the whole sun and moon row is hidden, and its cells keep their old
		// texts.
		astronomyRow.setVisibility(astronomy == null ? GONE : VISIBLE);
		if (astronomy != null) {
			String[] times = { astronomy.getSunrise(), astronomy.getSunset(), astronomy.getMoonrise(),
					astronomy.getMoonset() };
			for (int i = 0; i < times.length; i++) {
				((TextView) astronomyRow.getChildAt(i)).setText(times[i]);
			}
		}
	}

	public void setAlerts(List<Alert> alerts) {
		mainInformationsView.setAlerts(alerts);
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour, boolean reload) {
		this.hour = hour;
		mainInformationsView.setHour(hour, reload);
		updateBarColor();
	}

	public int getCode() {
		return mainInformationsView.getCode();
	}

	public boolean isDaylight() {
		// For 8 periods the length is 3, so hour 19 becomes period 6. MeteoUtil then decides
		// daylight from that period and the sun times. day must already be set.
		int length = 24 / day.getPeriodCount();
		return MeteoUtil.isDaylight(hour / length, length, astronomy);
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void setAddress(MeteoAddress address) {
		this.address = address;
		updateTitle();
	}

	// /////////////////////////////////
	// Animations
	// /////////////////////////////////
	public boolean isAnimated() {
		return mainInformationsView.isAnimated();
	}

	public void startAnimations(boolean force) {
		// The page posts this call, so it may come after destroy.
		if (destroyed) {
			return;
		}
		// With force, running animations are stopped before starting again. Without force, start
		// is passed on even if animations are already running.
		if (force && isAnimated()) {
			stopAnimations();
		}
		mainInformationsView.startAnimations();
	}

	public void stopAnimations() {
		mainInformationsView.stopAnimations();
	}

	public void hideDrawings() {
		mainInformationsView.hideDrawings();
	}

	public void destroy() {
		// The flag is set before teardown, so a posted startAnimations that runs afterwards
		// returns early.
		destroyed = true;
		mainInformationsView.destroy();
		// Only the first day has a video view to pause.
		if (mainVideoView != null) {
			mainVideoView.pause();
		}
	}

	// /////////////////////////////////
	// Extra layout (first day only)
	// /////////////////////////////////
	public void setDiapositiveHeight(int height) {
		// Only valid on the first day's view, the only one holding mainVideoView.
		mainVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Hides it at once: there is no hiding animation.
	 */
	public void hideExtraLayout(boolean animate) {
		// Pausing stops playback, which would otherwise go on while the view is gone.
		mainVideoView.pause();
		mainVideoView.setVisibility(GONE);
	}

	private void play(Video video) {
		mainVideoView.setVisibility(VISIBLE);
		// The manager is pointed at this view before play, so the video appears here.
		VideoManager videoManager = WnpApplication.getInstance().getVideoManager(activity);
		videoManager.setPlayable(mainVideoView);
		videoManager.play(video);
	}

	public void resumeAdViews() {
		// The stream ad is one view held by the application. It is resumed only if it exists.
		NativeAdView adView = WnpApplication.getInstance().getStreamAdView();
		if (adView != null) {
			adView.resume();
		}
	}

	// /////////////////////////////////
	// Sections
	// /////////////////////////////////
	public void setBulletin(Bulletin bulletin) {
		LinearLayout rows = section(SECTION_BULLETIN, bulletin, false);
		if (rows != null) {
			// A single row holds the bulletin's title and text, one line under the other.
			addRow(rows, 0, bulletin.getTitle() + "\n" + bulletin.getText(), null);
		}
	}

	public void setWaters(List<Water> waters) {
		setWaters(waters, false);
	}

	public void setWaters(List<Water> waters, boolean forceRefresh) {
		// In winter the data becomes null, section() returns null and the loop below never runs.
		LinearLayout rows = section(SECTION_WATERS, isWinter ? null : waters, forceRefresh);
		if (rows != null) {
			// Unit 1 shows Fahrenheit, for example 21 °C * 1.8 + 32 = 69.8, shown as 70°F. Other
			// units show °C unchanged.
			int unit = new OptionDao(getContext()).getTemperatureUnit();
			for (Water water : waters) {
				int celsius = water.getTemperature();
				String type = water.getType();
				// Any type other than river or pool gets the lake icon.
				int icon = "river".equals(type) ? R.drawable.ico_water_river
						: "pool".equals(type) ? R.drawable.ico_water_swim_pool : R.drawable.ico_water_lake;
				addRow(rows, icon, water.getName() + "  "
						+ (unit == 1 ? Math.round(celsius * 1.8f + 32) + "°F" : celsius + "°C"), null);
			}
		}
	}

	public void setSlopes(List<Slope> slopes) {
		setSlopes(slopes, false);
	}

	public void setSlopes(List<Slope> slopes, boolean forceRefresh) {
		// This is the reverse of waters: slopes are kept only in winter.
		LinearLayout rows = section(SECTION_SLOPES, isWinter ? slopes : null, forceRefresh);
		if (rows != null) {
			for (Slope slope : slopes) {
				String type = slope.getType();
				// Any type other than cross-country or toboggan gets the ski icon.
				int icon = "crosscountry".equals(type) ? R.drawable.ic_crosscountryski
						: "toboggan".equals(type) ? R.drawable.ic_sledge : R.drawable.ic_ski;
				addRow(rows, icon, slope.getName() + ": " + slope.getState(), null);
			}
		}
	}

	public void setPollens(List<ScaleForecast> pollens) {
		setPollens(pollens, false);
	}

	public void setPollens(List<ScaleForecast> pollens, boolean forceRefresh) {
		setScaleForecasts(SECTION_POLLENS, pollens, forceRefresh);
	}

	public void setPollutants(List<ScaleForecast> pollutants) {
		setPollutants(pollutants, false);
	}

	public void setPollutants(List<ScaleForecast> pollutants, boolean forceRefresh) {
		setScaleForecasts(SECTION_POLLUTANTS, pollutants, forceRefresh);
	}

	private void setScaleForecasts(int type, List<ScaleForecast> list, boolean forceRefresh) {
		LinearLayout rows = section(type, list, forceRefresh);
		if (rows != null) {
			for (ScaleForecast scaleForecast : list) {
				addRow(rows, 0, scaleForecast.getName() + ": " + scaleForecast.getText(), null);
			}
		}
	}

	public void setWebcams(List<Video> webcams, boolean forceRefresh) {
		setVideos(SECTION_WEBCAMS, webcams, forceRefresh);
	}

	public void setAnimations(List<Video> animations, boolean forceRefresh) {
		setVideos(SECTION_ANIMATIONS, animations, forceRefresh);
	}

	public void setMaps(List<Video> maps, boolean forceRefresh) {
		setVideos(SECTION_MAPS, maps, forceRefresh);
	}

	public void setVideos(List<Video> videos, boolean forceRefresh) {
		setVideos(SECTION_VIDEOS, videos, forceRefresh);
	}

	private void setVideos(int type, List<Video> videos, boolean forceRefresh) {
		LinearLayout rows = section(type, videos, forceRefresh);
		if (rows != null) {
			for (Video video : videos) {
				// Passing the video makes the row tappable, which plays the video in the first
				// day's video view.
				addRow(rows, 0, video.getTitle(), video);
			}
		}
	}

	/**
	 * Keeps data as the content of section type and returns the section's emptied rows to fill.
	 * Returns null when the same data comes again without forceRefresh (the rows stay as they are)
	 * or when the data is null or empty (the section is left out).
	 */
	private LinearLayout section(final int type, Object data, boolean forceRefresh) {
		// A new list with equal content is a different object, so it still rebuilds the rows.
		if (!forceRefresh && data == sectionData[type]) {
			return null;
		}
		// null is stored too, so a later null call counts as a repeat and is skipped.
		sectionData[type] = data;
		LinearLayout section = sectionViews[type];
		// A null or empty list drops the view, but openSections keeps the open state for a later
		// rebuild.
		if (data == null || data instanceof List && ((List<?>) data).isEmpty()) {
			section = null;
		} else if (section == null) {
			section = new LinearLayout(getContext());
			section.setOrientation(VERTICAL);
			TextView header = new TextView(getContext());
			header.setTypeface(null, Typeface.BOLD);
			header.setPadding(padding, padding, padding, padding);
			header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header toggles the stored state, updates the view and only then tells
					// sectionListener. Calling openSection or closeSection directly does not
					// notify it.
					boolean open = !openSections[type];
					if (open) {
						openSection(type);
					} else {
						closeSection(type);
					}
					if (sectionListener != null) {
						if (open) {
							sectionListener.onOpenSection(type);
						} else {
							sectionListener.onCloseSection(type);
						}
					}
				}
			});
			section.addView(header);
			LinearLayout rows = new LinearLayout(getContext());
			rows.setOrientation(VERTICAL);
			section.addView(rows);
		}
		sectionViews[type] = section;
		// The sections are restacked on every change, including removal, so a dropped section
		// disappears at once.
		layoutSections();
		if (section == null) {
			return null;
		}
		// A new header has no text until this runs, and a reused one needs refreshing after open
		// or close.
		applySectionState(type);
		LinearLayout rows = (LinearLayout) section.getChildAt(1);
		// Old rows are cleared here so that each caller adds a full fresh list.
		rows.removeAllViews();
		return rows;
	}

	private void addRow(LinearLayout rows, int icon, String text, final Video video) {
		TextView row = new TextView(getContext());
		row.setText(text);
		// The left indent is twice the padding, which sets rows apart from their header.
		row.setPadding(2 * padding, padding / 2, padding, padding / 2);
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		row.setCompoundDrawablePadding(padding);
		if (video != null) {
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					play(video);
				}
			});
		}
		rows.addView(row);
	}

	/**
	 * The sections in type order, with the stream ad at ADPLACE_NATIVE_STREAM among them.
	 */
	private void layoutSections() {
		// The sections are rebuilt from scratch in type order, with types that have no view
		// skipped.
		sections.removeAllViews();
		for (LinearLayout section : sectionViews) {
			if (section != null) {
				sections.addView(section);
			}
		}
		NativeAdView adView = WnpApplication.getInstance().getStreamAdView();
		if (adView != null) {
			// A view can have only one parent. The shared ad may still sit in another day's
			// sections, so it is detached first.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			// The clamp keeps the index valid. If ADPLACE_NATIVE_STREAM is 3 and only two sections
			// exist, the ad goes at position 2, the end.
			sections.addView(adView, Math.min(MainActivity.ADPLACE_NATIVE_STREAM, sections.getChildCount()));
		}
	}

	private void applySectionState(int type) {
		LinearLayout section = sectionViews[type];
		if (section != null) {
			boolean open = openSections[type];
			((TextView) section.getChildAt(0)).setText((open ? "- " : "+ ")
					+ getResources().getStringArray(R.array.forecast_sections)[type]);
			section.getChildAt(1).setVisibility(open ? VISIBLE : GONE);
		}
	}

	public void openSection(int type) {
		openSections[type] = true;
		applySectionState(type);
	}

	public void closeSection(int type) {
		openSections[type] = false;
		applySectionState(type);
	}

	// /////////////////////////////////
	// Listeners
	// /////////////////////////////////
	public void setSectionListener(Page.SectionListener sectionListener) {
		this.sectionListener = sectionListener;
	}

	public void setOnPeriodChangeListener(OnPeriodChangeListener onPeriodChangeListener) {
		this.onPeriodChangeListener = onPeriodChangeListener;
	}

	public void setMainInformationsViewListener(MainInformationsView.OnClickListener listener) {
		mainInformationsView.setOnClickListener(listener);
	}
}
