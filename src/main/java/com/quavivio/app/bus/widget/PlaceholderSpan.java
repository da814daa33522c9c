/*
 * A DynamicDrawableSpan whose getDrawable returns null, so it supplies no drawable of its own.
 */
package com.quavivio.app.bus.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class PlaceholderSpan extends DynamicDrawableSpan {
    public PlaceholderSpan() {
    }

    protected PlaceholderSpan(int verticalAlignment) {
        super(verticalAlignment);
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }
}
