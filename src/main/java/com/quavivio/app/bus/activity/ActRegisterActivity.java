/*
 * Collects the sign-up form, sends it through RequestService and acts on the answer. onCreate
 * reads the event, lays out the price and the form, then registers for callbacks. submit sends at
 * most one request at a time, and callback matches the answer by its id before acting. showPrice
 * runs before buildForm, so a price choice sits above the fields in formLayout, and chosenFee
 * later reads that choice back. Subclasses replace buildForm and collectForm to change the fields
 * while keeping the same submit and answer path.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.ActOrderInfo;
import com.quavivio.app.bus.bean.ActPrice;
import com.quavivio.app.bus.bean.CommunityActDetail;
import com.quavivio.app.bus.bean.PriceRule;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;

/**
 * Sign-up for a community event ("act_detailinfo", the event's "activityId"): name and phone, and
 * for a price of type 2 the chosen price. The sign-up (1072) answers with the order; an order with
 * a fee to pay opens MyOrderInfoActivity in pay mode. ActRegisterExtendActivity reuses the screen
 * with the event's extra items as the form.
 */
public class ActRegisterActivity extends ExActivity implements View.OnClickListener,
		RequestService.ResponseCallback {

	protected CommunityActDetail detail;
	protected int activityId;
	protected LinearLayout formLayout;

	private EditText nameEdit;
	private EditText phoneEdit;
	private RadioGroup priceGroup;
	private RequestService service;
	/**
	 * Id of the sign-up in flight, or -1 when there is none. submit sends nothing while it is set,
	 * and callback clears it.
	 */
	private int requestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detail = (CommunityActDetail) getIntent().getSerializableExtra("act_detailinfo");
		activityId = getIntent().getIntExtra("activityId", 0);
		// Without the event there is nothing to show. service stays null in that case, which is
		// why onDestroy checks it.
		if (detail == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_act_register);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.register_now);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.act_submit).setOnClickListener(this);
		formLayout = (LinearLayout) findViewById(R.id.act_form);
		showPrice();
		buildForm();

		service = RequestService.getInstance(this);
		service.registerCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (service != null) {
			service.unregisterCallback(this);
		}
	}

	/**
	 * Price types as the detail screen shows them: 0 paid on site, 1 fixed, 2 one of several rules
	 * (picked here), 3 free.
	 */
	private void showPrice() {
		TextView priceText = (TextView) findViewById(R.id.act_price);
		ActPrice price = detail.getPrice();
		if (price == null) {
			priceText.setVisibility(View.GONE);
		} else if (price.getType() == 1 && price.getFixed_price() > 0) {
			priceText.setText(AppUtils.formatMoneyInt(this, price.getFixed_price(), 2));
		} else if (price.getType() == 2 && price.getPrice_rule() != null && price.getPrice_rule().size() > 0) {
			priceText.setText(AppUtils.formatPriceFrom(this, price.getPrice_rule()));
			priceGroup = new RadioGroup(this);
			for (int i = 0; i < price.getPrice_rule().size(); i++) {
				RadioButton button = new RadioButton(this);
				// Ids start at 1, so the id minus 1 is the rule's index: with three rules,
				// checking the second button gives id 2, and chosenFee reads rule 1.
				button.setId(i + 1);
				button.setText(AppUtils.formatMoneyInt(this, price.getPrice_rule().get(i).getPrice(), 2));
				priceGroup.addView(button);
			}
			// The first rule stays chosen until the user picks another.
			priceGroup.check(1);
			formLayout.addView(priceGroup);
		} else if (price.getType() == 0) {
			priceText.setText(R.string.pay_offline);
		} else {
			priceText.setText(R.string.free);
		}
	}

	/** The plain form: name and phone, filled from the user where known. */
	protected void buildForm() {
		nameEdit = addEdit(getString(R.string.act_register_name_hint), InputType.TYPE_CLASS_TEXT);
		phoneEdit = addEdit(getString(R.string.act_register_phone_hint), InputType.TYPE_CLASS_PHONE);
		// The name and phone are only prefilled, and the user may still edit both fields.
		if (BusOnlineApp.user != null) {
			nameEdit.setText(BusOnlineApp.user.getName());
			phoneEdit.setText(BusOnlineApp.user.getTel());
		}
	}

	protected EditText addEdit(String hint, int inputType) {
		EditText edit = new EditText(this);
		edit.setHint(hint);
		edit.setInputType(inputType);
		formLayout.addView(edit);
		return edit;
	}

	/**
	 * Checks the form and returns {name, phone, extra items as JSON or null}, or null after telling
	 * the user what is missing.
	 */
	protected String[] collectForm() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.act_register_name_empty, Toast.LENGTH_SHORT).show();
			return null;
		}
		if (!AppUtils.isPhoneNumber(phone)) {
			Toast.makeText(this, R.string.act_register_phone_invalid, Toast.LENGTH_SHORT).show();
			return null;
		}
		// The plain form has no extra items, so the third entry stays null.
		return new String[] { name, phone, null };
	}

	/** The fee in cents of the price the user signs up for. */
	private long chosenFee() {
		ActPrice price = detail.getPrice();
		if (price == null) {
			return 0;
		}
		if (price.getType() == 1) {
			// A negative fixed price counts as no fee.
			return Math.max(0, price.getFixed_price());
		}
		if (price.getType() == 2 && priceGroup != null) {
			PriceRule rule = price.getPrice_rule().get(priceGroup.getCheckedRadioButtonId() - 1);
			return rule.getPrice();
		}
		return 0;
	}

	private void submit() {
		if (requestId != -1) {
			return;
		}
		// A null ticket stops the submit before the form is checked.
		String ticket = getTicket(true, true);
		if (ticket == null) {
			return;
		}
		String[] form = collectForm();
		if (form == null) {
			return;
		}
		// -1 is sent when the event has no price at all.
		int priceType = detail.getPrice() == null ? -1 : detail.getPrice().getType();
		// The returned id is kept so that callback can pick out the answer to this sign-up.
		requestId = service.submitApply(hashCode(), ticket, activityId, priceType, chosenFee(), form[0], form[1],
				form[2], null);
	}

	@Override
	public void callback(Response response) {
		// Answers whose id is not this sign-up's are ignored, so other requests on the same
		// service do not act here.
		if (response.messageid != requestId) {
			return;
		}
		// The id is cleared before the outcome is handled, so a failed sign-up can be sent again.
		requestId = -1;
		if (response.success) {
			// Any successful sign-up sets the static flags of the event detail screen and the
			// my-activities screen.
			CommActDetailActivity.needReload = true;
			MyActivityActivity.needRefresh = true;
			ActOrderInfo order = response.data instanceof ActOrderInfo ? (ActOrderInfo) response.data : null;
			// Only an order with a positive total fee goes on to payment. A free order, or one
			// without pay data, ends with the success toast.
			if (order != null && order.getPay() != null && order.getPay().getTotal_fee() > 0) {
				Intent intent = new Intent(this, MyOrderInfoActivity.class);
				intent.putExtra("activityId", activityId);
				intent.putExtra("order_detail_or_pay", 1);
				intent.putExtra("order_id", order.getPay().getOrder_id());
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.act_register_success, Toast.LENGTH_SHORT).show();
			}
			// The screen closes on success whether payment follows or not.
			finish();
		} else if (response.errcode == -551) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			// The server's message is shown when there is one, and the generic failure text
			// otherwise.
			Toast.makeText(this, TextUtils.isEmpty(response.msg) ? getString(R.string.act_register_failed)
					: response.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.act_submit:
			submit();
			break;
		default:
			break;
		}
	}
}
