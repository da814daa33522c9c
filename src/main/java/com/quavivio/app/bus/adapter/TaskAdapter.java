/*
 * Shows task items in a RecyclerView, one card per TaskItem with gift image, name, price, cost and
 * refund, and a status line. setTasks copies the given list into the adapter's own list and
 * redraws everything, so later changes to the caller's list are not seen until setTasks is called
 * again. onBindViewHolder fills every view on each bind, including resetting the status color and
 * the side dot, because holders are reused across rows. Row clicks are forwarded to the listener
 * set by setListener, if any.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.TaskItem;
import com.quavivio.app.bus.util.AppUtils;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    /**
     * Owned copy of the data, never replaced, only cleared and refilled by setTasks.
     */
    private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
    private Context context;
    private OnTaskClickListener listener;

    public interface OnTaskClickListener {
        public void onTaskClick(int position, TaskItem task);
    }

    public TaskAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setTasks(ArrayList<TaskItem> tasks) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_task, viewGroup, false);

        return new TaskViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder taskViewHolder, final int position) {

        final TaskItem task = tasks.get(position);

        // Glide loads the gift picture into the image view and shows the error drawable on
        // failure; the custom target sets the drawable directly when one arrives and then lets the
        // base target finish its normal handling.
        Glide.with(context)
                .load(task.getGiftPic())
                .error(R.drawable.image_default_error)
                .into(new GlideDrawableImageViewTarget(taskViewHolder.imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        if (resource != null) {
                            taskViewHolder.imageView.setImageDrawable(resource);
                        }
                        super.onResourceReady(resource, transition);
                    }
                });
        taskViewHolder.nameText.setText(task.getGiftName());
        // Amounts are converted to long and formatted by AppUtils.formatPrice before being
        // inserted into the string resources; the cost line takes two values, order price then
        // refund.
        taskViewHolder.priceText.setText(context.getString(R.string.gift_price, AppUtils.formatPrice(context, (long) task.getPrice())));
        taskViewHolder.costText.setText(context.getString(R.string.gift_cost_and_refund,
                AppUtils.formatPrice(context, (long) task.getOrderPrice()), AppUtils.formatPrice(context, (long) task.getRefund())));

        String statusString = "";

        // Starts from the normal status color on each bind, and only codes 6, 7 and 8 switch to
        // red, so a recycled row that showed a red status goes back to the normal color.
        int color = context.getResources().getColor(R.color.topic_name_color);
        switch (task.getStatus()) {
            case 0:
                statusString = context.getString(R.string.task_status_unuse);
                break;
            case 1:
                statusString = context.getString(R.string.task_status_check_order_id);
                break;
            case 2:
                statusString = context.getString(R.string.task_status_rate);
                break;
            case 3:
                statusString = context.getString(R.string.task_status_check_rate);
                break;
            case 4:
                statusString = context.getString(R.string.task_status_check_rate_success);
                break;
            case 5:
                statusString = context.getString(R.string.task_status_refund);
                break;
            case 6:
                statusString = context.getString(R.string.task_status_check_order_id_fail);
                color = context.getResources().getColor(R.color.red);
                break;
            case 7:
                statusString = context.getString(R.string.task_status_check_rate_fail);
                color = context.getResources().getColor(R.color.red);
                break;
            case 8:
                statusString = context.getString(R.string.task_status_refund_fail);
                color = context.getResources().getColor(R.color.red);
                break;
            // Unknown status codes leave the text empty and the color normal.
            default:
                break;
        }
        taskViewHolder.statusText.setText(statusString);
        taskViewHolder.statusText.setTextColor(color);

        // A needRead of 0 removes the dot; any other value shows it to the right of the status
        // text.
        if (task.getNeedRead() == 0) {
            taskViewHolder.statusText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_s);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first; without this the dot would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            int space = context.getResources().getDimensionPixelOffset(R.dimen.space);
            taskViewHolder.statusText.setCompoundDrawablePadding(space);
            taskViewHolder.statusText.setCompoundDrawables(null, null, drawable, null);
        }

        // The listener captures the bind-time position and task, and looks up the listener on each
        // click, so one set after binding still receives clicks.
        taskViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(position, task);
                }
            }
        });
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView priceText;
        TextView costText;
        TextView statusText;

        public TaskViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            nameText = (TextView) itemView.findViewById(R.id.name);
            priceText = (TextView) itemView.findViewById(R.id.price);
            costText = (TextView) itemView.findViewById(R.id.cost_and_refund);
            statusText = (TextView) itemView.findViewById(R.id.status);
        }

    }
}
