/*
 * Draws an image either cropped to a circle or with rounded corners, with the shape chosen by a
 * layout attribute. The constructor decodes the source image and reads the radius and shape.
 * onMeasure sizes the view from the image unless the size is exact, and stores the result in
 * fields. onDraw and the two masking helpers use those fields to build an off-screen bitmap, which
 * is drawn at the top left corner.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.quavivio.app.bus.R;

public class CustomImageView extends ImageView{

    private static final int SHAPE_CIRCLE=0;
    private static final int SHAPE_ROUND_RECT=1;
    private Bitmap bitmap;
    private int shapeType;
    private int cornerRadius;
    private int measuredWidth;
    private int measuredHeight;

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context){
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // The cases match attribute indexes within the CustomImageView styleable, not
            // attribute ids.
            switch (attr) {
                case 0: // corner radius
                    cornerRadius = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
                    break;
                case 1: // image source
                    int resourceId = a.getResourceId(attr, 0);
                    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                    break;
                case 2: // shape
                    shapeType = a.getInt(attr, 0);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if(specMode==MeasureSpec.EXACTLY){
            measuredWidth=specSize;
        }else{
            // Without an exact width the image is required here. Example: a 200 px wide image with
            // 10 px padding on each side gives 220, which an AT_MOST limit of 150 cuts to 150.
            int desired = getPaddingLeft() + getPaddingRight() + bitmap.getWidth();
            if(specMode==MeasureSpec.AT_MOST){
                measuredWidth=Math.min(desired, specSize);
            }else {
                measuredWidth=desired;
            }
        }

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        if(specMode==MeasureSpec.EXACTLY){
            measuredHeight=specSize;
        }else{
            // Height follows the same rule, from the image height plus top and bottom padding.
            int desired = getPaddingTop() + getPaddingBottom() + bitmap.getHeight();
            if(specMode==MeasureSpec.AT_MOST){
                measuredHeight=Math.min(desired, specSize);
            }else {
                measuredHeight=desired;
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (shapeType){
            case SHAPE_CIRCLE:
                int min = Math.min(measuredWidth, measuredHeight);
                // The scaled square copy replaces the field. Its side is the smaller measured
                // side, for example 120 for a 120 by 180 view, so the circle fits the shorter
                // dimension.
                bitmap=Bitmap.createScaledBitmap(bitmap, min, min, false);
                canvas.drawBitmap(toCircleBitmap(bitmap, min), 0, 0, null);
                break;
            case SHAPE_ROUND_RECT:
                // The image is used unscaled here, so only the part that fits the measured size
                // appears.
                canvas.drawBitmap(toRoundedBitmap(bitmap), 0, 0, null);
                break;
            // Any other shape value draws nothing.
            default:
                break;
        }
    }

    private Bitmap toCircleBitmap(Bitmap contentBmp, int diameter) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        // SRC_IN keeps image pixels only where the opaque circle was drawn, so everything outside
        // it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contentBmp, 0, 0, paint);
        return bmp;
    }

    private Bitmap toRoundedBitmap(Bitmap contentBmp) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The rounded rectangle takes the image's size, not the view's, so the corners follow the
        // image edges.
        canvas.drawRoundRect(new RectF(0, 0, contentBmp.getWidth(), contentBmp.getHeight()), cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contentBmp, 0, 0, paint);
        return bmp;
    }
}
