package com.quavivio.app.bus.util;

import android.content.Context;
import android.os.AsyncTask;

import com.quavivio.app.bus.bean.ImageInfo;

import java.util.ArrayList;

/**
 * Compresses picked photos off the main thread (ImageCompressor) and hands the ones that
 * compressed to the listener on the main thread.
 */
public class ImageCompressTask extends AsyncTask<ArrayList<ImageInfo>, Void, ArrayList<ImageInfo>> {

	public interface OnCompressListener {
		void onCompressed(ArrayList<ImageInfo> resultList);
	}

	private final Context context;
	private final OnCompressListener listener;

	public ImageCompressTask(Context context, OnCompressListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected ArrayList<ImageInfo> doInBackground(ArrayList<ImageInfo>... lists) {
		ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
		for (ArrayList<ImageInfo> list : lists) {
			if (list == null) {
				continue;
			}
			for (ImageInfo info : list) {
				if (ImageCompressor.compress(context, info) >= 0) {
					result.add(info);
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<ImageInfo> result) {
		if (listener != null) {
			listener.onCompressed(result);
		}
	}
}
