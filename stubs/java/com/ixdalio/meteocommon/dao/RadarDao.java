// Stand-in for the maker's library class RadarDao: radar frames kept in a file.
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteocommon.model.Radar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * File format: frame count, then per frame its date in millis, the image byte length and the bytes.
 */
public class RadarDao {

	public RadarDao(Context context) {
	}

	public void saveRadar(Radar radar, File file) {
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(radar.getFrameCount());
			for (int i = 0; i < radar.getFrameCount(); i++) {
				byte[] image = radar.getFrameImage(i);
				out.writeLong(radar.getFrameDate(i).getTime());
				out.writeInt(image.length);
				out.write(image);
			}
		} catch (IOException e) {
			Log.e("IDMOBILE", "RadarDao.saveRadar: " + file, e);
		}
	}

	/**
	 * Null when the file is absent or unreadable.
	 */
	public Radar getRadar(File file) {
		if (!file.exists()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			Radar radar = new Radar();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Date date = new Date(in.readLong());
				byte[] image = new byte[in.readInt()];
				in.readFully(image);
				radar.addFrame(date, image);
			}
			return radar;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void deleteRadar(Radar radar, File file) {
		file.delete();
	}
}
