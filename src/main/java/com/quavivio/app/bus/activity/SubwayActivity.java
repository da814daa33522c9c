package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;

public class SubwayActivity extends BaseWebViewActivity implements View.OnClickListener {

	private TextView titleView, backView;
	private String mapUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content; Android throws
		// if the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subway);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText("地铁线路图");
		backView = (TextView) findViewById(R.id.actionbar_back);
		backView.setOnClickListener(this);
		backView.setVisibility(View.VISIBLE);
		if (getIntent() != null) {
			mapUrl = getIntent().getStringExtra("metromap");
		} else {
			Toast.makeText(SubwayActivity.this, "无当前城市地铁线路图", Toast.LENGTH_SHORT).show();
		}
		webView = (WebView) findViewById(R.id.webview);
		initWebView();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if(mapUrl != null){
			if (!mapUrl.startsWith("http")) {
				mapUrl = "http://" + mapUrl;
			}
			// 用当前位置替换地址中的经纬度占位符
			if(BusOnlineApp.getCurrentLocation() != null){
				if(mapUrl.contains("__LAT__")){
					// Placeholders are replaced only when a location is known; otherwise the
					// literal __LAT__ and __LNG__ stay in the address.
					mapUrl = mapUrl.replace("__LAT__", BusOnlineApp.getCurrentLocation().getLatitude() + "");
				}
				if(mapUrl.contains("__LNG__")){
					mapUrl = mapUrl.replace("__LNG__", BusOnlineApp.getCurrentLocation().getLongitude() + "");
				}
			}
		}
		webView.loadUrl(mapUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}


}
