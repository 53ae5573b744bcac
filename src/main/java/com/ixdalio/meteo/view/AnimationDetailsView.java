/*
 * Builds a strip of five text cells and fills them from one period forecast, then appends one
 * alert icon per alert after them. Each cell shows its icon above its text. setData writes into
 * the first five children by position, so it relies on the constructor having added them in ICONS
 * order. setAlerts removes only the children after those five before adding new icons. Because of
 * that, the two methods can be called in any order and as often as needed.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

/**
 * The details strip: wind force and direction, rain risk, precipitation and humidity, each under
 * its help icon, then one icon per alert.
 */
public class AnimationDetailsView extends LinearLayout {

	private static final boolean LOG = false;

	private static final int[] ICONS = { R.drawable.ico_details_wind_force, R.drawable.ico_details_wind_direction,
			R.drawable.ico_details_rain_risk, R.drawable.ico_details_pluviometry, R.drawable.ico_details_humidity };

	private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	public AnimationDetailsView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int icon : ICONS) {
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.WHITE);
			text.setShadowLayer(1, 1, 1, Color.BLACK);
			text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * Speed unit 1 converts km/h to mph, for example 20 / 1.609344 = 12.43, shown as 12 mph. The
	 * direction index divides degrees by 45 and rounds: 100° gives 2.22, so 2 (E). For 350° it
	 * gives 7.78, so 8, and % 8 wraps that back to N. The five texts line up with the five cells
	 * made in the constructor.
	 */
	public void setData(PeriodForecast period, int periodLength) {
		int windForce = period.getWindForce();
		String[] texts = {
				new OptionDao(getContext()).getSpeedUnit() == 1 ? Math.round(windForce / 1.609344f) + " mph"
						: windForce + " km/h",
				DIRECTIONS[Math.round(period.getWindDir() / 45f) % 8],
				period.getRainProbability() + "%",
				period.getPrecipitation() + " mm",
				period.getHumidity() + "%" };
		for (int i = 0; i < texts.length; i++) {
			((TextView) getChildAt(i)).setText(texts[i]);
		}
	}

	/**
	 * Level 2 shows the red alert icon, any other level the orange information icon.
	 */
	public void setAlerts(List<Alert> alerts) {
		// The count is the number of alert icons added last time, which is zero on the first call,
		// so the five detail cells are never removed.
		removeViews(ICONS.length, getChildCount() - ICONS.length);
		if (alerts != null) {
			for (Alert alert : alerts) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(alert.getLevel() == 2 ? R.drawable.ic_help_red_alert : R.drawable.ic_help_orange_alert);
				addView(icon);
			}
		}
	}
}
