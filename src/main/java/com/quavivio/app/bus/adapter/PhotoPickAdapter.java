/*
 * Shows picked images as a grid ending in a "+" placeholder, like PhotoGridAdapter, but with a
 * configurable maxCount. Instead of starting activities itself, it builds picker and preview
 * intents and passes them to a PickerActionListener. Reply mode switches the "+" icon, pads the
 * thumbnails and shows per-image delete buttons, whose handler reports the new image count to the
 * size listener. getView inflates a fresh cell on every call.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ImageInfo;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.muzhi.camerasdk.view.ThumbnailImageView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickAdapter extends BaseAdapter {
    /**
     * Only notified after a delete in reply mode, with the count of real images.
     */
    OnSizeChangedListener removeListener;
    int maxCount = 9;
    boolean replyMode = false; // 回复模式：使用回复样式的加号图标，并显示删除按钮
    private AbsListView.LayoutParams itemLayoutParams;
    private int itemSize;
    /**
     * One parameter object is reused for every picker launch; its fields are overwritten before
     * each use.
     */
    private CameraSdkParameterInfo cameraParams = new CameraSdkParameterInfo();
    /**
     * Real images followed by a single trailing "+" entry.
     */
    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    Context context;
    PickerActionListener actionListener;

    public PhotoPickAdapter(Context context, PickerActionListener actionListener, ArrayList<ImageInfo> data,
                            int maxCount, boolean replyMode) {
        if (data != null) {
            this.images.addAll(data);
        }
        ensureAddButton();
        this.context = context;
        itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        this.actionListener = actionListener;
        this.maxCount = maxCount;
        // itemSize starts at 300 so thumbnails load before setItemSize is called. Calling
        // setItemSize(300) therefore changes nothing, and cells keep MATCH_PARENT params.
        this.itemSize = 300;
        this.replyMode = replyMode;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int size);
    }

    public void setRemoveListener(OnSizeChangedListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface PickerActionListener {
        void openPicker(Intent intent);

        void openPreview(Intent intent);
    }

    public void appendImages(ArrayList<ImageInfo> data) {
        // The list is never empty here because the constructor adds "+". Unlike PhotoGridAdapter,
        // null input still refreshes the grid.
        if (images.get(images.size() - 1).isAddButton) {
            images.remove(images.size() - 1);
        }
        if (data != null) {
            this.images.addAll(data);
        }
        ensureAddButton();
        notifyDataSetChanged();
    }

    /**
     * 获取选中的图片，不包括+按钮
     */
    public ArrayList<ImageInfo> getSelectedImages() {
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
        images.clear();
        if (data != null) {
            this.images.addAll(data);
        }
        ensureAddButton();
        notifyDataSetChanged();
    }

    private void ensureAddButton() {
        int size = images.size();
        // An empty list or one whose last entry is a real image gets a "+" appended.
        if (size == 0 || !images.get(size - 1).isAddButton) {
            ImageInfo info = new ImageInfo();
            info.setAddButton(true);
            images.add(info);
        }
    }

    public void setItemSize(int itemSize) {
        if (this.itemSize != itemSize) {
            this.itemSize = itemSize;
            itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count;
        // Same capping as PhotoGridAdapter but against maxCount, e.g. maxCount 3 with three images
        // plus "+" shows three cells and hides "+".
        if (images == null || images.size() == 0 || (images.size() == 1 && images.get(0).isAddButton)) {
            count = 1;
        } else if (images.size() >= maxCount) {
            count = maxCount;
        } else {
            count = images.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getImageInfo(position);
    }

    public ImageInfo getImageInfo(int position) {
        // No bounds check, so an out-of-range position throws.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder {
        ImageView thumbnail;
        ImageView clearButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated each time, so no holder or recycled
        // state is involved.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_addtopic, null);
        ThumbnailImageView thumbnail = (ThumbnailImageView) convertView.findViewById(R.id.item_gridview_addtopic_iv);
        ImageView clearButton = (ImageView) convertView.findViewById(R.id.item_gridview_addtopic_clear);

        // A view inflated with a null parent has no layout params, so the branch below runs on
        // every call.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (param == null || param.height != itemSize) {
            convertView.setLayoutParams(itemLayoutParams);
        }

        // A position past the list returns the bare inflated cell with no image or listener.
        if (position <= this.images.size() - 1) {
            ImageInfo info = this.images.get(position);
            if (info == null || info.isAddButton()) {
                if (replyMode) {
                    thumbnail.getImageView().setImageResource(R.drawable.reply_add_pic);
                } else {
                    thumbnail.getImageView().setImageResource(R.drawable.sendmsg_addpic);
                }
            } else {
                if (itemSize > 0) {
                    thumbnail.setImageType(info.getSource_image());
                    try {
                        File file = new File(info.getSource_image());
                        Glide.with(context)
                                .load(file)
                                .asBitmap()
                                .placeholder(R.drawable.image_default)
                                .error(R.drawable.image_default_error)
                                .override(itemSize, itemSize)
                                .centerCrop()
                                .into(thumbnail.getImageView());
                    } catch (Exception e) {
                    }
                }
            }

            thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single mode is used when maxCount is 1 or less, and the quota is maxCount
                    // minus the selected images, e.g. 3 - 1 = 2. Cropping is off here, unlike
                    // PhotoGridAdapter.
                    if (images.get(position).isAddButton()) {
                        cameraParams.setSingle_mode(maxCount <= 1);
                        cameraParams.setShow_camera(true);
                        cameraParams.setMax_image(maxCount - getSelectedImages().size());
                        cameraParams.setCroper_image(false);
                        cameraParams.setFilter_image(false);

                        Intent intent = new Intent();
                        // The activity is named by class string, and the listener decides how to
                        // start the intent.
                        intent.setClassName(context, "com.muzhi.camerasdk.PhotoPickActivity");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_camerasdk_parameter", cameraParams);
                        intent.putExtras(bundle);
                        actionListener.openPicker(intent);
                    } else {
                        //打开预览
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.muzhi.camerasdk.PreviewActivity");
                        Bundle bundle = new Bundle();
                        CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
                        cameraSdkParameterInfo.setPosition(position);

                        ArrayList<String> list = new ArrayList<String>();
                        // Only local source paths are collected, and entries flagged as "+" are
                        // skipped.
                        for (int i = 0; i < images.size(); i++) {
                            if (!images.get(i).isAddButton) {
                                list.add(images.get(i).getSource_image());
                            }
                        }
                        cameraSdkParameterInfo.setImage_list(list);
                        bundle.putSerializable("extra_camerasdk_parameter", cameraSdkParameterInfo);
                        intent.putExtras(bundle);
                        actionListener.openPreview(intent);
                    }
                }
            });

            if (replyMode) {
                // Reply mode pads every thumbnail and shows a delete button on real images only.
                int padding = context.getResources().getDimensionPixelSize(R.dimen.space);
                thumbnail.setPadding(padding, padding, padding, padding);
                if (images.get(position).isAddButton()) {
                    clearButton.setVisibility(View.GONE);
                    clearButton.setOnClickListener(null);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            images.remove(position);
                            // 传入副本，避免setImages清空自身后丢失其余图片
                            setImages(new ArrayList<ImageInfo>(images));
                            if (removeListener != null) {
                                removeListener.onSizeChanged(getSelectedImages().size());
                            }
                        }
                    });
                }
            } else {
                // Outside reply mode the padding is reset and deleting is disabled.
                thumbnail.setPadding(0, 0, 0, 0);
                clearButton.setVisibility(View.GONE);
                clearButton.setOnClickListener(null);
            }
        }
        return convertView;
    }
}
