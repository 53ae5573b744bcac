/*
 * Shows a fixed help legend that pairs each icon with its label, in a list whose rows can't be
 * selected. onCreate sets up the window and attaches an adapter that reads the static ITEMS array
 * by position, recycling row views. A handler that takes a View finishes the activity.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;

public class HelpActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());

		setContentView(R.layout.activity_help);
		// Insets are applied after setContentView, because the root view exists only once the
		// layout is inflated.
		ViewUtil.applyWindowInsets(findViewById(R.id.root_layout));

        ListView list = findViewById(R.id.list);
        list.setAdapter(new HelpAdapter());
        
        
	}
	
	/**
	 * Holds a drawable resource id and a string resource id, both passed straight to the row
	 * views.
	 */
	private static class Item {
    	
    	public Item(int drawable, int text) {
    		this.drawable = drawable;
    		this.text = text;
    	}
    	
    	private int drawable;
    	private int text; 
    }
	
    /**
	 * Help entries: icon and its label
	 */
    private final static Item[] ITEMS = {
        new Item(R.drawable.ic_help_orange_alert, R.string.information),
        new Item(R.drawable.ic_help_red_alert, R.string.alert),
        new Item(R.drawable.ico_details_temp_min, R.string.min_temperature),
        new Item(R.drawable.ico_details_temp_ressentie, R.string.feel_temperature),
        new Item(R.drawable.ico_details_temp_max, R.string.max_temperature),
        new Item(R.drawable.ico_details_wind_direction, R.string.wind_direction),
        new Item(R.drawable.ico_details_wind_force, R.string.wind_speed),
        new Item(R.drawable.ico_details_wind_rafale, R.string.wind_gusts),
        new Item(R.drawable.ico_details_limit_zero, R.string.limit_zero),
        new Item(R.drawable.ico_details_limit_snow, R.string.limit_snow),
        new Item(R.drawable.ico_details_limit_fog, R.string.limit_fog),
        new Item(R.drawable.ico_details_rain_risk, R.string.prob_rain),
        new Item(R.drawable.ico_details_pluviometry, R.string.rain_quantity),
        new Item(R.drawable.ico_details_humidity, com.ixdalio.meteocommon.R.string.humidity),
        new Item(R.drawable.ico_details_fiabilite, R.string.fiabilite),
        new Item(R.drawable.ico_details_pression_atmo, com.ixdalio.meteocommon.R.string.pressure),
        new Item(R.drawable.ico_detailstab_matin, R.string.sunrise),
        new Item(R.drawable.ico_detailstab_aprem, R.string.sunset),
        new Item(R.drawable.ico_detailstab_soir, R.string.moonrise),
        new Item(R.drawable.ico_detailstab_nuit, R.string.moonset),
        
        new Item(com.ixdalio.meteocommon.R.drawable.ico_water_lake, R.string.water_lake),
		new Item(com.ixdalio.meteocommon.R.drawable.ico_water_river, R.string.water_river),
		new Item(com.ixdalio.meteocommon.R.drawable.ico_water_swim_pool, R.string.water_pool),
		
		new Item(com.ixdalio.meteocommon.R.drawable.ic_ski, R.string.help_ski),
		new Item(com.ixdalio.meteocommon.R.drawable.ic_crosscountryski, R.string.help_crosscountry),
		new Item(com.ixdalio.meteocommon.R.drawable.ic_sledge, R.string.help_toboggan)
    };
    
    private class HelpAdapter extends BaseAdapter {

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            // Returns the boxed position rather than the Item, and the adapter itself never calls
            // this.
            return position;
        }

        public int getCount() {
            return ITEMS.length;
        }
        
        /**
         * Together with isEnabled returning false, this makes every row unclickable and
         * unselectable.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return false;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // A recycled row is reused as it is, and its icon and text are overwritten below.
            if (convertView == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.activity_help_item, parent, false);
            } 
            else {
                v = convertView;
            }

            ImageView icon = v.findViewById(R.id.icon);
            // The icon is set as the view's background rather than its image source.
            icon.setBackgroundResource(ITEMS[position].drawable);

            TextView text = v.findViewById(R.id.text);
            text.setText(ITEMS[position].text);

            return v;

        }
    }
    
    /**
     * The single View parameter is the signature Android needs for a click handler named in a
     * layout's onClick attribute.
     */
    public void onClickOnClose(View v) {
    	finish();
    }
	
}
