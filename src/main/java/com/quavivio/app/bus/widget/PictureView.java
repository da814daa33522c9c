/*
 * Rebuilds a horizontal row of image views on each setData call, clearing the old ones first, and
 * loads each picture through Glide with placeholder and error images.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Picture;

import java.util.ArrayList;

/**
 * Row of up to three equally wide thumbnails of a topic's pictures.
 */
public class PictureView extends LinearLayout {

	private static final int MAX_COUNT = 3;

	public PictureView(Context context) {
		super(context);
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the first three pictures; a null or empty list shows nothing. */
	public void setData(ArrayList<Picture> pictures) {
		reset();
		if (pictures == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// 100dp tall and spaced 4dp; at density 2 that is 200 pixels, with an 8-pixel gap before
		// every image but the first.
		int height = (int) (100 * density);
		int gap = (int) (4 * density);
		for (int i = 0; i < pictures.size() && i < MAX_COUNT; i++) {
			Picture picture = pictures.get(i);
			// Falls back to the full picture when the thumbnail URL is null or empty.
			String url = TextUtils.isEmpty(picture.getThumbnailUrl()) ? picture.getPicture()
					: picture.getThumbnailUrl();
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Zero width with weight 1 shares the row equally, so a single picture fills the whole
			// width.
			LayoutParams lp = new LayoutParams(0, height, 1f);
			lp.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
			addView(image, lp);
			Glide.with(getContext()).load(url).placeholder(R.drawable.image_default)
					.error(R.drawable.image_default_error).centerCrop().into(image);
		}
	}

	/** Stops pending loads and removes the thumbnails. */
	public void reset() {
		for (int i = 0; i < getChildCount(); i++) {
			Glide.clear(getChildAt(i));
		}
		removeAllViews();
	}
}
