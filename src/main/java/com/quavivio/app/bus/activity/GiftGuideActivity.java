/*
 * Walks the user through three guide pages, each a separate layout. nextStep swaps them in by
 * advancing step, calling setContentView and rerunning initViews to rebind the views of the new
 * layout. initViews sets the page hint from AppConfig when that text is non-empty and resizes the
 * image using heights computed once in onCreate. The back key is swallowed, so the only exit is
 * the last page's button, which stores gift_show_guide as false and finishes.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.util.PrefUtils;

public class GiftGuideActivity extends ExActivity implements OnClickListener {

	private TextView stepHintView;
	private TextView nextButton;
	private ImageView guideImage;

	/**
	 * Current page, from 0 to 2; it picks the branch in initViews and the next layout in nextStep.
	 */
	private int step = 0;
	private AppConfig appConfig;

	private int designWidth = 1080;
	private int wideImageHeight = 0;
	private int narrowImageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_guide_one);
		// Heights scale with screen width; for example, 0.3F on a 1080-pixel screen gives 324. If
		// sWidth is not positive, both stay 0 and the layout's own height is kept.
		if(BusOnlineApp.sWidth>0){
			wideImageHeight = (int)(0.3611111F * BusOnlineApp.sWidth);
			narrowImageHeight = (int)(0.3F * BusOnlineApp.sWidth);
		}
		initViews();
	}

	private void initViews() {
		appConfig = BusOnlineApp.getAppConfig();
		stepHintView = (TextView) findViewById(R.id.step_hint);
		nextButton = (TextView) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		guideImage = (ImageView) findViewById(R.id.img);

		// The cast requires the image's parent to be a LinearLayout in all three layouts.
		LayoutParams lp = (LayoutParams) guideImage.getLayoutParams();

		switch (step) {
		case 0:
			if (appConfig != null && !TextUtils.isEmpty(appConfig.getGift_guide_step_one())) {
				stepHintView.setText(appConfig.getGift_guide_step_one());
			}
			if(wideImageHeight>0){
				lp.height = wideImageHeight;
				guideImage.setLayoutParams(lp);
			}
			break;

		case 1:
			if (appConfig != null && !TextUtils.isEmpty(appConfig.getGift_guide_step_two())) {
				stepHintView.setText(appConfig.getGift_guide_step_two());
			}			
			if(wideImageHeight>0){
				lp.height = wideImageHeight;
				guideImage.setLayoutParams(lp);
			}
			break;
			
		case 2:
			if (appConfig != null && !TextUtils.isEmpty(appConfig.getGift_guide_step_three())) {
				stepHintView.setText(appConfig.getGift_guide_step_three());
			}
			if(narrowImageHeight>0){
				lp.height = narrowImageHeight;
				guideImage.setLayoutParams(lp);
			}
			break;

		default:
			break;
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
			nextStep();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the guide cannot be left before its last
			// page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void nextStep() {
		if (step == 0) {
			step = 1;
			setContentView(R.layout.activity_gift_guide_two);
			initViews();
		} else if (step == 1) {
			step = 2;
			setContentView(R.layout.activity_gift_guide_three);
			initViews();
		} else {
			PrefUtils.putBoolean("gift_show_guide", false);
			this.finish();
		}
	}
}
