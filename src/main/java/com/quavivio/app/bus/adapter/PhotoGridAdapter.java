/*
 * Keeps the images chosen for a post as a grid whose last entry is always a "+" placeholder, which
 * every mutating method restores after changing the list. getCount caps the grid at MAX_COUNT
 * cells and, as a side effect, reports the number of real images to the count listener each time
 * it is called. Tapping "+" starts the photo picker with the remaining quota under request code
 * 200, and tapping an image starts the preview with all selected paths under 300. Results of both
 * return to the hosting Activity's onActivityResult, and the clear button removes an image in
 * place.
 */
package com.quavivio.app.bus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ImageInfo;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    /**
     * MATCH_PARENT in both directions until setItemSize supplies a square size.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private int itemSize;
    /**
     * Real images in order, followed by exactly one trailing "+" entry.
     */
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private Activity context;
    private OnCountChangeListener countListener;

    /**
     * Caps both the visible cells and the picker quota.
     */
    public static final int MAX_COUNT = 9;

    public PhotoGridAdapter(Activity context, ArrayList<ImageInfo> data) {
        if (data != null) {
            this.images.addAll(data);
        }
        ensureAddButton();
        this.context = context;
        itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

    public void appendImages(ArrayList<ImageInfo> data) {
        if (data != null && !data.isEmpty()) {
            // The trailing "+" is dropped first so it ends up last again after the new images;
            // null or empty input changes nothing and triggers no refresh. The constructor's
            // placeholder guarantees the list is non-empty here.
            if (images.get(images.size() - 1).isAddButton) {
                images.remove(images.size() - 1);
            }
            this.images.addAll(data);
            ensureAddButton();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 获取选中的图片，不包括+按钮
     */
    public ArrayList<ImageInfo> getSelectedImages() {
        // Only the last entry is checked for the "+" flag, which matches the invariant that the
        // placeholder sits at the end.
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        if (images != null && images.size() > 0) {
            list.addAll(images);
            if (list.get(list.size() - 1).isAddButton) {
                list.remove(list.size() - 1);
            }
        }
        return list;
    }

    /**
     * 重置图片列表，末尾补上+按钮
     */
    public void setImages(ArrayList<ImageInfo> data) {
        // Null input leaves just the "+" entry, giving one cell.
        images.clear();
        if (data != null) {
            this.images.addAll(data);
        }
        ensureAddButton();
        notifyDataSetChanged();
    }

    /**
     * Appends "+" when the list is empty or its last entry is a real image; an earlier "+" entry
     * is neither looked for nor removed.
     */
    private void ensureAddButton() {
        int size = images.size();
        if (size == 0 || !images.get(size - 1).isAddButton) {
            ImageInfo info = new ImageInfo();
            info.setAddButton(true);
            images.add(info);
        }
    }

    public void setItemSize(int itemSize) {
        // Layout params are rebuilt and the grid refreshed only when the size actually changes.
        if (this.itemSize != itemSize) {
            this.itemSize = itemSize;
            itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Eight images plus "+" are nine entries, giving nine cells with "+" visible and a
        // reported count of 8. Nine images plus "+" are ten entries, capped at nine cells so "+"
        // is hidden, with a reported count of min(9, 9) = 9.
        int count;
        if (images == null || images.size() == 0 || (images.size() == 1 && images.get(0).isAddButton)) {
            count = 1;
            notifyCountChanged(0);
        } else if (images.size() >= MAX_COUNT) {
            count = MAX_COUNT;
            notifyCountChanged(Math.min(MAX_COUNT, getSelectedImages().size()));
        } else {
            count = images.size();
            notifyCountChanged(getSelectedImages().size());
        }
        return count;
    }

    private void notifyCountChanged(int cnt) {
        if (countListener != null) {
            countListener.onCountChanged(cnt);
        }
    }

    @Override
    public Object getItem(int position) {
        return getImageInfo(position);
    }

    public ImageInfo getImageInfo(int position) {
        ImageInfo image = null;
        // Negative or out-of-range positions give null.
        if (images != null && position >= 0 && position <= images.size() - 1) {
            image = images.get(position);
        }
        return image;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得每次加载的view holder
     */
    private static class ViewHolder {
        ThumbnailImageView thumbnail;
        ImageView clearButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_addtopic, null);
            holder.thumbnail = (ThumbnailImageView) convertView.findViewById(R.id.item_gridview_addtopic_iv);
            holder.clearButton = (ImageView) convertView.findViewById(R.id.item_gridview_addtopic_clear);

            // The holder is stored under the layout id key rather than the plain tag.
            convertView.setTag(R.layout.item_gridview_addtopic, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.item_gridview_addtopic);
        }

        // Recycled or new cells get the current square params whenever their height differs from
        // itemSize.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (param == null || param.height != itemSize) {
            convertView.setLayoutParams(itemLayoutParams);
        }

        ImageInfo info = position < images.size() ? images.get(position) : null;
        // A missing entry or the "+" entry shows the add picture and hides the clear button.
        if (info == null || info.isAddButton()) {
            Glide.with(context).load(R.drawable.sendmsg_addpic).into(holder.thumbnail.getImageView());
            holder.clearButton.setVisibility(View.GONE);
        } else {
            // Before setItemSize gives a positive size, no thumbnail is loaded and the clear
            // button's visibility is left as it was.
            if (itemSize > 0) {
                holder.clearButton.setVisibility(View.VISIBLE);
                // A local source path wins over a network path. Otherwise domain and img_path are
                // concatenated with null parts treated as empty, and the thumbnail is loaded only
                // if at least one of them is non-empty.
                if (!TextUtils.isEmpty(info.getSource_image())) {
                    try {
                        File file = new File(info.getSource_image());
                        holder.thumbnail.setImageType(info.getSource_image());
                        Glide.with(context)
                                .load(file).asBitmap()
                                .placeholder(R.drawable.image_default)
                                .error(R.drawable.image_default_error)
                                .override(itemSize, itemSize)
                                .centerCrop()
                                .into(holder.thumbnail.getImageView());
                    } catch (Exception e) {
                    }
                } else if (!TextUtils.isEmpty(info.getDomain()) || !TextUtils.isEmpty(info.getImg_path())) {
                    String path = (info.getDomain() == null ? "" : info.getDomain())
                            + (info.getImg_path() == null ? "" : info.getImg_path());
                    holder.thumbnail.setImageType(path);
                    Glide.with(context)
                            .load(path)
                            .asBitmap()
                            .placeholder(R.drawable.image_default)
                            .error(R.drawable.image_default_error)
                            .override(itemSize, itemSize)
                            .centerCrop()
                            .into(holder.thumbnail.getImageView());
                }
            }
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so it is rechecked against the current
                // list in case images were removed since.
                if (position < 0 || position > images.size() - 1) {
                    return;
                }

                if (images.get(position) != null && images.get(position).isAddButton()) {
                    openCameraPicker();
                } else {
                    //打开预览
                    Intent intent = new Intent(context, PreviewActivity.class);
                    Bundle bundle = new Bundle();
                    CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
                    cameraSdkParameterInfo.setPosition(position);

                    ArrayList<String> list = new ArrayList<String>();
                    ArrayList<ImageInfo> selectedImages = getSelectedImages();
                    // Network images contribute domain + img_path and local ones their source
                    // path. Because "+" is last, the adapter position equals the index in this
                    // list.
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (selectedImages.get(i) != null) {
                            String imgPath = null;
                            if (selectedImages.get(i).isNet()) {
                                imgPath = selectedImages.get(i).getDomain() + selectedImages.get(i).getImg_path();
                            } else {
                                imgPath = selectedImages.get(i).getSource_image();
                            }
                            list.add(imgPath);
                        }
                    }
                    // The preview opens only if at least one path was collected.
                    if (list.size() > 0) {
                        cameraSdkParameterInfo.setImage_list(list);
                        bundle.putSerializable("extra_camerasdk_parameter", cameraSdkParameterInfo);
                        intent.putExtras(bundle);
                        intent.putExtra("HintTopType", 1);
                        context.startActivityForResult(intent, 300);
                        context.overridePendingTransition(R.anim.zoom_enter, 0);
                    }
                }
            }
        });

        holder.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only positions of real images pass this check, so the trailing "+" can never be
                // removed here.
                if (position >= 0 && position < getSelectedImages().size()) {
                    images.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    private void openCameraPicker() {
        CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
        cameraSdkParameterInfo.setSingle_mode(false);
        cameraSdkParameterInfo.setShow_camera(true);
        // The quota is what remains of MAX_COUNT, e.g. 6 selected images allow 3 more; cropping is
        // on and filters are off.
        cameraSdkParameterInfo.setMax_image(MAX_COUNT - getSelectedImages().size());
        cameraSdkParameterInfo.setCroper_image(true);
        cameraSdkParameterInfo.setFilter_image(false);

        Intent intent = new Intent(context, PhotoPickActivity.class);
        intent.putExtra("extra_camerasdk_parameter", cameraSdkParameterInfo);
        context.startActivityForResult(intent, 200);
    }

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }

    /**
     * The listener is called from getCount, so it fires on every layout pass, not only when the
     * count changes.
     */
    public void setCountChangeListener(OnCountChangeListener listener) {
        this.countListener = listener;
    }
}
