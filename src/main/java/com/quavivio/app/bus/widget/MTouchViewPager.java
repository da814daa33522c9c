/*
 * ViewPager that remembers whether a child asked it not to intercept touches and, for events with
 * more than one pointer, lifts that request during dispatch so it can intercept, then reinstates
 * it. Exceptions thrown while dispatching are swallowed and the event is reported unhandled.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MTouchViewPager extends ViewPager {

	private boolean disallowIntercept = false;
    public MTouchViewPager(Context context) {
        super(context);
    }

    public MTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
    	// Remembers the last request so dispatchTouchEvent knows whether to lift it.
    	disallowIntercept = b;
    	super.requestDisallowInterceptTouchEvent(b);
    }
    //多指触摸时临时允许拦截，分发后再恢复
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean result = false;
    	try {
    		if(ev.getPointerCount() > 1 && disallowIntercept){
    			requestDisallowInterceptTouchEvent(false);
    			try {
        			result = super.dispatchTouchEvent(ev);
    			} finally {
        			requestDisallowInterceptTouchEvent(true);
    			}
    		} else {
    			result = super.dispatchTouchEvent(ev);
    		}
    	} catch (Exception e) {

    	}
    	return result;
    }
}
