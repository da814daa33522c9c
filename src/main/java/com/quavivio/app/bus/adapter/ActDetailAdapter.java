package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommunityActDetail;
import com.quavivio.app.bus.bean.Share;

/**
 * Body of a community activity's page: one row with the activity's picture, title and
 * description (the detail's share data). Empty until a detail is set. Status, sign-up and price
 * are shown by the screen itself.
 */
public class ActDetailAdapter extends BaseAdapter {

	private final Context context;
	private CommunityActDetail detail;
	private ImageView pictureView;

	/**
	 * @param rootView the screen's root view; the rows are built on their own and do not use it
	 */
	public ActDetailAdapter(Context context, CommunityActDetail detail, View rootView) {
		this.context = context;
		this.detail = detail;
	}

	public void setDetail(CommunityActDetail detail) {
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return detail != null && detail.getShare() != null ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return detail.getShare();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Share share = detail.getShare();
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		pictureView = new ImageView(context);
		pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(pictureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (180 * density)));
		Glide.with(context).load(share.getPic()).placeholder(R.drawable.image_default)
				.error(R.drawable.image_default_error).centerCrop().into(pictureView);
		TextView titleView = new TextView(context);
		titleView.setTextSize(17);
		titleView.setPadding(0, padding, 0, padding);
		titleView.setText(share.getTitle());
		row.addView(titleView);
		TextView descriptionView = new TextView(context);
		descriptionView.setText(share.getDescription());
		row.addView(descriptionView);
		return row;
	}

	/** Stops a pending picture load; called when the screen is destroyed. */
	public void release() {
		if (pictureView != null) {
			Glide.clear(pictureView);
		}
	}
}
