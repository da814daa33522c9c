/*
 * A notice dialog with one text body and a confirm button that dismisses it, using the
 * notice_dialog theme by default.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class WalletNoticeDialog extends Dialog {
	private TextView contentText;
	private TextView confirmButton;

	public WalletNoticeDialog(@NonNull Context context) {
		this(context, R.style.notice_dialog);
	}

	public WalletNoticeDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		initView();
	}

	private void initView() {
		// Views are looked up on the dialog after setContentView, so the content setters below
		// work only because initView runs in the constructor.
		setContentView(R.layout.dialog_wallet_notice);
		contentText = (TextView) findViewById(R.id.content);
		confirmButton = (TextView) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setContentText(String contentStr) {
		this.contentText.setText(contentStr);
	}

	public void setContentRes(int contentStrRes) {
		this.contentText.setText(contentStrRes);
	}
}
