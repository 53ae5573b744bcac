package com.ixdalio.meteo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.util.MeteoUtil;

/**
 * The weather drawing behind MainInformationsView: one image for the class of the period's
 * symbol. Its owner sets the day or night background given by getBackgroundResource.
 */
public class DrawingsView extends FrameLayout {

	private static final boolean LOG = false;

	public static class PeriodInfo {
		final int symbol;
		/** Whether the period is shown with moving drawings; the backgrounds do not depend on it. */
		final boolean animated;

		public PeriodInfo(int symbol, boolean animated) {
			this.symbol = symbol;
			this.animated = animated;
		}
	}

	private final ImageView image;
	private PeriodInfo info = null;
	private int period;
	private int periodLength;
	private Astronomy astronomy;
	private boolean animated = false;

	public DrawingsView(Context context) {
		super(context);
		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setData(int symbol, int period, int periodLength, Astronomy astronomy) {
		info = new PeriodInfo(symbol, animated);
		this.period = period;
		this.periodLength = periodLength;
		this.astronomy = astronomy;
		// Symbol classes: below 10 sun, 10 to 19 cloud, 20 to 29 rain, 30 and above snow.
		image.setImageResource(symbol < 10 ? R.drawable.drawing_sun : symbol < 20 ? R.drawable.drawing_cloud
				: symbol < 30 ? R.drawable.drawing_rain : R.drawable.drawing_snow);
	}

	public int getBackgroundResource() {
		return getBackgroundResource(info, period, periodLength, astronomy);
	}

	public int getBackgroundBottomColorResource() {
		return getBackgroundBottomColorResource(info, period, periodLength, astronomy);
	}

	public static int getBackgroundResource(PeriodInfo info, int period, int periodLength, Astronomy astronomy) {
		return MeteoUtil.isDaylight(period, periodLength, astronomy) ? R.color.drawings_day_background
				: R.color.drawings_night_background;
	}

	public static int getBackgroundBottomColorResource(PeriodInfo info, int period, int periodLength,
			Astronomy astronomy) {
		return MeteoUtil.isDaylight(period, periodLength, astronomy) ? R.color.drawings_day_bottom
				: R.color.drawings_night_bottom;
	}

	public boolean isAnimated() {
		return animated;
	}

	/**
	 * The image floats slowly up and down until stopAnimations.
	 */
	public void startAnimations() {
		Animation animation = new TranslateAnimation(0, 0, 0, 12 * getResources().getDisplayMetrics().density);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		image.startAnimation(animation);
		animated = true;
	}

	public void stopAnimations() {
		image.clearAnimation();
		animated = false;
	}

	public void showStaticAnimations() {
		stopAnimations();
	}

	public void destroy() {
		stopAnimations();
		removeAllViews();
	}
}
