/*
 * Builds styled text by chaining appends on a SpannableStringBuilder, drawing drawable resources
 * inline through CenteredImageSpan with the context given at construction.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import com.quavivio.app.bus.widget.CenteredImageSpan;

public class SpanTextBuilder extends SpannableStringBuilder {
	private Context context;
	
	public SpanTextBuilder(Context context) {
		super();
		this.context = context;
	}
	
	public SpanTextBuilder(Context context, CharSequence text) {
		super(text);
		this.context = context;
	}
	
	public SpanTextBuilder appendIconSpan(int resId) {
		int start = length();
		
		// Each icon takes one "#" character that the image span draws over, so every icon adds
		// exactly one to length().
		append("#"); //占位
		int end = length();
		setSpan(new CenteredImageSpan(context, resId, DynamicDrawableSpan.ALIGN_BASELINE),
				start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		return this;
	}
	
	public SpanTextBuilder appendText(final String text) {
		// Returning this lets text and icon appends chain.
		append(text);
		return this;
	}
}
