/*
 * Shows the details of one community activity, identified by the "activityId" intent extra, and
 * lets the user register for it or share it. onCreate builds the views and registers with the
 * shared RequestService, then asks for the detail. Responses arrive in callback, which keeps only
 * the one whose messageid matches requestId and passes it to showDetail. showDetail stores the
 * detail, refreshes the list adapter, sets the sign button and price text, and starts loading the
 * share image. The static needReload flag makes onResume fetch the detail again after the user
 * returns from MyActivityActivity.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ActDetailAdapter;
import com.quavivio.app.bus.bean.ActPrice;
import com.quavivio.app.bus.bean.CommunityActDetail;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Share;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.BitmapLoader;
import com.quavivio.app.bus.util.BitmapUtil2;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.umeng.socialize.UMShareAPI;

public class CommActDetailActivity extends ExActivity implements
		View.OnClickListener, RequestService.ResponseCallback {

	/**
	 * Static, so it is shared by every instance. onSignClicked sets it before leaving; onResume
	 * reads and clears it; onDestroy also clears it.
	 */
	public static boolean needReload = false;
	private ListView listView = null;
	private TextView signButton = null;
	private TextView priceText = null;
	private LinearLayout bottomLayout = null;

    private int activityId = 0;
	/**
	 * Holds the id returned by getCommunityActDetail. callback compares it with
	 * response.messageid, so replies to other requests on the shared service are ignored.
	 */
	private int requestId = -1;
	private RequestService serviceAdapter = null;
	private ActDetailAdapter adapter = null;
	private CommunityActDetail detail = null;

	private LoadingDialog loadingDialog = null;
	private BitmapLoader shareBitmapCache = null;

	private View rootView = null;

	private EmptyListFooter emptyViewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
            activityId = getIntent().getIntExtra("activityId", 0);
		}
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_comm_act_detail,null);
		setContentView(rootView);

		initViews();

		shareBitmapCache = new BitmapLoader();

		// The callback is registered before requestDetail runs, so it is already in place when the
		// reply comes back.
		serviceAdapter = RequestService.getInstance(this);
		serviceAdapter.registerCallback(this);

		requestDetail();
	}

	@Override
	protected void onDestroy() {
		if (serviceAdapter != null) {
			serviceAdapter.unregisterCallback(this);
		}
		if (adapter != null) {
			adapter.release();
		}
		if (shareBitmapCache != null) {
			shareBitmapCache.release();
			shareBitmapCache = null;
		}
		// Clears the shared flag so a later instance does not start with a pending reload.
		needReload = false;
		super.onDestroy();
    }

	@Override
	protected void onResume() {
		super.onResume();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Reloads only once per flag: the flag is cleared right after the new request is sent.
		if (serviceAdapter != null){
			if (needReload) {
				requestDetail();
				needReload = false;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refreshVivoAdapter();
	}

	// On vivo devices the list adapter is recreated after returning to this screen
	private void refreshVivoAdapter(){
		// The adapter is rebuilt with the stored detail only when the manufacturer string matches
		// and a detail has already loaded. The old adapter is released first.
		String manufacturer = Build.MANUFACTURER;
		if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("vivo")){
			if (adapter != null && detail != null){
				adapter.release();
				adapter = new ActDetailAdapter(this, detail,rootView);
				listView.setAdapter(adapter);
			}
		}
	}

	private void initViews() {
		listView = findViewById(R.id.listInnerscrollview);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		bottomLayout = findViewById(R.id.relativeLayoutBottom);
		signButton = findViewById(R.id.textViewSign);
		priceText = findViewById(R.id.textViewCostAll);
		signButton.setOnClickListener(this);
		signButton.setVisibility(View.GONE);
		TextView title = findViewById(R.id.actionbar_title);
		title.setText(R.string.activity_detail);
		findViewById(R.id.actionbar_right).setOnClickListener(this);
		// Starts with a null detail so the list has an adapter before any data arrives.
		// updateAdapter later fills it in.
		adapter = new ActDetailAdapter(this, null, rootView);
		listView.setAdapter(adapter);

		emptyViewHelper = new EmptyListFooter(this,listView);

		loadingDialog = new LoadingDialog(this);
		// Any exception from show() is swallowed, so the screen still opens without the dialog.
		try {
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	private void requestDetail() {
		if (serviceAdapter != null) {
			// The ticket stays null for a logged-out user or a blank ticket, and the request is
			// still sent.
			String ticket = null;
			if (BusOnlineApp.user != null
					&& !AppUtils.isBlankString(BusOnlineApp.user.getTicket())) {
				ticket = BusOnlineApp.user.getTicket();
			}
            requestId = serviceAdapter.getCommunityActDetail(hashCode(),
					ticket, activityId);
		}else{
			LogUtil.log("mServiceAdapter.isServiceReady()=false");
		}
	}
	@Override
	public void finish() {
		// Opened from the welcome flow with the flag true, the screen starts MainActivity before
		// closing.
		if(getIntent().hasExtra("activityFromWelCome") && getIntent().getBooleanExtra("activityFromWelCome", false)){
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.actionbar_right:
			share();
			break;
		case R.id.textViewSign:
			// A logged-out user gets a short toast and the login screen; onSignClicked is not
			// called.
			if (!AppUtils.isLoggedIn()) {
				Toast.makeText(this, "您尚未登录", Toast.LENGTH_SHORT).show();
				AppUtils.startLogin(this);
				break;
			} else {
				onSignClicked();
			}
			break;
		default:
			break;
		}
	}

	private void onSignClicked() {
		if (detail == null)
			return;
		int status = detail.getStatus();
		// For status 0 or 4 the button does nothing. showDetail hides the whole bottom bar in
		// those cases.
		if (status == 0 || status == 4) {
			return;
		} else if (detail.getSigned() == 1) {// 如果用户已报名
			CommActDetailActivity.needReload = true;
			startActivity(new Intent(this, MyActivityActivity.class));
		} else if (status == 3) {
			Intent intent = null;
			if (detail.getCommit_items() != null && detail.getCommit_items().size() > 0){
				intent = new Intent(this, ActRegisterExtendActivity.class);
			} else {
				intent = new Intent(this, ActRegisterActivity.class);
			}
			intent.putExtra("act_detailinfo", detail);
			intent.putExtra("activityId", activityId);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void callback(Response response) {
		// The dialog and the empty view are handled before filtering, so any response, even one
		// for another request, dismisses the dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Hides the empty view if it shows the no-network state (flag 10000, set below) or if a
		// detail is already loaded.
		if ( emptyViewHelper!= null && (10000==emptyViewHelper.getFlag() || detail!=null)){
			emptyViewHelper.hide();
		}
		try {
			// This check runs before the requestId match, so this error code is handled for any
			// response.
			if (response.errcode == -551) {
				if (adapter != null && adapter.getCount() != 0) {
					Toast.makeText(this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else {
					emptyViewHelper.showEmpty(R.drawable.icon_hint_no_net,
							R.string.hint_no_net, 10000);
					Toast.makeText(this, R.string.load_fail,
							Toast.LENGTH_SHORT).show();
				}

			} else if (requestId == response.messageid) {
				if ( response.requestType
						== 1071) {
					// A reply that succeeds but has data of another type is ignored with no
					// message.
					if (response.success && response.data != null) {
						if (response.data instanceof CommunityActDetail) {

							showDetail((CommunityActDetail) (response.data));
						}
					} else if (adapter != null && adapter.getCount() != 0) {
						Toast.makeText(this, "数据出错，" + response.msg,
								Toast.LENGTH_SHORT).show();
					} else {
						emptyViewHelper.showEmptyWithListener(R.drawable.hint_noconetent,
								R.string.hint_no_content, reloadListener);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Tapping the empty view runs requestDetail again.
	 */
	View.OnClickListener reloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			requestDetail();
		}
	};
	private void showDetail(CommunityActDetail detail) {
		this.detail = detail;
		if (detail == null) {
			emptyViewHelper.showEmptyWithListener(R.drawable.hint_noconetent,
					R.string.hint_no_content, reloadListener);
		} else {

			emptyViewHelper.hide();
			// The share image is fetched only once; later reloads reuse the cached bitmap.
			if (detail.getShare() != null && shareBitmapCache.getBitmap() == null) {
				shareBitmapCache.loadShareImage(this, detail.getShare());
			}
			updateAdapter(detail);
			if (detail.getStatus() == 0 || detail.getStatus() == 4) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				// Status 2 shows the full label even if the user has signed up. The
				// signed/unsigned label applies to every other status that shows the bar.
				if (detail.getStatus() == 2) {
					signButton.setVisibility(View.VISIBLE);
					signButton.setText(R.string.register_full);
				} else {
					signButton.setVisibility(View.VISIBLE);
					if (detail.getSigned() == 1) {
						signButton.setText(R.string.registered_signed);
					} else {
						signButton.setText(R.string.register_now);
					}
				}
				ActPrice price = detail.getPrice();
				if (price != null) {
					if (price.getType() == 1) {
						int fixed_price = price.getFixed_price();
						if (fixed_price > 0) {
							// formatMoneyInt is given fixed_price and 2; a value of 0 or less
							// shows the free label instead.
							String costString = AppUtils.formatMoneyInt(this, fixed_price, 2);
							SpannableStringBuilder spannableString = new SpannableStringBuilder(costString);
							// The span runs from position 1, skipping the first character, to just
							// before the first '.', or to the end if there is none. For a
							// 6-character string with '.' at 3, characters 1 and 2 become larger.
							int index = costString.length();
							if (costString.contains(".")) {
								index = costString.indexOf(".");
							}
							spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_num)),1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceText.setText(spannableString);
						} else {
							priceText.setText(R.string.free);
						}
					} else if (price.getType() == 2) {
						// Type 2 formats the price rule and sizes it the same way as a fixed
						// price.
						String costString = AppUtils.formatPriceFrom(this, price.getPrice_rule());
						SpannableStringBuilder spannableString = new SpannableStringBuilder(costString);
						int index = costString.length();
						if (costString.contains(".")) {
							index = costString.indexOf(".");
						}
						spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_num)),1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						priceText.setText(spannableString);
					} else if (price.getType() == 0) {
						priceText.setText(R.string.pay_offline);
					} else if (price.getType() == 3) {
						priceText.setText(R.string.free);
					} else {
						// Unknown price types and a missing price both leave the text empty.
						priceText.setText("");
					}
				} else {
					priceText.setText("");
				}
			}
		}
	}


	private void updateAdapter(CommunityActDetail detail2) {
		// The adapter is normally created in initViews, so this branch only runs if it is null.
		if (adapter == null) {
			adapter = new ActDetailAdapter(this, detail2,rootView);
			listView.setAdapter(adapter);
		} else {
			adapter.setDetail(detail2);
			adapter.notifyDataSetChanged();
		}
	}



	private void share() {
		if (detail == null) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		Share share = detail.getShare();
		if (share == null) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		Bitmap bm = shareBitmapCache.getBitmap();

		// If the share image has not loaded yet, a default bitmap is passed instead.
		ShareHelper.shareActivity(this, share, bm==null? BitmapUtil2.getDefaultBitmap(this) : bm);

	}
}
