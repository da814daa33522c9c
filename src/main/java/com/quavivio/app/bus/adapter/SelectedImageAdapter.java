/*
 * Keeps chosen local images in the inherited list, with a "+" entry expected at its end and at
 * most maxCount entries in total. addImage inserts before the last entry and trims past maxCount,
 * removeImage appends "+" again when none is left, and getView loads 180x180 thumbnails or the add
 * icon. getSourceImages returns the real images' paths.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;

public class SelectedImageAdapter extends BaseListAdapter<ImageInfo> {

    /**
     * Upper bound on list entries, the "+" entry included.
     */
    private int maxCount = 9;

    public SelectedImageAdapter(Context context, int maxCount) {
        super(context);
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * Entries flagged as "+" are skipped, so only real images' source paths are returned.
     */
    public ArrayList<String> getSourceImages() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageInfo imageInfo : list) {
            if (!imageInfo.isAddButton) {
                images.add(imageInfo.getSource_image());
            }
        }
        return images;
    }

    public void addImage(ImageInfo info) {
        // The list must be non-empty, since index size - 1 is used. With maxCount 9 and eight
        // images plus "+", the insert gives ten entries and index 9, the "+", is removed, leaving
        // nine images with no "+".
        list.add(list.size() - 1, info);
        if (list.size() > maxCount) {
            list.remove(maxCount);
        }
        notifyDataSetChanged();
    }

    public void removeImage(int position) {
        // After removal, "+" is appended only if no entry is flagged, which restores it when the
        // list had been full.
        list.remove(position);
        boolean hasAdd = false;
        for (ImageInfo info : list) {
            if (info.isAddButton()) {
                hasAdd = true;
            }
        }
        if (!hasAdd) {
            ImageInfo info = new ImageInfo();
            info.setAddButton(true);
            list.add(info);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        ImageHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_grid_img, null);
            holder = new ImageHolder();
            holder.image = (ImageView) v.findViewById(R.id.iv_gridview_imageview);
            // The holder is stored under the layout id key.
            v.setTag(R.layout.item_grid_img, holder);
        } else {
            holder = (ImageHolder) v.getTag(R.layout.item_grid_img);
        }

        // Positions beyond the list or null entries leave the cell's previous content untouched.
        if (position <= list.size() - 1) {
            ImageInfo info = list.get(position);
            if (info != null) {
                if (!info.isAddButton()) {
                    // Real images load from their local file path.
                    File file = new File(info.getSource_image());
                    Glide.with(context)
                            .load(file)
                            .placeholder(R.drawable.image_default)
                            .error(R.drawable.image_default_error)
                            .override(180, 180)
                            .centerCrop()
                            .into(holder.image);
                } else {
                    // The "+" entry shows the add icon at the same 180x180 size.
                    Glide.with(context)
                            .load(R.drawable.sendmsg_addpic)
                            .placeholder(R.drawable.image_default)
                            .error(R.drawable.image_default_error)
                            .override(180, 180)
                            .centerCrop()
                            .into(holder.image);
                }
            }
        }
        return v;
    }

    class ImageHolder {
        public ImageView image;
    }
}
