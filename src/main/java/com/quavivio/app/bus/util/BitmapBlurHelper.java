package com.quavivio.app.bus.util;

import android.graphics.Bitmap;

/**
 * Box blur: the bitmap is scaled by scale, then each pixel becomes the average of the
 * (2 * radius + 1) square around it (a horizontal and a vertical pass). The source is unchanged.
 */
public class BitmapBlurHelper {

	public static Bitmap blur(Bitmap source, float scale, int radius) {
		int w = Math.max(1, Math.round(source.getWidth() * scale));
		int h = Math.max(1, Math.round(source.getHeight() * scale));
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxPass(pixels, tmp, w, h, radius, 1, w);
		boxPass(tmp, pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages along lines of length len (step apart), lines lineStep apart, count lines. */
	private static void boxPass(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
