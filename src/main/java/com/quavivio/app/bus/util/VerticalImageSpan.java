/*
 * Image span that centres its drawable vertically in the line rather than on the baseline: getSize
 * reshapes the line metrics around the drawable, and draw places it midway between the line's top
 * and bottom.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		try {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
	
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;
	
				// Line spans the drawable height, shifted by a quarter of the font height:
				// drawable 40 and font 20 give ascent -25, descent 15.
				int rawF =  fontHeight / 4;
				int top = drHeight / 2 - rawF;
				int bottom = drHeight / 2 + rawF;
	
				fm.ascent = -bottom;
				fm.top = -bottom;
				fm.bottom = top;
				fm.descent = top;
			}
	
			return rect.right;
		} catch (Exception e) {
		}
		// Fallback width of 20 when the drawable or its bounds cannot be read.
		return 20;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		try {
			Drawable b = getDrawable();
			canvas.save();
	
			// Centres the drawable in the line box: top 0, bottom 50 and drawable bottom 40 give
			// offset 5.
			int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
	
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		} catch (Exception e) {
		}
	}

}
