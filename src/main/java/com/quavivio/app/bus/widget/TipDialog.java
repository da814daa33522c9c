package com.quavivio.app.bus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.bus.R;

/**
 * A message with a button, and a cancel button when a listener is given for it. Set the texts and
 * listeners, then call build() once before show(). Built on a non-Activity context, the dialog
 * opens as a system alert window.
 */
public class TipDialog extends Dialog {

	private final Context context;
	private final String message;
	private String buttonText;
	private View.OnClickListener buttonListener;
	private View.OnClickListener cancelListener;

	public TipDialog(Context context, String message) {
		super(context, R.style.add_dialog);
		this.context = context;
		this.message = message;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	/**
	 * @param buttonListener runs on the button
	 * @param cancelListener runs on the cancel button, which is shown only when this is not null
	 */
	public void setOnClickListeners(View.OnClickListener buttonListener, View.OnClickListener cancelListener) {
		this.buttonListener = buttonListener;
		this.cancelListener = cancelListener;
	}

	public void build() {
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		if (cancelListener != null) {
			Button cancel = new Button(context);
			cancel.setText(R.string.cancel);
			cancel.setOnClickListener(cancelListener);
			buttons.addView(cancel);
		}
		Button button = new Button(context);
		button.setText(buttonText);
		button.setOnClickListener(buttonListener);
		buttons.addView(button);
		layout.addView(buttons);
		setContentView(layout);

		if (!(context instanceof Activity)) {
			getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
