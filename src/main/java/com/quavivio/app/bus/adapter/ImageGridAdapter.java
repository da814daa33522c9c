/*
 * Backs a fixed four-cell grid of picked images. The list is always padded to at least four
 * entries with blank placeholders, and the entry added at index three during padding is marked as
 * the add button. Images come in through the constructor, setImages or addImages, and each of
 * these pads the list again afterwards. addImages first strips blanks and add buttons so the new
 * images fill those slots. getView reads the shared list and the cell size set by setItemSize,
 * loading a local file path before a remote domain plus path, and getNonEmptyImages hands back
 * only real images.
 */
package com.quavivio.app.bus.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ImageInfo;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Grid size. getCount always reports this many cells, so entries past index three stay in the
	 * list but are never shown.
	 */
	public static final int IMAGE_COUNT = 4;
	private Handler handler = new Handler();
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	private AbsListView.LayoutParams layoutParams;
	/**
	 * Pixel width and height of a cell. It is zero until setItemSize is called, and getView loads
	 * no thumbnails while it is not positive.
	 */
	private int itemSize;
	private int position = 0;
	private Activity activity;

	@Override
	public Object getItem(int position) {
	    return getImage(position);
	}

	public ImageGridAdapter(Activity activity, ArrayList<ImageInfo> images) {
		if (images != null) {
			this.images.addAll(images);
		}
		fillPlaceholders();
		this.activity = activity;
		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Example: with one image the list is [img, blank, blank, add]. Adding two more strips it to
	 * [img], appends to get [img, a, b], then pads to [img, a, b, add].
	 */
	public void addImages(ArrayList<ImageInfo> images) {
        if(images == null || images.isEmpty()) return;

        removeEmptyImages(this.images);
		this.images.addAll(images);

        fillPlaceholders();
		notifyDataSetChanged();
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * After a removal the index is not advanced, so the element that shifts into slot i is tested
	 * too.
	 */
	private void removeEmptyImages(ArrayList<ImageInfo> imges) {
		for (int i = 0; i < imges.size(); ) {
			if (isEmptyImage(imges.get(i))) {
				imges.remove(i);
			} else {
				i++;
			}
		}
	}
	
	/**
	 * Works on a copy, so the adapter's padded list keeps its placeholders.
	 */
	public ArrayList<ImageInfo> getNonEmptyImages() {
		ArrayList<ImageInfo> nonEmptyImages = new ArrayList<ImageInfo>();
		if (images != null && images.size() > 0) {
			nonEmptyImages.addAll(images);
			removeEmptyImages(nonEmptyImages);
		}
		return nonEmptyImages;
	}

	/**
	 * An image counts as empty when it is null, when it is the add button, or when it has no local
	 * source path, no image path and no domain.
	 */
	public boolean isEmptyImage(ImageInfo image) {
		return image == null
				|| image.isAddButton
				|| (TextUtils.isEmpty(image.getSource_image()) && TextUtils
						.isEmpty(image.getImg_path()) && TextUtils.isEmpty(image
						.getDomain()));
	}

	public void setImages(ArrayList<ImageInfo> images) {
		this.images.clear();
		if (images != null) {
			this.images.addAll(images);
		}
		fillPlaceholders();
		notifyDataSetChanged();
	}

	/**
	 * Only the entry appended while the list holds exactly three items becomes the add button. An
	 * empty list becomes [blank, blank, blank, add]; a list of three real images gets the add
	 * button as its fourth entry; a list of four or more gets none.
	 */
	private void fillPlaceholders() {
		while (images.size() < IMAGE_COUNT) {
			ImageInfo imageInfo = new ImageInfo();
			if (images.size() == (IMAGE_COUNT - 1)) {
				imageInfo.setAddButton(true);
			}
			images.add(imageInfo);
		}
	}

	/**
	 * The shared layout params are rebuilt and the grid redrawn only when the size actually
	 * changes, so repeated calls with the same size cause no redraw.
	 */
	public void setItemSize(int itemSize) {
		if (this.itemSize != itemSize) {
			this.itemSize = itemSize;
			layoutParams = new AbsListView.LayoutParams(this.itemSize,
					this.itemSize);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return IMAGE_COUNT;
	}

	public ImageInfo getImage(int position) {
		// Returns null for a position outside the list instead of throwing.
		return (images != null && position >= 0 && position <= images.size() - 1) ? images
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_gridview_addtopic, null);
			holder.thumbnail = (ThumbnailImageView) convertView
					.findViewById(R.id.item_gridview_addtopic_iv);
			holder.clearButton = (ImageView) convertView
					.findViewById(R.id.item_gridview_addtopic_clear);
			convertView.setTag(R.layout.item_gridview_addtopic, holder);
			// The clear button is hidden when a cell is first inflated, and nothing in this
			// adapter shows it again.
			holder.clearButton.setVisibility(View.GONE);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.layout.item_gridview_addtopic);
		}

		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		// Recycled cells keep their old params. They are replaced when missing or when their
		// height no longer matches the current cell size.
		if (lp == null || (lp.height != itemSize)) {
			convertView.setLayoutParams(layoutParams);
		}

		ImageInfo image = null;
		if (position < images.size()) {
			image = images.get(position);
		}
		if (image != null) {
			final ImageView imageView = holder.thumbnail.getImageView();

			// The add-button check comes first because the add button also counts as empty. Blanks
			// are then cleared to transparent, and loading waits until the size is known.
			if (image.isAddButton()) {
				imageView.setImageResource(R.drawable.act_add_icon);
			} else if (isEmptyImage(image)) {
				imageView.setImageResource(R.color.transparent);
			} else if (itemSize <= 0) {
				// size not ready, skip loading.
			} else if(!TextUtils.isEmpty(image.getSource_image())) {
				try {
					File file = new File(image.getSource_image());
					holder.thumbnail.setImageType(image.getSource_image());
					com.bumptech.glide.Glide.with(activity).load(file)
							.placeholder(R.drawable.image_default).error(R.drawable.image_default_error)
							.override(itemSize, itemSize).centerCrop()
							.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable imageLoadedDrawable,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> cp) {
									imageView.setImageDrawable(imageLoadedDrawable);
									super.onResourceReady(imageLoadedDrawable, cp);
								}
							});
				} catch (Exception e) {
				}
			} else if(!TextUtils.isEmpty(image.getDomain()) || !TextUtils.isEmpty(image.getImg_path())){
				// A missing half becomes an empty string. For example, domain "d" with a null path
				// gives "d", and domain "d" with path "p" gives "dp".
				String imgUrl = (image.getDomain() == null ? "" : image.getDomain()) + 
						(image.getImg_path() == null ? "" : image.getImg_path());
				holder.thumbnail.setImageType(imgUrl);
				com.bumptech.glide.Glide.with(activity)
						.load(imgUrl).asBitmap().placeholder(R.drawable.image_default)
						.error(R.drawable.image_default_error).override(itemSize, itemSize).centerCrop()
						.into(imageView);
			}
		}
		return convertView;
	}

	public void setPosition(int i) {
		position = i;
	}

	public int getPosition() {
		return position;
	}

	private class ViewHolder {
		ThumbnailImageView thumbnail;
		ImageView clearButton;
	}
}
