package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavivio.app.bus.R;

/**
 * Spinner with a line of text. setMessage sets the text and shows the dialog; setLoadingText only
 * sets it. With a timeout set, a dialog still showing after that many milliseconds tells the
 * listener (onTimeout) and closes itself.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long timeoutMillis = 0;
	private LoadingDialogListener listener;

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				if (listener != null) {
					listener.onTimeout(LoadingDialog.this);
				}
				dismiss();
			}
		}
	};

	public LoadingDialog(Context context) {
		super(context, R.style.add_dialog);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	/**
	 * Builds and shows a dialog. The title is not displayed (the dialog has no title bar). A
	 * timeout of 0 or less means none. The listener, if any, hears cancel, dismiss and timeout.
	 */
	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean cancelable, long timeout, LoadingDialogListener listener) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setTimeout(timeout);
		dialog.listener = listener;
		if (listener != null) {
			dialog.setOnCancelListener(listener);
			dialog.setOnDismissListener(listener);
		}
		dialog.messageView.setText(message);
		dialog.show();
		return dialog;
	}

	public void setTimeout(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/** Sets the text and shows the dialog. */
	public void setMessage(String message) {
		messageView.setText(message);
		show();
	}

	/** Sets the text only. */
	public void setLoadingText(String text) {
		messageView.setText(text);
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	/** Whether the back key cancels the dialog. */
	public void setBackCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	/** Whether a touch outside the dialog cancels it. */
	public void setTouchOutsideCancelable(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (timeoutMillis > 0) {
			handler.postDelayed(timeoutTask, timeoutMillis);
		}
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(timeoutTask);
		super.onStop();
	}

	/**
	 * Callbacks of a loading dialog. Override only those needed.
	 */
	public static abstract class LoadingDialogListener implements DialogInterface.OnCancelListener,
			DialogInterface.OnDismissListener {

		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
		}

		public void onTimeout(DialogInterface dialog) {
		}
	}
}
