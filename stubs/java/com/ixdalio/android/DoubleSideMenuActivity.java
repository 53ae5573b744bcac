// Stand-in for the maker's library class DoubleSideMenuActivity: an Activity with a side menu list over its content.
package com.ixdalio.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;

import java.util.List;

public class DoubleSideMenuActivity extends Activity {
	private ListView menu;

	public void setMenuItems(final List<MenuListItem> items) {
		menu = new ListView(this);
		menu.setBackgroundColor(Color.WHITE);
		menu.setVisibility(View.GONE);
		menu.setAdapter(new ArrayAdapter<MenuListItem>(this, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuListItem item = getItem(position);
				LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.getIcon());
				row.addView(icon);
				TextView text = new TextView(getContext());
				text.setText(item.getText());
				text.setTextColor(Color.BLACK);
				text.setPadding(24, 0, 0, 0);
				row.addView(text);
				return row;
			}
		});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menu.setVisibility(View.GONE);
				items.get(position).onClick();
			}
		});
		addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void toggleMenu() {
		if (menu != null) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
