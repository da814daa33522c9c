package com.quavivio.app.redpacket.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.app.redpacket.util.RedPacketInfo;

/**
 * Red-packet card. Subclasses inflate their layout in inflateViews (called from the constructor)
 * and decide in checkLoginForOpen whether the user may open it. A tap on a sent packet that has an
 * id opens it in a RedPacketOpenDialog for the card's chat.
 */
public abstract class RedPacketBaseView extends LinearLayout implements View.OnClickListener {

	protected Context context;
	protected LayoutInflater inflater;
	protected View contentView;
	protected RedPacketInfo redPacketInfo;
	protected ImageView imageView;
	protected TextView titleView;
	protected TextView hintView;
	protected TextView explainView;

	private final String chatid;
	private String redPacketId;
	private boolean sended;

	public RedPacketBaseView(Context context, AttributeSet attrs, int defStyle, String chatid) {
		super(context, attrs, defStyle);
		this.context = context;
		this.chatid = chatid;
		inflater = LayoutInflater.from(context);
		inflateViews();
		setOnClickListener(this);
	}

	protected abstract void inflateViews();

	protected abstract boolean checkLoginForOpen();

	public void setRedPacketId(String redPacketId) {
		this.redPacketId = redPacketId;
	}

	public void setRedPacketSended(boolean sended) {
		this.sended = sended;
	}

	@Override
	public void onClick(View v) {
		if (sended && !TextUtils.isEmpty(redPacketId) && checkLoginForOpen()) {
			RedPacketOpenDialog dialog = new RedPacketOpenDialog(context, redPacketInfo);
			dialog.setChatId(Long.parseLong(chatid));
			dialog.show();
		}
	}
}
