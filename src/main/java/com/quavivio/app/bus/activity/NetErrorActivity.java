/*
 * Shows an HTML page passed in through intent extras, both as raw text in a TextView and rendered
 * in a WebView, with its base URL taken from a second extra. configureWebView sets zoom according
 * to screen density and turns on JavaScript, DOM storage and database storage. Link navigation is
 * kept inside the same WebView. onDestroy detaches the WebView from its parent and destroys it.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class NetErrorActivity extends ExActivity implements View.OnClickListener {
	/**
	 * Callers must put the page source and its base URL under these two keys.
	 */
	public static final String HTML_CODE_EXTRA = "htmlCode";
	public static final String HTML_CODE_BASE_URL_EXTRA = "htmlCodeBaseUrl";

	private TextView titleText;
	private TextView backButton;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neterror);
		titleText = (TextView) findViewById(R.id.actionbar_title);
		titleText.setText("免费wifi登录");
		backButton = (TextView) findViewById(R.id.actionbar_left);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		TextView tv = (TextView) this.findViewById(R.id.tv);
		webView = (WebView) this.findViewById(R.id.webview);

		String htmlCode = getIntent().getStringExtra(HTML_CODE_EXTRA);
		String baseUrl = getIntent().getStringExtra(HTML_CODE_BASE_URL_EXTRA);
		System.out.println("data----" + htmlCode);
		System.out.println("data----" + baseUrl);

		tv.setText(htmlCode);
		configureWebView(webView);

		webView.loadDataWithBaseURL(baseUrl != null ? baseUrl : "http://", htmlCode, "text/html", "UTF-8", null);
	}

	private void configureWebView(WebView wv) {
		// Starts the page at 80 percent scale.
		wv.setInitialScale(80);

		wv.setScrollbarFadingEnabled(true);
		final WebSettings settings = wv.getSettings();

		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;
		// MEDIUM is kept for densities outside the three cases below; for example, xhdpi (320)
		// falls through to it.
		ZoomDensity density = ZoomDensity.MEDIUM;
		switch (mDensity) {
		case DisplayMetrics.DENSITY_LOW:
			density = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = ZoomDensity.FAR;
			break;
		}
		settings.setDefaultZoom(density);
		settings.setRenderPriority(RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置缓存模式
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		wv.setWebViewClient(new WebViewClient() {
			// 所有链接都在当前WebView中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true marks the URL as handled, since the load has already been started
				// here.
				view.loadUrl(url);
				return true;
			}
		});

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

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (webView != null) {
				// The WebView is removed from its parent before destroy. The whole teardown is
				// wrapped in a try, so any exception is only printed.
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
