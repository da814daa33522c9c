/*
 * Builds a centered vertical layout in code, with the share icon above a button, in the add_dialog
 * style.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivio.app.bus.R;

/**
 * Asks the user to share: a share icon and a share button whose action the caller sets.
 */
public class ShareDialog extends Dialog {

	private final Button shareButton;

	public ShareDialog(Context context) {
		super(context, R.style.add_dialog);
		// 20dp of padding, converted to pixels with the screen density.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.ic_share);
		layout.addView(icon);
		shareButton = new Button(context);
		shareButton.setText(R.string.share);
		layout.addView(shareButton);
		setContentView(layout);
	}

	/**
	 * Until this is called the button does nothing; the dialog does not close itself on the click,
	 * so the listener must dismiss it if needed.
	 */
	public void setShareClickListener(View.OnClickListener listener) {
		shareButton.setOnClickListener(listener);
	}
}
