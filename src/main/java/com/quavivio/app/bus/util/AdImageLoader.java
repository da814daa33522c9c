package com.quavivio.app.bus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavivio.app.bus.BusOnlineApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an ad picture (execute(url)) off the main thread and hands the bitmap, or null, to the
 * listener. Pictures are kept in the cache folder "ad" under the name WelcomeActivity uses
 * (UrlUtils.toFileName(url) + ".c"), so a cached one is not downloaded again.
 */
public class AdImageLoader extends AsyncTask<String, Void, Bitmap> {

	public interface AdImageListener {
		void onImageLoaded(Bitmap bitmap);
	}

	private final AdImageListener listener;
	private final int adType;

	/** adType is the ad position (2 banner, 4 pop-up window); it is only kept for the log. */
	public AdImageLoader(AdImageListener listener, int adType) {
		this.listener = listener;
		this.adType = adType;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String url = urls[0];
		File dir = new File(BusOnlineApp.mApp.getCacheDir(), "ad");
		File file = new File(dir, UrlUtils.toFileName(url) + ".c");
		if (file.isFile()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			LogUtil.log("ad " + adType + " image failed: " + e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		listener.onImageLoaded(bitmap);
	}
}
