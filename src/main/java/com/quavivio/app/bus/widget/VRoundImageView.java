/*
 * Stacks a round avatar and a bold "V" badge in a FrameLayout; the badge is added last so it is
 * drawn over the avatar's bottom-right corner. setUserData sizes both parts and loads the avatar
 * through Glide. setImageResource clears Glide's hold on the view before it sets a local image.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;

/**
 * Round avatar with a small "V" badge at its bottom right, shown for users whose vtype is not 0.
 */
public class VRoundImageView extends FrameLayout {

	private RoundImageView iconView;
	private TextView vView;

	public VRoundImageView(Context context) {
		super(context);
		init(context);
	}

	public VRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		iconView = new RoundImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		vView = new TextView(context);
		vView.setText("V");
		vView.setTextColor(Color.WHITE);
		vView.setTypeface(Typeface.DEFAULT_BOLD);
		vView.setGravity(Gravity.CENTER);
		vView.setIncludeFontPadding(false);
		GradientDrawable badge = new GradientDrawable();
		badge.setShape(GradientDrawable.OVAL);
		// The badge colour is the same for every vtype other than 0; vtype only switches the
		// badge's visibility.
		badge.setColor(getResources().getColor(R.color.vtype_famous));
		vView.setBackgroundDrawable(badge);
		// The badge stays hidden until setUserData sees a non-zero vtype.
		vView.setVisibility(View.GONE);
		addView(vView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * Loads the avatar at sizePx and shows the badge, vSizePx wide, when vtype is not 0.
	 */
	public void setUserData(String url, int sizePx, int vtype, int vSizePx) {
		setAvatarImage(url, sizePx);
		LayoutParams lp = (LayoutParams) vView.getLayoutParams();
		lp.width = vSizePx;
		lp.height = vSizePx;
		vView.setLayoutParams(lp);
		// The text size is 60% of the badge side in pixels, so a 20px badge gets 12px text.
		// setIncludeFontPadding(false) in init keeps the letter centred in the circle.
		vView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vSizePx * 0.6f);
		setVVisibility(vtype != 0 ? View.VISIBLE : View.GONE);
	}

	/** Loads the avatar at sizePx; an empty or failing url shows the default icon. */
	public void setAvatarImage(String url, int sizePx) {
		// The view is resized first, and Glide's override uses the same size, so the decoded
		// bitmap matches the view: for example 120x120px for sizePx 120.
		setAvatorSize(sizePx);
		Glide.with(getContext()).load(url).asBitmap().placeholder(R.drawable.login_icon)
				.error(R.drawable.login_icon).override(sizePx, sizePx).centerCrop().into(iconView);
	}

	public void setAvatorSize(int sizePx) {
		LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
		lp.width = sizePx;
		lp.height = sizePx;
		iconView.setLayoutParams(lp);
	}

	public void setVVisibility(int visibility) {
		vView.setVisibility(visibility);
	}

	public void setImageResource(int resId) {
		// Without clearing, a Glide load still in flight would replace the resource image when it
		// finished.
		Glide.clear(iconView);
		iconView.setImageResource(resId);
	}
}
