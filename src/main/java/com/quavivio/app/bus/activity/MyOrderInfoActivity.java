/*
 * Shows one event order. onCreate reads the intent extras, shows the order number at once, and
 * asks for the event's detail. callback handles only the response whose id matches requestId, then
 * clears it. On success, showDetail fills the fee and may replace the state text. payMode, read
 * once in onCreate, decides the state line: pay mode shows the unpaid text and keeps it, otherwise
 * a signed-up detail sets the registered text.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActPrice;
import com.quavivio.app.bus.bean.CommunityActDetail;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;

/**
 * One event order from My Activities ("activityId", "order_id"): the order number, and the event's
 * price and sign-up state from its detail (1071). Opened in pay mode ("order_detail_or_pay" = 1) it
 * also says that the order is still unpaid.
 */
public class MyOrderInfoActivity extends ExActivity implements View.OnClickListener,
		RequestService.ResponseCallback {

	private TextView feeView;
	private TextView stateView;
	private RequestService service;
	/**
	 * -1 while no request is outstanding; callback drops every response whose id differs from
	 * this.
	 */
	private int requestId = -1;
	private boolean payMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_info);
		payMode = getIntent().getIntExtra("order_detail_or_pay", 0) == 1;
		// Both extras default to 0 when missing, and the detail request is still sent with
		// activity id 0.
		long orderId = getIntent().getLongExtra("order_id", 0);
		int activityId = getIntent().getIntExtra("activityId", 0);

		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.my_order_info_title);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.order_no)).setText(getString(R.string.order_id, String.valueOf(orderId)));
		feeView = (TextView) findViewById(R.id.order_fee);
		stateView = (TextView) findViewById(R.id.order_state);
		if (payMode) {
			stateView.setText(R.string.order_not_pay);
		}

		service = RequestService.getInstance(this);
		service.registerCallback(this);
		requestId = service.getCommunityActDetail(hashCode(), AppUtils.getTicket(), activityId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (service != null) {
			service.unregisterCallback(this);
		}
	}

	@Override
	public void callback(Response response) {
		if (response.messageid != requestId) {
			return;
		}
		// Cleared once the matching response arrives, so that request is handled only once.
		requestId = -1;
		if (response.success && response.data instanceof CommunityActDetail) {
			showDetail((CommunityActDetail) response.data);
		} else {
			// On failure or an unexpected payload, a toast appears and the fee and state keep
			// their layout defaults.
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void showDetail(CommunityActDetail detail) {
		ActPrice price = detail.getPrice();
		// Without a price, fee stays empty and only the label is shown.
		String fee = "";
		if (price != null) {
			// Chosen by price type. Type 1 with a positive fixed price gives a formatted amount.
			// Type 2 with at least one rule gives the from-price. Type 0 gives the pay-offline
			// text. Anything else shows free, including type 1 with a fixed price of 0.
			if (price.getType() == 1 && price.getFixed_price() > 0) {
				fee = AppUtils.formatMoneyInt(this, price.getFixed_price(), 2);
			} else if (price.getType() == 2 && price.getPrice_rule() != null && price.getPrice_rule().size() > 0) {
				fee = AppUtils.formatPriceFrom(this, price.getPrice_rule());
			} else if (price.getType() == 0) {
				fee = getString(R.string.pay_offline);
			} else {
				fee = getString(R.string.free);
			}
		}
		feeView.setText(getString(R.string.order_fee) + fee);
		// In pay mode the unpaid text set in onCreate is never overwritten.
		if (!payMode && detail.getSigned() == 1) {
			stateView.setText(R.string.registered_signed);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
