/*
 * Shows, full screen, an image decoded from the file path in the intent extra "file", inside an
 * expandable image view. The intent must carry extras, or getExtras returns null and the next line
 * throws.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdalio.android.util.ExpandableImageView;
import com.ixdalio.android.util.ViewUtil;

public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle intentBundle = getIntent().getExtras();
		String file = intentBundle.getString("file");

		RelativeLayout rootView = new RelativeLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView imageView = new ExpandableImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// decodeFile returns null when the file can't be decoded, and the image view then shows
		// nothing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(file));
		rootView.addView(imageView);

		ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());
		setContentView(rootView);
		ViewUtil.applyWindowInsets(rootView);
	}
}
