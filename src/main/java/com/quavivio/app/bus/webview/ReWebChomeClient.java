package com.quavivio.app.bus.webview;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavivio.app.bus.widget.LoadingDialog;

/**
 * Shows the page title in titleView and closes loadingDialog once the page has loaded. Either may be
 * null when the screen has none.
 */
public class ReWebChomeClient extends WebChromeClient {

	private final TextView titleView;
	private final LoadingDialog loadingDialog;

	public ReWebChomeClient(TextView titleView, LoadingDialog loadingDialog) {
		this.titleView = titleView;
		this.loadingDialog = loadingDialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100 && loadingDialog != null && loadingDialog.isDialogShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}
}
