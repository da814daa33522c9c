/*
 * A one-button message dialog inflated from a fixed layout. The setters return the dialog, so
 * text, gravity and the confirm handler can be chained before show(). By default the confirm
 * button only dismisses.
 */
package com.quavivio.app.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;

public class ToastDialog extends Dialog {

	private TextView mTextMessage = null;
	private TextView mTextConfirm = null;

	public ToastDialog(Context context, int styleDialog) {
		super(context, styleDialog);
		initView();
	}

	public ToastDialog(Context context) {
		this(context, R.style.add_dialog);
	}

	private void initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_toast, null);
		setContentView(contentView);
		mTextMessage = (TextView) contentView.findViewById(R.id.dialog_text);
		mTextConfirm = (TextView) contentView.findViewById(R.id.dialog_sure);
		// This is only the default listener. setConfirmListener replaces it, so a custom listener
		// must call dismiss() itself if the dialog should close.
		mTextConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public ToastDialog setTextGravity(int gravity){
		mTextMessage.setGravity(gravity);
		return this;
	}
	
	public ToastDialog setMessageText(String message) {
		mTextMessage.setText(message);
		return this;
	}
	
	public ToastDialog setMessageSpannable(Spannable spannable) {
		mTextMessage.setText(spannable);
		return this;
	}

	public ToastDialog setMessageRes(int msgRes) {
		mTextMessage.setText(msgRes);
		return this;
	}

	public ToastDialog setConfirmText(String confirmText) {
		mTextConfirm.setText(confirmText);
		return this;
	}

	public ToastDialog setConfirmRes(int confirmRes) {
		mTextConfirm.setText(confirmRes);
		return this;
	}

	public ToastDialog setConfirmListener(View.OnClickListener confirmListener) {
		mTextConfirm.setOnClickListener(confirmListener);
		return this;
	}
	
	/**
	 * Takes a color resource id, not a color value, and resolves it through the context's
	 * resources. Unlike the other setters it returns nothing, so it cannot be chained.
	 */
	public void setConfirmTextColor(int colorRes) {
		mTextConfirm.setTextColor(getContext().getResources().getColor(colorRes));
	}
	

}
