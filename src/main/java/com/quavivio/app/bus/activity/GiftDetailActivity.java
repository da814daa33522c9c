/*
 * Shows one gift's detail screen. onCreate reads the gift id from the intent, registers this
 * activity with RequestService and sends a detail request, and callback accepts only the reply
 * whose messageid matches requestId before handing the GiftDetail to showGift. showGift fills in
 * the main picture, a column of tappable step pictures, the prices and a status button whose text
 * and background follow the num, receive and status fields. The same fields gate onClick, which
 * opens either BindTBIdActivity or TaskDetailActivity; an OK result from the task screen closes
 * this one.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.CommentStepPic;
import com.quavivio.app.bus.bean.GiftDetail;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.muzhi.camerasdk.PreviewActivity;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.util.ArrayList;

public class GiftDetailActivity extends ExActivity implements OnClickListener, RequestService.ResponseCallback {
	public static final String GIFT_ID = "gift_id";
	private final int typeCode = 1;
	private RequestService requestService;
	/**
	 * Id returned by requestGiftDetail. callback ignores any Response whose messageid differs, so
	 * replies to other requests that reach this callback are dropped; it stays -1 when no request
	 * was sent.
	 */
	private int requestId = -1;
	private String giftId = "";
	private ImageView mainImage;
	private LinearLayout explainLayout;
	private TextView nameText;
	private TextView price1Text;
	private TextView price2Text;
	private TextView refundPriceText;
	private TextView statusText;
	/**
	 * Last value passed to showGift, possibly null. onClick reads it, so taps on the status button
	 * do nothing until a non-null detail has arrived.
	 */
	private GiftDetail giftDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		initViews();
		// Without the gift id extra there is nothing to load, so the screen closes at once and
		// requestService stays null, which onDestroy checks for.
		if (getIntent() != null && getIntent().hasExtra(GIFT_ID)) {
			giftId = getIntent().getStringExtra(GIFT_ID);
			requestService = RequestService.getInstance(this);
			// Registration here is paired with unregisterCallback in onDestroy.
			requestService.registerCallback(this);
			requestId = requestService.requestGiftDetail(hashCode(), giftId);
			showProgressDialog();
		} else {
			finish();
		}
	}

	private void initViews() {
		mainImage = (ImageView) findViewById(R.id.imageViewMain);
		explainLayout = (LinearLayout) findViewById(R.id.layoutExplain);
		nameText = (TextView) findViewById(R.id.textViewName);
		price1Text = (TextView) findViewById(R.id.textViewPrice1);
		price2Text = (TextView) findViewById(R.id.textViewPrice2);
		refundPriceText = (TextView) findViewById(R.id.textViewPriceRefund);
		statusText = (TextView) findViewById(R.id.textViewStatus);
		// Makes the main image a square whose sides are the screen width, BusOnlineApp.sWidth.
		mainImage.setLayoutParams(new LayoutParams(BusOnlineApp.sWidth, BusOnlineApp.sWidth));
		statusText.setOnClickListener(this);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.gift_detail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestService != null) {
			requestService.unregisterCallback(this);
		}
	}

	@Override
	public void callback(Response r) {
		// -551: network error
		if (r.messageid == requestId && r.errcode == -551) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (r.messageid == requestId) {
			dismissProgressDialog();
			if (r.success) {
				showGift((GiftDetail) r.data);
			} else {
				Toast.makeText(this, r.errcode + r.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showGift(GiftDetail gift) {
		giftDetail = gift;
		// A null detail resets the screen to the error picture and empty texts. Because giftDetail
		// is then null too, onClick ignores the status button.
		if (gift == null) {
			mainImage.setImageResource(R.drawable.image_default_error);
			nameText.setText("");
			price1Text.setText("");
			price2Text.setText("");
			refundPriceText.setText("");
			statusText.setText("");
		} else {
			mainImage.setLayoutParams(new LayoutParams(BusOnlineApp.sWidth, BusOnlineApp.sWidth));
			// Loads the cover at the square size, center-cropped, with placeholder and error
			// drawables. The custom target sets any ready drawable itself and then runs the
			// default handling.
			Glide.with(this).load(gift.getPic()).override(BusOnlineApp.sWidth, BusOnlineApp.sWidth)
					.placeholder(R.drawable.image_default).error(R.drawable.image_default_error).centerCrop().into(new GlideDrawableImageViewTarget(mainImage) {
				@Override
				public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> anim) {
					if (null != resource) {
						mainImage.setImageDrawable(resource);
					}
					super.onResourceReady(resource, anim);
				}
			});
			ArrayList<CommentStepPic> pics = gift.getDetail_step_pic();
			// Old step pictures are cleared only when a new list exists, so a null list leaves any
			// previous pictures in place.
			if (pics != null) {
				explainLayout.removeAllViews();
				int j = 0;
				for (CommentStepPic pic : pics) {
					final ImageView stepImage = new ImageView(this);
					// Each step picture is screen-wide, with a height from AppUtils.scaleValue on
					// the picture's own width and height. The same size is requested from Glide
					// below.
					LayoutParams params = new LayoutParams(BusOnlineApp.sWidth, AppUtils.scaleValue(pic.getWidth(), pic.getHeight(), BusOnlineApp.sWidth));
					params.gravity = Gravity.CENTER;
					params.topMargin = getResources().getDimensionPixelOffset(R.dimen.space);
					stepImage.setLayoutParams(params);
					explainLayout.addView(stepImage);
					// j is the picture's index in pics and is bound before it is incremented, so a
					// tap opens the preview on that same picture.
					bindStepPicClick(j, stepImage, pics);
					j++;
					Glide.with(this).load(pic.getPic())
							.override(BusOnlineApp.sWidth, AppUtils.scaleValue(pic.getWidth(), pic.getHeight(), BusOnlineApp.sWidth))
							.placeholder(R.drawable.image_default).error(R.drawable.image_default_error).into(new GlideDrawableImageViewTarget(stepImage) {
						@Override
						public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> anim) {
							if (null != resource) {
								stepImage.setImageDrawable(resource);
							}
							super.onResourceReady(resource, anim);
						}
					});
				}
			}
			nameText.setText(gift.getGiftName());
			price1Text.setText(getString(R.string.gift_price, AppUtils.formatPrice(this, gift.getPrice())));
			// A free value of 1 shows the second price and strikes through the first; any other
			// value hides the second price.
			if (gift.getFree() == 1) {
				price2Text.setVisibility(View.VISIBLE);
				price1Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				price2Text.setVisibility(View.GONE);
			}
			refundPriceText
					.setText(getString(R.string.normal_price, AppUtils.formatPrice(this, gift.getOrder_price())) + "  "	+ getString(R.string.refund_price, AppUtils.formatPrice(this, gift.getRefund())));
			// The checks run in order: out of stock (num <= 0) comes before already received,
			// which comes before status. For example, num 3, receive 0 and status 2 give
			// request_task on the blue background, while num 0 with status 2 still shows
			// already_none.
			if (gift.getNum() <= 0) {
				statusText.setText(R.string.already_none);
				statusText.setBackgroundResource(R.drawable.rounded_corners_bg_blue_gray_gift);
			} else if (gift.getReceive() == 1) {
				statusText.setText(R.string.already_got);
				statusText.setBackgroundResource(R.drawable.rounded_corners_bg_blue_gray_gift);
			} else {
				if (gift.getStatus() == 2) {
					statusText.setText(R.string.request_task);
					statusText.setBackgroundResource(R.drawable.rounded_corners_bg_blue_gift);
				} else {
					statusText.setText(R.string.already_down);
					statusText.setBackgroundResource(R.drawable.rounded_corners_bg_blue_gray_gift);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;

		case R.id.textViewStatus:
			// Repeats the exact condition under which showGift drew the blue request_task button,
			// so only that state reacts to taps.
			if (giftDetail != null && giftDetail.getNum() > 0 && giftDetail.getStatus() == 2 && giftDetail.getReceive() != 1) {
				// When getTaobaoInfo() is null or its status is 0, the user goes to
				// BindTBIdActivity with can_skip false and op_type 2. Otherwise the task screen
				// opens with the whole detail under request code 1.
				if (BusOnlineApp.getUser().getTaobaoInfo() == null || BusOnlineApp.getUser().getTaobaoInfo().getStatus() == 0) {
					Intent intent = new Intent(this, BindTBIdActivity.class);
					intent.putExtra("can_skip", false);
					intent.putExtra("op_type", 2);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, TaskDetailActivity.class);
					intent.putExtra("gift_detail", giftDetail);
					startActivityForResult(intent, 1);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The listener builds the URL list from pics at tap time and opens the preview at this
	 * picture's position.
	 */
	private void bindStepPicClick(final int position, ImageView iv, final ArrayList<CommentStepPic> pics) {
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> infos = new ArrayList<String>();
				for (CommentStepPic pic : pics) {
					infos.add(pic.getPic());
				}
				previewImages(infos, position);
			}
		});
	}

	/**
	 * Packs the URL list and start index into a CameraSdkParameterInfo stored under
	 * extra_camerasdk_parameter; an empty list launches nothing.
	 */
	private void previewImages(ArrayList<String> infos, int position) {
		Intent intent = new Intent(this, PreviewActivity.class);
		Bundle bundle = new Bundle();
		CameraSdkParameterInfo cameraSdkParameterInfo = new CameraSdkParameterInfo();
		cameraSdkParameterInfo.setPosition(position);
		if (infos.size() > 0) {
			cameraSdkParameterInfo.setImage_list(infos);
			bundle.putSerializable(
					"extra_camerasdk_parameter",
					cameraSdkParameterInfo);
			intent.putExtras(bundle);
			intent.putExtra("HintTopType", 0);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.zoom_enter,0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the TaskDetailActivity launch from onClick. A RESULT_OK from it closes
		// this detail screen too, while other codes, such as the preview's 300, are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
