/*
 * Shrinks the font of a TextView until the measured width of its text fits the available width.
 * onMeasure records the width measure mode. onTextChanged, and onSizeChanged when the width
 * changes, choose the width to fit to: normally the view's own width, but the background
 * drawable's intrinsic width when the mode is not EXACTLY, a background is set and the text is not
 * empty. fitTextToWidth then steps the size down and applies it in pixels.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    /**
     * Lower limit for the shrinking loop, in pixels, because the result is applied with
     * COMPLEX_UNIT_PX.
     */
    private static final int MIN_TEXT_SIZE = 4;

    private int textPadding = 4;
    private int measureMode;

    public AutoResizeTextView(final Context context,
                              final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * if you don't set textPadding, default padding is 4
     * 
     * @param textPadding
     */
    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    /**
     * fit text to width
     * 
     * @param text
     * @param finalWidth
     */
    private void fitTextToWidth(String text, int finalWidth) {
        // A width of 0 or less, as from getWidth before layout or from a drawable with no
        // intrinsic width (-1), leaves the text size unchanged.
        if (finalWidth > 0) {
            // Starts from the current size, so the result never rises above it, except to reach
            // the 4 px floor; shorter text does not grow back.
            float textSize = Math.max(getTextSize(), MIN_TEXT_SIZE);

            // Measures with a copy of the view's paint so that trial sizes do not change how the
            // text is drawn.
            final Paint paint = new Paint(getPaint());
            paint.setTextSize(textSize);

            final float width = finalWidth
                    - getPaddingLeft()
                    - getPaddingRight()
                    - paint.getStrokeWidth() - textPadding;
            // Steps down 1 px at a time. Example: 176 px available and text measuring 220 at 20
            // px; sizes 19, 18 and so on are tried until the text measures at most 176, or the
            // size reaches 4, where the loop stops even if the text still overflows.
            while (paint.measureText(text) > width) {
                textSize -= 1;
                if (textSize > MIN_TEXT_SIZE) {
                    paint.setTextSize(textSize);
                } else {
                    textSize = MIN_TEXT_SIZE;
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Used to choose the width source later; it is 0 (UNSPECIFIED) until the first measure
        // pass.
        measureMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        final int currentWidth = getWidth();
        int finalWidth = currentWidth;
        if (measureMode != MeasureSpec.EXACTLY && getBackground() != null
                && text != null && text.length() > 0) {
            finalWidth = getBackground().getIntrinsicWidth();
        }
        fitTextToWidth(text.toString(), finalWidth);
    }

    @Override
    protected void onSizeChanged(final int width, final int height,
            final int oldwidth, final int oldheight) {
        // Only a change in width refits the text; a change in height alone does nothing here.
        if (width != oldwidth) {
            final int currentWidth = width;
            int finalWidth = currentWidth;
            if (measureMode != MeasureSpec.EXACTLY && getBackground() != null
                    && getText() != null && getText().length() > 0) {
                finalWidth = getBackground().getIntrinsicWidth();
            }
            fitTextToWidth(getText().toString(), finalWidth);
        }
    }

}
