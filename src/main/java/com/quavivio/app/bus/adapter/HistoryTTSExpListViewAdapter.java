package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.animation.SlideAnimation;
import com.quavivio.app.bus.bean.TimeTableGroup;
import com.quavivio.app.bus.widget.HistoryTimeTableItemGridView;

import java.util.BitSet;
import java.util.List;

/**
 * Adapter for a list of timetable groups whose content panel can be expanded or collapsed by
 * tapping the group header. Expanding one group collapses the group recorded in openPosition, so
 * clicks leave at most one group open at a time.
 */
public class HistoryTTSExpListViewAdapter extends BaseAdapter {
    private static final String TAG = HistoryTTSExpListViewAdapter.class
            .getSimpleName();
    /** The View currently expanded. */
    private View expandedView = null;
    /** The View indicator currently expanded. */
    private View openedIndicator = null;
    /** The current open Position */
    private int openPosition = AdapterView.INVALID_POSITION;
    /** The duration of the expand animation */
    private int animationDuration = 500;
    /** The set of currently opened items positions */
    private BitSet openItems = new BitSet();
    /**
     * Keyed by position, this holds the content height measured the first time that position is
     * bound. A hidden panel gets this value as a negative bottom margin, which pulls the following
     * rows up over it.
     */
    private final SparseIntArray measuredHeights = new SparseIntArray(10);
    private Context context;
    private List<TimeTableGroup> groups;
    private OnItemToggleListener toggleListener;
    private ViewGroup parentView;

    /**
     * Constructor
     * 
     * @param context The context the adapter is used
     * @param groups the timetable groups to show
     */
    public HistoryTTSExpListViewAdapter(Context context,List<TimeTableGroup> groups) {
        this.context = context;
        this.groups = groups;

    }

    public void setToggleListener(OnItemToggleListener l) {
        this.toggleListener = l;
    }

