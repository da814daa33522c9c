/*
 * Shows the disclaimer in a WebView with a back button in the action bar, loading an address taken
 * from the app configuration.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.service.BusOnlineAPIClient;

/**
 * 免责声明页面
 */
public class DisclaimerActivity extends BaseWebViewActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disclaimer);

        initViews();
        loadDisclaimerUrl();
    }

    private void initViews() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        TextView actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarTitle.setText(R.string.disclaimer_of_liability);

        webView = (WebView) findViewById(R.id.webViewDisclaimer);
    }

    private void loadDisclaimerUrl() {
        // 优先使用配置的地址，如果为空则使用默认地址
        try {
            String dutyStatementUrl = BusOnlineApp.getAppConfig().getActivity_duty_statement_url();
            // An empty configured address falls back to the built-in page on the API client's
            // effective host; any exception while reading the config or loading is caught and
            // nothing is loaded.
            String url = TextUtils.isEmpty(dutyStatementUrl) 
                ? "https://" + BusOnlineAPIClient.effectiveHost("statement.example") + "/disclaimer/index.html"
                : dutyStatementUrl;
            webView.loadUrl(url);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the page.
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
