package com.quavivio.app.bus.activity;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavivio.app.bus.webview.ReWebViewClient;

/**
 * Base of the screens that show one WebView. The subclass sets webView after setContentView and may
 * call initWebView. Back goes back in the page history first, and the WebView follows the
 * activity's pause, resume and destroy.
 */
public abstract class BaseWebViewActivity extends ExActivity {

	protected WebView webView;

	/**
	 * Scripts and DOM storage on, UTF-8 text, and links opened in this WebView through
	 * ReWebViewClient, which adds the app's parameters to the app's own hosts.
	 */
	protected void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new ReWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
