/*
 * Shows a gift video pop-up with a title, a picture or GIF, a play button that opens
 * GiftVideoActivity with the video URL, and a next button. Next finishes the screen only once it
 * is enabled, which is tracked as a Boolean tag on nextButton. A countdown driven by
 * countdownHandler runs from the video's display time down to zero, showing the seconds left, then
 * switches the label to learn_get and sets the tag to true. Step 1 in the intent skips the
 * countdown, and both finish and onDestroy clear any pending ticks.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.GiftVideo;
import com.quavivio.app.bus.util.AppUtils;

public class GiftMobilePopActivity extends ExActivity implements OnClickListener {
	public static final String EXTRA_STEP = "step";
	public static final String EXTRA_GIFT_VIDEO = "gift_video";
	private TextView titleView;
	private TextView tipsView;
	private TextView nextButton;
	private ImageView popImage;
	private ImageView playButton;
	private GiftVideo giftVideo = null;
	/**
	 * Seconds left before next is enabled. It is replaced by getDisplay_time_in_seconds when a
	 * GiftVideo extra is present; without one no countdown starts, so the 5 is never shown.
	 */
	private int remainingSeconds = 5;
	private Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message with what 0 is one tick: remainingSeconds is decremented, then
			// updateCountdown redraws and either schedules the next tick or enables the button.
			if (msg.what == 0) {
				remainingSeconds--;
				updateCountdown();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_mobile_guide);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.textViewTitle);
		tipsView = (TextView) findViewById(R.id.textViewMobileTips);
		nextButton = (TextView) findViewById(R.id.next);
		popImage = (ImageView) findViewById(R.id.imageViewMain);
		playButton = (ImageView) findViewById(R.id.imageViewPlay);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The mobile-data tip is shown only without Wi-Fi and is not hidden again here.
		if (!AppUtils.isWifiConnected(this)) {
			tipsView.setVisibility(View.VISIBLE);
		}
		if (getIntent() != null) {
			giftVideo = (GiftVideo) getIntent().getSerializableExtra(EXTRA_GIFT_VIDEO);
			if (giftVideo != null) {
				remainingSeconds = giftVideo.getDisplay_time_in_seconds();
				// Step 1 enables next at once; any other step starts the countdown. For example, a
				// display time of 3 shows 3, 2 and 1 one second apart, then enables next; 0 or
				// less enables it immediately.
				if (getIntent().getIntExtra(EXTRA_STEP, 0) == 1) {
					enableNext();
				} else {
					updateCountdown();
				}
				titleView.setText(giftVideo.getDesc());
				// The picture width is the screen width minus a space_7x margin on each side; the
				// height is a fixed dimension.
				int width = BusOnlineApp.sWidth - getResources().getDimensionPixelOffset(R.dimen.space_7x)*2;
				int height = getResources().getDimensionPixelOffset(R.dimen.pop_video_gif_height);
				popImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				// URLs ending in .gif, in any letter case, load as animated GIFs. Everything else,
				// including a null URL, goes through the drawable target.
				if(giftVideo.getPop_pic() != null && giftVideo.getPop_pic().toLowerCase().endsWith(".gif")){
					Glide.with(this).load(giftVideo.getPop_pic()).asGif().centerCrop().placeholder(R.drawable.image_default)
							.error(R.drawable.image_default_error).override(width, height).into(popImage);
				} else {
					Glide.with(this).load(giftVideo.getPop_pic()).override(width, height)
							.placeholder(R.drawable.image_default).error(R.drawable.image_default_error).into(new GlideDrawableImageViewTarget(popImage) {
						@Override
						public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> anim) {
							if (null != resource) {
								popImage.setImageDrawable(resource);
							}
							super.onResourceReady(resource, anim);
						}
					});
				}
			}
		}
	}

	private void updateCountdown() {
		if (remainingSeconds > 0) {
			// A false tag keeps onClick from finishing while the countdown runs.
			nextButton.setTag(false);
			nextButton.setText(getString(R.string.second_count, remainingSeconds));
			countdownHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			countdownHandler.removeCallbacksAndMessages(null);
			enableNext();
		}
	}

	private void enableNext() {
		nextButton.setText(R.string.learn_get);
		nextButton.setTag(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownHandler != null) {
			countdownHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (countdownHandler != null) {
			countdownHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// The tag is null when no GiftVideo was passed, and then next never finishes the
			// screen.
			if (nextButton.getTag() != null && (boolean) nextButton.getTag()) {
				finish();
			}
			break;
			
		case R.id.imageViewPlay:
			openVideo();
			break;

		default:
			break;
		}
	}
	
	private void openVideo(){
		if (giftVideo != null) {
			Intent intent = new Intent(this, GiftVideoActivity.class);
			intent.putExtra(GiftVideoActivity.EXTRA_VIDEO_URL, giftVideo.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
