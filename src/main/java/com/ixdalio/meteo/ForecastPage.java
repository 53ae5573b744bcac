/*
 * Keeps the data for one forecast day page and pushes it into a ForecastView, which sits as the
 * only child of a LinearLayout that the page creates. Setters store the latest data and raise
 * force-refresh flags. A raised flag stays set until setRefreshDone clears it. onCreateView builds
 * a fresh view with full redraws, while refresh updates an existing view and passes the flags so
 * that sections redraw only when asked. The day at index 0 also gets the bulletin, waters, slopes,
 * pollens, pollutants, webcams, animations, maps and videos. Every lifecycle method finds the
 * ForecastView as child 0 of the layout and does nothing when the view is null or empty.
 */
package com.ixdalio.meteo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.Page;

import java.util.List;

public class ForecastPage extends Page {
	
	private final static boolean LOG = false;
	
	/**
	 * Read once in the constructor and applied only to the view for index 0.
	 */
	private int diapositiveHeightPx = 0;
	
	private Forecasts forecast = null;
	private int hour = 0;
	private List<Water> waters = null;
	private List<Slope> slopes = null;
	
	private List<Video> webcams = null;
	private List<Video> videos = null;
	private List<Video> maps = null;
	private List<Video> animations = null;
	
	private Bulletin bulletin = null;
	
	private List<Astronomy> astronomies = null;
	
	private BaseActivity activity;
	
	private int temperatureUnit;
	private int speedUnit;
	private int elevationUnit;
	private String language;
	
	/**
	 * Each flag is set either by a two-argument setter, which ORs in its argument, or by a unit or
	 * language change. Only setRefreshDone clears them. refresh reads all nine, and
	 * startAnimations reads the forecast flag.
	 */
	private boolean forceRefreshForecast = false;
	private boolean forceRefreshMaps = false;
	private boolean forceRefreshVideos = false;
	private boolean forceRefreshWebcams = false;
	private boolean forceRefreshAnimations = false;
	private boolean forceRefreshWaters = false;
	private boolean forceRefreshSlopes = false;
	private boolean forceRefreshPollens = false;
	private boolean forceRefreshPollutants = false;
	
	private ForecastView.OnPeriodChangeListener onPeriodChangeListener = null;
	private MainInformationsView.OnClickListener mainInformationsClickListener = null;
	
	private List<ScaleForecast> pollens;
	private List<ScaleForecast> pollutants;

	public ForecastPage(BaseActivity activity) {
		
		this.activity = activity;
		
		// getDimensionPixelSize converts the dimension resource into whole pixels.
		diapositiveHeightPx = activity.getResources().getDimensionPixelSize(R.dimen.diapositiveview_height);
		
	}
	
	/**
	 * Passing false leaves any pending forecast refresh in place, because the flag is ORed and
	 * never lowered here.
	 */
	public void setForecast(final Forecasts forecast) {
		setForecast(forecast, false);
	}
	
	public void setWaters(final List<Water> waters) {
		setWaters(waters, false);
	}

	public void setSlopes(final List<Slope> slopes) {
		setSlopes(slopes, false);
	}
	
	public void setWebcams(final List<Video> webcams) {
		setWebcams(webcams, false);
	}
	
	public void setVideos(final List<Video> videos) {
		setVideos(videos, false);
	}
	
	public void setMaps(final List<Video> maps) {
		setMaps(maps, false);
	}
	
	/**
	 * The argument must be non-null because equals is called on it. The first call always counts
	 * as a change, since the field starts as null. Waters, slopes, pollens and pollutants are not
	 * flagged.
	 */
	public void setLanguage(String language) {
		if(!language.equals(this.language)) {
			this.language = language;
			forceRefreshForecast = true;
			forceRefreshMaps = true;
			forceRefreshVideos = true;
			forceRefreshWebcams = true;
			forceRefreshAnimations = true;
		}
	}
	
