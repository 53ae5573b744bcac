// Stand-in for the maker's library class GetWebcamsTask: webcam thumbnails cached on disk.
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteocommon.model.WebcamVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetWebcamsTask {

	/**
	 * cache dir/webcams/ + md5 hex of the preview URL.
	 */
	public static File getWebcamImageFile(Context context, WebcamVideo webcam) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(webcam.getPreviewUrl().getBytes(StandardCharsets.UTF_8));
			return new File(context.getCacheDir(), "webcams/" + String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Downloads the preview when it is not cached yet, then sets it as the thumbnail file. Blocks:
	 * call it off the main thread.
	 */
	public static void loadThumbnail(Context context, WebcamVideo webcam) {
		File file = getWebcamImageFile(context, webcam);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(webcam.getPreviewUrl()).openConnection();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
				Log.e("IDMOBILE", "GetWebcamsTask.loadThumbnail: " + webcam.getPreviewUrl(), e);
				return;
			}
		}
		webcam.setThumbnailFile(file.getAbsolutePath());
	}
}
