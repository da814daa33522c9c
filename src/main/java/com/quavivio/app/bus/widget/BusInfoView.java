/*
 * Draws a bus arrival badge straight onto the canvas: a rounded rectangle, a filled and outlined
 * circle at its top holding the distance text or, for "0m", a bus flag icon, then the time text
 * and the bus number in bands below. Setters store text, colors and sizes and call invalidate, and
 * onDraw recomputes the whole layout from the measured width and height on each pass. Colors are
 * held as color resource ids resolved in onDraw, while sizes arrive as dimension resource ids and
 * are stored in pixels.
 */
package com.quavivio.app.bus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;

/**
 * 指定line、station对应的bus进站剩余时间信息信息
 * 
 */
@SuppressLint("DrawAllocation") public class BusInfoView extends View {

	private String timeText = "";
    private String distanceText = "";
    private String busNoText = "";
    /**
     * Color fields hold resource ids, not color values: onDraw passes them to getColor, so every
     * color setter must be given an R.color id.
     */
    private int timeTextColor = R.color.white;
    private int busNoTextColor = R.color.white;
    private int distanceTextColor = R.color.color_main;
    /**
     * Pixel constants scaled by BusOnlineApp.DENSITY / 480 in integer arithmetic, multiplying
     * first; with DENSITY 960 the corner radius is 30 and the margin 4.
     */
    private final int cornerRadius = 15 * BusOnlineApp.DENSITY / 480;
    private final int circleMargin = 2 * BusOnlineApp.DENSITY / 480;
    private int[] busFlagIcons = { R.drawable.bus_arrived_flag1,
            R.drawable.bus_arrived_flag2, R.drawable.bus_arrived_flag3 };
    private int busIndex = 0;
    private int circleCenterX = 0;
    private int circleCenterY = 0;
    private float distanceTextSize;
    private float timeTextSize;
    private float busNoTextSize;
    private Rect textBounds = null;
    private Paint paint = new Paint();

    public void setBusIndex(int index) {
        // An out-of-range index falls back to 1, the middle icon; there is no invalidate here, so
        // a new flag appears only on the next redraw.
        if (index < 0 || index > busFlagIcons.length - 1) {
            index = 1;
        }
        busIndex = index;
    }

    public void setDistanceText(String text) {
        if (null == text) {
            text = "";
        }
        distanceText = text;
        invalidate();
    }

    public void setTimeText(String text) {
        if (null == text) {
            text = "";
        }
        timeText = text;
        invalidate();
    }

    public void setBusNoText(String text) {
        if (null == text) {
            text = "";
        }
        busNoText = text;
        invalidate();
    }

    public void setTimeTextSize(int size) {
        // Takes a dimension resource id, not a pixel size, and stores the resolved pixel value.
        timeTextSize = getResources().getDimension(size);
        invalidate();
    }

    public void setDistanceTextSize(int size) {
        distanceTextSize = getResources().getDimension(size);
        invalidate();
    }

    public void setBusNOTextSize(int size) {
        busNoTextSize = getResources().getDimension(size);
        invalidate();
    }

    public void setTimeTextColor(int color) {
        timeTextColor = color;
        invalidate();
    }

    public void setBusNOTextColor(int color) {
        busNoTextColor = color;
        invalidate();
    }

    public void setDistanceTextColor(int color) {
        distanceTextColor = color;
        invalidate();
    }

    public void setColor(int distanceTextColor, int timeTextColor, int busNoTextColor) {
        this.distanceTextColor = distanceTextColor;
        this.timeTextColor = timeTextColor;
        this.busNoTextColor = busNoTextColor;
        invalidate();
    }

    public void setTextStr(String distanceText, String timeText, String busNoText) {
        // Unlike the single-text setters, which only replace null, these use TextUtils.isEmpty and
        // map null and "" alike to ""; onDraw relies on non-null text for length and endsWith.
        if (TextUtils.isEmpty(distanceText)) {
            distanceText = "";
        }
        if (TextUtils.isEmpty(timeText)) {
            timeText = "";
        }
        if (TextUtils.isEmpty(busNoText)) {
            busNoText = "";
        }
        this.distanceText = distanceText;
        this.timeText = timeText;
        this.busNoText = busNoText;
        invalidate();
    }

    public void setTextSize(int distanceTextSize, int timeTextSize, int busNoTextSize) {
        this.distanceTextSize = getResources().getDimension(distanceTextSize);
        this.timeTextSize = getResources().getDimension(timeTextSize);
        this.busNoTextSize = getResources().getDimension(busNoTextSize);
        invalidate();
    }

    public void setTextAndColor(int distanceTextColor, int timeTextColor, int busNoTextColor,
            String distanceText, String timeText, String busNoText) {
        if (TextUtils.isEmpty(distanceText)) {
            distanceText = "";
        }
        if (TextUtils.isEmpty(timeText)) {
            timeText = "";
        }
        if (TextUtils.isEmpty(busNoText)) {
            busNoText = "";
        }
        this.distanceTextColor = distanceTextColor;
        this.timeTextColor = timeTextColor;
        this.busNoTextColor = busNoTextColor;
        this.distanceText = distanceText;
        this.timeText = timeText;
        this.busNoText = busNoText;
        invalidate();
    }

