/*
 * RecyclerView adapter that shows chat rooms as cards with a Glide-loaded image, a subject and a
 * member count. setItems copies the entries into an internal list. setWidth derives an image
 * height that is applied each time a card is bound. setListener receives clicks with the bound
 * position and item. onCreateViewHolder and onBindViewHolder delegate to the public createHolder
 * and bindHolder.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ChatRoomItem;

import java.util.ArrayList;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomHolder> {

    /**
     * Looks up the three child views once per inflated item, so binding only sets their content.
     */
    class ChatRoomHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView subjectView;
        TextView memberCountView;

        public ChatRoomHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            subjectView = (TextView) itemView.findViewById(R.id.subject);
            memberCountView = (TextView) itemView.findViewById(R.id.member_cnt);
        }
    }

    public interface ItemClickListener {
        public void onItemClick(int position, ChatRoomItem item);
    }

    private Context context;
    /**
     * Owned by the adapter: setItems copies into it, so later changes to the caller's list do not
     * show until setItems is called again.
     */
    private ArrayList<ChatRoomItem> items = new ArrayList<>();
    private int width = 0;
    private int imageHeight = 0;
    private ItemClickListener listener;

    public ChatRoomAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<ChatRoomItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Height keeps a 177:127 ratio to the width, e.g. 354 px wide gives 254 px. A width of 0 or
     * less leaves the earlier height unchanged; while the height is still 0, bindHolder does not
     * force a height.
     */
    public void setWidth(int width) {
        this.width = width;
        if (width > 0) {
            this.imageHeight = (int) (width * 127f / 177);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ChatRoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChatRoomHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent's layout params apply
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_chatroom_in_roomlist, parent, false);
        ChatRoomHolder holder = new ChatRoomHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatRoomHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final ChatRoomHolder holder, final int position) {
        final ChatRoomItem item = items.get(position);
        if (imageHeight > 0) {
            // The cast requires the image's parent in item_chatroom_in_roomlist to be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.height = imageHeight;
            holder.image.setLayoutParams(params);
        }
        // The error drawable is shown if loading fails. The overridden onResourceReady sets a
        // non-null drawable itself and then hands it to the base target.
        Glide.with(context).load(item.getImage()).error(R.drawable.image_default_error).
                into(new GlideDrawableImageViewTarget(holder.image){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        if (resource != null) {
                            holder.image.setImageDrawable(resource);
                        }
                        super.onResourceReady(resource, transition);
                    }
                });

        holder.subjectView.setText(item.getSubject());
        holder.memberCountView.setText(context.getString(R.string.chatroom_people_number, item.getMember_cnt()));
        // The listener is read at click time, so one set after binding still receives clicks; the
        // position passed is the value captured when this item was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
