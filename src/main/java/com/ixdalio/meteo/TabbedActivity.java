package com.ixdalio.meteo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdalio.meteocommon.model.Forecasts;

/**
 * Tablet screen: MainActivity plus a row of day tabs above the page.
 */
public class TabbedActivity extends MainActivity {

    @Override
    protected void onForecastLoaded(Forecasts forecasts) {
        LinearLayout tabs = new LinearLayout(this);
        for (int i = 0; i < forecasts.getDayForecastCount(); i++) {
            final int day = i;
            Button tab = new Button(this);
            tab.setText(getDayDate(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDay(day);
                }
            });
            tabs.addView(tab);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(tabs);
        // Just above the scrolling page, the last child of the root.
        ViewGroup root = findViewById(R.id.main_root);
        root.addView(scroll, root.getChildCount() - 1);
    }
}
