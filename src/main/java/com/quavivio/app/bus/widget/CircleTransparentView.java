/*
 * Paints a tinted overlay over the whole view with one circular hole cut out of it. The place of
 * the hole comes from a layout attribute read once in the constructor. onDraw adds that circle to
 * a path, clips it away, fills the rest and then restores the canvas.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;

public class CircleTransparentView extends View {
    private Paint paint = null;
    private Path clipPath = null;
    private int circlePosition = 0;

    public CircleTransparentView(Context context) {
        this(context, null, 0);
    }

    public CircleTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTransparentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        clipPath = new Path();
        paint.setAntiAlias(true);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleLocation);
            // Index 0 of the CircleLocation attributes picks the hole: 0, also the default, puts
            // it near the bottom center, and any other value puts it near the top right.
            circlePosition = a.getInt(0, 0);
            a.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save and restore keep the clip limited to the overlay fill.
        canvas.save();
        if (circlePosition == 0) {
            clipPath.addCircle(BusOnlineApp.sWidth / 2, BusOnlineApp.sHeight - 160 * BusOnlineApp.DENSITY / 480, 90 * BusOnlineApp.DENSITY / 480, Path.Direction.CW);
        } else {
            clipPath.addCircle(BusOnlineApp.sWidth - 90 * BusOnlineApp.DENSITY / 480, 90 * BusOnlineApp.DENSITY / 480, 90 * BusOnlineApp.DENSITY / 480, Path.Direction.CW);
        }

        // DIFFERENCE removes the circle from the drawable area, so the rectangle below fills
        // everything except the hole.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        paint.setColor(getResources().getColor(R.color.user_guide_bg));
        canvas.drawRect(0, 0, BusOnlineApp.sWidth, BusOnlineApp.sHeight, paint);
        canvas.restore();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPath(clipPath, paint);
    }
}
