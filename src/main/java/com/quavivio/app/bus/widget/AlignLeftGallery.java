/*
 * Draws a Gallery whose children are all shifted sideways by one offset, so the item the Gallery
 * would centre sits at the left padding instead. onSizeChanged records the gallery width, pins the
 * layout width to it and raises a flag. The next getChildStaticTransformation reads the first
 * child's width and left padding into static fields and clears the flag. Every child then gets the
 * same camera translation built from those values.
 */
package com.quavivio.app.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class AlignLeftGallery extends Gallery {
    
    /**
     * One Camera is reused for every child; the save and restore around each use keep one child's
     * translation from adding onto the next.
     */
    private Camera camera = new Camera();
    private int galleryWidth;
    private int     paddingLeft;
    private boolean sizeInitialized;
    /**
     * Static, so every instance of this class shares these values and each new read overwrites
     * them; until the first read both are 0.
     */
    private static int sFirstChildWidth;
    private static int sFirstChildPaddingLeft;

    public AlignLeftGallery(Context context) {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    public AlignLeftGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPaddingLeft(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public AlignLeftGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPaddingLeft(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }
    
    /**
     * Reads android:paddingLeft from the XML attributes as whole pixels, defaulting to 0; the
     * one-argument constructor never calls this, so there paddingLeft stays 0.
     */
    private void loadPaddingLeft(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.paddingLeft });
        paddingLeft = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        camera.save();
        Matrix matrix = t.getMatrix();
        int cameraTranslation;
        int measuredHeight = child.getLayoutParams().height;
        int measuredWidth  = child.getLayoutParams().width;
        // the first child's size is read once after the gallery width is known
        if (sizeInitialized) {
            sFirstChildWidth   = this.getChildAt(0).getWidth();
            sFirstChildPaddingLeft = this.getChildAt(0).getPaddingLeft();
            sizeInitialized    = false;
        }
        // Moves a centred child's centre from galleryWidth/2 to half the first child's width plus
        // both left paddings. Example: galleryWidth 480, first child 100 wide with padding 0,
        // paddingLeft 10 gives 50 + 0 + 10 - 240 = -180, so a child centred at 240 ends up centred
        // at 60 with its left edge at 10.
        cameraTranslation = sFirstChildWidth / 2 + sFirstChildPaddingLeft + paddingLeft - galleryWidth / 2;
        camera.translate(cameraTranslation, 0, 0);
        camera.getMatrix(matrix);
        camera.restore();
        return true;
    }

    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is taken only while the flag is clear, which is before the first read and
        // again after each read; writing it into the layout params fixes the width in pixels.
        if (!sizeInitialized) {
            galleryWidth = w;
            getLayoutParams().width = galleryWidth;
            sizeInitialized = true;
        }
        
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Returning false skips Gallery's own fling handling, so a fling does not start a scroll;
        // drags still reach onScroll.
        return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    
}
