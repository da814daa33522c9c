// Stand-in for muzhi CameraSDK's ThumbnailImageView (unpublished photo picker): an ImageView in a frame, with a "GIF" badge for .gif paths and an optional picture-count label.
package com.muzhi.camerasdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class ThumbnailImageView extends FrameLayout {

	private final ImageView imageView;
	private final TextView typeLabel;
	private final TextView countLabel;

	public ThumbnailImageView(Context context) {
		this(context, null);
	}

	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		typeLabel = addLabel(Gravity.RIGHT | Gravity.BOTTOM);
		typeLabel.setText("GIF");
		countLabel = addLabel(Gravity.CENTER);
	}

	private TextView addLabel(int gravity) {
		TextView label = new TextView(getContext());
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0x80000000);
		label.setVisibility(GONE);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return label;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Shows the GIF badge when the image path or URL ends in .gif. */
	public void setImageType(String path) {
		typeLabel.setVisibility(path != null && path.toLowerCase(Locale.US).endsWith(".gif") ? VISIBLE : GONE);
	}

	/** Shows the total number of pictures over the image. */
	public void setImageCountText(int count) {
		countLabel.setText("共" + count + "张");
		countLabel.setVisibility(VISIBLE);
	}
}