    public void clearToggleListener() {
        this.toggleListener = null;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TimeTableGroup getGroup(int position) {
        return groups.get(position);
    }

    public View findChildView(View parent, int viewId) {
        return parent != null ? parent.findViewById(viewId) : null;
    }

    /**
     * A new TimetableGridAdapter is built on every bind, so each row's grid always shows the items
     * of the group it is bound to now, even when the row is recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.parentView = parent;
        View rootView = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.history_timetable_group, null);
        }
        rootView = convertView;
        TimeTableGroup group = groups.get(position);
        TextView group_tv = (TextView) rootView.findViewById(R.id.tv_group);
        TextView mark_tv = (TextView) rootView.findViewById(R.id.tv_mark);
        group_tv.setText(group.getHeader().getTitle());
        String ext = group.getHeader().getMark();
        // A null mark hides its view, and a recycled row would otherwise keep the previous group's
        // mark.
        if (ext!=null) {
            mark_tv.setText(ext);
            mark_tv.setVisibility(View.VISIBLE);
        } else {
            mark_tv.setVisibility(View.GONE);
        }
        HistoryTimeTableItemGridView gridView = (HistoryTimeTableItemGridView) rootView
                .findViewById(R.id.history_timetable_item_grid_view);
        TimetableGridAdapter gridAdapter = new TimetableGridAdapter(context,
                group.getItems());
        gridView.setAdapter(gridAdapter);
        // This must run after the content is filled in, so that the first measurement for a
        // position reflects its grid items.
        refreshItem(rootView, position);
        return rootView;
    }

    /**
     * 刷新条目的展开状态
     * 
     * @param view
     * @param position
     */
    public void refreshItem(View view, int position) {
        // 预先设置隐藏状态
        View indicator = view.findViewById(R.id.timetable_group_header);
        View content = view.findViewById(R.id.expandable_view);
        // Raw sizes carry no MeasureSpec mode bits, so they act as UNSPECIFIED specs and the
        // content reports its natural height. For a row not yet laid out, width and height are 0.
        int width = view.getWidth();
        int height = view.getHeight();
        content.measure(width, height);
        bindItem(indicator, content, position);
        content.requestLayout();
    }

    /**
     * bindItem
     * 
     * @param indicator
     * @param content
     * @param position
     */
    private void bindItem(View indicator, final View content, final int position) {
        final ImageView indicatorImage = (ImageView) ((LinearLayout) ((LinearLayout) indicator)
                .getChildAt(3)).getChildAt(0);
        // 如果是当前的展开，则置空
        if (content == expandedView && position != openPosition) {
            expandedView = null;
            openedIndicator = null;
        }
        if (position == openPosition) {
            expandedView = content;
            openedIndicator = indicatorImage;
        }
        // 测量展开View的measuredHeight
        if (measuredHeights.get(position, -1) == -1) {
            measuredHeights.put(position, content.getMeasuredHeight());
            applyVisibility(content, position);
        } else {
            applyVisibility(content, position);
        }
        indicatorImage.setImageResource(openItems.get(position)
                ? R.drawable.timetable_indicator_open : R.drawable.timetable_indicator_close);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final LinearLayout header = (LinearLayout) view;
                // This assumes the header's fourth child is a LinearLayout whose first child is
                // the indicator ImageView.
                final ImageView imageView = (ImageView) ((LinearLayout) header.getChildAt(3))
                        .getChildAt(0);
                Animation currentAnimation = content.getAnimation();
                // Taps that arrive while the slide is still running are ignored. The running
                // animation's listener is replaced with one that does nothing.
                if (currentAnimation != null && currentAnimation.hasStarted()
                        && !currentAnimation.hasEnded()) {
                    // if current animation has started and not yet finished, do
                    // nothing but register an empty AnimationListener
                    currentAnimation
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }
                            });
                    return;
                }

                content.setAnimation(null);

                // 如果点开的是当前的openView则是Collapse
                // 隐含话两个互斥：Expand和Collapse
                int type = content.getVisibility() == View.VISIBLE ? 1 : 0;
                // 设置Shown
                if (type == 0) {
                    openItems.set(position, true);
                } else {
                    openItems.set(position, false);
                }

                if (type == 0) {// 展开
                    // Before recording the new open position, the previous open group is closed
                    // and its bit cleared. Its animation and close event run only if its view is
                    // still tracked.
                    if (openPosition != -1 && openPosition != position) {
                        if (expandedView != null) {
                            // Collapse the currently open view
                            startToggleAnimation(openedIndicator,
                                    expandedView, 1);
                            // 通知“刷新”
                            dispatchToggle(1, expandedView, openPosition);
                        }

                        openItems.set(openPosition, false);
                    }
                    expandedView = content;
                    openedIndicator = imageView;
                    openPosition = position;
                } else if (openPosition == position) {
                    openPosition = -1;
                }
                startToggleAnimation(imageView, content, type);
                dispatchToggle(type, content, position);
            }
        });
    }

    /**
     * applyVisibility
     * 
     * @param content
     * @param position
     */
    private void applyVisibility(View content, int position) {
        // This assumes the content's parent is a LinearLayout, so the cast holds. Example: a
        // cached height of 240 gives bottomMargin -240 while hidden and 0 while shown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content
                .getLayoutParams();
        if (openItems.get(position)) {
            content.setVisibility(View.VISIBLE);
            lp.bottomMargin = 0;
        } else {
            content.setVisibility(View.GONE);
            lp.bottomMargin = 0 - measuredHeights.get(position);
        }
    }

    /**
     * Handle the toggle and start the animation.
     * 
     * @param indicator the indicator image
     * @param content the target to expand or collapse
     * @param type the type, 0 = expand, 1 = collapse
     */
    private void startToggleAnimation(final View indicator, final View content,
            int type) {
        // The indicator drawable is swapped when the rotation starts, so the icon already shows
        // the target state.
        if (type == 0) {// 展开animation
            Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.timetable_group_open);
            indicator.startAnimation(rotateAnimation);
            ImageView imageView = (ImageView) indicator;
            imageView.setImageResource(R.drawable.timetable_indicator_open);
            indicator.invalidate();
        } else {// 收起animation
            Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.timetable_group_close);
            indicator.startAnimation(rotateAnimation);
            ImageView imageView = (ImageView) indicator;
            imageView.setImageResource(R.drawable.timetable_indicator_close);
            indicator.invalidate();
        }

        // 设置content Animation
        Animation a = new SlideAnimation(content, type);
        a.setDuration(getAnimationDuration());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(a);
    }

    /**
     * Getter for the duration used for the animations.
     * 
     * @return the duration, in milliseconds, of the expand/collapse animations
     */
    public int getAnimationDuration() {
        return this.animationDuration;
    }

    /**
     * Setter for the duration used for the animations.
     * 
     * @param animationDurationMilli the duration, in milliseconds, of the
     *            expand/collapse animations, must be positive
     * @throws IllegalArgumentException if duration is less than zero
     */
    public void setAnimationDuration(int animationDurationMilli) {
        if (animationDurationMilli < 0)
            throw new IllegalArgumentException("Duration is less than zero");
        this.animationDuration = animationDurationMilli;
    }

    /**
     * Closes the currently opened item, if one is opened.
     * 
     * @return boolean True if an item has been closed.
     */
    public boolean collapseOpenItem() {
        if (hasOpenItem()) {
            if (expandedView != null) {
                // Collapse the currently open view
                startToggleAnimation(openedIndicator, expandedView, 1);
            }
            openItems.set(openPosition, false);
            openPosition = -1;
            return true;
        }
        return false;
    }

    /**
     * Checks if an item is currently open.
     * 
     * @return boolean True if currently item is open, false otherwise.
     */
    public boolean hasOpenItem() {
        // AdapterView.INVALID_POSITION is -1, the same value other methods here write into
        // openPosition.
        return (openPosition != AdapterView.INVALID_POSITION);
    }

    /**
     * Dispatches an item toggle event.
     * 
     * @param type the toggle type, 0 = open, 1 = close
     * @param itemView the item view being collapsed/expanded
     */
    private void dispatchToggle(int type, View itemView, int position) {
        // Types other than 0 and 1 are dropped silently.
        if (toggleListener != null) {
            if (type == 0) {
                toggleListener.onItemOpen(itemView, position);
            } else if (type == 1) {
                toggleListener.onItemClose(itemView, position);
            }
        }
    }

    /**
     * Save the state of the adapter.
     * 
     * @param parcelable The state of the superclass.
     */
    public Parcelable saveState(Parcelable parcelable) {
        // The saved state holds this adapter's BitSet itself, not a copy. Toggles made before it
        // is parceled still show up in it.
        SavedState ss = new SavedState(parcelable);
        ss.openItems = openItems;
        ss.lastOpenPosition = openPosition;
        return ss;
    }

    /**
     * Restores the expanded position state for this adapter.
     * 
     * @param ss The saved state to restore from.
     */
    public void restoreState(SavedState ss) {
        if (ss != null) {
            // Restoring replaces the BitSet and open position only. expandedView and
            // openedIndicator keep pointing at whatever views they held before.
            openItems = ss.openItems;
            openPosition = ss.lastOpenPosition;
        }
    }

    /**
     * Reads the form written by writeOpenItems: a count, then that many bit indexes.
     */
    private static BitSet readOpenItems(Parcel in) {
        BitSet bitSet = new BitSet();
        if (in != null) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int value = in.readInt();
                bitSet.set(value);
            }
        }
        return bitSet;
    }

    private static void writeOpenItems(Parcel out, BitSet openItems) {
        if (out != null && openItems != null) {
            out.writeInt(openItems.cardinality());

            // Walks the set bits in ascending order. Example: bits {2, 5} write 2, then 2, then 5.
            for (int i = -1; (i = openItems.nextSetBit(i + 1)) != -1;) {
                out.writeInt(i);
            }
        }
    }

    /**
     * 用于Group刷新toggle事件分发
     */
    public interface OnItemToggleListener {
        public void onItemOpen(View view, int position);

        public void onItemClose(View view, int position);
    }

    /**
     * A SavedState implementation for this adapter.
     */
    static class SavedState extends View.BaseSavedState {
        /** SavedState Set for multiple items */
        public BitSet openItems = null;
        public int lastOpenPosition = AdapterView.INVALID_POSITION;

        /**
         * Constructor called from {@link HistoryTTSExpListViewAdapter#saveState(Parcelable)}
         * 
         * @param superState The state of the superclass.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         * 
         * @param in The input parcel.
         */
        private SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: the parent state, then lastOpenPosition,
            // then the open-item list.
            lastOpenPosition = in.readInt();
            openItems = HistoryTTSExpListViewAdapter.readOpenItems(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(lastOpenPosition);
            HistoryTTSExpListViewAdapter.writeOpenItems(out, openItems);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
}