	@Override
	public void showPage(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				final ForecastView forecastView = (ForecastView) layout.getChildAt(0);
				forecastView.resumeAdViews();
			}
		}
	}
	
	@Override
	public void startAnimations(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				final ForecastView forecastView = (ForecastView) layout.getChildAt(0);
				
				// The forecast flag is read when the runnable runs 100 ms later, not when it is
				// posted. If setRefreshDone runs in between, the animations start unforced.
				forecastView.postDelayed(new Runnable() {
					@Override
					public void run() {
						forecastView.startAnimations(forceRefreshForecast);
					}
				}, 100);
			}
		}
	}
	
	@Override
	public void hidePage(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				((ForecastView)layout.getChildAt(0)).hideDrawings();
			}
		}
	}
	
	@Override
	public void stopAnimations(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				((ForecastView)layout.getChildAt(0)).stopAnimations();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int index, int max, boolean animate) {
		LinearLayout layout = new LinearLayout(container.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// forecast must be set before views are created, because it is dereferenced here. index
		// selects the day.
		final ForecastView forecastView = new ForecastView(activity, forecast.getAddress(), index, hour, forecast.isWinter());
		forecastView.setSectionListener(sectionListener);
		forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
		forecastView.setMainInformationsViewListener(mainInformationsClickListener);
		
		// A new view always gets a forced draw, whatever the flag says.
		forecastView.setForecast(forecast.getDayForecast(index), true);
		
		// A day gets astronomy data only if the list has an entry for it. With 3 entries, index 3
		// gets none.
		if(astronomies != null && astronomies.size() > index) {
			forecastView.setAstronomy(astronomies.get(index));
		}
		
		if(index == 0) {
			forecastView.setDiapositiveHeight(diapositiveHeightPx);
			forecastView.setBulletin(bulletin);
			
			forecastView.setWaters(waters);
			forecastView.setSlopes(slopes);
			
			forecastView.setPollens(pollens);
			forecastView.setPollutants(pollutants);
			
			// All media sections are forced on a new view, unlike refresh, which uses the pending
			// flags.
			forecastView.setWebcams(webcams, true);
			forecastView.setAnimations(animations, true);
			forecastView.setMaps(maps, true);
			forecastView.setVideos(videos, true);
		}
		
		layout.addView(forecastView);
		
		return layout;
		
	}

	@Override
	public void onDestroyView(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				final ForecastView forecastView = (ForecastView) layout.getChildAt(0);
				
				forecastView.destroy();
			}
		}
	}
	
	@Override
	public void refresh(View view, int index, int max) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				final ForecastView forecastView = (ForecastView) layout.getChildAt(0);
				
				// The listeners are attached again because the setters may have replaced them
				// since the view was created.
				forecastView.setSectionListener(sectionListener);
				forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
				forecastView.setMainInformationsViewListener(mainInformationsClickListener);
				
				final int currentHour = forecastView.getHour();
				
				if(hour != currentHour) {
					forecastView.setHour(hour, true);
				}
				
				int currentSymbol = forecastView.getCode();
				boolean currentIsDaylight = forecastView.isDaylight();
				
				MeteoAddress currentAddress = forecastView.getAddress();
				
				// Integer division maps the hour onto a period. For example, hour 14 with a
				// cumulation of 3 gives period 4. A cumulation of 0 would throw
				// ArithmeticException.
				int cumulation = forecast.getCumulation();
				int currentPeriod = hour/cumulation;
				
				PeriodForecast p = forecast.getDayForecast(index).getPeriodForecast(currentPeriod);
				
				// When the day has no forecast for that period, only the listeners and the hour
				// are updated.
				if(p != null) {
				
					int symbol = p.getSymbol();
					
					Astronomy astronomy = null;
					if(astronomies != null && astronomies.size() > index) {
						astronomy = astronomies.get(index);
					}
					boolean isDaylight = MeteoUtil.isDaylight(currentPeriod, forecast.getCumulation(), astronomy);
					
					MeteoAddress address = forecast.getAddress();
					boolean changeAddress = !currentAddress.equals(address);
					
					boolean changeIcon = currentSymbol != symbol || currentIsDaylight != isDaylight;
				
					// Animations stop only when all three conditions hold: the view is animating,
					// the icon (symbol or day/night) changed, and the address changed. A changed
					// icon at the same address does not stop them.
					boolean needToStopAnimate = forecastView.isAnimated() && changeIcon && changeAddress;
					
					if(needToStopAnimate) {
						stopAnimations(view, index, max);
					}
					
					// Alerts are cleared on every refresh that finds a period forecast.
					forecastView.setAlerts(null);
							
					forecastView.setForecast(forecast.getDayForecast(index), forceRefreshForecast);	
					
					forecastView.setAstronomy(astronomy);
					
					if(index == 0) {
						// Only the first page takes a new address, and it collapses its extra
						// layout when it does.
						if(changeAddress) {
							forecastView.setAddress(address);
							forecastView.hideExtraLayout(true);
						}
						forecastView.setBulletin(bulletin);
						
						forecastView.setWaters(waters, forceRefreshWaters);
						forecastView.setSlopes(slopes, forceRefreshSlopes);
						
						forecastView.setWebcams(webcams, forceRefreshWebcams);
						forecastView.setAnimations(animations, forceRefreshAnimations);
						forecastView.setMaps(maps, forceRefreshMaps);
						forecastView.setVideos(videos, forceRefreshVideos);
						
						forecastView.setPollens(pollens, forceRefreshPollens);
						forecastView.setPollutants(pollutants, forceRefreshPollutants);
					}
					
					
					// The restart goes through startAnimations, so it also runs after a 100 ms
					// delay.
					if(needToStopAnimate) {
						startAnimations(view, index, max);
					}
					
				}
				
			}
		}
	}
	
	@Override
	public void closeSection(View view, int index, int max, int type) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				((ForecastView)layout.getChildAt(0)).closeSection(type);
			}
		}
	}
	
	@Override
	public void openSection(View view, int index, int max, int type) {
		if(view != null) {
			LinearLayout layout = (LinearLayout)view;
			if(layout.getChildCount() > 0) {
				((ForecastView)layout.getChildAt(0)).openSection(type);
			}
		}
	}

	public void setAnimations(List<Video> animations, boolean forceRefresh) {
		this.animations = animations;
		// Accumulates like the other two-argument setters, so false never cancels a pending
		// refresh.
		this.forceRefreshAnimations = forceRefreshAnimations | forceRefresh;
	}

	public void setAstronomies(List<Astronomy> astronomies) {
		this.astronomies = astronomies;
	}

	public void setBulletin(Bulletin bulletin) {
		this.bulletin = bulletin;
	}
	
	/**
	 * A real change to the elevation unit forces only the forecast to redraw. Setting the same
	 * value again does nothing.
	 */
	public void setElevationUnit(int elevationUnit) {
		if(this.elevationUnit != elevationUnit) {
			this.elevationUnit = elevationUnit;
			forceRefreshForecast = true;
		}
	}
	
	public void setForecast(final Forecasts forecast, boolean forceRefresh) {
		this.forecast = forecast;
		this.forceRefreshForecast = forceRefreshForecast | forceRefresh;
	}
	
	/**
	 * Also replaces the astronomy list, which onCreateView and refresh look up by day index.
	 */
	public void setForecast(Forecasts forecast, boolean forceRefresh, final List<Astronomy> astronomies) {
		this.forecast = forecast;
		this.astronomies = astronomies;
		this.forceRefreshForecast = forceRefreshForecast | forceRefresh;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMainInformationsClickListener(
			MainInformationsView.OnClickListener mainInformationsClickListener) {
		this.mainInformationsClickListener = mainInformationsClickListener;
	}
	
	public void setMaps(final List<Video> maps, boolean forceRefresh) {
		this.maps = maps;
		this.forceRefreshMaps = forceRefreshMaps | forceRefresh;
	}

	public void setOnPeriodChangeListener(
			ForecastView.OnPeriodChangeListener onPeriodChangeListener) {
		this.onPeriodChangeListener = onPeriodChangeListener;
	}

	/**
	 * Leaves the pollen refresh flag as it is, unlike the two-argument form.
	 */
	public void setPollens(List<ScaleForecast> pollens) {
		this.pollens = pollens;
	}
	
	public void setPollens(List<ScaleForecast> pollens, boolean forceRefresh) {
		this.pollens = pollens;
		this.forceRefreshPollens = forceRefreshPollens | forceRefresh;
	}

	public void setPollutants(List<ScaleForecast> pollutants) {
		this.pollutants = pollutants;
	}
	
	public void setPollutants(List<ScaleForecast> pollutants, boolean forceRefresh) {
		this.pollutants = pollutants;
		this.forceRefreshPollutants = forceRefreshPollutants | forceRefresh;
	}

	@Override
	public void setRefreshDone() {
		forceRefreshForecast = false;
		forceRefreshMaps = false;
		forceRefreshVideos = false;
		forceRefreshWebcams = false;
		forceRefreshAnimations = false;
		forceRefreshSlopes = false;
		forceRefreshWaters = false;
		forceRefreshPollens = false;
		forceRefreshPollutants = false;
		
		
	}
	
	public void setSlopes(final List<Slope> slopes, boolean forceRefresh) {
		this.slopes = slopes;
		this.forceRefreshSlopes = forceRefreshSlopes | forceRefresh;
	}
	
	public void setSpeedUnit(int speedUnit) {
		if(this.speedUnit != speedUnit) {
			this.speedUnit = speedUnit;
			forceRefreshForecast = true;
		}
	}

	/**
	 * Temperature also affects the water display, so both the forecast and the waters are flagged.
	 */
	public void setTemperatureUnit(int temperatureUnit) {
		if(this.temperatureUnit != temperatureUnit) {
			this.temperatureUnit = temperatureUnit;
			forceRefreshForecast = true;
			forceRefreshWaters = true;
		}
	}

	public void setVideos(final List<Video> videos, boolean forceRefresh) {
		this.videos = videos;
		this.forceRefreshVideos = forceRefreshVideos | forceRefresh;
	}

	public void setWaters(final List<Water> waters, boolean forceRefresh) {
		this.waters = waters;
		this.forceRefreshWaters = forceRefreshWaters | forceRefresh;
	}
	
	public void setWebcams(final List<Video> webcams, boolean forceRefresh) {
		this.webcams = webcams;
		this.forceRefreshWebcams = forceRefreshWebcams | forceRefresh;
	}
}
