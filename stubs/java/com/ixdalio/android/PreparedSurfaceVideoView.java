// Stand-in for the maker's library class PreparedSurfaceVideoView: a VideoView variant, same behaviour here.
package com.ixdalio.android;

import android.content.Context;
import android.media.MediaPlayer;

public class PreparedSurfaceVideoView extends VideoView {
	public PreparedSurfaceVideoView(Context context, MediaPlayer player) {
		super(context, player);
	}
}
