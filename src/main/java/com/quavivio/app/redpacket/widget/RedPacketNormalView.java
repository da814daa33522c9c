/*
 * Supplies the plain chat layout for a red packet view built on RedPacketBaseView: it inflates
 * redpacket_chat_view into the inherited image, title, hint and explain fields, and refuses to
 * open while GMClient reports an anonymous session.
 */
package com.quavivio.app.redpacket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;

import net.goome.im.chat.GMClient;

public class RedPacketNormalView extends RedPacketBaseView {

	public RedPacketNormalView(Context context, String chatid) {
		this(context, null, chatid);
	}

	public RedPacketNormalView(Context context, AttributeSet attrs, String chatid) {
		this(context, attrs, 0, chatid);
	}

	public RedPacketNormalView(Context context, AttributeSet attrs, int defStyle, String chatid) {
		super(context, attrs, defStyle, chatid);
	}

	@Override
	protected void inflateViews() {
		contentView = inflater.inflate(R.layout.redpacket_chat_view, this);
		imageView = (ImageView) contentView.findViewById(R.id.imageViewRedpacket);
		titleView = (TextView) contentView.findViewById(R.id.redpacketTitle);
		hintView = (TextView) contentView.findViewById(R.id.redpacketHint);
		explainView = (TextView) contentView.findViewById(R.id.redpacketExplain);
	}

	@Override
	protected boolean checkLoginForOpen() {
		boolean result = true;
		// An anonymous client cannot open the packet. A short toast asks the user to log in and
		// false is returned, with no move to any other screen.
		boolean behind = GMClient.getInstance().isAnoymous();
		if (behind) {
			Toast.makeText(context, context.getString(R.string.need_login_to_open_redpacket), Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

}
