// Stand-in for the maker's library class ExpandableImageView: an ImageView that grows with its image.
package com.ixdalio.android.util;

import android.content.Context;
import android.widget.ImageView;

public class ExpandableImageView extends ImageView {
	public ExpandableImageView(Context context) {
		super(context);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
