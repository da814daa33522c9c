package com.quavivio.app.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;

import java.util.ArrayList;

/**
 * Lays out menu items evenly around a circle, with a center view and a background circle told
 * apart by id. The menu rotates when dragged and keeps turning after a fast release.
 */
public class CircleMenuLayout extends ViewGroup {

    private int itemCount;

    /** circle diameter */
    private int diameter;

    /** circle margin*/
    private float margin;

    /** center view size ratio for whole circle size */
    private float centerSizeRatio = 1 / 3.0f;

    /** trigger auto fling threshold value*/
    private int flingableValue = DEFAULT_FLING_THRESHOLD;

    /** the layout angle, it changes while layout update*/
    private double currentAngle = 270;

    /** custom item layout id*/
    private int itemLayoutId = R.layout.circle_menu_item;

    View lastItemView = null;

    private float lastX, lastY;

    private int[] icons;
    private String[] texts;
    private float rotationDelta;

    private OnMenuItemClickListener listener;

    private FlingRunnable flingRunnable;
    private long downTime;
    private boolean isFlinging;
    private static final int DEFAULT_FLING_THRESHOLD = 300;
    private static final int CLICK_SLOP = 3;
    private static final float CHILD_SIZE_RATIO = 0.2f;
    private static final float MARGIN_RATIO = 1/12.0f;
    boolean touchEnabled = false;
    ArrayList<ImageView> itemImages = new ArrayList<ImageView>();
    ArrayList<TextView> itemTexts = new ArrayList<TextView>();

    public CircleMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int resultWidth;
        int resultHeight;
        if (measuredWidthMode == MeasureSpec.EXACTLY && measuredHeightMode == MeasureSpec.EXACTLY)
        {
            //both dimensions are exact; use the smaller one for a square layout
            resultWidth = resultHeight = Math.min(measuredWidth, measuredHeight);
        }
        else
        {

            //actual width
            resultWidth = getSuggestedMinimumWidth();
            //if the width not set
            resultWidth = resultWidth == 0 ? getDefaultWidth() / 2 : resultWidth;

            //actual height
            resultHeight = getSuggestedMinimumHeight();
            //if the height not set
            resultHeight = resultHeight == 0 ? getDefaultWidth() / 2 : resultHeight;
        }

        setMeasuredDimension(resultWidth, resultHeight);

        // Outside exact mode the measured width and height can differ, and the larger one is taken
        // as the diameter.
        diameter = Math.max(getMeasuredWidth(), getMeasuredHeight());