    public void setTextAndColor(int distanceTextColor, int timeTextColor, int busNoTextColor,
            int distanceTextSize, int timeTextSize, int busNoTextSize, String distanceText,
            String timeText, String busNoText) {
        if (TextUtils.isEmpty(distanceText)) {
            distanceText = "";
        }
        if (TextUtils.isEmpty(timeText)) {
            timeText = "";
        }
        if (TextUtils.isEmpty(busNoText)) {
            busNoText = "";
        }
        this.distanceTextColor = distanceTextColor;
        this.timeTextColor = timeTextColor;
        this.busNoTextColor = busNoTextColor;
        this.distanceText = distanceText;
        this.timeText = timeText;
        this.busNoText = busNoText;
        this.distanceTextSize = getResources().getDimension(distanceTextSize);
        this.timeTextSize = getResources().getDimension(timeTextSize);
        this.busNoTextSize = getResources().getDimension(busNoTextSize);
        invalidate();
    }

    public BusInfoView(Context context) {
        this(context, null);
    }

    public BusInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);

        textBounds = new Rect();

        if (null != attrs) {
            // Indexes 0, 1 and 2 are read as the time, distance and bus-number sizes and must
            // match the attribute order of the BusInfoView styleable; each defaults to 30 px.
            // Without attributes, as from the one-argument constructor, the sizes stay 0 until a
            // size setter runs.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BusInfoView);
            // Retrieve the values from the TypedArray and store into
            // fields of this class.
            distanceTextSize = ta.getDimension(1, 30f);
            timeTextSize = ta.getDimension(0, 30f);
            busNoTextSize = ta.getDimension(2, 30f);
            ta.recycle();
        }
        
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        String str = distanceText;

        paint.setStyle(Paint.Style.FILL);
        int lineColor = getResources().getColor(distanceTextColor);
        paint.setColor(lineColor);
        // 根据UI尺寸，估算的半径，各个位置的设置需要参照此值
        int boundsR = getMeasuredWidth() * 10 / 34;
        if (boundsR <= 0) {
            boundsR = 150 * BusOnlineApp.DENSITY / 480;
        }
        // The rectangle starts at the radius, and the circle centered at boundsR + circleMargin
        // overlaps its top edge, reaching up to circleMargin below the top of the view.
        RectF rt = new RectF(0, boundsR, getMeasuredWidth(), getMeasuredHeight());
        
        canvas.drawRoundRect(rt, cornerRadius, cornerRadius, paint);

        circleCenterX = getMeasuredWidth() / 2;
        circleCenterY = boundsR + circleMargin;
        // 全部选择居中的
        // 时间圆形背景
        paint.setStyle(Paint.Style.FILL);
        // The circle is filled with the time color and outlined with the distance color; the
        // distance text inside it is drawn in the distance color, and the time text below lands on
        // the rectangle, which is also in the distance color.
        int timeAreaColor = getResources().getColor(timeTextColor);
        paint.setColor(timeAreaColor);
        int r = boundsR;
        canvas.drawCircle(circleCenterX, circleCenterY, r, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * BusOnlineApp.DENSITY / 480f);
        paint.setColor(getResources().getColor(distanceTextColor));
        canvas.drawCircle(circleCenterX, circleCenterY, r, paint);

        // 画距离--start
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(distanceTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        Paint.FontMetricsInt frtm = paint.getFontMetricsInt();

        // Baseline that centers text vertically on y = r: ascent is negative, so with r 100,
        // ascent -28 and descent 8 the baseline is 110 and the glyph middle 110 + (-28 + 8) / 2 =
        // 100.
        float startXT = (2 * r - frtm.ascent - frtm.descent) / 2;

        int len = str.length();
        if (len > 0) {
            if (str.equals("0m")) {
                drawBusFlag(canvas, r, busIndex);
            } else {
                // The last character is drawn apart as a smaller unit. The body is centered at
                // width / 2 minus half the unit width and the unit at (width + body width) / 2, so
                // a body 60 wide and a unit 20 wide on a width of 340 span 130 to 190 and 190 to
                // 210, meeting without a gap.
                paint.getTextBounds(this.distanceText, 0, len - 1, textBounds);
                Rect tmp = new Rect();
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.getTextBounds(this.distanceText, len - 1, len, tmp);
                canvas.drawText(this.distanceText.substring(0, len - 1), getMeasuredWidth() / 2
                        - tmp.width() / 2, startXT, paint);
                float smallSizeNum = distanceTextSize - (8 * BusOnlineApp.DENSITY / 480);
                paint.setTextSize(smallSizeNum);
                canvas.drawText(this.distanceText.substring(len - 1, len),
                        (getMeasuredWidth() + textBounds.width()) / 2, startXT, paint);
            }
        } else {
            canvas.drawText(this.distanceText, getMeasuredWidth() / 2, startXT, paint);
        }
        // 画距离--end

        // 画时间--start
        paint.setTextSize(timeTextSize);
        paint.setColor(getResources().getColor(timeTextColor));
        frtm = paint.getFontMetricsInt();
        float startXT1;
        // heigth is half the space under the circle's diameter: the time is centered in the band
        // from 2r to 2r + heigth and the bus number in the last heigth pixels. With height 400 and
        // r 100, heigth is 100, and a 40 px tall time has its baseline at 200 + 30 + 40 = 270.
        int heigth = (getMeasuredHeight() - 2 * r) / 2;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // A time ending in 分 is split like the distance, and its last character is shrunk by 16 *
        // DENSITY / 480 when the size equals the text_xl dimension, otherwise by 10 * DENSITY /
        // 480.
        if (timeText.endsWith("分")) {
            String time1 = timeText.substring(0, timeText.length() - 1);
            String time2 = timeText.substring(timeText.length() - 1, timeText.length());
            int timeLen = timeText.length();
            if (timeLen > 0) {
                paint.getTextBounds(this.timeText, 0, timeLen - 1, textBounds);
                startXT1 = 2 * r + (heigth - textBounds.height()) / 2 + textBounds.height();
                Rect tmp = new Rect();
                paint.getTextBounds(this.timeText, timeLen - 1, timeLen, tmp);
                canvas.drawText(time1, getMeasuredWidth() / 2 - tmp.width() / 2, startXT1, paint);
                if (timeTextSize == getResources().getDimension(R.dimen.text_xl)) {
                    float smallSizeAlp = timeTextSize - (16 * BusOnlineApp.DENSITY / 480);
                    paint.setTextSize(smallSizeAlp);
                } else {
                    float smallSizeAlp = timeTextSize - (10 * BusOnlineApp.DENSITY / 480);
                    paint.setTextSize(smallSizeAlp);
                }
                canvas.drawText(time2, (getMeasuredWidth() + textBounds.width()) / 2, startXT1,
                        paint);
            } else {
                paint.getTextBounds(this.timeText, 0, 0, textBounds);
                startXT1 = 2 * r + (heigth - textBounds.height()) / 2 + textBounds.height();
                canvas.drawText(timeText, getMeasuredWidth() / 2, startXT1, paint);
            }

        } else {
            paint.getTextBounds(this.timeText, 0, this.timeText.length(), textBounds);
            startXT1 = 2 * r + (heigth - textBounds.height()) / 2 + textBounds.height();
            canvas.drawText(timeText, getMeasuredWidth() / 2, startXT1, paint);
        }
        // 画时间--end

        // 画bus NO--start
        paint.setTextSize(busNoTextSize);
        // Resets the bold typeface set for the distance and time; without it the bus number, and
        // the distance measurement on the next pass, would also be bold.
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0);
        frtm = paint.getFontMetricsInt();
        paint.setColor(getResources().getColor(busNoTextColor));
        paint.getTextBounds(this.busNoText, 0, this.busNoText.length(), textBounds);
        // Centers the bus number in the bottom band, then lifts it by 10 * DENSITY / 480 pixels.
        float startXT2 = getMeasuredHeight() - (heigth - textBounds.height()) / 2 - 10
                * BusOnlineApp.DENSITY / 480;
        canvas.drawText(busNoText, getMeasuredWidth() / 2, startXT2, paint);
        // 画bus NO--end
        canvas.restore();
    }

    private void drawBusFlag(Canvas canvas, int r, int index) {
        if (index < 0 || index > busFlagIcons.length - 1) {
            index = 1;
        }

        Drawable busFlag = getResources().getDrawable(busFlagIcons[index]);
        int busFlagW = busFlag.getIntrinsicWidth();
        int busFlagHeight = busFlag.getIntrinsicHeight();
        // A drawable with a non-positive intrinsic size gets 50 * DENSITY / 480 for that side.
        busFlagW = busFlagW > 0 ? busFlagW : 50 * BusOnlineApp.DENSITY / 480;
        busFlagHeight = busFlagHeight > 0 ? busFlagHeight : 50 * BusOnlineApp.DENSITY / 480;
        // The left edge moves right by 5 * DENSITY / 480 while the right edge does not, so the
        // icon is drawn that much narrower and shifted right of the circle's center.
        int left = circleCenterX - busFlagW / 2 + (5 * BusOnlineApp.DENSITY / 480);
        int top = circleCenterY - busFlagHeight / 2;
        int right = circleCenterX + busFlagW / 2;
        int bottom = circleCenterY + busFlagHeight / 2;
        busFlag.setBounds(left, top, right, bottom);
        busFlag.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left to View's default, so every position in onDraw derives from the size
        // the parent assigns.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
