/*
 * A ViewPager that, once it holds more than one child view, asks its parent not to intercept
 * touches on down and move. A scrolling parent then leaves horizontal swipes to the pager.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // With one child or none, the parent may still take the gesture.
                if(getChildCount() > 1){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            break;
            case  MotionEvent.ACTION_MOVE:
                if(getChildCount() > 1){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
