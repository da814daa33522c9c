package com.quavivio.app.bus.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Opens the system crop screen for a square head image; the cropped JPEG is written to output
 * and the result comes back to onActivityResult with requestCode.
 */
public class ImageCropper {

	public static void startCrop(Activity activity, Uri source, int requestCode, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, Uri source, int requestCode, Uri output) {
		startCrop(activity, source, requestCode, output);
	}
}