        final int count = getChildCount();
        // For example, a diameter of 600 gives menu items of 120, a center view of 200 and a
        // background circle of 150.
        final int childSize = (int) (diameter * CHILD_SIZE_RATIO);
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }

            //child size depends on whether it is the center item, the background circle or a menu item
            int makeMeasureSpec = 0;
            if (child.getId() == R.id.id_circle_menu_item_center) {
                makeMeasureSpec = MeasureSpec.makeMeasureSpec((int) (diameter * centerSizeRatio), MeasureSpec.EXACTLY);
            }else if (child.getId() == R.id.id_circle_menu_bg_circle) {
                makeMeasureSpec = MeasureSpec.makeMeasureSpec((int) (diameter / 4), MeasureSpec.EXACTLY);
            } else {
                makeMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            }

            child.measure(makeMeasureSpec, makeMeasureSpec);
        }

        // Recomputed on every measure, so it replaces any value given to setPadding(float). A
        // diameter of 600 gives a margin of 50.
        margin = diameter * MARGIN_RATIO;
    }

    /**
     * Menu item view listener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int layoutDiameter = diameter;

        //get child count
        final int count = getChildCount();
        //total menu item count
        final int menuItemCount = count - 2;
        // count - 2 assumes both the center view and the background circle are children. Returning
        // here also keeps the step below from dividing by zero.
        if (menuItemCount <= 0){
            return;
        }
        // The step is 360f / menuItemCount, so 7 items are spaced 51.43 degrees apart and a
        // layout pass turns the cursor a whole circle.
        final int childSize = (int) (layoutDiameter * CHILD_SIZE_RATIO);
        //degrees between two menu items
        final float perRadian = 360f / menuItemCount;
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            //center item and circle ignore
            if (child.getId() == R.id.id_circle_menu_item_center
                    || child.getId() == R.id.id_circle_menu_bg_circle){
                continue;
            }

            if (child.getVisibility() == GONE)
            {
                continue;
            }

            //keep the angle within one turn
            currentAngle %= 360;

            // Each item's center sits on a radius of diameter/2 - childSize/2 - margin. Half the
            // item size is then subtracted to get its corner. Example: diameter 600, item 120,
            // margin 50 gives a radius of 190. At 270 degrees (top, since y grows downward) that
            // is left 240, top 50.
            int cLeft = layoutDiameter / 2
                    + (int) Math.round((layoutDiameter / 2f - childSize / 2 - margin) * Math.cos(Math.toRadians(currentAngle)) - 1 / 2f
                    * childSize);

            int cTop = layoutDiameter / 2
                    + (int) Math.round((layoutDiameter / 2f - childSize / 2 - margin) * Math.sin(Math.toRadians(currentAngle)) - 1 / 2f
                    * childSize);

            // currentAngle is advanced by the step after each item and kept for the next layout,
            // so it is both the rotation state and a cursor. The modulo keeps it within one turn
            // of either sign.
            child.layout(cLeft, cTop, cLeft + childSize, cTop + childSize);

            //change layout cursor
            currentAngle += perRadian;
        }

        //center item
        View view = findViewById(R.id.id_circle_menu_item_center);
        if (null != view)
        {
            // Reattached on every layout. The listener field is read at click time, so a listener
            // set later still applies.
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onCenterClick(v);
                    }
                }
            });

            //layout center child
            int center = layoutDiameter / 2;
            int childCenter = view.getMeasuredWidth() / 2;
            int cL = center - childCenter;
            int cT = center - childCenter;

            // The measured width is used for both sides, since the center view is measured square.
            view.layout(cL, cT, cL + view.getMeasuredWidth(), cT + view.getMeasuredWidth());
        }

        //center bg circle item
        view = findViewById(R.id.id_circle_menu_bg_circle);
        if (null != view)
        {
            // Inset of the background circle from each edge. It is derived from the item size and
            // scaled by BusOnlineApp.DENSITY / 480.
            int gap = childSize - 20 * BusOnlineApp.DENSITY / 480;
            view.layout(gap, gap, layoutDiameter - gap, layoutDiameter - gap);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning false here also keeps item and center clicks from reaching the children.
        if (!touchEnabled) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                downTime = System.currentTimeMillis();
                rotationDelta = 0;
                // A down during a fling only stops the fling. It is consumed, so that touch never
                // becomes an item click.
                if (isFlinging) {
                    removeCallbacks(flingRunnable);
                    isFlinging = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float start = angleOf(lastX, lastY);
                float end = angleOf(x, y);
                // angleOf only gives -90..90 and cannot tell left from right. On the left half
                // (quadrants 2 and 3) the difference is reversed so that dragging turns the menu
                // the same way all around.
                if ((quadrantOf(x, y) == 1) || (quadrantOf(x, y) == 4)) {
                    currentAngle += end - start;
                    rotationDelta += end - start;
                } else {
                    currentAngle += start - end;
                    rotationDelta += start - end;
                }
                // Layout re-reads currentAngle, so this is what moves the items.
                requestLayout();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Degrees per second over the whole gesture. Example: 90 degrees in 200 ms gives
                // 450, above the default 300, so a fling starts.
                float velocity = rotationDelta * 1000 / (System.currentTimeMillis() - downTime);
                if (Math.abs(velocity) > flingableValue && !isFlinging) {
                    post(flingRunnable = new FlingRunnable(velocity));
                    return true;
                }
                // More than 3 degrees of turning counts as a drag. The up is consumed so no child
                // sees a click.
                if (Math.abs(rotationDelta) > CLICK_SLOP) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event keeps the gesture coming to this view after a down that no child
        // handled.
        return true;
    }


    /**
     * Calculate touch point angle
     */
    private float angleOf(float x, float y) {
        double tx = x - diameter / 2d;
        double ty = y - diameter / 2d;
        double d = Math.hypot(tx, ty);
        // Angle from the center, with y positive below it. asin folds the left half onto the
        // right. At the exact center d is 0 and the result is NaN.
        double a = Math.asin(ty / d);
        return (float) (a * 180 / Math.PI);
    }


    /**
     * Decided which quadrant, include coordinate system axis
     */
    private int quadrantOf(float x, float y) {
        int tx = (int) (x - diameter / 2);
        int ty = (int) (y - diameter / 2);

        // Quadrants with screen y downward: 1 upper right, 2 upper left, 3 lower left, 4 lower
        // right. Points on an axis go to the side tested with >=.
        if (tx >= 0) {
            if (ty >= 0) {
                return 4;
            } else {
                return 1;
            }
        } else {
            if (ty >= 0) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    /**
     * Set whether the menu handles touches, and the circle item image resources and function name texts.
     * When touch is disabled, dispatchTouchEvent ignores all events.
     */
    public void setCircleItemIconsAndTexts(int[] icons, String[] texts, boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        setCircleItemIconsAndTexts(icons, texts);
    }

    /**
     * Set circle item image resource, and function name text resource.
     */
    public void setCircleItemIconsAndTexts(int[] icons, String[] texts) {
        // Both fields are assigned before the check below, so they are replaced even when it
        // throws.
        this.icons = icons;
        this.texts = texts;

        if (icons == null && texts == null) {
            throw new IllegalArgumentException("文本和图片至少设置其一");
        }

        //according to menu resources to initialize menu items
        int count;
        // With both arrays set, only the shorter length counts. Extra entries in the longer one
        // are ignored.
        if (icons != null && texts != null) {
            count = Math.min(icons.length, texts.length);
        } else {
            count = icons != null ? icons.length : (texts != null ? texts.length : 0);
        }

        // Views are rebuilt when the count changes or none exist yet. Otherwise the existing views
        // only get new contents.
        if(count != itemCount) {
            this.itemCount = count;
            rebuildItems();
        } else if (lastItemView == null ){
            rebuildItems();
        } else {
            updateItemContents();
        }
    }

    /**
     * Set circle menu item custom layout id.
     */
    public void setMenuItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * according to menu resources to initialize menu items, contains add all view and rebuild views event
     */
    private void rebuildItems() {
        // Only the menu items are removed below; the center view and background circle stay.
        // lastItemView being non-null marks that items were added before.
        itemImages.clear();
        itemTexts.clear();
        //according to menu item layout id to generate menu item
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        if (lastItemView != null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                int id = getChildAt(i).getId();
                if (id != R.id.id_circle_menu_item_center && id != R.id.id_circle_menu_bg_circle) {
                    removeViewAt(i);
                }
            }
        }

        for (int i = 0; i < itemCount; i++) {
            // Inflated with attachToRoot false, so this layout's params apply but the view is
            // attached only by addView.
            lastItemView = mInflater.inflate(itemLayoutId, this, false);
            //layout ImageView and TextView Resources
            final ImageView iv = (ImageView) lastItemView.findViewById(R.id.id_circle_menu_item_image);
            final TextView tv = (TextView) lastItemView.findViewById(R.id.id_circle_menu_item_text);

            if (iv != null){
                itemImages.add(iv);
                if (icons != null) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(icons[i]);

                    //add listener to item view
                    final int position = i;
                    // Only the image gets a click listener. Items without an image view or without
                    // icons do not report clicks.
                    iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onItemClick(v, position);
                            }
                        }
                    });
                }
            }

            if (tv != null){
                itemTexts.add(tv);
                if(texts != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(texts[i]);
                }
            }

            addView(lastItemView);
        }
    }

    /**
     * only setting image and text resources, but never add any view and rebuild views
     */
    private void updateItemContents() {
        // Reuses the cached views. Indices beyond either array, or beyond the cached lists, are
        // left as they were.
        for (int i = 0; i < itemCount; i++) {
            if( i < itemImages.size() ) {
                ImageView iv = itemImages.get(i);
                if (iv != null && icons != null && i < icons.length) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(icons[i]);
                }
            }
            if( i < itemTexts.size() ) {
                TextView tv = itemTexts.get(i);
                if (tv != null && texts != null && i < texts.length) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(texts[i]);
                }
            }
        }
    }

    /**
     * Set trigger auto fling threshold value, in degrees per second.
     */
    public void setFlingableValue(int flingableValue) {
        this.flingableValue = flingableValue;
    }

    /**
     * @param margin 设置边池对齐padding
     */
    public void setPadding(float margin) {
        // Overwritten by the next onMeasure, which sets margin to diameter / 12.
        this.margin = margin;
    }

    /**
     * Returns the smaller screen dimension in pixels.
     */
    private int getDefaultWidth() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * Circle menu item view listener.
     */
    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int pos);

        public void onCenterClick(View view);
    }

    /**
     * Calculate fling effect.
     */
    private class FlingRunnable implements Runnable {
        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            // Every 30 ms the angle advances by velocity / 30 degrees and the velocity shrinks by
            // a factor of 1.0666, until it drops below 20. Starting at 450, the first step is 15
            // degrees, and it runs about 48 frames (about 1.45 s) and about 240 degrees in total.
            if ((int) Math.abs(velocity) < 20) {
                isFlinging = false;
                return;
            }
            // Stays true while frames are scheduled, so a down can cancel the fling with
            // removeCallbacks.
            isFlinging = true;
            currentAngle += velocity / 30;
            velocity /= 1.0666f;
            postDelayed(this, 30);
            requestLayout();
        }
    }

}
