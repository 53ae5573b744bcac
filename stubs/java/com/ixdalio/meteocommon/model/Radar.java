// Stand-in for the maker's library class Radar: the downloaded frames of a map animation.
package com.ixdalio.meteocommon.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Radar {

	private final List<Date> dates = new ArrayList<Date>();
	private final List<byte[]> images = new ArrayList<byte[]>();

	public void addFrame(Date date, byte[] image) {
		dates.add(date);
		images.add(image);
	}

	public int getFrameCount() {
		return dates.size();
	}

	public Date getFrameDate(int i) {
		return dates.get(i);
	}

	public byte[] getFrameImage(int i) {
		return images.get(i);
	}
}
