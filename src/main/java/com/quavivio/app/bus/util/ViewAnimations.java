/*
 * Starts rotate and fade animations on a view. The short overloads fill in defaults and delegate
 * to the full versions, which build the animation, set its duration and start offset, and start it
 * on the view.
 */
package com.quavivio.app.bus.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;

public class ViewAnimations {
	
	public static void startRotateAnimation(View icon) {
		// Rotates from 180 to 225 degrees over 500 ms about the view's center, taken from its
		// current size, which is 0 before layout.
		startRotateAnimation(icon, 0, 500, 180, 225, icon.getWidth() / 2, icon.getHeight() / 2);
	}
	
	public static void startRotateAnimation(View icon, int duration, int toDegree, float pivotX) {
		// The same value is used for both pivot coordinates.
		startRotateAnimation(icon, 0, duration, 180f, toDegree, pivotX, pivotX);
	}

	public static void startRotateAnimation(View icon, long startOffset, int duration, float fromDegree, float toDegree, 
			float pivotX, float pivotY) {
		RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, pivotX, pivotY);
		rotate.setDuration(duration);
		rotate.setStartOffset(startOffset);
		// The view stays drawn at the final angle after the animation ends, though its layout
		// properties do not change.
		rotate.setFillAfter(true);
		icon.startAnimation(rotate);
	}
	
	public static void startFadeAnimation(View icon, int duration, float fromAlpha, float toAlpha, boolean fillAfter) {
		startFadeAnimation(icon, 0, duration, fromAlpha, toAlpha, fillAfter);
	}

	public static void startFadeAnimation(View icon, long startOffset, int duration, float fromAlpha, float toAlpha, boolean fillAfter) {
		AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
		fade.setDuration(duration);
		fade.setStartOffset(startOffset);
		fade.setFillAfter(fillAfter);
		icon.startAnimation(fade);
	}
}
