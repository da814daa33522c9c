/*
 * AutoCompleteTextView that filters on any input length, even empty, and re-runs filtering with
 * its current text whenever focus changes.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lifts the threshold so suggestions are filtered for any typed length.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // After the stock focus handling, filtering runs on gaining and on losing focus alike,
        // with key code 0.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        /**
         * 焦点变化时显示全部数据
         */
        performFiltering(getText(), 0);
    }


}
