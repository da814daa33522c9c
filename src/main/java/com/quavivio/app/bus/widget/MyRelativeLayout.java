/*
 * RelativeLayout that lets an outside TouchInterceptor veto each touch event before the layout or
 * its children see it; events the interceptor lets through use normal dispatch.
 * setOnInterceptTouchEvent must run before the first touch, because dispatchTouchEvent calls the
 * interceptor without a check.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

	private TouchInterceptor interceptor;
	
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Writes a line to standard output on every touch, then keeps the default handling.
		System.out.println("collectNearbyRootlayout : touch");
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = false;
		// Returning false marks the event unhandled, so children get nothing; for a down event,
		// the parent also stops sending the rest of that gesture.
		if(this.interceptor.intercept(ev)) {
			consume = false;
		} else {
			consume = super.dispatchTouchEvent(ev);
		}
		return consume;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 设置Touch事件拦截监听器
	 * @param interceptor
	 */
	public void setOnInterceptTouchEvent(TouchInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * MyRelativeLayout中的Touch事件拦截器接口
	 */
	public interface TouchInterceptor {

		/**
		 * 是否拦截这个事件
		 * @param ev 事件
		 * @return True表示拦截，False表示不拦截
		 */
		boolean intercept(MotionEvent ev);
	}
}
