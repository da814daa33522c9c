/*
 * Shows full-screen guide images in a ViewFlipper that the user pages through by horizontal
 * flings, with automatic flipping turned off. Touches are handed to a GestureDetector that calls
 * back into this activity; a fling longer than 120 pixels moves one page with a slide animation,
 * and a tap on the last page opens MainActivity and closes the guide.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.quavivio.app.bus.R;

/**
 * 欢迎导航页面
 */
public class WelcomeIntoBusOnlineActivity extends ExActivity implements GestureDetector.OnGestureListener {
    private GestureDetector mGesDetector = null;// 用户触屏检测
    private Activity mSelf = null;
    // / 导航图片切换
    private ViewFlipper mViewFlipper = null;
    /**
     * 首次进入图片
     */
    private int[] mWelcomeImagesArray = {
            R.drawable.welcome,
            R.drawable.welcome};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_hii_page);
        // Context used later for the gesture detector and for loading the slide animations.
        mSelf = WelcomeIntoBusOnlineActivity.this;
        initViews();
    }

    // 初始化页面的控件
    private void initViews() {
        // 1.导航图片处理
        {
            mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
            // This activity is the listener, so detector results reach onFling and onSingleTapUp
            // below.
            mGesDetector = new GestureDetector(mSelf, this);
            for (int i = 0; i < mWelcomeImagesArray.length; i++) {
                ImageView mGuideImageView = new ImageView(this);
                mGuideImageView.setImageResource(mWelcomeImagesArray[i]);
                // Each image is stretched to fill the flipper, added in array order, so the first
                // entry is the first page.
                mGuideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mViewFlipper.addView(mGuideImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            // 设置View轮播是否自动启动
            // 设置View轮播时间
            mViewFlipper.setAutoStart(false);
            // The 300 ms interval applies only to automatic flipping, which is disabled just
            // above.
            mViewFlipper.setFlipInterval(300);
            if (mViewFlipper.isAutoStart() && !mViewFlipper.isFlipping()) {
                mViewFlipper.startFlipping();
            }
        }
    }

    // 用手机触屏事件传递给手势检测器,即扩展OnGestureListener 后手势检测到的用户触屏消息
    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        // 动画停,设置为手动手势翻页
        mViewFlipper.stopFlipping();
        // Every touch stops automatic flipping so paging stays manual; the detector's result is
        // returned as whether the event was handled.
        mViewFlipper.setAutoStart(false);
        return mGesDetector.onTouchEvent(mv);
    }

    // 用户轻触触摸屏,由1个MotionEvent ACTION_DOWN 触发 --
    // 刚按下见到的第一个时间,是所有事件的开始消息,尤其在手势（Gesture）中.
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // 长触事件,由1个MotionEvent ACTION_DOWN触发 --
    @Override
    public void onLongPress(MotionEvent e) {
    }

    // 对用户手指持续滚动事件的响应,由1个MotionEvent ACTION_DOWN,多个ACTION_MOVE触发
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    // 用户按下触摸屏
    @Override
    public void onShowPress(MotionEvent e) {
    }

    // 用户（轻触触摸屏后）抬起手指事件,由1个MotionEvent ACTION_DOWN ,多个ACTION_MOVE,1个ACTION_UP触发
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 如果触摸屏的子画面索引是最后一个子画面,则点击屏幕时进入系统主页面
        if (mViewFlipper.getDisplayedChild() == mViewFlipper.getChildCount() - 1) {
            // With two images the last index is 1, so only a tap on the second page opens
            // MainActivity; taps on earlier pages do nothing.
            Intent mainMap = new Intent(this, MainActivity.class);
            startActivity(mainMap);
            finish();
        }
        return false;
    }

    /**
     * 识别左右滑动的绝对距离
     */
    private static final int SPAN_TRACE = 120;

    /**
     * 滑动式切换动画设置
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean bFlag = true;
        // The horizontal travel picks the direction: starting at x 500 and ending at 300 gives
        // -200, below -120, so the next page is shown; a travel of 80 either way changes nothing.
        if (e2.getX() - e1.getX() > SPAN_TRACE) {
            // 从左向右滑动屏幕
            // 为ViewFlipper指定动画显示效果
            Animation in = AnimationUtils.loadAnimation(mSelf, R.anim.push_right_in);
            Animation out = AnimationUtils.loadAnimation(mSelf, R.anim.push_right_out);
            mViewFlipper.setInAnimation(in);
            mViewFlipper.setOutAnimation(out);
            // On the first page a left-to-right fling returns false and the page stays.
            if (mViewFlipper.getDisplayedChild() != 0) {
                mViewFlipper.showPrevious();
                bFlag = true;
            } else {
                bFlag = false;
            }

        } else if (e2.getX() - e1.getX() < -SPAN_TRACE) {
            // 从右向左滑动屏幕
            // 为ViewFlipper指定动画显示效果
            Animation in = AnimationUtils.loadAnimation(mSelf, R.anim.push_left_in);
            Animation out = AnimationUtils.loadAnimation(mSelf, R.anim.push_left_out);
            mViewFlipper.setInAnimation(in);
            mViewFlipper.setOutAnimation(out);
            // On the last page a right-to-left fling returns false; leaving the guide then takes a
            // tap.
            if (mViewFlipper.getDisplayedChild() != mViewFlipper.getChildCount() - 1) {
                mViewFlipper.showNext();
                bFlag = true;
            } else {
                bFlag = false;
            }
        } else {
            // A fling too short to change pages still returns true.
            bFlag = true;
        }
        return bFlag;
    }
}
