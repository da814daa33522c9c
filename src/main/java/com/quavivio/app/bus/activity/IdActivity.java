/*
 * Shows the identifier returned by UrlUtils.getId and copies it to the clipboard on a long press,
 * confirming with a toast. The action bar's left button closes the activity.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.util.UrlUtils;

public class IdActivity extends ExActivity implements OnClickListener {

	private TextView idTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id);

		// 初始化标题栏
		((TextView) findViewById(R.id.actionbar_title)).setText("ID");
		findViewById(R.id.actionbar_left).setOnClickListener(this);

		idTextView = (TextView) findViewById(R.id.id_tv);
		idTextView.setText(UrlUtils.getId(this));
		
		/**
		 * Set a long click listener
		 */
		idTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(
				        Context.CLIPBOARD_SERVICE);

				// Copies the text as currently displayed into the clipboard.
				cmb.setText(idTextView.getText());
				Toast.makeText(IdActivity.this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so no click is delivered afterwards.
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
}
