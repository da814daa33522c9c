/*
 * Shows one Notice passed in the intent under NOTICE_EXTRA, and finishes at once if none is
 * present. A notice whose url is non-blank, is not the text "null" and starts with "http" is
 * loaded in a WebView set up by the base class. Any other notice is drawn from its title, time,
 * content and eid in an inflated layout.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Notice;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.TimeUtil;

import java.util.Date;

public class NoticeDetailsActivity extends BaseWebViewActivity implements View.OnClickListener {
    public static final String NOTICE_EXTRA = "intent_notice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);

        Notice notice = (Notice) getIntent().getSerializableExtra(NOTICE_EXTRA);
        if (notice == null) {
            finish();
        } else if (!(AppUtils.isBlankString(notice.url) || "null".equalsIgnoreCase(notice.url)) && notice.url.startsWith("http")) {
            // 判断是否加载webview
            showWebNotice(notice);
        } else {
            showInlineNotice(notice);
        }

        findViewById(R.id.actionbar_left).setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.actionbar_title)).setText("公告详情");

    }

    /**
     * modifytime is in seconds and is multiplied by 1000L to get the milliseconds Date expects;
     * for example, 1500000000 becomes 1500000000000.
     */
    private void showInlineNotice(Notice notice) {
        // 内嵌的notice
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_notice_details);
        // Each ViewStub is inflated only on the path that needs it, so only one of the two layouts
        // is built.
        View mNoticeDetails = viewStub.inflate();

        ((TextView) mNoticeDetails.findViewById(R.id.notice_title)).setText(notice.title);
        ((TextView) mNoticeDetails.findViewById(R.id.notice_posttime)).setText(TimeUtil.getRelativeTime(new Date(notice.modifytime * 1000L)));
        ((TextView) mNoticeDetails.findViewById(R.id.notice_content)).setText("\t" + notice.content);
        ((TextView) mNoticeDetails.findViewById(R.id.notice_source)).setText("来源：" + notice.eid);
    }

    private void showWebNotice(Notice notice) {
        ViewStub webviewStub = (ViewStub) findViewById(R.id.viewstub_notice_webview);
        View mNoticeWebView = webviewStub.inflate();
        // webView is the base class field, and it must be set before initWebView configures it.
        webView = (WebView) mNoticeWebView.findViewById(R.id.notice_webview);
        initWebView();
        webView.loadUrl(notice.url);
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
}
