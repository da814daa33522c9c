/*
 * Builds its layout in code from either constructor: a 60dp square picture on the left and a
 * column with a larger name line over a description filling the rest. setSection fills it and
 * starts a Glide load into the picture, and release stops that load.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;

/**
 * Head of a section page: the section's picture beside its name and description.
 */
public class SectionInfoView extends LinearLayout {

	private ImageView imageView;
	private TextView nameView;
	private TextView descView;

	public SectionInfoView(Context context) {
		super(context);
		init(context);
	}

	public SectionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Density turns dp into pixels: at density 3, 12dp padding is 36 pixels and the picture
		// 180 pixels square.
		int padding = (int) (12 * density);
		setPadding(padding, padding, padding, padding);
		int size = (int) (60 * density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(size, size));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		nameView = new TextView(context);
		nameView.setTextSize(16);
		texts.addView(nameView);
		descView = new TextView(context);
		texts.addView(descView);
		// Zero width with weight 1 gives the text column all the width left after the picture.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public void setSection(Section section) {
		// A null section leaves whatever was shown before.
		if (section == null) {
			return;
		}
		nameView.setText(section.getName());
		descView.setText(section.getDesc());
		Glide.with(getContext()).load(section.getImg()).placeholder(R.drawable.image_default)
				.error(R.drawable.image_default_error).centerCrop().into(imageView);
	}

	/** Stops a pending picture load; called when the page is destroyed. */
	public void release() {
		Glide.clear(imageView);
	}
}
