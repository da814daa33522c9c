/*
 * Builds one grid page of emoji images from a list of keys, plus one extra cell at the end for
 * delete. Positions below keys.size() map to keys, and the final position shows the delete icon.
 * Each cell is a square ImageView.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavivio.app.bus.util.EmojiUtils;

import java.util.List;

/**
 * One page of emojis as square cells, followed by a delete cell as the last item.
 */
public class EmojiGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> keys;
	/**
	 * Width and height of every cell, in pixels.
	 */
	private final int size;

	public EmojiGridAdapter(Context context, List<String> keys, int size) {
		this.context = context;
		this.keys = keys;
		this.size = size;
	}

	@Override
	public int getCount() {
		// One cell more than keys, for delete. With 20 keys there are 21 cells and position 20 is
		// delete.
		return keys.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < keys.size() ? keys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Callers must not pass the delete cell's position, keys.size(), which has no key.
	 */
	public String getEmojiKey(int position) {
		return keys.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		// Layout and scale type are set only when a cell is first made; recycled cells keep them
		// and only change image.
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (position < keys.size()) {
			image.setImageResource(EmojiUtils.emojiMap.get(keys.get(position)));
		} else {
			image.setImageResource(android.R.drawable.ic_input_delete);
		}
		return image;
	}
}
