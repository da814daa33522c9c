/*
 * FragmentTabHost that swallows any Throwable from attaching to the window and ignores touch-mode
 * changes.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onAttachedToWindow() {
        // Anything thrown by the stock attach, errors as well as exceptions, is discarded.
        try {
            super.onAttachedToWindow();
        } catch (Throwable t) {
            // ignore here
        }
    }
    
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // 不处理触摸模式变化
    }

}
