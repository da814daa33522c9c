/*
 * An ImageSpan that centers its drawable vertically in the text line. getSize sets line metrics
 * from the drawable's height, and draw moves the canvas so the drawable sits midway between the
 * line's top and bottom.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan{
	
	public CenteredImageSpan(Drawable b) {
		super(b);
	}

	public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}
    
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    		Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            // Example: font top -40 and bottom 10 give fontHeight 50 and centerY 12. A 60px
            // drawable then gets ascent -42 and descent 18, so the line is exactly the drawable's
            // height, with its middle 12px above the baseline.
            int centerY = fontHeight/4;
            int top = drHeight / 2 + centerY;
            int bottom = drHeight / 2 - centerY;
            
            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int centerY = top + (bottom - top - b.getBounds().bottom) / 2;
        canvas.translate(x, centerY);
        b.draw(canvas);
        canvas.restore();
    }
}
