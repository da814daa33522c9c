/*
 * Builds the About screen: it wires the title bar, rating, sharing, QR code, social link, ID,
 * support and terms rows to a single click handler. The QQ and support rows are shown or hidden
 * from the user's selected city, read once from CityManager when the views are set up. Clicks
 * either start another activity or intent, open a lazily created dialog, or hand off to
 * ShareHelper. The share SDK depends on this activity forwarding onActivityResult and releasing it
 * in onDestroy.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.ShareHelper;
import com.quavivio.app.bus.widget.QrCodeDialog;
import com.quavivio.app.bus.widget.TextViewEx;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

public class AboutActivity extends ExActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView leftButton;
	private LinearLayout weiboLayout;
	private LinearLayout qqLayout;
	private TextViewEx qq1View;
	private TextViewEx qq2View;
	private TextViewEx qq3View;
	private TextViewEx qq4View;
	private LinearLayout supportLayout;
	private LinearLayout qq2Layout;
	private LinearLayout qrcodeLayout;
	private LinearLayout shareLayout;
	private LinearLayout rateLayout;
	private View supportDivider;
	private View qqDivider;
	private ImageView shareImage;
	private ImageView evaluateImage;
	private QrCodeDialog qrCodeDialog;
	private int selectedIndex = 0;
	private View termsLayout;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, or it throws; swapping
		// these two lines breaks startup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		initViews();
	}
	
	private void initViews() {
		termsLayout = findViewById(R.id.ll_terms);
		titleView = (TextView) this.findViewById(R.id.actionbar_title);
		titleView.setText(R.string.about);

		leftButton = (TextView) this.findViewById(R.id.actionbar_left);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		
		shareImage = (ImageView) this.findViewById(R.id.iv_share);
		shareImage.setOnClickListener(this);
		evaluateImage = (ImageView) this.findViewById(R.id.iv_evaluate);
		evaluateImage.setOnClickListener(this);
		
		qrcodeLayout = (LinearLayout) this.findViewById(R.id.ll_qrcode);
		qrcodeLayout.setOnClickListener(this);
		
		termsLayout.setOnClickListener(this);
		
		// This is the same view later stored in supportLayout, so its listener survives when the
		// row is hidden or shown.
		this.findViewById(R.id.ll_support).setOnClickListener(this);
		this.findViewById(R.id.ll_id).setOnClickListener(this);
		
		supportLayout = (LinearLayout) this.findViewById(R.id.ll_support);
		supportDivider = this.findViewById(R.id.v_support);
		
		weiboLayout = (LinearLayout) this.findViewById(R.id.ll_weibo);
		weiboLayout.setOnClickListener(this);
		
		qqDivider = this.findViewById(R.id.v_qq);
		qqLayout = (LinearLayout) this.findViewById(R.id.ll_qq);
		qq1View = (TextViewEx)this.findViewById(R.id.tve_qq1);
		qq2View = (TextViewEx)this.findViewById(R.id.tve_qq2);
		qq2Layout = (LinearLayout) this.findViewById(R.id.ll_qq2);
		qq3View = (TextViewEx)this.findViewById(R.id.tve_qq3);
		qq4View = (TextViewEx)this.findViewById(R.id.tve_qq4);
		
		// Both the QQ rows and the support row come from this one City read; changing the city
		// later does not refresh this screen.
		City city = CityManager.getInstance().getUserSelectedCity();
		String qqNumbers[] = null;
		if (!AppUtils.isBlankString(city.qq)) {
			// A value of only commas, such as ",,", splits to an empty array, which showQqNumbers
			// treats like null.
			qqNumbers = city.qq.split(",");
		}
		showQqNumbers(qqNumbers);
		shareLayout = (LinearLayout) this.findViewById(R.id.ll_share);
		shareLayout.setOnClickListener(this);
		rateLayout = (LinearLayout) this.findViewById(R.id.ll_rate);
		rateLayout.setOnClickListener(this);
		
		// When city.support is blank, the row and its divider are removed together so no stray
		// divider line is left.
		if (!AppUtils.isBlankString(city.support)){
			supportLayout.setVisibility(View.VISIBLE);
			supportDivider.setVisibility(View.VISIBLE);
		} else {
			supportLayout.setVisibility(View.GONE);
			supportDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills up to four number slots across two rows: qq1View and qq2View under qqLayout, qq3View
	 * and qq4View under qq2Layout. With one number, the text goes into qq2View and qq1View is
	 * hidden. For example, "111,222,333" fills qq1 to qq3 and hides qq4. Any entries after the
	 * fourth are ignored. Each branch sets every visibility it relies on, so every count ends up
	 * in a known state.
	 */
	private void showQqNumbers(String qqNumbers[]) {
		if (qqNumbers == null) {
			qqDivider.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			qq2Layout.setVisibility(View.GONE);
			return;
		}

		if (qqNumbers.length == 0) {
			qqDivider.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			qq2Layout.setVisibility(View.GONE);
		} else if (qqNumbers.length == 1) {
			qqDivider.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.VISIBLE);
			qq1View.setVisibility(View.GONE);
			qq2View.setVisibility(View.VISIBLE);
			// For one or two numbers the whole second row is hidden, so qq3View and qq4View are
			// left untouched.
			qq2Layout.setVisibility(View.GONE);
			qq2View.setText(qqNumbers[0]);
		} else if (qqNumbers.length == 2) {
			qqDivider.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.VISIBLE);
			qq1View.setVisibility(View.VISIBLE);
			qq2View.setVisibility(View.VISIBLE);
			qq2Layout.setVisibility(View.GONE);
			qq1View.setText(qqNumbers[0]);
			qq2View.setText(qqNumbers[1]);
		} else if (qqNumbers.length == 3) {
			qqDivider.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.VISIBLE);
			qq1View.setVisibility(View.VISIBLE);
			qq2View.setVisibility(View.VISIBLE);
			qq2Layout.setVisibility(View.VISIBLE);
			qq3View.setVisibility(View.VISIBLE);
			qq4View.setVisibility(View.GONE);
			qq1View.setText(qqNumbers[0]);
			qq2View.setText(qqNumbers[1]);
			qq3View.setText(qqNumbers[2]);
		} else if (qqNumbers.length >= 4) {
			qqDivider.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.VISIBLE);
			qq1View.setVisibility(View.VISIBLE);
			qq2View.setVisibility(View.VISIBLE);
			qq2Layout.setVisibility(View.VISIBLE);
			qq3View.setVisibility(View.VISIBLE);
			qq4View.setVisibility(View.VISIBLE);
			qq1View.setText(qqNumbers[0]);
			qq2View.setText(qqNumbers[1]);
			qq3View.setText(qqNumbers[2]);
			qq4View.setText(qqNumbers[3]);
		}
	}

	@Override
	public void onClick(View v) {
		// The rating and share actions each have two entry points, an image and a row, and they
		// share one case.
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.ll_rate:
		case R.id.iv_evaluate:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// If no app can handle the market URI, startActivity throws, and the toast is
				// shown instead. The analytics event below is logged either way.
				intent.setData(Uri.parse("market://details?id="+getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.toast_no_appstore_installed, Toast.LENGTH_SHORT).show();
			}
			MobclickAgent.onEvent(this, "ev_evaluate");
			break;
		case R.id.iv_share:
		case R.id.ll_share:
			MobclickAgent.onEvent(this, "ev_share");
			share();
			break;
		case R.id.ll_qrcode:			
			showQrCode();
			break;
		case R.id.ll_weibo:
			try {
				Uri url = Uri.parse("http://m.weibo.cn/u/1234567890");
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
			} catch (Exception e) {
				// fall back to the stock browser
				try {
					// Retries with an explicit component, the stock browser class. The Throwable
					// catch covers devices without that package, which then only show a toast.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.weibo.cn/u/1234567890"));
					intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					startActivity(intent);
				} catch (Throwable e1) {
					Toast.makeText(this, R.string.toast_open_weibo_failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_id:
			Intent it = new Intent(this, IdActivity.class);
			this.startActivity(it);
			MobclickAgent.onEvent(this, "ev_id");
			break;		
		case R.id.ll_support:
			Intent it1 = new Intent(this, SupportActivity.class);
			this.startActivity(it1);
			break;			
		case R.id.ll_terms:
			// The terms URL comes from the app config; AppUtils.openAdver receives an empty second
			// string.
			AppUtils.openAdver(this, BusOnlineApp.getAppConfig().getQuavivio_service_terms_url(), "");			
		default:
			break;
		}
	}
		
	/**
	 * Creates the dialog on first use and reuses the same instance afterwards, so repeated taps
	 * re-show one dialog instead of stacking new ones.
	 */
	private void showQrCode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (qrCodeDialog == null) {
					qrCodeDialog = new QrCodeDialog(AboutActivity.this, R.style.qrcode_dialog);
				}
				qrCodeDialog.show();
			}
		});
	}
	
	private void share() {
		// Every content argument is null, so the shared link and image are whatever ShareHelper
		// chooses for nulls.
		ShareHelper.shareWebLinkWithImage(this, null, null, null, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK gets its login and share callbacks from this forwarded result; removing it
		// leaves share flows without a result.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK's hold on this activity after the superclass teardown.
		UMShareAPI.get(this).release();
	}
}
