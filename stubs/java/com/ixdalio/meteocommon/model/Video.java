// Stand-in for the maker's library class Video: a playable media item (webcam, flash or radar).
package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class Video {

	protected String title;
	protected Date date;
	protected String thumbnailFile;

	/**
	 * "yyyy-MM-dd HH:mm:ss"; trailing text such as ".0" is ignored.
	 */
	static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	static Date parseDate(String text) throws ParseException {
		return getDateFormat().parse(text);
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return date;
	}

	public String getThumbnailFile() {
		return thumbnailFile;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}
}
