/*
 * Backs a grid that holds at most one picked image together with an add button. The single
 * ImageInfo field is the whole data set: getCount is 1 once hasImage is true and 2 otherwise, and
 * every position reads that same object. Position 0 shows either the add-button icon or the picked
 * image with a clear button, and position 1 shows a second fixed icon while no image is held.
 * Clearing changes the held ImageInfo in place, notifies the OnImageClearListener and refreshes
 * the grid so that the second cell comes back.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ImageInfo;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class TopicImageAdapter extends BaseAdapter {
	Context context;

	private ImageInfo imageInfo = new ImageInfo();

	private int itemSize;
	private AbsListView.LayoutParams itemLayoutParams;

	private OnImageClearListener clearListener = null;

	public TopicImageAdapter(Context context, OnImageClearListener clearListener) {
		this.context = context;
		this.clearListener = clearListener;

		// add + in gridview
		ImageInfo addButtonItem = new ImageInfo();
		addButtonItem.setAddButton(true);
		this.imageInfo = addButtonItem;
		// init item width
		itemSize = BusOnlineApp.sWidth / 4 - context.getResources().getDimensionPixelSize(R.dimen.space) * 5;
		// The item side computed above is a quarter of BusOnlineApp.sWidth minus five spacing
		// units, used for both width and height; for example, a width of 1080 and a space of 10
		// give 270 − 50 = 220 pixels.
		itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);

	}

	/**
	 * Rebuilds the layout params and refreshes only when the size actually changes; Glide also
	 * uses this size to scale the thumbnail.
	 */
	public void setItemSize(int itemSize) {
		if (this.itemSize != itemSize) {
			this.itemSize = itemSize;
			itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
			notifyDataSetChanged();
		}
	}

	/**
	 * The given object becomes the live data: the clear button later changes its fields directly,
	 * and getImageInfo returns this same object.
	 */
	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
		notifyDataSetChanged();
	}

	public void resetToAddButton() {
		imageInfo = new ImageInfo();
		imageInfo.setAddButton(true);
		notifyDataSetChanged();
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	/**
	 * Yields an empty list while the add button is held and a one-element list otherwise; it
	 * checks only isAddButton, not whether a source path is set.
	 */
	public ArrayList<ImageInfo> getSelectedImages() {
		ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
		if (!imageInfo.isAddButton) {
			imageInfoList.add(imageInfo);
		}
		return imageInfoList;
	}

	@Override
	public int getCount() {
		return hasImage() ? 1 : 2;
	}

	@Override
	public Object getItem(int arg0) {
		return getItemAt(arg0);
	}

	/**
	 * The index is ignored, so every position maps to the single held ImageInfo.
	 */
	public ImageInfo getItemAt(int arg0) {
		return imageInfo;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so padding and click
		// listeners set here never carry over to another cell.
		View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_addtopic, null);
		final ThumbnailImageView image = (ThumbnailImageView) view.findViewById(R.id.item_gridview_addtopic_iv);
		final ImageView clear = (ImageView) view.findViewById(R.id.item_gridview_addtopic_clear);
		view.setLayoutParams(itemLayoutParams);
		if (position == 0) {
			image.getImageView().setVisibility(View.VISIBLE);
			if (imageInfo.isAddButton) {
				image.getImageView().setImageResource(R.drawable.reply_item_pic);
				clear.setVisibility(View.GONE);
			} else {
				image.setImageType(imageInfo.getSource_image());
				try {
					File image_file = new File(imageInfo.getSource_image());
					com.bumptech.glide.Glide.with(context).load(image_file).asBitmap().placeholder(R.drawable.image_default)
							.error(R.drawable.image_default_error).override(itemSize, itemSize).centerCrop().into(image.getImageView());
				} catch (Exception e) {
				}
				int space = context.getResources().getDimensionPixelSize(R.dimen.space);
				image.setPadding(space, space, space, space);
				clear.setVisibility(View.VISIBLE);
				clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turns the held object back into an add button with an empty path, so
						// hasImage becomes false; the refresh after the listener callback then
						// makes getCount 2 again.
						imageInfo.setAddButton(true);
						imageInfo.setSource_image("");
						image.getImageView().setImageResource(R.drawable.reply_item_pic);
						image.setImageType("");
						clear.setVisibility(View.GONE);
						if (clearListener != null) {
							clearListener.onImageCleared();
						}
						image.setPadding(0, 0, 0, 0);
						TopicImageAdapter.this.notifyDataSetChanged();
					}
				});
			}
		} else {
			// Any cell other than position 0 hides the clear button; it shows the second icon
			// while no image is held and is invisible otherwise.
			clear.setVisibility(View.GONE);
			if (hasImage()) {
				image.getImageView().setVisibility(View.INVISIBLE);
			} else {
				image.getImageView().setVisibility(View.VISIBLE);
				image.getImageView().setImageResource(R.drawable.reply_item_rp);
			}
		}
		return view;
	}

	public boolean hasImage() {
		// An image counts only when the add-button flag is off and the source path is non-empty;
		// an ImageInfo with the flag off but an empty path yields a count of 2, while position 0
		// still takes the image branch.
		return imageInfo != null && !imageInfo.isAddButton && !TextUtils.isEmpty(imageInfo.getSource_image());
	}

	public interface OnImageClearListener {
		public void onImageCleared();
	}
}
