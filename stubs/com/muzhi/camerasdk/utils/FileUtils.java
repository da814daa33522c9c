// Stand-in for muzhi CameraSDK's FileUtils (unpublished photo picker): a new file name in the pictures folder for a camera shot, and a plain file copy.
package com.muzhi.camerasdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/** A not yet existing JPEG file in the public pictures folder (the folder is made if missing). */
	public static File createTmpFile(Context context) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
	}

	public static void copyFile(String oldPath, String newPath) {
		try (InputStream in = new FileInputStream(oldPath); OutputStream out = new FileOutputStream(newPath)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
