package com.quavivio.app.bus.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for showing a piece of HTML text, such as a notice.
 */
public class TextWebView extends WebView {

	public TextWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows html, read as UTF-8. */
	public void loadData(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
