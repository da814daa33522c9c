/*
 * ImageView that draws a bitmap image with two rounded corners on the side chosen by CornerType
 * and square corners elsewhere. The constructors read the radius and corner type from the
 * PartRoundRectImageView styleable. onDraw paints the bitmap through a shader, first as a
 * rectangle rounded on all four corners, then as a plain rectangle over the part that must stay
 * square. Drawables that are not bitmaps, and an empty image, fall back to ImageView's default
 * drawing.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavivio.app.bus.R;

/**
 * 带圆角的ImageView(左方两角)
 */
public class PartRoundRectImageView extends ImageView {

    private int cornerRadius;
    private Paint paint;
    private CornerType cornerType;

    public PartRoundRectImageView(Context context) {
        // Passing null attributes to the two-argument constructor gives the defaults: radius 0 and
        // the first CornerType, TOP.
        this(context, null);
    }
    public PartRoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The constructors set paint, cornerRadius and cornerType, which the bitmap path of
        // onDraw uses.
        paint = new Paint();
        /* 加载自定义属性 */
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PartRoundRectImageView);
        // 索引0为圆角半径，索引1为圆角类型
        cornerRadius = typedArray.getDimensionPixelOffset(0, 0);
        int index = typedArray.getInt(1, 0);
        // The stored integer is used as an index into CornerType.values(), so the attribute values
        // must follow the enum order TOP, BOTTOM, LEFT, RIGHT.
        cornerType = CornerType.values()[index];
        typedArray.recycle();
    }

    public PartRoundRectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PartRoundRectImageView, defStyleAttr, 0);
        cornerRadius = typedArray.getDimensionPixelOffset(0, 0);
        // Reads the same values as the two-argument constructor, also taking defaults from the
        // defStyleAttr theme attribute.
        cornerType = CornerType.values()[typedArray.getInt(1, 0)];
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                int width = getWidth();
                int height = getHeight();
                paint.setAntiAlias(true);
                // CLAMP draws the bitmap at its own pixel size from the view's top-left and
                // repeats its edge pixels past that; scaleType is not applied on this path.
                BitmapShader bitShader = new BitmapShader(b, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                paint.setShader(bitShader);
                // Each corner type rounds its own two corners and keeps the other two square.
                switch (cornerType) {
                    case TOP:
                        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
                        // Example with height 100 and radius 20: the rectangle from y 20 to 100
                        // covers the bottom corners, so only the top two stay round.
                        canvas.drawRect(new RectF(0, cornerRadius, width, height), paint);
                        break;
                    case BOTTOM:
                        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
                        // Covers from the top down to height minus radius, which squares the top
                        // corners and leaves the bottom ones round.
                        canvas.drawRect(new RectF(0, 0, width, height - cornerRadius), paint);
                        break;
                    case RIGHT:
                        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
                        // Covers from the left up to width minus radius, which squares the left
                        // corners and leaves the right ones round.
                        canvas.drawRect(new RectF(0, 0, width - cornerRadius, height), paint);
                        break;
                    case LEFT:
                        // 左边圆角
                        RectF rectLeft = new RectF(0, 0, width, height);
                        canvas.drawRoundRect(rectLeft, cornerRadius, cornerRadius, paint);
                        // 右边直角，拼接
                        RectF rectRight = new RectF(cornerRadius, 0, width, height);
                        // Starting at x equal to the radius squares the right corners while the
                        // left ones stay round.
                        canvas.drawRect(rectRight, paint);
                        break;
                    default:
                        break;
                }
            } else {
                // Non-bitmap drawables, such as shapes or colors, get ImageView's normal drawing
                // with no rounding.
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public static enum CornerType {
        TOP, // 上面两角
        BOTTOM, // 下面两角
        LEFT, // 左边两角
        RIGHT // 右边两角
    }

}
