package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavivio.app.bus.bean.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picked photo for upload: at most 1280 px on the longer side, JPEG quality 80, written
 * to the cache folder "compress". On success the ImageInfo points at the new file and carries its
 * size, and the result is 0; a photo that cannot be read or written gives -1 and is left as it was.
 */
public class ImageCompressor {
	private static final int MAX_SIDE = 1280;

	public static int compress(Context context, ImageInfo info) {
		String source = info.getSource_image();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return -1;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(source, options);
		if (bitmap == null) {
			return -1;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIDE) {
			float f = (float) MAX_SIDE / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * f),
					Math.round(bitmap.getHeight() * f), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File dir = new File(context.getCacheDir(), "compress");
		dir.mkdirs();
		File out = new File(dir, UrlUtils.fileNameFromUrl(source) + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				return -1;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			return -1;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		info.setWidth(bitmap.getWidth());
		info.setHeight(bitmap.getHeight());
		info.setSource_image(out.getAbsolutePath());
		bitmap.recycle();
		return 0;
	}

	public static int compressImage(Context context, ImageInfo info) {
		return compress(context, info);
	}
}
