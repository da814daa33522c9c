package com.quavivio.app.bus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Adver;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.webview.JSInterface;
import com.quavivio.app.bus.webview.ReWebChomeClient;
import com.quavivio.app.bus.webview.ReWebViewClient;
import com.umeng.socialize.UMShareAPI;

/**
 * The in-app browser for ads, notices and links: loads adverJpumpUrl of the "adver" extra, with the
 * app's parameters added for the app's own hosts, and gives the page the JSInterface bridge. A page
 * opened from the splash ad ("from" = "from_welcome") returns to MainActivity when it closes.
 */
public class BusAdverActivity extends BaseWebViewActivity implements View.OnClickListener {

	/** The name the pages reach the bridge by: window.gmapp.call(json). */
	public static final String JS_INTERFACE_NAME = "gmapp";

	private static final String FROM_WELCOME = "from_welcome";

	private JSInterface jsInterface;
	private String from;
	private boolean loggedIn;

	/** Tells the page about network changes once it has asked for them (listenNetStatus). */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			int status;
			if (info == null || !info.isConnected()) {
				status = JSInterface.JS_NO_NET;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				status = JSInterface.JS_NET_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				status = JSInterface.JS_NET_MOBILE;
			} else {
				status = JSInterface.JS_NET_UNKNOW;
			}
			jsInterface.listenNetStatusCallback(status);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_adver);
		from = getIntent().getStringExtra("from");
		Adver adver = (Adver) getIntent().getSerializableExtra("adver");
		if (adver == null || TextUtils.isEmpty(adver.adverJpumpUrl)) {
			finish();
			return;
		}

		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		if (!TextUtils.isEmpty(adver.name)) {
			titleView.setText(adver.name);
		}
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.actionbar_right).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		initWebView();
		webView.setWebChromeClient(new ReWebChomeClient(titleView, null));
		jsInterface = new JSInterface(this, webView);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		loggedIn = AppUtils.isLoggedIn();
		webView.loadUrl(ReWebViewClient.modifyUrl(adver.adverJpumpUrl, false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (jsInterface != null) {
			jsInterface.appActiveStatus(1);
			// The page's gmlogin opened LoginActivity; the login is reported once it has happened.
			if (!loggedIn && AppUtils.isLoggedIn()) {
				loggedIn = true;
				jsInterface.loginSuccess();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (jsInterface != null) {
			jsInterface.appActiveStatus(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The page's shareDirect shares through Umeng, which reports back here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (jsInterface != null) {
			jsInterface.release();
			unregisterReceiver(netReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (FROM_WELCOME.equals(from)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.actionbar_right:
			finish();
			break;
		default:
			break;
		}
	}
}
