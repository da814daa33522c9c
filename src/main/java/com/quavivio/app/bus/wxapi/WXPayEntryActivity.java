/*
 * The screen the WeChat SDK returns to after payment. It picks a pay handler by the flow stored in
 * PayManager, lets the handler parse the intent and shows its view. It then forwards SDK
 * callbacks, back presses and finish to that handler.
 */
package com.quavivio.app.bus.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.quavivio.app.bus.activity.ExActivity;
import com.quavivio.app.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends ExActivity implements BasePayHandler.PayFinishListener,IWXAPIEventHandler {

	
	private BasePayHandler payHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Balance recharge and H5 game payments share one handler. An unknown source finishes at
		// once with no handler, so the null checks below then skip every forward.
		switch (PayManager.getInstance().getPayFrom()) {
			case FROM_ACTIVITY_ORDER:
				payHandler = new ActivityOrderPayHandler(this,getIntent(),this);
				break;
			case FROM_REDPACKET:
				payHandler=new RedPacketPayHandler(this, getIntent(), this);
				break;
			case FROM_RECHARGE_BALANCE:
			case FROM_GAME_H5:
				payHandler=new RechargePayHandler(this,getIntent(),this);
				break;
			default:
				finish();
				return;
		}
		payHandler.handleWxIntent(getIntent(),this);
		if (payHandler.createView() != null) {
			setContentView(payHandler.createView());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payHandler != null) {
			payHandler.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current for later reads.
		setIntent(intent);
		if (payHandler != null) {
			payHandler.handleNewIntent(intent);
		}
	}
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		if (payHandler != null) {
			payHandler.handleReq(req);
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		if (payHandler != null) {
			payHandler.handleResp(resp);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (payHandler != null) {
			payHandler.onActivityFinish();
		}
	}

	/**
	 * Handlers reach this through notifyFinish. It calls finish(), which in turn runs the
	 * handler's onActivityFinish.
	 */
	@Override
	public void onFinish() {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (payHandler != null) {
			payHandler.onBackPressed();
		}
		finish();
	}
}
