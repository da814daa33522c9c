/*
 * Renders the share-link string from resources as a QR code bitmap with ZXing and shows it in a
 * dialog that closes on an outside touch.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavivio.app.bus.R;

/**
 * Shows the QR code of the app's share link, for a friend to scan.
 */
public class QrCodeDialog extends Dialog {

	private static final int SIZE = 480;

	public QrCodeDialog(Context context, int theme) {
		super(context, theme);
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.WHITE);
		try {
			imageView.setImageBitmap(encode(context.getString(R.string.share_app_url)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		setContentView(imageView);
		setCanceledOnTouchOutside(true);
	}

	private static Bitmap encode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major copy of the module matrix with dark modules black: x 3, y 2 lands at
				// index 2 * 480 + 3 = 963.
				pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
	}
}
